package com.privilia.healthworks.interfaces;

/**
 * Told when Global.lookUpQRCode has an answer from the server, or failed to reach it.
 */
public interface LookUpQRCodeListener {
    void onComplete();

    /**
     * Called instead of onComplete; error carries the reason as text.
     */
    void onError(String error);
}
