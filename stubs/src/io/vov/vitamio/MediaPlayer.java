// Stand-in for the Vitamio player library (io.vov.vitamio), whose native decoder is not served here.
// The listeners are called by widget.VideoView from the framework player's callbacks.
package io.vov.vitamio;

public class MediaPlayer {
    public static final int MEDIA_INFO_BUFFERING_START = 701;
    public static final int MEDIA_INFO_BUFFERING_END = 702;
    public static final int MEDIA_INFO_DOWNLOAD_RATE_CHANGED = 901;

    private float playbackSpeed = 1.0f;

    /**
     * Only stored here, while Vitamio's player changes the playback rate.
     */
    public void setPlaybackSpeed(float speed) {
        playbackSpeed = speed;
    }

    public interface OnBufferingUpdateListener {
        void onBufferingUpdate(MediaPlayer mp, int percent);
    }

    public interface OnErrorListener {
        boolean onError(MediaPlayer mp, int what, int extra);
    }

    public interface OnInfoListener {
        boolean onInfo(MediaPlayer mp, int what, int extra);
    }

    public interface OnPreparedListener {
        void onPrepared(MediaPlayer mp);
    }
}
