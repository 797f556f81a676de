package callbacks;

import com.talbebex.privatewifi.HybridHomeFragment;

/**
 * Redraws the network state of the home screen after a connectivity change.
 */
public class ConnectivityUpdateRunnable implements Runnable {
    public final HybridHomeFragment fragment;

    public ConnectivityUpdateRunnable(HybridHomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.updateConnectionStatus(fragment.getView());
    }
}
