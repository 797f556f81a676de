package com.talbebex.services;

import com.octo.android.robospice.SpiceManager;

/**
 * Gives access to the shared SpiceManager instance that runs requests.
 */
public interface ISpiceManagerProvider {
    SpiceManager getSpiceManager();
}
