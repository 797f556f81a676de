/*
 * Renders each entry, which must be a ResolveInfo, as a row showing the owning application's label
 * and icon as loaded from the package manager.
 */
package app.ui2;

import android.app.Activity;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.privatewifi.datacompress.hybrid.R;

public class AppListAdapter extends ArrayAdapter<Object> {
    public Activity activity;
    public Object[] items;
    public int layoutResourceId;

    public AppListAdapter(Activity context, int layoutResourceId, Object[] items) {
        super(context, layoutResourceId, items);
        this.activity = context;
        this.items = items;
        this.layoutResourceId = layoutResourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        //Get the context's layout inflater
        LayoutInflater inflater = activity.getLayoutInflater();
        // A new row is inflated for every position and convertView is ignored. Inflating with a
        // null parent means the layout root's own layout params are not resolved against the list.
        View rowView = inflater.inflate(layoutResourceId, null);
        //Get the TextView from the row view
        final TextView rowText = (TextView) rowView.findViewById(R.id.application_text);
        // The item is cast to ResolveInfo, so any other item type throws ClassCastException here.
        // The label comes from the application, not from the activity.
        rowText.setText(((ResolveInfo) items[position]).activityInfo.applicationInfo.loadLabel(activity.getPackageManager()).toString());

        //Get the ImageView from the row view
        final ImageView rowImage = (ImageView) rowView.findViewById(R.id.application_icon);
        rowImage.setImageDrawable(((ResolveInfo) items[position]).activityInfo.applicationInfo.loadIcon(activity.getPackageManager()));

        return rowView;
    }


}
