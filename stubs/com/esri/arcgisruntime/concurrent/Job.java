// Stand-in for the mapping runtime's class of the same name (see README.md, stubs/).
package com.esri.arcgisruntime.concurrent;

import com.esri.arcgisruntime.ArcGISRuntimeException;
import com.esri.arcgisruntime.security.Credential;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Long-running server work. start() runs it on a new thread and returns at once. Job-changed
 * listeners run on each status change; job-done listeners run once at the end on the job's thread
 * (one added after the end runs at once).
 */
public abstract class Job {

    public enum Status {
        NOT_STARTED, STARTED, SUCCEEDED, FAILED
    }

    private volatile Status mStatus = Status.NOT_STARTED;
    private volatile ArcGISRuntimeException mError;
    private final List<String> mMessages = new CopyOnWriteArrayList<>();
    private final List<Runnable> mJobChangedListeners = new CopyOnWriteArrayList<>();
    private final List<Runnable> mJobDoneListeners = new ArrayList<>();
    private boolean mDone;
    private Credential mCredential;

    /**
     * Does the job's work on its thread; an exception fails the job with it as the error.
     */
    protected abstract void onRun() throws Exception;

    public synchronized void start() {
        if (mStatus != Status.NOT_STARTED) {
            return;
        }
        setStatus(Status.STARTED, "Job started");
        new Thread(() -> {
            try {
                onRun();
                setStatus(Status.SUCCEEDED, "Job succeeded");
            } catch (Exception e) {
                mError = new ArcGISRuntimeException(e.getMessage(), e);
                setStatus(Status.FAILED, "Job failed: " + e.getMessage());
            }
            List<Runnable> listeners;
            synchronized (Job.this) {
                mDone = true;
                listeners = new ArrayList<>(mJobDoneListeners);
                mJobDoneListeners.clear();
            }
            for (Runnable listener : listeners) {
                listener.run();
            }
        }).start();
    }

    private void setStatus(Status status, String message) {
        mMessages.add(message);
        mStatus = status;
        for (Runnable listener : mJobChangedListeners) {
            listener.run();
        }
    }

    public Status getStatus() {
        return mStatus;
    }

    public ArcGISRuntimeException getError() {
        return mError;
    }

    public List<String> getMessages() {
        return mMessages;
    }

    public void addJobChangedListener(Runnable listener) {
        mJobChangedListeners.add(listener);
    }

    public void addJobDoneListener(Runnable listener) {
        synchronized (this) {
            if (!mDone) {
                mJobDoneListeners.add(listener);
                return;
            }
        }
        listener.run();
    }

    public void setCredential(Credential credential) {
        mCredential = credential;
    }
}
