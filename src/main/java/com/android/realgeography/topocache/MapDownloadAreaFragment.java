/*
 * Shows the estimated download size for the current map area and a download button that is enabled
 * only when the map scale is below Constant.SCALE_MAX_DOWNLOAD. The estimate and scale arrive in
 * the fragment arguments and are applied by update once the view exists; update is public, so
 * newer values can be pushed later. The host activity must implement both listener interfaces: one
 * starts the download service, the other is told when the panel opens in onViewCreated and closes
 * in onPause.
 */
package com.android.realgeography.topocache;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

public class MapDownloadAreaFragment extends Fragment {

    private MapDownloadServiceListener mMapDownloadServiceListener;
    private MapDownloadAreaListener mMapDownloadAreaListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_map_download_area, container, false);

        Button btnDownload = view.findViewById(R.id.btnDownload);
        btnDownload.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {

                // Null-checked because the listener is cleared in onDetach.
                if (mMapDownloadServiceListener != null) {

                    mMapDownloadServiceListener.onInitMapDownloadService();

                }

            }

        });

        Button btnDownloadCancel = view.findViewById(R.id.btnDownloadCancel);
        btnDownloadCancel.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {

                // Cancel goes through the activity's back handling instead of removing the
                // fragment itself.
                getActivity().onBackPressed();

            }

        });

        return view;

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        Bundle downloadArea = getArguments();

        // getString gives null and getDouble gives 0.0 for missing keys; update skips the text for
        // null, and a scale of 0.0 leaves the button enabled.
        String downloadFileSizeEstimate = downloadArea.getString(Constant.KEY_DOWNLOAD_SIZE_ESTIMATE);
        double downloadScale = downloadArea.getDouble(Constant.KEY_DOWNLOAD_SCALE);

        // getView() already returns the inflated view in onViewCreated, and update depends on it.
        update(downloadFileSizeEstimate, downloadScale);

        if (mMapDownloadAreaListener != null) {

            mMapDownloadAreaListener.onMapDownloadAreaOpen();

        }

    }

    @Override
    public void onPause() {

        super.onPause();

        if (mMapDownloadAreaListener != null) {

            mMapDownloadAreaListener.onMapDownloadAreaClose();

        }

    }

    @Override
    public void onAttach(Context context) {

        super.onAttach(context);

        // Require Activity to implement custom event action
        if (context instanceof MapDownloadServiceListener) {

            mMapDownloadServiceListener = (MapDownloadServiceListener) context;

        } else {

            throw new RuntimeException(context.toString()
                    + " must implement MapDownloadServiceListener");

        }

        // Both interfaces are checked in turn; a host lacking the first throws before the second
        // is checked.
        if (context instanceof MapDownloadAreaListener) {

            mMapDownloadAreaListener = (MapDownloadAreaListener) context;

        } else {

            throw new RuntimeException(context.toString()
                    + " must implement MapDownloadAreaListener");

        }

    }

    @Override
    public void onDetach() {

        super.onDetach();

        mMapDownloadServiceListener = null;
        mMapDownloadAreaListener = null;

    }

    /**
     * Custom event listener to interact with Activity
     */
    public interface MapDownloadServiceListener {

        void onInitMapDownloadService();

    }

    /**
     * Custom event listener to interact with Activity
     */
    public interface MapDownloadAreaListener {

        void onMapDownloadAreaOpen();

        void onMapDownloadAreaClose();

    }

    public void update(String downloadFileSizeEstimate, double downloadScale) {

        // An empty or null estimate leaves the previous text untouched, while the button state
        // below is still updated.
        if (!TextUtils.isEmpty(downloadFileSizeEstimate)) {

            TextView tvInfo = getView().findViewById(R.id.tvDownloadSizeEstimate);

            // A scale equal to the limit counts as too large: 1,000,000 shows the estimated-size
            // string followed by the estimate, and 1,500,000 shows the large-area message.
            if (downloadScale < Constant.SCALE_MAX_DOWNLOAD) {

                tvInfo.setText(getString(R.string.download_estimated_size) + downloadFileSizeEstimate);

            } else {

                tvInfo.setText(R.string.download_estimated_size_large);

            }

        }

        Button btnDownload = getView().findViewById(R.id.btnDownload);

        // Uses the same threshold as the text; the colorAccent_38 colour marks the disabled
        // button.
        if (downloadScale < Constant.SCALE_MAX_DOWNLOAD) {

            btnDownload.setEnabled(true);
            btnDownload.setTextColor(getResources().getColor(R.color.colorAccent));

        } else {

            btnDownload.setEnabled(false);
            btnDownload.setTextColor(getResources().getColor(R.color.colorAccent_38));

        }

    }

}
