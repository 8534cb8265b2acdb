/*
 * Shows one search result, its title and a combined latitude-longitude text, taken from the
 * fragment's arguments, and forwards a save tap to the host activity. onAttach requires the host
 * to implement MapBookmarkSaveListener before the view is built. The save button then hands the
 * title and the separate latitude and longitude strings to that host.
 */
package com.android.realgeography.topocache;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

public class MapSearchResultsFragment extends Fragment {
    private MapBookmarkSaveListener mMapBookmarkSaveListener;
    /**
     * Filled from the arguments in onCreateView. The separate lat and lng strings go to the
     * listener on save, while mSearchLatLng is only displayed.
     */
    private String mSearchTitle;
    private String mSearchLat;
    private String mSearchLng;
    private String mSearchLatLng;

    /**
     * The framework rebuilds fragments through this no-argument constructor, so data must arrive
     * through setArguments rather than constructor parameters.
     */
    public MapSearchResultsFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_map_search_results, container, false);

        // get search result data
        Bundle bundle = this.getArguments();
        // The caller must have set arguments: without them bundle is null and this call throws
        // NullPointerException. A missing key gives null, which the TextView shows as empty text.
        mSearchTitle = bundle.getString(Constant.KEY_SEARCH_TITLE);
        mSearchLat = bundle.getString(Constant.KEY_SEARCH_LAT);
        mSearchLng = bundle.getString(Constant.KEY_SEARCH_LNG);
        mSearchLatLng = bundle.getString(Constant.KEY_SEARCH_LATLNG);

        // SET SEARCH RESULT TITLE
        TextView tvTitle = view.findViewById(R.id.search_results_title);
        tvTitle.setText(null);
        tvTitle.setText(mSearchTitle);
        // SET SEARCH RESULT LAT LNG
        TextView tvLatLng = view.findViewById(R.id.search_results_latlng);
        tvLatLng.setText(null);
        tvLatLng.setText(mSearchLatLng);
        // SAVE BUTTON
        Button btnSave = view.findViewById(R.id.buttonSearchSave);
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMapBookmarkSaveListener.onMapBookmarkSave(mSearchTitle, mSearchLat, mSearchLng);
            }
        });

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof MapBookmarkSaveListener) {
            mMapBookmarkSaveListener = (MapBookmarkSaveListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnSearchSaveListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mMapBookmarkSaveListener = null;
    }

    public interface MapBookmarkSaveListener {
        void onMapBookmarkSave(String searchTitle, String lat, String lng);
    }
}
