package com.talbebex.services;

import n1.b_2;

/**
 * Gives access to the shared b_2 instance that runs requests.
 */
public interface ISpiceManagerProvider {
    b_2 getSpiceManager();
}
