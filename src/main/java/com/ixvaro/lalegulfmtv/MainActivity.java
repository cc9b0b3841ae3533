/*
 * Runs the app's single screen: a bottom bar of three tabs (TV, radio, about), an inline
 * live-video player for the TV tab, and a shared container that holds the radio or about fragment.
 * onCreate looks up and wires views in build, which restores the saved tab through Helper, then
 * hides the splash overlay after a delay and asks the messaging service for a device token. A tab
 * change always greys every tab, removes any fragment, saves the tab number and opens the chosen
 * view. Playback creates a new HLS player on each play tap, and stopClick hides and stops it on
 * tab changes and on pause, stop and destroy.
 */
package com.ixvaro.lalegulfmtv;

import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.ExoTrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {
    ImageView img_tv, img_radio, img_about, img_pause, img_play, img_stop;
    TextView lbl_tv, lbl_radio, lbl_about;
    LinearLayout linear_tv, linear_radio, linear_about, linear_fragment, linear_first;
    RadioFragment  radioFragment;
    AboutFragment aboutFragment;
    FrameLayout frame_splash, frame_player;

    SimpleExoPlayer exoPlayer;
    PlayerView exoPlayerView;
    String videoURL  = "https://stream.example/hls/exampletv.m3u8";
    /**
     * Set in onCreate; Helper reads it when first used, so it is null only until the first
     * onCreate runs.
     */
    private static MainActivity instance;

    public static MainActivity getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Helper reads its context from this instance on first use, inside build().
        instance = this;
        // build must come before splash, because it assigns frame_splash, which the delayed task
        // hides.
        build();
        splash();

        // The token request is asynchronous; on failure only a warning is logged, and on success
        // the token is logged and shown in a short toast.
        FirebaseMessaging.getInstance().getToken()
            .addOnCompleteListener(new OnCompleteListener<String>() {
                @Override
                public void onComplete(Task<String> task) {
                    if (!task.isSuccessful()) {
                        Log.w("", "Fetching FCM registration token failed", task.getException());
                        return;
                    }

                    String token = task.getResult();

                    Log.d("", token);
                    Toast.makeText(MainActivity.this, token, Toast.LENGTH_SHORT).show();
                }
            });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Checks the orientation of the screen
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){
            // The cast requires the player view's parent to be a FrameLayout; landscape lets the
            // player fill the screen both ways.
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)exoPlayerView.getLayoutParams();
            params.width = FrameLayout.LayoutParams.MATCH_PARENT;
            params.height = FrameLayout.LayoutParams.MATCH_PARENT;
            exoPlayerView.setLayoutParams(params);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT){
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)exoPlayerView.getLayoutParams();
            params.width = FrameLayout.LayoutParams.MATCH_PARENT;
            // Portrait keeps full width but a fixed height of 600 pixels.
            params.height = 600;
            exoPlayerView.setLayoutParams(params);
        }
    }

    private void splash(){
        // The handler is made on the main thread in onCreate, so the hide runs on the UI thread
        // 2000 ms later.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                frame_splash.setVisibility(View.GONE);
            }
        }, 2000);
    }

    private void build() {
        linear_tv = findViewById(R.id.linear_tv);
        linear_radio = findViewById(R.id.linear_radio);
        linear_about = findViewById(R.id.linear_about);
        linear_fragment = findViewById(R.id.linear_fragment);
        linear_first = findViewById(R.id.linear_first);
        linear_tv.setOnClickListener(this);
        linear_radio.setOnClickListener(this);
        linear_about.setOnClickListener(this);

        lbl_tv = findViewById(R.id.lbl_tv);
        lbl_radio = findViewById(R.id.lbl_radio);
        lbl_about = findViewById(R.id.lbl_about);
        img_tv = findViewById(R.id.img_tv);
        img_radio = findViewById(R.id.img_radio);
        img_about = findViewById(R.id.img_about);
        frame_splash = findViewById(R.id.frame_splash);

        img_pause = findViewById(R.id.img_pause);
        img_play = findViewById(R.id.img_play);
        img_stop = findViewById(R.id.img_stop);
        img_stop.setOnClickListener(this);
        img_pause.setOnClickListener(this);
        img_play.setOnClickListener(this);

        exoPlayerView = findViewById(R.id.idExoPlayerVIew);
        frame_player = findViewById(R.id.frame_player);
        // The player area starts hidden and is only shown by playClick.
        frame_player.setVisibility(View.INVISIBLE);

        selectTab(Helper.getScreenType());
    }

    /**
     * Works in a fixed order: grey out all tabs, highlight the chosen one, clear fragments, save
     * the tab, open its view. For tabId 2 the radio label turns red, the radio icon switches to
     * its selected image, 2 is saved and openRadio adds a new RadioFragment. A value outside 1 to
     * 3 still greys all tabs, clears fragments and is saved, but nothing is opened.
     */
    private void selectTab(int tabId){
        setAllGray();
        if(tabId == 1){
            lbl_tv.setTextColor(ContextCompat.getColor(this, R.color.red_holo));
            img_tv.setImageResource(R.drawable.tv_select);
        }
        else if(tabId == 2) {
            lbl_radio.setTextColor(ContextCompat.getColor(this, R.color.red_holo));
            img_radio.setImageResource(R.drawable.radio_select);
        }
        else if(tabId == 3) {
            lbl_about.setTextColor(ContextCompat.getColor(this, R.color.red_holo));
            img_about.setImageResource(R.drawable.info_select);
        }

        // Clearing before openWindow keeps at most one fragment in linear_fragment at a time.
        removeFragment();

        Helper.setScreenType(tabId);
        openWindow(tabId);
    }

    private void openWindow(int tabId){
        if(tabId == 1){
            openTv();
        }
        else if(tabId == 2){
            openRadio();
        }
        else if(tabId == 3){
            openAbout();
        }
    }

    private void openTv(){
        // The TV view is the inline layout, so the fragment container is hidden rather than
        // filled.
        linear_first.setVisibility(View.VISIBLE);
        linear_fragment.setVisibility(View.GONE);
    }

    private void openRadio(){
        linear_first.setVisibility(View.GONE);
        // A new fragment instance is made on every selection; the tag only labels it in the
        // fragment manager.
        radioFragment = new RadioFragment();
        getSupportFragmentManager().beginTransaction()
                .add(linear_fragment.getId(), radioFragment, "RadioFragment")
                .commit();
        // The container is shown after the add is committed; the commit itself runs
        // asynchronously.
        linear_fragment.setVisibility(View.VISIBLE);
    }

    private void openAbout(){
        linear_first.setVisibility(View.GONE);
        aboutFragment = new AboutFragment();
        getSupportFragmentManager().beginTransaction()
                .add(linear_fragment.getId(), aboutFragment, "AboutFragment")
                .commit();
        linear_fragment.setVisibility(View.VISIBLE);
    }

    private void setAllGray(){
        lbl_tv.setTextColor(ContextCompat.getColor(this, R.color.gray));
        lbl_radio.setTextColor(ContextCompat.getColor(this, R.color.gray));
        lbl_about.setTextColor(ContextCompat.getColor(this, R.color.gray));
        img_tv.setImageResource(R.drawable.tv);
        img_radio.setImageResource(R.drawable.radio);
        img_about.setImageResource(R.drawable.info);
    }


    /**
     * Removes whichever fragments were ever created; the fields keep their last instance, so a
     * remove is committed again on every later tab change. removeAllViews also clears any child
     * views still in the container.
     */
    private void removeFragment(){
        if(radioFragment != null)
            getSupportFragmentManager().beginTransaction().remove(radioFragment).commit();
        if(aboutFragment != null)
            getSupportFragmentManager().beginTransaction().remove(aboutFragment).commit();
        linear_fragment.removeAllViews();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Unlike the other two tabs, the TV tab does not stop playback, since the player
            // belongs to that view.
            case R.id.linear_tv :
                selectTab(1);
                break;
            case R.id.linear_radio :
                // Playback is stopped before leaving the TV view, so video does not keep playing
                // behind a fragment.
                stopClick();
                selectTab(2);
                break;
            case R.id.linear_about :
                stopClick();
                selectTab(3);
                break;
            case R.id.img_play :
                playClick();
                break;
            case R.id.img_pause :
                pauseClick();
                break;
            case R.id.img_stop :
                stopClick();
                break;
        }
    }

    /**
     * Full opacity marks the button that can be used next and 0.5 marks the inactive ones; after a
     * stop only play is active.
     */
    private void stopClick(){
        frame_player.setVisibility(View.INVISIBLE);
        img_play.setAlpha(1.0f);
        img_pause.setAlpha(0.5f);
        img_stop.setAlpha(0.5f);
        // stop halts playback but keeps the player object, which startPlay releases before
        // building the next one.
        if (exoPlayer != null)
            exoPlayer.stop();
    }

    /**
     * Each play tap builds a new player through startPlay, so pressing play after a pause
     * reconnects to the stream instead of resuming the paused player.
     */
    private void playClick(){
        frame_player.setVisibility(View.VISIBLE);
        img_play.setAlpha(0.5f);
        img_pause.setAlpha(1.0f);
        img_stop.setAlpha(1.0f);
        startPlay();
    }

    private void pauseClick(){
        img_play.setAlpha(1.0f);
        img_pause.setAlpha(0.5f);
        img_stop.setAlpha(0.5f);
        pausePlayer();
    }

    private void pausePlayer() {
        // Pause may be tapped before any player has been created
        if (exoPlayer == null)
            return;
        // Turning off play-when-ready pauses without dropping the loaded media.
        exoPlayer.setPlayWhenReady(false);
        exoPlayer.getPlaybackState();
    }

    private void startPlayer(){
        // Only called from startPlay, after exoPlayer has been assigned, so it is non-null here.
        exoPlayer.setPlayWhenReady(true);
        exoPlayer.getPlaybackState();
    }

    private void startPlay(){
        try {
            // 1. Create a default TrackSelector
            DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
            ExoTrackSelection.Factory trackSelectionFactory = new AdaptiveTrackSelection.Factory();
            TrackSelector trackSelector = new DefaultTrackSelector(trackSelectionFactory);

            // 2. Create the player, releasing the one an earlier play built
            if (exoPlayer != null)
                exoPlayer.release();
            exoPlayer = new SimpleExoPlayer.Builder(this).setTrackSelector(trackSelector).setBandwidthMeter(bandwidthMeter).build();

            Uri uri = Uri.parse(videoURL);
            // The string passed here is the user agent sent with each HTTP request for the
            // playlist and segments.
            DataSource.Factory hlsDataSourceFactory = new DefaultHttpDataSourceFactory("exoplayer_video");
            HlsMediaSource mediaSource = new HlsMediaSource.Factory(hlsDataSourceFactory).createMediaSource(uri);
            exoPlayerView.setPlayer(exoPlayer);

            // The source must be prepared before play-when-ready is turned on in startPlayer.
            exoPlayer.prepare(mediaSource);
            startPlayer();
        } catch (Exception e) {
            // Any failure while building or preparing is only logged and not rethrown, so the
            // controls stay in the playing state set by playClick.
            Log.e("TAG", "Error : " + e.toString());
        }
    }

    /**
     * Playback is stopped whenever the activity leaves the foreground, and again on stop and
     * destroy, where the player is also released.
     */
    public void onPause(){
        super.onPause();
        // Hides the player and resets the buttons as well as stopping playback.
        stopClick();
    }

    @Override
    public void onStop() {
        super.onStop();
        stopClick();
    }

    public void onDestroy(){
        super.onDestroy();
        stopClick();
        // Releasing comes after stopClick so the player is stopped first; the field still refers
        // to the released player afterwards.
        if (exoPlayer != null)
            exoPlayer.release();
    }
}
