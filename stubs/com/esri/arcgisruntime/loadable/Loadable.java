// Stand-in helper for the mapping runtime (see README.md, stubs/): the shared base of things that load.
package com.esri.arcgisruntime.loadable;

import com.esri.arcgisruntime.ArcGISRuntimeException;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads on the caller's thread. Listeners added before the load ends run once when it ends; a
 * listener added afterwards runs at once.
 */
public abstract class Loadable {

    private LoadStatus mLoadStatus = LoadStatus.NOT_LOADED;
    private ArcGISRuntimeException mLoadError;
    private final List<Runnable> mDoneLoadingListeners = new ArrayList<>();

    /**
     * Does the work of loading; an exception makes the load fail with it as the load error.
     */
    protected abstract void onLoad() throws Exception;

    public void loadAsync() {
        if (mLoadStatus != LoadStatus.NOT_LOADED) {
            return;
        }
        mLoadStatus = LoadStatus.LOADING;
        try {
            onLoad();
            mLoadStatus = LoadStatus.LOADED;
        } catch (Exception e) {
            mLoadError = new ArcGISRuntimeException(e.getMessage(), e);
            mLoadStatus = LoadStatus.FAILED_TO_LOAD;
        }
        List<Runnable> listeners = new ArrayList<>(mDoneLoadingListeners);
        mDoneLoadingListeners.clear();
        for (Runnable listener : listeners) {
            listener.run();
        }
    }

    public void retryLoadAsync() {
        if (mLoadStatus == LoadStatus.FAILED_TO_LOAD) {
            mLoadStatus = LoadStatus.NOT_LOADED;
            mLoadError = null;
        }
        loadAsync();
    }

    public void addDoneLoadingListener(Runnable listener) {
        if (mLoadStatus == LoadStatus.LOADED || mLoadStatus == LoadStatus.FAILED_TO_LOAD) {
            listener.run();
        } else {
            mDoneLoadingListeners.add(listener);
        }
    }

    public LoadStatus getLoadStatus() {
        return mLoadStatus;
    }

    public ArcGISRuntimeException getLoadError() {
        return mLoadError;
    }
}
