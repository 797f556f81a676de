/*
 * Builds the side menu as a ListFragment. onActivityCreated fills a MenuAdapter with eight fixed
 * items, and getView draws each row's icon, padding and selection marker. A tap stores the new
 * position, redraws the rows so the marker moves, and passes the tapped item's icon resource to
 * the MenuListener. That listener must be assigned before the first tap.
 */
package com.talbebex.privatewifi;

import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.ListFragment;

import com.privatewifi.datacompress.hybrid.R;

/**
 * Fragment that creates the left side menu
 */
public class MenuFragment extends ListFragment {
    /**
     * Position of the currently selected menu item
     */
    public int selectedPosition = 0;

    /**
     * Menu listener
     */
    public MenuListener listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.menu_list, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The order of the adds fixes each item's position; with selectedPosition starting at 0,
        // the first row (home) is marked selected on first display.
        MenuAdapter adapter = new MenuAdapter(getActivity());
        adapter.add(new MenuItem(R.string.left_menu_item_home, R.drawable.menu_icon_home));
        adapter.add(new MenuItem(R.string.left_menu_item_settings, R.drawable.menu_icon_settings));
        adapter.add(new MenuItem(R.string.left_menu_item_savings, R.drawable.menu_icon_savings));
        adapter.add(new MenuItem(R.string.left_menu_item_account, R.drawable.menu_icon_account));
        adapter.add(new MenuItem(R.string.left_menu_item_rate, R.drawable.menu_icon_rate));
        adapter.add(new MenuItem(R.string.left_menu_item_faq, R.drawable.menu_icon_faq));
        adapter.add(new MenuItem(R.string.left_menu_item_qst, R.drawable.menu_icon_qst));
        adapter.add(new MenuItem(R.string.left_menu_item_customer_support, R.drawable.menu_icon_customerservice));
        setListAdapter(adapter);
    }

    /**
     * Marks the tapped row as selected and hands its icon, which names the menu item, to the
     * listener.
     */
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        selectedPosition = position;
        ((MenuAdapter) getListAdapter()).notifyDataSetChanged();
        listener.onMenuIconSelected(((MenuItem) getListAdapter().getItem(position)).iconRes);
    }

    public class MenuAdapter extends ArrayAdapter<MenuItem> {
        public MenuAdapter(Context context) {
            // Passing 0 as the layout is possible only because getView is overridden and inflates
            // menu_row itself.
            super(context, 0);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused, so every attribute below is set on each call rather than
            // only when the row is first inflated.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(
                        R.layout.menu_row, parent, false);
            }
            LinearLayout rowBackground = (LinearLayout) convertView
                    .findViewById(R.id.row_layout);
            ImageView iconView = (ImageView) convertView.findViewById(R.id.row_icon);
            View selectedView = convertView.findViewById(R.id.selected_view);
            TextView titleView = (TextView) convertView.findViewById(R.id.row_title);
            MenuItem item = getItem(position);
            rowBackground.setBackground(null);
            int padding;
            // Rows without an icon get 20 dp of horizontal padding on the title; rows with an icon
            // get none.
            if (item.hasIcon) {
                padding = 0;
                iconView.setVisibility(View.VISIBLE);
                iconView.setImageResource(item.iconRes);
            } else {
                padding = 20;
                iconView.setVisibility(View.GONE);
            }
            // Example: at 480 dpi, 10 dp becomes 10 × 480 / 160 = 30 px; the int cast truncates
            // any fraction.
            titleView.setPadding((int) dpToPx(padding, getContext()),
                    (int) dpToPx(10, getContext()),
                    (int) dpToPx(padding, getContext()),
                    (int) dpToPx(10, getContext()));
            titleView.setText(item.titleRes);
            // Only the row at selectedPosition shows the marker, so exactly one row is marked once
            // onListItemClick has set it.
            if (position == selectedPosition) {
                selectedView.setVisibility(View.VISIBLE);
            } else {
                selectedView.setVisibility(View.GONE);
            }
            return convertView;
        }
    }

    public static class MenuItem {
        public final int level;
        public int titleRes;
        public int iconRes;
        public boolean hasIcon;

        public MenuItem(int titleRes, int iconRes) {
            this.titleRes = titleRes;
            this.iconRes = iconRes;
            // A resource id of 0 means no icon.
            hasIcon = iconRes != 0;
            level = 0;
        }
    }

    public interface MenuListener {
        void onMenuIconSelected(int iconRes);
    }

    public static float dpToPx(float dp, Context context) {
        // DENSITY_DEFAULT is 160 dpi, so the factor is 1.0 on a medium-density screen.
        return dp * ((float) context.getResources().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT);
    }
}
