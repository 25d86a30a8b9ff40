/*
 * Builds its view as a WebView created in code and loads the embed page for the video id kept in
 * its arguments. The WebView's pause, resume and destroy calls follow the fragment's lifecycle, so
 * playback stops off screen and the view is released along with the fragment's view.
 */
package it.fenronor.lanottedellataranta.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Plays one YouTube video, given by its id, in a WebView with the embedded player.
 */
public class YouTubeVideoFragment extends Fragment {

    private WebView mWebView;

    public static YouTubeVideoFragment newInstance(String videoId) {
        YouTubeVideoFragment fragment = new YouTubeVideoFragment();
        Bundle args = new Bundle();
        // Kept in the arguments so the id survives the system recreating the fragment.
        args.putString("videoId", videoId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mWebView = new WebView(getActivity());
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebChromeClient(new WebChromeClient());
        // The id is appended as-is, so a video id like abc123 loads the embed path ending in
        // /embed/abc123.
        mWebView.loadUrl("https://www.youtube.com/embed/" + getArguments().getString("videoId"));
        return mWebView;
    }

    @Override
    public void onPause() {
        mWebView.onPause();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mWebView.onResume();
    }

    @Override
    public void onDestroyView() {
        mWebView.destroy();
        super.onDestroyView();
    }
}
