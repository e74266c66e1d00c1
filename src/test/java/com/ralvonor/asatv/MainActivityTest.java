/*
 * Robolectric tests of the main screen against the data server files, each starting from a fresh
 * AppConfig snapshot through AppTestSupport. Helpers build the activity and drain the main looper,
 * flatten the content layout into headings and channel names, and tap a channel by grid index,
 * relying on the layout alternating heading and grid. Tests then read the next started intent, the
 * latest dialog or the latest toast from Robolectric's shadows.
 */
package com.ralvonor.asatv;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.widget.AutoCompleteTextView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.ralvonor.asatv.libter.CustomVideoPlayer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import dataserver.DataServer;
import unnamed.AppConfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Rule
    public AppTestSupport support = new AppTestSupport();
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private MainActivity start() {
        // setup runs create, start and resume; idle then delivers the task results posted to the
        // main looper, so the grids exist before a test looks.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppTestSupport.idle();
        return activity;
    }

    /** The section titles and the channel names of each grid, in screen order. */
    private static List<String> screen(MainActivity activity) {
        // Headings are kept untrimmed, with their leading space.
        List<String> shown = new ArrayList<String>();
        LinearLayout content = (LinearLayout) activity.findViewById(R.id.linearLayout1);
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof GridView) {
                ListAdapter adapter = ((GridView) content.getChildAt(i)).getAdapter();
                for (int j = 0; j < adapter.getCount(); j++) {
                    shown.add(((Channel) adapter.getItem(j)).getChannelName());
                }
            } else {
                shown.add(((TextView) content.getChildAt(i)).getText().toString());
            }
        }
        return shown;
    }

    private static void tapChannel(MainActivity activity, int grid, int position) {
        // Grid n sits at child 2n + 1, right after its heading: grid 0 at 1, grid 1 at 3. Building
        // a fresh cell with getView and clicking it runs the same listener a real tap would.
        GridView view = (GridView) ((LinearLayout) activity.findViewById(R.id.linearLayout1)).getChildAt(2 * grid + 1);
        view.getAdapter().getView(position, null, view).performClick();
    }

    @Test
    public void channelListShowsEachNonEmptyCategoryAndHitsStatsAndPing() {
        // The counts are read before start because the shared server keeps counting across tests;
        // only the difference is checked.
        int stats = AppTestSupport.server.statsHits.get();
        int pings = AppTestSupport.server.pingHits.get();
        MainActivity activity = start();
        // The empty category and the channel with no servers are left out.
        assertEquals(Arrays.asList(" News", "Asa News", "Asa City", "Asa World",
                " Sports", "Sport One", "Sport Two", "Music Live"), screen(activity));
        assertEquals(4, ((GridView) ((LinearLayout) activity.findViewById(R.id.linearLayout1)).getChildAt(1)).getNumColumns());
        // Two stats requests and one ping per start, with the default switches on.
        assertEquals(stats + 2, AppTestSupport.server.statsHits.get());
        assertEquals(pings + 1, AppTestSupport.server.pingHits.get());
    }

    @Test
    public void wrongChannelKeyShowsTheErrorToast() {
        // Using the stream page key for the channel list makes decryption fail, which must end in
        // the error toast and an empty layout.
        AppConfig.channelKey = AppConfig.encodedAesKey;
        MainActivity activity = start();
        assertEquals("Error!!!", ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((LinearLayout) activity.findViewById(R.id.linearLayout1)).getChildCount());
    }

    @Test
    public void listWithNoChannelsShowsAnEmptyScreen() throws Exception {
        File dir = folder.newFolder();
        // A category whose channel list is empty yields neither a heading nor a grid, so the
        // layout stays empty.
        Files.write(new File(dir, "channels.json").toPath(),
                "[{\"categoryName\":\"Empty\",\"channelList\":[]}]".getBytes(StandardCharsets.UTF_8));
        DataServer empty = new DataServer(0, dir);
        try {
            // Only the list address points at this second server; AppTestSupport restores it after
            // the test.
            AppConfig.channelListUrl = empty.baseUrl() + "/channels";
            MainActivity activity = start();
            assertEquals(0, ((LinearLayout) activity.findViewById(R.id.linearLayout1)).getChildCount());
        } finally {
            empty.stop();
        }
    }

    @Test
    public void tappingAChannelOpensThePlayerOrWatchActivity() {
        MainActivity activity = start();
        // Grid 0, position 1 is Asa City, a cache stream, so the player opens with its title,
        // server and idfpt extras.
        tapChannel(activity, 0, 1);
        Intent player = shadowOf(activity).getNextStartedActivity();
        assertEquals(CustomVideoPlayer.class.getName(), player.getComponent().getClassName());
        assertEquals("Asa City", player.getStringExtra("title"));
        assertTrue(player.getStringExtra("server").contains("/cache/city/index.m3u8"));
        assertEquals("city", player.getStringExtra("idfpt"));

        // Grid 1, position 2 is Music Live, whose server opens in WatchActivity instead of the
        // player.
        tapChannel(activity, 1, 2);
        Intent watch = shadowOf(activity).getNextStartedActivity();
        assertEquals(WatchActivity.class.getName(), watch.getComponent().getClassName());
        assertEquals("https://www.youtube.com/watch?v=asatv-music", watch.getStringExtra("server"));
    }

    @Test
    public void searchSuggestsChannelsAndOpensThePick() {
        MainActivity activity = start();
        Menu menu = new MenuBuilder(activity);
        // onCreateOptionsMenu is called by hand on a MenuBuilder so the SearchView exists; its
        // query shows in the autoComplete field, and idle lets the suggestions filter.
        activity.onCreateOptionsMenu(menu);
        SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        searchView.setQuery("Spo", false);
        AppTestSupport.idle();
        AutoCompleteTextView search = (AutoCompleteTextView) activity.findViewById(R.id.autoComplete);
        assertEquals("Spo", search.getText().toString());
        ListAdapter suggestions = search.getAdapter();
        // Spo matches Sport One and Sport Two, in list order.
        assertEquals(2, suggestions.getCount());
        assertEquals("Sport Two", suggestions.getItem(1));

        // Picking suggestion 1 completes to Sport Two and opens the player for it.
        search.setListSelection(1);
        search.performCompletion();
        Intent player = shadowOf(activity).getNextStartedActivity();
        assertEquals("Sport Two", player.getStringExtra("title"));
    }

    private static void click(AlertDialog dialog, int button) {
        // Clicks a dialog button and drains the looper, so whatever the button started is
        // recorded.
        dialog.getButton(button).performClick();
        AppTestSupport.idle();
    }

    private AlertDialog menuDialog(MainActivity activity, int itemId) {
        // RoboMenuItem carries only the id; the latest dialog is whatever that item showed.
        activity.onOptionsItemSelected(new RoboMenuItem(itemId));
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    @Test
    public void homeOpensTheExitDialogWhoseRateOpensTheStore() {
        MainActivity activity = start();
        AlertDialog dialog = menuDialog(activity, android.R.id.home);
        assertEquals(activity.getString(R.string.doyou), shadowOf(dialog).getMessage());
        // On the exit dialog the negative button rates the app, opening the store listing.
        click(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertEquals("market://details?id=com.ralvonor.asatv",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void moreAppsOpensItsUrl() {
        MainActivity activity = start();
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_more));
        assertEquals(AppConfig.moreAppsUrl, shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void vietnameseRestartsTheScreenInVietnamese() {
        MainActivity activity = start();
        // On the language dialog the negative button picks Vietnamese; the activity restarts
        // itself, and the rebuilt one resolves strings in Vietnamese.
        click(menuDialog(activity, R.id.action_lang), DialogInterface.BUTTON_NEGATIVE);
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        MainActivity restarted = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
        assertEquals("Thoát", restarted.getString(R.string.Quit));
    }

    @Test
    public void feedbackMailOpensGmailCompose() {
        MainActivity activity = start();
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_mail));
        Intent mail = shadowOf(activity).getNextStartedActivity();
        // The feedback mail targets a named compose activity directly, with the contact address
        // and a fixed subject.
        assertEquals("com.google.android.gm.ComposeActivityGmail", mail.getComponent().getClassName());
        assertEquals(AppConfig.contactEmail, mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Feedback app Asa TV", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void newerVersionShowsTheUpdateDialog() {
        // Both version fields are raised before start because the check runs while the screen
        // starts; the positive button opens updateUrl.
        AppConfig.latestVersionCode = 2;
        AppConfig.latestVersionName = "2.0";
        MainActivity activity = start();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().contains("2.0"));
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals(AppConfig.updateUrl, shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
