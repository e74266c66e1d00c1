/*
 * A runnable demo rather than an assertion test. It serves stubs on the port that AppConfig's
 * default addresses already name, so no AppTestSupport rule is needed. It prints each heading with
 * its grid's channel names, taps the first channel of the first grid, and prints the picked name
 * and the address given to the player's VideoView.
 */
package com.ralvonor.asatv;

import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvonor.asatv.libter.CustomVideoPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start: Robolectric hosts MainActivity against the stand-in data server of stubs/, as
 * Android would. Prints what the main screen shows, then picks the first channel and prints the
 * URL that the player plays. Run with: mvn -q test -Dtest=Launcher
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    public void start() throws Exception {
        dataserver.DataServer server = new dataserver.DataServer(8080, new java.io.File("stubs"));
        // Only the executor override is taken from AppTestSupport; AppConfig is neither repointed
        // nor restored here.
        AppTestSupport.runTasksInline();
        try {
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            AppTestSupport.idle();
            LinearLayout content = (LinearLayout) main.findViewById(R.id.linearLayout1);
            GridView firstGrid = null;
            for (int i = 0; i < content.getChildCount(); i++) {
                View child = content.getChildAt(i);
                if (child instanceof GridView) {
                    GridView grid = (GridView) child;
                    // Keeps the first grid found; later grids are only printed.
                    firstGrid = firstGrid == null ? grid : firstGrid;
                    for (int j = 0; j < grid.getAdapter().getCount(); j++) {
                        System.out.println("    " + ((Channel) grid.getAdapter().getItem(j)).getChannelName());
                    }
                } else {
                    // Non-grid children are treated as heading TextViews; headings carry a leading
                    // space, hence the trim.
                    System.out.println(((TextView) child).getText().toString().trim() + ":");
                }
            }
            if (firstGrid == null) {
                System.out.println("No channels.");
                return;
            }
            firstGrid.getAdapter().getView(0, null, firstGrid).performClick();
            CustomVideoPlayer player = Robolectric.buildActivity(CustomVideoPlayer.class,
                    shadowOf(main).getNextStartedActivity()).setup().get();
            AppTestSupport.idle();
            System.out.println("Picked " + unnamed.AppConfig.channelName + ", playing "
                    + shadowOf((android.widget.VideoView) player.findViewById(R.id.buffer)).getVideoURIString());
        } finally {
            // Stops the fixed-port server even when a step fails, so a rerun can bind the port
            // again.
            server.stop();
        }
    }
}
