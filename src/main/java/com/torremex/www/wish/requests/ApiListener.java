package com.torremex.www.wish.requests;

/**
 * Receives what AppConfig.appSession reads from its store. Every call arrives on the main thread.
 */
public interface ApiListener {

    void onRequestStarted(String tag, int actionID);

    /** A cached response read under tag, or null when none is stored. */
    void onDataReceived(String tag, String data, int actionID);

    void onRequestFailed(String tag, int actionID);

    /** A stored value read under tag, or null when none is stored. */
    void onRequestDone(String tag, String data, int actionID);
}
