package com.android.realgeography.topocache;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.os.ResultReceiver;

import com.esri.arcgisruntime.concurrent.Job;
import com.esri.arcgisruntime.concurrent.ListenableFuture;
import com.esri.arcgisruntime.geometry.Envelope;
import com.esri.arcgisruntime.loadable.LoadStatus;
import com.esri.arcgisruntime.portal.Portal;
import com.esri.arcgisruntime.security.AuthenticationChallenge;
import com.esri.arcgisruntime.security.AuthenticationChallengeHandler;
import com.esri.arcgisruntime.security.AuthenticationChallengeResponse;
import com.esri.arcgisruntime.security.AuthenticationManager;
import com.esri.arcgisruntime.security.Credential;
import com.esri.arcgisruntime.security.UserCredential;
import com.esri.arcgisruntime.tasks.tilecache.ExportTileCacheJob;
import com.esri.arcgisruntime.tasks.tilecache.ExportTileCacheParameters;
import com.esri.arcgisruntime.tasks.tilecache.ExportTileCacheTask;

import java.io.File;
import java.util.concurrent.ExecutionException;

/**
 * Runs each download request on the IntentService worker thread. Results go back through the
 * caller's ResultReceiver: code 0 when the export job has started, 1 on success with tpkpath,
 * extent and name in the bundle, and 2 on any error.
 */
public class MapDownloadService extends IntentService {

    private static String TAG_LOG = "MyApp";

    private ExportTileCacheTask mExportTileCacheTask;

    /**
     * Set again from every intent. appLoginAndDownload hands this request's receiver on, so the
     * callbacks of a download answer its own caller even after the next intent has set the field.
     */
    ResultReceiver mReceiver;

    public MapDownloadService() {
        super(Constant.TAG_DOWNLOAD_SERVICE);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent is ignored and nothing is sent to any receiver.
        if (intent != null) {
            // get extent for the map tpk
            final String extentString = intent.getStringExtra(Constant.KEY_DOWNLOAD_EXTENT);
            // get name of the map tpk
            final String name = intent.getStringExtra(Constant.KEY_DOWNLOAD_NAME);
            // get result receiver to return progress to the caller
            mReceiver = intent.getParcelableExtra(Constant.KEY_DOWNLOAD_RECEIVER);
            // perform the map download
            appLoginAndDownload(extentString, name);
        }
    }

    /**
     * The challenge handler is registered globally before the portal loads, so challenges raised
     * during the load get answered. A portal that ends in any state other than LOADED sends
     * nothing to the receiver.
     */
    private void appLoginAndDownload(final String extentString, final String name) {
        final ResultReceiver receiver = mReceiver;
        // handle ArcGIS authentication
        AuthenticationManager
                .setAuthenticationChallengeHandler(new MapDownloadService.HardCodedAuthenticationChallengeHandler());

        // create portal object
        final Portal portal = new Portal(getString(R.string.url_arcgis_com), true);
        // portal done loading listener
        portal.addDoneLoadingListener(new Runnable() {
            public void run() {
                // if portal object is loaded
                if (portal.getLoadStatus() == LoadStatus.LOADED) {
                    // download map
                    downloadMapTPK(extentString, name, portal.getCredential(), receiver);
                }
            }
        });
        // Loading is asynchronous, so this method returns before the download begins.
        portal.loadAsync();
    }

    /**
     * Builds the export parameters directly instead of requesting defaults from the task, and
     * sends code 0 on every job change rather than once.
     */
    private void downloadMapTPKOld(final String extentString, final String name, final Credential credential) {
        Envelope extent = Util.getMapExtentFromString(extentString);

        // create local directory if needed
        File offlineDir = new File(Environment.getExternalStorageDirectory(), getString(R.string.offline_dir_v2));
        if (!offlineDir.exists()) {
            offlineDir.mkdirs();
        }

        // create download file name
        String tpkFile = Util.getUniqueTpkFileName();
        String downloadFile = Environment.getExternalStorageDirectory() + getString(R.string.offline_dir_v2) + tpkFile;
        // create export tile cache task
        final ExportTileCacheTask exportTileCacheTask = new ExportTileCacheTask(getString(R.string.url_tile_usa_topo));
        // set credentials
        exportTileCacheTask.setCredential(credential);
        ExportTileCacheParameters exportTileCacheParams = new ExportTileCacheParameters();
        // set levels of detail
        exportTileCacheParams.getLevelIDs().addAll(Constant.DOWNLOAD_TILE_LODS);
        // set extent
        exportTileCacheParams.setAreaOfInterest(extent);
        // create export tile cache job
        final ExportTileCacheJob exportJob = exportTileCacheTask.exportTileCacheAsync(exportTileCacheParams, downloadFile);
        // set credentials
        exportJob.setCredential(credential);
        // update service messages
        exportJob.addJobChangedListener(new Runnable() {
            public void run() {
                // send service message
                exportJob.getMessages();
                mReceiver.send(Constant.DOWNLOAD_STATUS_RUNNING, Bundle.EMPTY);
            }
        });

        // report status and database updates when job complete
        exportJob.addJobDoneListener(new Runnable() {
            // An error is checked first. A finished job that has no error but did not reach
            // SUCCEEDED sends nothing.
            public void run() {
                // if download is error
                if (exportJob.getError() != null) {
                    // send download error
                    mReceiver.send(Constant.DOWNLOAD_STATUS_ERROR, Bundle.EMPTY);
                } else if (exportJob.getStatus() == Job.Status.SUCCEEDED) {
                    Bundle bundle = new Bundle();
                    bundle.putString(Constant.KEY_DOWNLOAD_PATH, exportJob.getResult().getPath());
                    bundle.putString(Constant.KEY_DOWNLOAD_EXTENT, extentString);
                    bundle.putString(Constant.KEY_DOWNLOAD_NAME, name);
                    mReceiver.send(Constant.DOWNLOAD_STATUS_FINISHED, bundle);
                }
            }
        });
        // start download: NOTE: this must be called!
        exportJob.start();
    }

