/*
 * Robolectric tests of the ad setups and of WatchActivity. The first test loops over both ad
 * modes: it builds the main screen, taps its first channel, builds the player from the intent that
 * tap started and checks its ad view and played address. The second test checks that WatchActivity
 * loads its extra with JavaScript on.
 */
package com.ralvonor.asatv;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.VideoView;

import com.ralvonor.asatv.libter.CustomVideoPlayer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.AppConfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdsAndWatchTest {
    @Rule
    public AppTestSupport support = new AppTestSupport();

    @Test
    public void bothScreensComeUpWithEachAdMode() {
        // Both ad counters are set to 1 and the splash is switched on before any screen is built;
        // AppTestSupport restores them after the test.
        AppConfig.adFrequency = 1;
        AppConfig.adChanceRange = 1;
        AppConfig.splashMode = 1;
        for (int mode = 1; mode <= 2; mode++) {
            // Mode and type change together, so each pass builds both screens under one ad
            // setting.
            AppConfig.bannerMode = AppConfig.bannerType = mode;
            AppConfig.interstitialMode = AppConfig.interstitialType = mode;
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            AppTestSupport.idle();
            assertEquals(1, ((ViewGroup) main.findViewById(R.id.bannerAdmob)).getChildCount());
            ViewGroup content = (ViewGroup) main.findViewById(R.id.linearLayout1);
            // The four children are two category headings and their grids, so index 1 is the first
            // grid.
            assertEquals(4, content.getChildCount());
            GridView grid = (GridView) content.getChildAt(1);
            grid.getAdapter().getView(0, null, grid).performClick();
            Intent intent = shadowOf(main).getNextStartedActivity();
            CustomVideoPlayer player = Robolectric.buildActivity(CustomVideoPlayer.class, intent).setup().get();
            AppTestSupport.idle();
            assertEquals(1, ((ViewGroup) player.findViewById(R.id.layout2)).getChildCount());
            player.findViewById(R.id.btnLoadSub).performClick();
            // Pressing btnLoadSub plays the first |-separated server of the selected channel.
            assertEquals(AppConfig.videoUrl.split("\\|")[0],
                    shadowOf((VideoView) player.findViewById(R.id.buffer)).getVideoURIString());
        }
    }

    @Test
    public void watchActivityLoadsTheGivenUrl() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WatchActivity.class);
        intent.putExtra("server", "https://www.youtube.com/watch?v=asatv-music");
        WatchActivity watch = Robolectric.buildActivity(WatchActivity.class, intent).setup().get();
        // WatchActivity sets the WebView as its content, so the WebView is the first child of
        // android.R.id.content.
        WebView web = (WebView) ((ViewGroup) watch.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("https://www.youtube.com/watch?v=asatv-music", shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());
    }
}
