/*
 * Builds the About screen: it inflates the layout, sets the header text, sends the back button to
 * the host activity's back handling, and shows the package version name.
 */
package com.iflytek.musicsearching.app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.iflytek.musicsearching.R;
import com.iflytek.utils.phone.PhoneUtil;

/**
 * 关于: 应用名和版本号
 */
public class AboutFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_about, container, false);
        ((TextView) rootView.findViewById(R.id.title_content)).setText("关于");
        rootView.findViewById(R.id.go_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Delegates to the activity, so closing this screen takes the same path as the
                // system back key.
                getActivity().onBackPressed();
            }
        });
        ((TextView) rootView.findViewById(R.id.about_version)).setText("版本 " + PhoneUtil.getPkgVersionName());
        return rootView;
    }
}
