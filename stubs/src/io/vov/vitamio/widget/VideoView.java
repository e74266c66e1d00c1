// Stand-in for the Vitamio player library's view (io.vov.vitamio.widget), whose native decoder is not
// served here. It hands the URI, playback and the prepared/info/error callbacks on to the framework's
// VideoView; timed text and the layout mode, which the framework lacks, are kept as plain state.
package io.vov.vitamio.widget;

import android.content.Context;
import android.util.AttributeSet;

import io.vov.vitamio.MediaPlayer;

public class VideoView extends android.widget.VideoView {
    public static final int VIDEO_LAYOUT_ORIGIN = 0;
    public static final int VIDEO_LAYOUT_SCALE = 1;
    public static final int VIDEO_LAYOUT_STRETCH = 2;
    public static final int VIDEO_LAYOUT_ZOOM = 3;

    private boolean timedTextShown;
    private int videoLayout = VIDEO_LAYOUT_SCALE;

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnPreparedListener(final MediaPlayer.OnPreparedListener listener) {
        // Each wrapper hands its listener a new stub MediaPlayer, not the player that is playing,
        // unlike Vitamio, which passes its own player. Calls made on that object, such as
        // setPlaybackSpeed, change nothing.
        super.setOnPreparedListener(new android.media.MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(android.media.MediaPlayer mp) {
                listener.onPrepared(new MediaPlayer());
            }
        });
    }

    public void setOnErrorListener(final MediaPlayer.OnErrorListener listener) {
        super.setOnErrorListener(new android.media.MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(android.media.MediaPlayer mp, int what, int extra) {
                return listener.onError(new MediaPlayer(), what, extra);
            }
        });
    }

    public void setOnInfoListener(final MediaPlayer.OnInfoListener listener) {
        super.setOnInfoListener(new android.media.MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(android.media.MediaPlayer mp, int what, int extra) {
                return listener.onInfo(new MediaPlayer(), what, extra);
            }
        });
    }

    public void setOnBufferingUpdateListener(MediaPlayer.OnBufferingUpdateListener listener) {
        // The framework's view reports no buffering percentage, so there is nothing to hand on.
    }

    public void setTimedTextShown(boolean shown) {
        timedTextShown = shown;
    }

    /**
     * aspectRatio is ignored and the view is not resized, unlike Vitamio, which fits the surface
     * to the chosen layout.
     */
    public void setVideoLayout(int layout, float aspectRatio) {
        videoLayout = layout;
    }

    public int getVideoLayout() {
        return videoLayout;
    }

    public void seekTo(long msec) {
        super.seekTo((int) msec);
    }
}
