// Stand-in helper for the mapping runtime (see README.md, stubs/): the futures it hands out.
package com.esri.arcgisruntime.concurrent;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

/**
 * A future whose work runs on the caller's thread when it is made, so it is done at once; a
 * done listener runs as soon as it is added.
 */
public final class CompletedFuture<V> implements ListenableFuture<V> {

    private final V mValue;
    private final Throwable mError;

    private CompletedFuture(V value, Throwable error) {
        mValue = value;
        mError = error;
    }

    public static <V> CompletedFuture<V> of(Callable<V> work) {
        try {
            return new CompletedFuture<>(work.call(), null);
        } catch (Exception e) {
            return new CompletedFuture<>(null, e);
        }
    }

    @Override
    public void addDoneListener(Runnable listener) {
        listener.run();
    }

    @Override
    public V get() throws ExecutionException {
        if (mError != null) {
            throw new ExecutionException(mError);
        }
        return mValue;
    }

    @Override
    public V get(long timeout, TimeUnit unit) throws ExecutionException {
        return get();
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        return false;
    }

    @Override
    public boolean isCancelled() {
        return false;
    }

    @Override
    public boolean isDone() {
        return true;
    }
}
