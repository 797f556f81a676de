/*
 * Runnable that opens the main or secondary sliding menu, or shows the content, using the holder's
 * menu as read at run time.
 */
package app.menu;

public class MenuToggleTask implements Runnable {

    public final MenuHolder holder;

    public final boolean open;

    public final boolean secondary;

    public MenuToggleTask(MenuHolder holder, boolean open, boolean secondary) {
        this.holder = holder;
        this.open = open;
        this.secondary = secondary;
    }

    /**
     * holder.slidingMenu must be set by the time this runs; secondary matters only when open is
     * true.
     */
    @Override
    public void run() {
        if (open) {
            if (secondary) {
                holder.slidingMenu.showSecondaryMenu(false);
            } else {
                holder.slidingMenu.showMenu(false);
            }
        } else {
            holder.slidingMenu.showContent(false);
        }
    }

}
