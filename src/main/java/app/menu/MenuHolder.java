/*
 * Mutable holder for an activity's sliding menu and its content and secondary views; only the
 * activity is set at construction.
 */
package app.menu;

import android.app.Activity;
import android.view.View;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

public class MenuHolder
{
    public SlidingMenu slidingMenu;

    public View contentView;
    public View secondaryView;

    public Activity activity;

    public MenuHolder(Activity activity)
    {
        this.activity = activity;
    }
}
