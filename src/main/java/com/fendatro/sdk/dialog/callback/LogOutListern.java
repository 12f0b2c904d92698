package com.fendatro.sdk.dialog.callback;

/**
 * Told when the player switched account from the account dialog.
 */
public interface LogOutListern {
    void logOut();
}
