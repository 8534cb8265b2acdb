package com.android.realgeography.topocache;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link StreamGaugeDataFragment.StreamGaugeDataFragmentListener} interface
 * to handle interaction events.
 */
public class StreamGaugeDataFragment extends Fragment {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;
    private StreamGaugeDataFragmentListener mStreamGaugeDataFragmentListener;

    public StreamGaugeDataFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_stream_gauge_data, container, false);

        // get stream gauge data
        Bundle bundle = this.getArguments();
        // Reads the GAUGE_* keys, not ARG_PARAM1 or ARG_PARAM2. Arguments must be set before the
        // view is created.
        String title = bundle.getString("GAUGE_TITLE");
        String location = bundle.getString("GAUGE_LOCATION");
        String cfs = bundle.getString("GAUGE_CFS");
        String height = bundle.getString("GAUGE_HEIGHT");
        String obsTime = bundle.getString("GAUGE_OBSTIME");
        // Declared final so the click listener can capture it. The URL is passed on unchanged.
        final String url = bundle.getString("GAUGE_URL");

        // SET GAUGE TITLE
        TextView tvTitle = view.findViewById(R.id.gauge_title);
        tvTitle.setText(null);
        tvTitle.setText(title);
        // SET GAUGE LOCATION
        TextView tvLocation = view.findViewById(R.id.gauge_location);
        tvLocation.setText(null);
        tvLocation.setText(location);
        // SET GAUGE CFS
        TextView tvCfs = view.findViewById(R.id.gauge_cfs);
        tvCfs.setText(null);
        tvCfs.setText(cfs);
        // SET GAUGE HEIGHT
        TextView tvHeight = view.findViewById(R.id.gauge_height);
        tvHeight.setText(null);
        tvHeight.setText(height);
        // SET GAUGE OBSERVATION TIME
        TextView tvObsTime = view.findViewById(R.id.gauge_updated);
        tvObsTime.setText(null);
        tvObsTime.setText(obsTime);
        // OPEN INFO BUTTON
        Button btnOpenInfo = view.findViewById(R.id.btn_gauge_info);
        btnOpenInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After onDetach the listener is null, so a late click does nothing.
                if (mStreamGaugeDataFragmentListener != null) {
                    mStreamGaugeDataFragmentListener.onStreamGaugeInfoOpen(url);
                }
            }
        });

        return view;
    }

    public void onButtonPressed(Uri uri) {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Any host that does not implement StreamGaugeDataFragmentListener fails here at attach
        // time.
        if (context instanceof StreamGaugeDataFragmentListener) {
            mStreamGaugeDataFragmentListener = (StreamGaugeDataFragmentListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement MapDownloadServiceListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment keeps no reference to the activity after it detaches.
        mStreamGaugeDataFragmentListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface StreamGaugeDataFragmentListener {
        void onStreamGaugeInfoOpen(String url);
    }
}