    /**
     * Loads the task, asks it for default parameters, then sets the levels and the area. Every
     * failure before the job starts sends code 2, so the caller always hears back once the portal
     * has loaded.
     */
    private void downloadMapTPK(final String extentString, final String name, final Credential credential,
                                final ResultReceiver receiver) {
        Envelope extent = Util.getMapExtentFromString(extentString);
        // create local directory if needed
        File offlineDir = new File(Environment.getExternalStorageDirectory(), getString(R.string.offline_dir_v2));
        if (!offlineDir.exists()) {
            offlineDir.mkdirs();
        }

        // create download file name
        String tpkFile = Util.getUniqueTpkFileName();
        String downloadFile = Environment.getExternalStorageDirectory() + getString(R.string.offline_dir_v2) + tpkFile;
        // create export tile cache task
        final ExportTileCacheTask exportTileCacheTask = new ExportTileCacheTask(getString(R.string.url_tile_usa_topo));
        // set credentials
        exportTileCacheTask.setCredential(credential);

        // load the export tile cache task
        exportTileCacheTask.loadAsync();

        // create and start the export job once the task is loaded
        exportTileCacheTask.addDoneLoadingListener(() -> {

            // If the task is loaded
            if (exportTileCacheTask.getLoadStatus() == LoadStatus.LOADED) {

                // Defaults are requested for the same extent that is set below as the area of
                // interest.
                final ListenableFuture<ExportTileCacheParameters> exportTileCacheParamsFuture =
                        exportTileCacheTask.createDefaultExportTileCacheParametersAsync(
                                extent,
                                Constant.SCALE_MIN,
                                Constant.SCALE_MAX);
                // Add a done listener to execute when the creation of the export tile cache parameters completes
                exportTileCacheParamsFuture.addDoneListener(() -> {

                    final ExportTileCacheJob exportJob;
                    try {
                        // The done listener only runs after completion, so get() does not wait
                        // here. A failure shows up as ExecutionException.
                        ExportTileCacheParameters exportTileCacheParameters = exportTileCacheParamsFuture.get();
                        // set levels of detail
                        exportTileCacheParameters.getLevelIDs().addAll(Constant.DOWNLOAD_TILE_LODS);
                        // set extent
                        exportTileCacheParameters.setAreaOfInterest(extent);

                        // Declared before the try block because it is assigned inside it but used
                        // after it. Each request has its own job, so the next one can't replace it.
                        exportJob = exportTileCacheTask.exportTileCache(
                                exportTileCacheParameters, downloadFile);

                        // set credentials
                        exportJob.setCredential(credential);

                    } catch (InterruptedException | ExecutionException e) {
                        // send download error
                        receiver.send(Constant.DOWNLOAD_STATUS_ERROR, Bundle.EMPTY);
                        // Returns before the job listener is added, because no job exists on this
                        // path.
                        return;
                    }

                    // report the result when the export job completes
                    exportJob.addJobDoneListener(() -> {
                        // An error is checked first. Any other final status except SUCCEEDED sends
                        // nothing.
                        if (exportJob.getError() != null) {
                            // send download error
                            receiver.send(Constant.DOWNLOAD_STATUS_ERROR, Bundle.EMPTY);
                        } else if (exportJob.getStatus() == Job.Status.SUCCEEDED) {
                            Bundle bundle = new Bundle();
                            bundle.putString(Constant.KEY_DOWNLOAD_PATH, exportJob.getResult().getPath());
                            bundle.putString(Constant.KEY_DOWNLOAD_EXTENT, extentString);
                            bundle.putString(Constant.KEY_DOWNLOAD_NAME, name);
                            receiver.send(Constant.DOWNLOAD_STATUS_FINISHED, bundle);
                        }
                    });

                    // Code 0 is sent once, before start, so it can't arrive after the job's result.
                    receiver.send(Constant.DOWNLOAD_STATUS_RUNNING, Bundle.EMPTY);
                    // Start the export job
                    exportJob.start();
                });

            } else {
                // send download error
                receiver.send(Constant.DOWNLOAD_STATUS_ERROR, Bundle.EMPTY);
            }
        });
    }

    /**
     * Answers every challenge with the same user credential built from string resources, whatever
     * the challenge is.
     */
    private class HardCodedAuthenticationChallengeHandler implements AuthenticationChallengeHandler {
        @Override
        public AuthenticationChallengeResponse handleChallenge(AuthenticationChallenge authenticationChallenge) {
            UserCredential credential = new UserCredential(getString(R.string.arcgis_usr),
                    getString(R.string.arcgis_pwd));
            return new AuthenticationChallengeResponse(AuthenticationChallengeResponse.Action.CONTINUE_WITH_CREDENTIAL,
                    credential);
        }
    }

}
