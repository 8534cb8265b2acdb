package com.android.realgeography.topocache;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.os.ResultReceiver;

/**
 * Forwards download results to one receiver. Results that arrive while no receiver is set are
 * dropped.
 */
public class MapDownloadResultReceiver extends ResultReceiver {

    private MapDownloadReceiver mMapDownloadReceiver;

    /**
     * When a Handler is given, onReceiveResult runs on its thread. Pass a main-looper Handler if
     * the callback touches views.
     */
    public MapDownloadResultReceiver(Handler handler) {

        super(handler);

    }

    // Defines MapDownloadReceiver interface

    /**
     * The MapDownloadReceiver interface defines onMapDownloadReceiveResult, a method
     * that must be defined by the component that uses this MapDownloadResultReceiver
     * to handle map download results
     */
    public interface MapDownloadReceiver {

        void onMapDownloadReceiveResult(int resultCode, Bundle resultData);

    }

    // Sets the MapDownloadReceiver for this instance of MapDownloadResultReceiver.
    public void setReceiver(MapDownloadReceiver receiver) {

        // Replaces any earlier receiver. Passing null stops delivery.
        mMapDownloadReceiver = receiver;

    }

    // Go to registered Callback if the receiver is set!
    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {

        if (mMapDownloadReceiver != null) {

            mMapDownloadReceiver.onMapDownloadReceiveResult(resultCode, resultData);

        }

    }

}
