package com.android.realgeography.topocache;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

public class AboutFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_about, container, false);

        // The caller must supply arguments before the view is created, because the text comes only
        // from this bundle.
        Bundle copyRight = getArguments();

        TextView tvAboutWeb = view.findViewById(R.id.tvCopyright);
        tvAboutWeb.setText(null);
        tvAboutWeb.setText(copyRight.getString(Constant.KEY_COPYRIGHT));

        return view;
    }

}
