/*
 * Runs CustomVideoPlayer under Robolectric against the local test server and checks what it does,
 * mainly which URI it finally hands to its VideoView. Every test starts the activity through
 * play(), which fills the intent extras the player reads on start. The tests then read results
 * from the VideoView shadow, on-screen texts, the latest dialog and window attributes. They cover
 * how a server entry is resolved (direct, freshly tokened, overridden, decrypted .php page or
 * scraped page), switching servers from the list or after an error, the lock, size and brightness
 * controls, touch gestures, buffering callbacks, pause and resume, and the free apps dialog. Tests
 * that change AppConfig do so before play(), so the values are in place when the activity starts.
 */
package com.ralvonor.asatv;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvonor.asatv.libter.CustomVideoPlayer;
import com.ralvonor.asatv.totallibs.DeviceInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowVideoView;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.widget.MediaController;
import io.vov.vitamio.widget.VideoView;
import unnamed.AppConfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
    @Rule
    public AppTestSupport support = new AppTestSupport();

    /**
     * Overwritten by every play() call, so after two calls in one test only the last activity can
     * be paused or resumed through it.
     */
    private ActivityController<CustomVideoPlayer> controller;

    /** Starts the player as MainActivity does, with the servers relative to the data server. */
    private CustomVideoPlayer play(String servers, String idfpt) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CustomVideoPlayer.class);
        intent.putExtra("title", "Asa Test");
        // "~" stands for the server's base URL and "|" separates servers, so
        // "~/live/a.m3u8|~/live/b.m3u8" becomes two absolute URLs on the test server.
        intent.putExtra("server", servers.replace("~", AppTestSupport.server.baseUrl()));
        intent.putExtra("idfpt", idfpt);
        // setup() takes the activity through create, start and resume, so the player has already
        // chosen and started a stream when this returns.
        controller = Robolectric.buildActivity(CustomVideoPlayer.class, intent).setup();
        AppTestSupport.idle();
        return controller.get();
    }

    private static VideoView video(CustomVideoPlayer player) {
        // The cast works because the stub VideoView extends the framework VideoView, which is also
        // why shadowOf gives a ShadowVideoView for it.
        return (VideoView) player.findViewById(R.id.buffer);
    }

    private static String played(CustomVideoPlayer player) {
        // The URI last set on the view, that is, the stream the player settled on after resolving
        // its server entry.
        return shadowOf(video(player)).getVideoURIString();
    }

    private static String text(CustomVideoPlayer player, int id) {
        return ((TextView) player.findViewById(id)).getText().toString();
    }

    private static String base() {
        return AppTestSupport.server.baseUrl();
    }

    @Test
    public void directUrlPlaysTheFirstServer() {
        // A plain .m3u8 entry is played unchanged, and only the first of the listed servers is
        // used on start.
        assertEquals(base() + "/live/news.m3u8", played(play("~/live/news.m3u8|~/live/other.m3u8", "")));
    }

    @Test
    public void dynamicUrlPlaysWithAFreshTokenAndTheDeviceId() {
        // The entry has ch and token parameters and an idfpt, which makes it dynamic: stale0001
        // must be replaced by the token the server handed out last, and the device id added as
        // did.
        CustomVideoPlayer player = play("~/cache/city/index.m3u8?ch=city&token=stale0001", "city");
        assertEquals(base() + "/cache/city/index.m3u8?ch=city&token=" + AppTestSupport.server.lastToken
                + "&did=" + DeviceInfo.androidId, played(player));
    }

    @Test
    public void dynamicUrlFallsBackToTheSavedUrlWhenTheTokenIsRefused() {
        // With a secret the server doesn't share, its signature check refuses the token request.
        // The player must then fall back to the saved URL with its stale token, and add no did.
        AppConfig.signSecret = "not-the-server's";
        CustomVideoPlayer player = play("~/cache/city/index.m3u8?ch=city&token=stale0001", "city");
        assertEquals(base() + "/cache/city/index.m3u8?ch=city&token=stale0001", played(player));
    }

    @Test
    public void overrideUrlIsRewrittenAndTheAdaptiveTokenFetched() {
        // The override host has no port, so the played URL shows that the override replaced the
        // server entry entirely rather than being merged with it.
        AppConfig.overrideUrlEnabled = 1;
        AppConfig.overrideUrl = "http://localhost/cache/old/index.m3u8?ch=city";
        AppConfig.replaceFrom = "old";
        AppConfig.streamSuffix = "new";
        AppConfig.adaptiveTokenEnabled = 1;
        AppConfig.extraParamFlag = 1;
        CustomVideoPlayer player = play("~/cache/city/index.m3u8?ch=city&token=stale0001", "city");
        // Read after play(), so the expected URL uses whatever consumerToken holds once the player
        // has started.
        String token = AppConfig.consumerToken;
        // The adaptive token must be the one the server handed out, so a fetch really took place.
        assertEquals(AppTestSupport.server.lastToken, AppConfig.adaptiveTokenValue);
        assertEquals("http://localhost/cache/new/index.m3u8?ch=city&token=" + token + "&token=1&did="
                + DeviceInfo.androidId, played(player));
    }

    @Test
    public void phpPagePlaysTheDecryptedUrl() {
        // The server answers /stream/world.php with an encrypted /live/world.m3u8, so this passes
        // only if the player decrypts the page with the matching key.
        assertEquals(base() + "/live/world.m3u8", played(play("~/stream/world.php", "")));
    }

    @Test
    public void separatorPagePlaysTheLastMatchOfThePattern() {
        // The served page lists a -preview.m3u8 link before its video src. Expecting sport2.m3u8
        // shows that the last match of the pattern after "@@" is taken, not the first.
        assertEquals(base() + "/live/sport2.m3u8",
                played(play("~/page/sport2.html@@aHR0cDovL1teIjw+XHNdK1wubTN1OA==", "")));
    }

    @Test
    public void modeOrderIsSeparatorThenPhpThenDynamic() {
        // A .php page behind the separator is scraped, and a .php page on the cache host decrypted.
        assertEquals(base() + "/live/tv.php.m3u8",
                played(play("~/page/tv.php.html@@aHR0cDovL1teIjw+XHNdK1wubTN1OA==", "tv")));
        // The server's answer keeps what lies between /stream/ and .php, giving
        // /live/cache/tv.m3u8. No token or did is added even though idfpt is "tv", so decrypting a
        // .php page wins over the dynamic mode.
        assertEquals(base() + "/live/cache/tv.m3u8", played(play("~/stream/cache/tv.php", "tv")));
    }

    @Test
    public void serverListPicksAndResolvesAServer() {
        CustomVideoPlayer player = play("~/live/sport1.m3u8|~/stream/sport1.php|~/live/sport1-backup.m3u8", "");
        player.findViewById(R.id.btnLoadSub).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The server list is the only child of the dialog's content view.
        ListView list = (ListView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(3, list.getCount());
        // Three entries are expected, one per "|"-separated server, and the one at position 2 is
        // labelled "Server 2".
        assertEquals("Server 2", list.getItemAtPosition(2).toString());
        // Position 1 is the .php entry, so the expected /live/sport1.m3u8 proves that a picked
        // server goes through the same resolving as on start, not just played as listed.
        list.performItemClick(null, 1, 1);
        AppTestSupport.idle();
        assertFalse(dialog.isShowing());
        assertEquals(base() + "/live/sport1.m3u8", played(player));
    }

    @Test
    public void playbackErrorMovesToTheNextServerUpToTheLast() {
        CustomVideoPlayer player = play("~/live/a.m3u8|~/live/b.m3u8", "");
        ShadowVideoView shadow = shadowOf(video(player));
        // The error listener is the stub's wrapper, which ignores the player argument, so passing
        // null is harmless. True means it moved on to the next server.
        assertTrue(shadow.getOnErrorListener().onError(null, 1, 0));
        assertEquals(base() + "/live/b.m3u8", played(player));
        // At the last server the listener returns false and leaves b playing, so errors never wrap
        // around to a.
        assertFalse(shadow.getOnErrorListener().onError(null, 1, 0));
        assertEquals(base() + "/live/b.m3u8", played(player));
    }

    @Test
    public void controlsLockResizeAndLevelTheScreen() throws Exception {
        CustomVideoPlayer player = play("~/live/news.m3u8", "");
        player.findViewById(R.id.mediacontroller_lock).performClick();
        assertEquals("LOCK", text(player, R.id.mediacontroller_text_display));
        // While locked, back must not finish the activity.
        pressBack(player);
        assertFalse(player.isFinishing());
        player.findViewById(R.id.mediacontroller_lock).performClick();
        assertEquals("UNLOCK", text(player, R.id.mediacontroller_text_display));

        String[] labels = { "FIT SCREEN", "STRETCH", "CROP", "100%" };
        // Each click steps one mode: clicks 1 to 4 give layouts 1, 2, 3 and 0. This starts from
        // the player's own mode counter, not from the view's default.
        for (int i = 0; i < labels.length; i++) {
            player.findViewById(R.id.mediacontroller_screen_size).performClick();
            assertEquals(labels[i], text(player, R.id.mediacontroller_text_display));
            assertEquals((i + 1) % 4, video(player).getVideoLayout());
        }

        // A long drag up the right edge raises the volume to its maximum, one down the left edge dims
        // the screen to its minimum.
        AudioManager audio = (AudioManager) player.getSystemService(Context.AUDIO_SERVICE);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int width = player.getWindowManager().getDefaultDisplay().getWidth();
        int height = player.getWindowManager().getDefaultDisplay().getHeight();
        // Starts 2 px from the bottom right and ends a full height above the top, a travel of
        // about two heights. That surely exceeds the whole volume range, so the volume must clip
        // at its maximum.
        drag(player, width - 2, height - 2, -height);
        assertEquals(max, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        View overlay = player.findViewById(R.id.operation_volume_brightness);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        // Equal widths mean the percentage bar is drawn full, that is, 100%.
        assertEquals(player.findViewById(R.id.operation_full).getLayoutParams().width,
                player.findViewById(R.id.operation_percent).getLayoutParams().width);
        // A downward drag down the left edge of twice the height. Brightness is expected to stop
        // at 0.01, not at 0.
        drag(player, 2, 2, 2 * height);
        assertEquals(0.01f, player.getWindow().getAttributes().screenBrightness, 0.0001f);
        // The overlay is expected to hide itself within two seconds of the gesture ending.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(View.GONE, overlay.getVisibility());

        player.findViewById(R.id.mediacontroller_bright).performClick();
        assertEquals(View.VISIBLE, overlay.getVisibility());
        // Showing the overlay from the button must leave the brightness where the drag set it.
        assertEquals(0.01f, player.getWindow().getAttributes().screenBrightness, 0.0001f);
    }

    private static void pressBack(CustomVideoPlayer player) {
        // Both halves of the press are sent, as a real key press would send them.
        player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        AppTestSupport.idle();
    }

    private static void drag(CustomVideoPlayer player, float x, float fromY, float toY) {
        long now = SystemClock.uptimeMillis();
        player.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, fromY, 0));
        // A midpoint move gives the gesture an intermediate step, and all events share one
        // downTime so they form a single gesture.
        player.onTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, x, (fromY + toY) / 2, 0));
        player.onTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_MOVE, x, toY, 0));
        player.onTouchEvent(MotionEvent.obtain(now, now + 150, MotionEvent.ACTION_UP, x, toY, 0));
    }

    @Test
    public void tapTogglesTheTopBarWhichHidesAfterThreeSeconds() {
        CustomVideoPlayer player = play("~/live/news.m3u8", "");
        View topBar = player.findViewById(R.id.lltopConfig);
        long now = SystemClock.uptimeMillis();
        // A down and up at the same point with no move is a tap, not a drag, so it must toggle the
        // top bar instead of changing volume or brightness.
        player.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
        player.onTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 100, 100, 0));
        assertEquals(View.VISIBLE, topBar.getVisibility());
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(View.GONE, topBar.getVisibility());
    }

    @Test
    public void bufferingPausesAndResumesAndPreparedShowsTheTitle() throws Exception {
        CustomVideoPlayer player = play("~/live/news.m3u8", "");
        VideoView video = video(player);
        assertTrue(video.isPlaying());
        // Called straight on the player as its info listener. Buffering start must pause playback
        // and buffering end must restart it.
        player.onInfo(null, MediaPlayer.MEDIA_INFO_BUFFERING_START, 0);
        assertFalse(video.isPlaying());
        player.onInfo(null, MediaPlayer.MEDIA_INFO_BUFFERING_END, 0);
        assertTrue(video.isPlaying());
        player.onInfo(null, MediaPlayer.MEDIA_INFO_DOWNLOAD_RATE_CHANGED, 320);
        // The rate is shown with "kb/s" and two trailing spaces.
        assertEquals("320kb/s  ", text(player, R.id.download_rate));
        // Called directly because the stub VideoView never hands buffering updates on.
        player.onBufferingUpdate(null, 42);
        assertEquals("42%", text(player, R.id.load_rate));

        // Goes through the stub's wrapper, so the player's prepared listener runs with a fresh
        // stub MediaPlayer.
        shadowOf(video).getOnPreparedListener().onPrepared(null);
        // Read by reflection from the private field, so renaming mediaController breaks this test.
        Field field = CustomVideoPlayer.class.getDeclaredField("mediaController");
        field.setAccessible(true);
        // The controller's title is the alert_watch string, a space and the intent's title extra.
        assertEquals(player.getString(R.string.alert_watch) + " Asa Test",
                ((MediaController) field.get(player)).getFileName());
        assertEquals(View.VISIBLE, player.findViewById(R.id.lltopConfig).getVisibility());
    }

    @Test
    public void pauseAndResumeKeepThePosition() {
        CustomVideoPlayer player = play("~/live/news.m3u8", "");
        video(player).seekTo(5000L);
        controller.pause();
        // Seeking to 0 while paused shows that resume restores the position saved at pause, rather
        // than keeping the view's current one.
        video(player).seekTo(0L);
        controller.resume();
        assertEquals(5000, video(player).getCurrentPosition());
        assertTrue(video(player).isPlaying());
    }

    @Test
    public void freeAppsDialogListsAppsNotInstalled() {
        // With adChanceRange at 1, the free apps dialog is expected to be open once start-up ends.
        AppConfig.adChanceRange = 1;
        CustomVideoPlayer player = play("~/live/news.m3u8", "");
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = (ListView) dialog.findViewById(R.id.listview);
        // Only the apps not installed are listed, two here.
        assertEquals(2, list.getCount());
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Asa Weather", ((TextView) row.findViewById(R.id.title)).getText().toString());
        // A click on a row must start a market link for that app's package.
        row.performClick();
        assertEquals("market://details?id=com.ralvonor.asaweather",
                shadowOf(player).getNextStartedActivity().getDataString());
        dialog.findViewById(R.id.btExit).performClick();
        assertFalse(dialog.isShowing());
    }
}
