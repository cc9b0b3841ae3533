/*
 * Shows an about screen whose image buttons and map row all report to one click handler that turns
 * each tap into an outside intent. Social icons and the map row send an ACTION_VIEW intent for a
 * fixed web address, so the system picks the app or browser that opens it. The share icon sends an
 * ACTION_SEND intent with plain text. Views are looked up and wired once per view creation, in
 * build, before the inflated view is returned.
 */
package com.ixvaro.lalegulfmtv;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

public class AboutFragment extends Fragment implements View.OnClickListener {
    ImageView img_email, img_facebook, img_instagram, img_twitter, img_share, img_youtube;
    LinearLayout linear_map;

    public AboutFragment() {

    }

    /**
     * Builds the fragment with an empty arguments bundle; neither parameter is stored or read.
     */
    public static AboutFragment newInstance(String param1, String param2) {
        AboutFragment fragment = new AboutFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_about, container, false);
        build(v);
        return v;
    }

    /**
     * Each listener set here is this fragment, so every tap goes to onClick below, which tells the
     * views apart by id.
     */
    private void build(View v) {
        img_email = v.findViewById(R.id.img_email);
        img_facebook = v.findViewById(R.id.img_facebook);
        img_instagram = v.findViewById(R.id.img_instagram);
        img_twitter = v.findViewById(R.id.img_twitter);
        img_share = v.findViewById(R.id.img_share);
        img_youtube = v.findViewById(R.id.img_youtube);
        img_facebook.setOnClickListener(this);
        img_instagram.setOnClickListener(this);
        img_twitter.setOnClickListener(this);
        img_share.setOnClickListener(this);
        img_youtube.setOnClickListener(this);
        linear_map = v.findViewById(R.id.linear_map);
        linear_map.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // A view whose id matches no case is ignored.
        switch (view.getId()) {
            case R.id.img_facebook:
                openBrowser("https://www.facebook.com/ExampleTV/");
                break;
            case R.id.img_instagram:
                openBrowser("https://www.instagram.com/exampletv");
                break;
            case R.id.img_twitter:
                openBrowser("https://twitter.com/exampletv");
                break;
            case R.id.img_share:
                shareApp();
                break;
            case R.id.img_youtube:
                openBrowser("https://www.youtube.com/exampletv");
                break;
            case R.id.linear_map:
                // Opens the map address through the same ACTION_VIEW route that openBrowser uses.
                Intent intent =new Intent(Intent.ACTION_VIEW, Uri.parse("https://goo.gl/maps/ExampleLocation"));
                startActivity(intent);
                break;
        }
    }

    private void openBrowser(String url) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        startActivity(i);
    }

    private void shareApp() {
        String shareMessage= getResources().getString(R.string.share_message);
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        // The store address is appended to the message from resources with no separator, so any
        // spacing must already be in the string resource.
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareMessage + "https://play.google.com/store/apps/");
        shareIntent.setType("text/plain");
        // The send intent goes out without a chooser wrapper, so the system decides how to pick
        // the receiving app.
        startActivity(shareIntent);
    }

}
