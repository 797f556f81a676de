/*
 * StatusListener with no behavior; the int constructor argument is ignored.
 */
package app.network;

import status.StatusListener;

public class EmptyStatusListener implements StatusListener {
    public EmptyStatusListener(int i) {
    }
}
