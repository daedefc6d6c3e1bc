package com.synevia.medicare.scott.mmq;

import android.app.Application;

import com.synevia.medicare.scott.mmq.api.StoreClient;

/**
 * Holds the one StoreClient. It is made in onCreate, on the main thread, because the StoreClient
 * constructor relaxes StrictMode for the thread that builds it.
 */
public class MMQApplication extends Application {

    private StoreClient mStoreClient;

    @Override
    public void onCreate() {
        super.onCreate();
        mStoreClient = new StoreClient(this);
    }

    public StoreClient getStoreClient() {
        return mStoreClient;
    }
}
