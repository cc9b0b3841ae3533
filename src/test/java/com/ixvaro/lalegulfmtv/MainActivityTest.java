/*
 * Robolectric tests that drive MainActivity through its splash and tabs, stream playback against a
 * local HTTP server, rotation, the Radio and About tabs, and the push-token toast. The tap helper
 * clicks and then drains the main looper, so posted work such as fragment transactions has
 * finished before assertions read views. The tab a user picks is stored and read back on the next
 * launch within the same test. Helper's static context must be re-pointed at each test's
 * application before any activity starts, which is why freshPreferences runs before every test.
 */
package com.ixvaro.lalegulfmtv;

import static android.os.Looper.getMainLooper;
import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Configuration;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.firebase.messaging.FirebaseMessaging;
import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void freshPreferences() throws Exception {
        // Helper keeps the first context it saw for the whole process, while every test gets a new
        // application: once an earlier test has loaded Helper, point it at this test's one.
        if (MainActivity.getInstance() == null)
            return;
        // The null receiver to set works only because the field is static; setAccessible lets
        // reflection write it even though it is not public.
        Field context = Helper.class.getDeclaredField("context");
        context.setAccessible(true);
        context.set(null, RuntimeEnvironment.getApplication());
    }

    /**
     * setup() runs the activity through create, start, resume and making it visible, so layouts
     * and listeners exist on return.
     */
    private static MainActivity launch() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Without the idle, fragment replacements and other work posted by the click would not yet
     * have run when the caller asserts.
     */
    private static void tap(MainActivity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(getMainLooper()).idle();
    }

    /**
     * The text color is compared after resolving the color resource, and the icon is checked by
     * the resource id its drawable was inflated from.
     */
    private static void assertTab(MainActivity activity, TextView label, ImageView icon, int color, int image) {
        assertEquals(ContextCompat.getColor(activity, color), label.getCurrentTextColor());
        assertEquals(image, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void launchShowsSplashThenTheStoredTab() {
        MainActivity activity = launch();
        assertEquals(View.VISIBLE, activity.frame_splash.getVisibility());
        // The splash is still showing 1500 ms in and gone 500 ms later, so it is hidden somewhere
        // between 1500 and 2000 ms after launch.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(View.VISIBLE, activity.frame_splash.getVisibility());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.GONE, activity.frame_splash.getVisibility());
        // Nothing stored: the TV tab.
        assertTab(activity, activity.lbl_tv, activity.img_tv, R.color.red_holo, R.drawable.tv_select);
        assertEquals(View.VISIBLE, activity.linear_first.getVisibility());

        tap(activity, R.id.linear_radio);
        // A second activity in the same application reads the choice stored by the tap above, so
        // it opens on Radio and keeps the TV content hidden.
        MainActivity next = launch();
        assertTab(next, next.lbl_radio, next.img_radio, R.color.red_holo, R.drawable.radio_select);
        assertTab(next, next.lbl_tv, next.img_tv, R.color.gray, R.drawable.tv);
        assertEquals(View.GONE, next.linear_first.getVisibility());
    }

    @Test
    public void tabsHighlightShowAndStoreTheChoice() {
        MainActivity activity = launch();
        tap(activity, R.id.linear_radio);
        assertTab(activity, activity.lbl_radio, activity.img_radio, R.color.red_holo, R.drawable.radio_select);
        assertTrue(activity.getSupportFragmentManager().getFragments().get(0) instanceof RadioFragment);

        tap(activity, R.id.linear_about);
        assertTab(activity, activity.lbl_about, activity.img_about, R.color.red_holo, R.drawable.info_select);
        assertTab(activity, activity.lbl_radio, activity.img_radio, R.color.gray, R.drawable.radio);
        assertTab(activity, activity.lbl_tv, activity.img_tv, R.color.gray, R.drawable.tv);
        assertEquals(View.GONE, activity.linear_first.getVisibility());
        assertEquals(View.VISIBLE, activity.linear_fragment.getVisibility());
        // One child and one fragment after two tab switches shows that each switch replaces the
        // previous fragment rather than adding to it.
        assertEquals(1, activity.linear_fragment.getChildCount());
        assertEquals(1, activity.getSupportFragmentManager().getFragments().size());
        assertTrue(activity.getSupportFragmentManager().getFragments().get(0) instanceof AboutFragment);
        // Choosing About leaves Helper's screen type at 3.
        assertEquals(3, Helper.getScreenType());

        tap(activity, R.id.linear_tv);
        assertEquals(View.VISIBLE, activity.linear_first.getVisibility());
        assertEquals(View.GONE, activity.linear_fragment.getVisibility());
        // Going back to TV removes the fragment entirely instead of keeping it hidden.
        assertEquals(0, activity.getSupportFragmentManager().getFragments().size());
    }

    private static void assertAlpha(MainActivity activity, float play, float pause, float stop) {
        // A delta of 0 demands exact alpha values: 1.0 marks a control as active, 0.5 as dimmed.
        assertEquals(play, activity.img_play.getAlpha(), 0);
        assertEquals(pause, activity.img_pause.getAlpha(), 0);
        assertEquals(stop, activity.img_stop.getAlpha(), 0);
    }

    private static void assertReleased(SimpleExoPlayer player) throws InterruptedException {
        // Releasing a player ends its playback thread, so a thread still alive after a five-second
        // join means the player was never released.
        Thread playback = player.getPlaybackLooper().getThread();
        playback.join(5000);
        assertFalse(playback.isAlive());
    }

    @Test
    public void playStreamsVideoUrlPauseKeepsItStopHidesIt() throws Exception {
        // The handler counts the latch down only after writing the playlist, so a zero count
        // proves the player really requested the URL.
        CountDownLatch playlistFetched = new CountDownLatch(1);
        // Port 0 lets the system choose a free port, which is read back below to build the URL; a
        // backlog of 0 uses the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/live.m3u8", exchange -> {
            // An HLS media playlist with a single 2-second segment, closed by EXT-X-ENDLIST so it
            // parses as a finished playlist.
            byte[] body = ("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:2\n#EXT-X-MEDIA-SEQUENCE:0\n"
                    + "#EXTINF:2.0,\nseg0.ts\n#EXT-X-ENDLIST\n").getBytes();
            exchange.getResponseHeaders().add("Content-Type", "application/vnd.apple.mpegurl");
            // The exact body length is sent as the content length, so the response is not chunked.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
            playlistFetched.countDown();
        });
        server.start();
        try {
            ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
            MainActivity activity = controller.get();
            // Set before the first tap so that every play in this test points at the local server.
            activity.videoURL = "http://127.0.0.1:" + server.getAddress().getPort() + "/live.m3u8";

            // Pause before any play changes nothing.
            tap(activity, R.id.img_pause);
            assertNull(activity.exoPlayer);
            assertAlpha(activity, 1.0f, 0.5f, 0.5f);
            assertEquals(View.INVISIBLE, activity.frame_player.getVisibility());

            tap(activity, R.id.img_play);
            assertEquals(View.VISIBLE, activity.frame_player.getVisibility());
            assertAlpha(activity, 0.5f, 1.0f, 1.0f);
            assertSame(activity.exoPlayer, activity.exoPlayerView.getPlayer());
            // The fetch happens on a player thread, so each round waits up to 25 ms of real time
            // and then advances the main looper 25 ms to run player callbacks; 200 rounds caps
            // this at about 5 seconds of each.
            for (int i = 0; i < 200 && !playlistFetched.await(25, MILLISECONDS); i++)
                shadowOf(getMainLooper()).idleFor(Duration.ofMillis(25));
            assertEquals(0, playlistFetched.getCount());

            tap(activity, R.id.img_pause);
            assertAlpha(activity, 1.0f, 0.5f, 0.5f);
            assertEquals(View.VISIBLE, activity.frame_player.getVisibility());
            // Pause keeps the player and its media item and only clears playWhenReady, which is
            // why the frame stays visible.
            assertEquals(false, activity.exoPlayer.getPlayWhenReady());
            assertTrue(activity.exoPlayer.getCurrentMediaItem() != null);

            // Play again builds a new player and releases the old one; stop, tapped before the new
            // one reports loading, stops it all the same.
            SimpleExoPlayer first = activity.exoPlayer;
            // No looper idle here, so the stop tap below lands before the new player's queued
            // main-thread work has run.
            activity.findViewById(R.id.img_play).performClick();
            tap(activity, R.id.img_stop);
            assertReleased(first);
            assertAlpha(activity, 1.0f, 0.5f, 0.5f);
            assertEquals(View.INVISIBLE, activity.frame_player.getVisibility());
            // After stop, exoPlayer still refers to the second player, which has been stopped back
            // to the idle state rather than set to null.
            assertEquals(Player.STATE_IDLE, activity.exoPlayer.getPlaybackState());

            // Leaving the foreground stops playback too.
            tap(activity, R.id.img_play);
            // Pausing the activity alone already hides the player frame; release is checked only
            // after stop and destroy.
            controller.pause();
            assertEquals(View.INVISIBLE, activity.frame_player.getVisibility());
            controller.stop().destroy();
            assertReleased(activity.exoPlayer);
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void rotationFillsTheScreenInLandscapeOnly() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        Configuration config = new Configuration(activity.getResources().getConfiguration());

        config.orientation = Configuration.ORIENTATION_LANDSCAPE;
        controller.configurationChange(config);
        // The same instance after the change shows the activity handles rotation itself instead of
        // being recreated.
        assertSame(activity, controller.get());
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) activity.exoPlayerView.getLayoutParams();
        assertEquals(FrameLayout.LayoutParams.MATCH_PARENT, params.width);
        assertEquals(FrameLayout.LayoutParams.MATCH_PARENT, params.height);

        config.orientation = Configuration.ORIENTATION_PORTRAIT;
        controller.configurationChange(config);
        params = (FrameLayout.LayoutParams) activity.exoPlayerView.getLayoutParams();
        assertEquals(FrameLayout.LayoutParams.MATCH_PARENT, params.width);
        // In portrait the player drops back to a fixed height of 600 while keeping full width.
        assertEquals(600, params.height);
    }

    @Test
    public void radioTabListsEveryCityWithItsFrequency() {
        MainActivity activity = launch();
        tap(activity, R.id.linear_radio);
        // list_fm exists only after the Radio tap has committed RadioFragment, so the tap must
        // come first.
        ListAdapter adapter = ((ListView) activity.findViewById(R.id.list_fm)).getAdapter();
        String[] cities = activity.getResources().getStringArray(R.array.cities);
        String[] frequencies = activity.getResources().getStringArray(R.array.frequencies);
        assertTrue(adapter instanceof FM_Adapter);
        assertEquals(cities.length, adapter.getCount());
        for (int i = 0; i < cities.length; i++) {
            // Passing a null convertView makes the adapter inflate a fresh row for every index, so
            // each row is checked on its own.
            View row = adapter.getView(i, null, activity.linear_fragment);
            assertEquals(cities[i], ((TextView) row.findViewById(R.id.lbl_city)).getText().toString());
            assertEquals(frequencies[i], ((TextView) row.findViewById(R.id.lbl_fm)).getText().toString());
        }
    }

    private static void assertOpens(MainActivity activity, int id, String url) {
        tap(activity, id);
        // getNextStartedActivity removes the intent it returns, so each call sees only the intent
        // started by its own tap.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(url, intent.getDataString());
    }

    @Test
    public void aboutTabOpensLinksAndShares() {
        MainActivity activity = launch();
        tap(activity, R.id.linear_about);
        assertOpens(activity, R.id.img_facebook, "https://www.facebook.com/ExampleTV/");
        assertOpens(activity, R.id.img_instagram, "https://www.instagram.com/exampletv");
        assertOpens(activity, R.id.img_twitter, "https://twitter.com/exampletv");
        assertOpens(activity, R.id.img_youtube, "https://www.youtube.com/exampletv");
        assertOpens(activity, R.id.linear_map, "https://goo.gl/maps/ExampleLocation");

        tap(activity, R.id.img_share);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        // The shared text is the share_message string followed directly by the store link, with no
        // separator between them.
        assertEquals(activity.getString(R.string.share_message) + "https://play.google.com/store/apps/",
                share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void launchShowsThePushToken() {
        launch();
        // The token is shown through work posted to the main looper, so the toast exists only
        // after this idle.
        shadowOf(getMainLooper()).idle();
        // getInstance keeps a single FirebaseMessaging whose token is made once, so this call
        // returns the same token the activity displayed.
        assertEquals(FirebaseMessaging.getInstance().getToken().getResult(), ShadowToast.getTextOfLatestToast());
    }
}
