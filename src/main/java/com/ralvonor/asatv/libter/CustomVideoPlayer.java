/*
 * Plays a video full screen from a "|"-separated list of stream URLs taken from the launch intent,
 * with buffering, lock, scale, volume and brightness controls around a Vitamio VideoView. playUrl
 * is the hub. A plain URL is played directly. Dynamic, .php and separator URLs are first resolved
 * by an AsyncTask, whose onPostExecute builds the server dialog, points the view at the resolved
 * URL and calls initPlayer. serverIndex, serverUrls and serverList are shared by the server
 * dialog, the error listener and those tasks, so picking a server or a playback error re-enters
 * playUrl. Ads and a free-apps dialog are started from onCreate by random draws and AppConfig
 * switches, and three Handlers hide overlays after fixed delays.
 */
package com.ralvonor.asatv.libter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvonor.asatv.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.banner.Banner;

import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.MediaPlayer.OnBufferingUpdateListener;
import io.vov.vitamio.MediaPlayer.OnErrorListener;
import io.vov.vitamio.MediaPlayer.OnInfoListener;
import io.vov.vitamio.MediaPlayer.OnPreparedListener;
import io.vov.vitamio.Vitamio;
import io.vov.vitamio.widget.MediaController;
import io.vov.vitamio.widget.VideoView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.ralvonor.asatv.totallibs.DeviceInfo;
import com.ralvonor.asatv.totallibs.UrlSigner;

import unnamed.AesHelper;
import unnamed.AppConfig;
import unnamed.ItemAdapter;
import unnamed.ItemKeys;
import unnamed.JsonFetcher;
import unnamed.NetUtils;

@SuppressWarnings("unused")
public class CustomVideoPlayer extends Activity implements
        OnBufferingUpdateListener, OnInfoListener {

    /**
     * Static, so the count lives for the whole process rather than one activity instance; it
     * limits the banner toast to the first banner shown.
     */
    private static int bannerShownCount = 0;
    /**
     * Message code used by both the center-label and operation-overlay handlers; removeMessages
     * filters by handler, so sharing code 0 does not let one cancel the other.
     */
    private static final int LOCK_MESSAGE = 0;
    private static final int SHOW_BAR_MESSAGE = 1;
    /**
     * Milliseconds the top configuration bar stays up before topBarHideHandler hides it.
     */
    private static final int DELAY = 3000;
    private FeedDialog serverDialog;
    private Button subtitleButton;
    ProgressBar bufferProgress;
    private LibraryInitializer playerHelper;
    /**
     * Position in the server list of the stream now playing; the dialog sets it on a pick and the
     * error listener advances it.
     */
    private int serverIndex = 0;
    private VideoView videoView;
    private Uri serverUri;
    private TextView subtitleView;
    private String channelId;
    /**
     * True only when onInfo itself paused for buffering, so BUFFERING_END resumes playback only in
     * that case and not after a user pause.
     */
    private boolean pausedForBuffering;
    /**
     * Playback position in milliseconds captured in onPause and restored by onResume; 0 means
     * nothing to restore.
     */
    private long savedPosition = 0;
    private String videoTitle;
    TextView downloadRate;
    TextView loadRate;
    private String channelKey;

    /**
     * Default stream; onCreate replaces it with the first server from the intent extras when they
     * are present.
     */
    private String currentUrl = "http://203.0.113.1/fast---furious-6/400.mp4";
    /**
     * Set to 1 when the dynamic path is taken in playUrl.
     */
    private int playMode = 0;
    /**
     * Result of splitting serverList on "|"; each entry becomes one row of the server dialog.
     */
    private String[] serverUrls;
    /**
     * Raw "|"-separated server string from the intent; the error listener splits it again on each
     * error.
     */
    private String serverList = "";

    private MediaController mediaController;
    private boolean screenLocked = false;
    private ImageButton lockButton;
    private ImageButton screenSizeButton;
    /**
     * Scale mode cycled 0..3 by changeLayout and passed as is to setVideoLayout.
     */
    private int screenSizeMode = 0;
    private View centerOverlay;
    private TextView centerText;
    Animation slideInBottom;
    Animation slideInTop;
    Animation slideOutBottom;
    Animation slideOutTop;
    private View topConfigBar;
    /**
     * Whether the top bar is on screen; toggleTopBar branches on it, and the prepared listener and
     * topBarHideHandler keep it in step with the view.
     */
    private boolean topBarVisible;

    private ImageButton volumeButton;
    private ImageButton brightnessButton;
    private AudioManager audioManager;
    private int maxVolume;

    private GestureDetector gestureDetector;
    /**
     * Remembers which control was changed last, so a horizontal swipe in the middle band keeps
     * driving that same control.
     */
    private boolean adjustingVolume = false;
    /**
     * Baseline volume for the current gesture; -1 means not yet captured. adjustVolume reads it
     * once, and scheduleOverlayHide resets it on finger up.
     */
    private int startVolume = -1;
    /**
     * Baseline brightness for the current gesture; a negative value makes adjustBrightness re-read
     * the window brightness. It starts at 1.0, so calls made before any touch use full brightness
     * as the base.
     */
    private float startBrightness = 1.0f;
    private View operationOverlay;
    private ImageView operationBg;
    private ImageView operationPercent;
    private int defaultScaleMode = VideoView.VIDEO_LAYOUT_STRETCH;

	private StartAppAd startAppAd = new StartAppAd(this);

    /**
     * Hides the center label (LOCK/UNLOCK or scale name) when scheduleCenterHide's delayed message
     * arrives.
     */
    private Handler centerHideHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            centerOverlay.setVisibility(View.GONE);
        }
    };

    /**
     * Hides the top bar when the delayed message posted by scheduleTopBarHide or toggleTopBar
     * arrives; clearing topBarVisible keeps the next tap's toggle correct.
     */
    private Handler topBarHideHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            topBarVisible = false;
            topConfigBar.setVisibility(View.GONE);
            topConfigBar.setAnimation(slideOutBottom);
        }
    };

    /**
     * Hides the volume/brightness overlay after the delay set by scheduleOverlayHide or
     * scheduleOperationHide.
     */
    private Handler overlayHideHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            operationOverlay.setVisibility(View.GONE);
        }
    };

    private OnClickListener noOpClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
        }
    };

    /**
     * Starts true to match setTimedTextShown(true) in the prepared listener.
     */
    boolean subtitlesShown = true;

    /**
     * Flips subtitle display on the video view and swaps the button image; the image named cc_off
     * is shown while subtitles are on.
     */
    private OnClickListener subtitleToggleListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            subtitlesShown = !subtitlesShown;
            if (subtitlesShown) {
                subtitleButton.setBackgroundResource(R.drawable.btn_cc_off);
                videoView.setTimedTextShown(true);
            } else {
                subtitleButton.setBackgroundResource(R.drawable.btn_cc_on);
                videoView.setTimedTextShown(false);
            }
        }
    };

    /**
     * Reloads all four animations on each call, so each top-bar change gets fresh Animation
     * objects rather than ones that already ran.
     */
    public void loadAnimations() {
        slideInBottom = AnimationUtils.loadAnimation(this,
                R.anim.slide_in_bottom);
        slideInTop = AnimationUtils.loadAnimation(this, R.anim.slide_in_top);
        slideOutBottom = AnimationUtils.loadAnimation(this,
                R.anim.slide_out_bottom);
        slideOutTop = AnimationUtils.loadAnimation(this, R.anim.slide_out_top);
    }

    RelativeLayout adContainer;
    private AdView bannerAd;

    /* for interstitial ads */
    InterstitialAd interstitialAd;

    /**
     * Creates a new interstitial each call and shows it from onAdLoaded, so the ad appears as soon
     * as loading ends with no further call needed.
     */
    public void loadInterstitialAd() {
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(AppConfig.interstitialAdUnitId);
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
        interstitialAd.setAdListener(new AdListener() {
            public void onAdLoaded() {
                interstitialAd.show();
            }
        });
    }

    /* for freeapps */
    
    JSONObject adConfig;
    JSONArray adList;
    ItemAdapter freeAppsAdapter;
    ArrayList<HashMap<String, String>> freeAppItems;
    /**
     * Activity context captured for the free-apps Dialog built later inside the AsyncTask.
     */
    final Context context = this;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Vitamio.isInitialized(getApplicationContext());

        // full screen
        try {
            // Window features must be requested before setContentView, so this block runs first; a
            // failure is swallowed and the player still opens, just not full screen.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().clearFlags(
                    WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } catch (Exception e) {
        }
        setContentView(R.layout.customplayvideo);
        //init startapp ads
        try {
	        // Starts StartApp and preloads the second interstitial that showServerDialog shows; a
	        // failure in either is ignored.
	        StartAppAd.init(this, AppConfig.startAppDeveloperId, AppConfig.startAppAppId);
	        loadPreloadedAd();
        } catch (Exception e) {
		}
        //choose show interstitial ad or freeapps

        if (NetUtils.randomInRange(1, AppConfig.adChanceRange) == 1) {
            loadAdOnStart();
        }
        // Free apps need both the config switch and a separate draw, so a launch can show the
        // start ad, the free-apps dialog, both or neither.
        if (AppConfig.freeAppsEnabled == 1) {
        	if (NetUtils.randomInRange(1, AppConfig.adChanceRange) == 1) {
        		try {
        			new FreeAppsTask().execute();	
				} catch (Exception e) {
				}
        		
			}	
        }

        // The banner is placed before the player views are looked up; adContainer stays null if
        // bannerType matches neither case.
        setupBannerAd();

        videoView = (VideoView) findViewById(R.id.buffer);
        bufferProgress = (ProgressBar) findViewById(R.id.probar);
        downloadRate = (TextView) findViewById(R.id.download_rate);
        loadRate = (TextView) findViewById(R.id.load_rate);

        subtitleView = (TextView) findViewById(R.id.tvSub);
        topConfigBar = findViewById(R.id.lltopConfig);
        lockButton = (ImageButton) findViewById(R.id.mediacontroller_lock);
        screenSizeButton = (ImageButton) findViewById(R.id.mediacontroller_screen_size);
        centerOverlay = findViewById(R.id.mediacontroller_layout_center);
        centerText = (TextView) findViewById(R.id.mediacontroller_text_display);
        subtitleButton = (Button) findViewById(R.id.btnLoadSub);
        // The button is shown here, and once a URL is set up its click opens the server dialog
        // instead of toggling subtitles.
        subtitleButton.setVisibility(View.VISIBLE);

        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Maximum music-stream volume, the scale for gesture steps and for the width of the volume
        // bar.
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        // setup overlays
        operationOverlay = findViewById(R.id.operation_volume_brightness);
        operationBg = (ImageView) findViewById(R.id.operation_bg);
        operationPercent = (ImageView) findViewById(R.id.operation_percent);
        volumeButton = (ImageButton) findViewById(R.id.mediacontroller_volumn);
        brightnessButton = (ImageButton) findViewById(R.id.mediacontroller_bright);
        volumeButton.setOnClickListener(volumeButtonListener);
        brightnessButton.setOnClickListener(brightnessButtonListener);

        // Hide the top configuration bar by default. This will be toggled with a
        // tap gesture.
        topConfigBar.setVisibility(View.GONE);

        playerHelper = new LibraryInitializer(this);

        if (currentUrl == "") {

            Toast.makeText(this,
                    "Please edit VideoBuffer Activity, and set path"
                            + " variable to your media file URL/path",
                    Toast.LENGTH_LONG).show();

        } else {
            try {
                // Reads the "server", "title" and "idfpt" extras. With no extras nothing plays,
                // and a missing "server" extra throws a NullPointerException that is silently
                // caught.
                if (getIntent().getExtras() != null) {
                    // Grab the list of servers
                    serverList = getIntent().getExtras().getString("server");
                    videoTitle = getIntent().getExtras().getString("title");
                    channelId = getIntent().getExtras().getString("idfpt");
                    // split takes a regex, so "|" is escaped; "a|b" gives ["a","b"]. Splitting an
                    // empty string still yields one element, so the length check passes for any
                    // non-null list.
                    serverUrls = serverList.split("\\|");
                    if (serverUrls.length > 0) {
                        // Use the first one as the default URL
                        currentUrl = serverUrls[0];
                        playUrl(currentUrl);
                    }
                }
            } catch (NullPointerException ne) {
            }
        }
    }

    /**
     * Chooses how to resolve the URL. Separator beats .php, and .php beats dynamic: a URL holding
     * both the cache host and ".php" gives mode 2. channelId is only read when the URL contains
     * the cache host, because && short-circuits.
     */
    private void playUrl(String url) {
        int mode = 0; // 0 -> normal, 1 -> dynamic, 2 -> php, 3 -> separator
        currentUrl = url;

        boolean isDyn = currentUrl.contains(AppConfig.cacheHost)
                && channelId.length() >= 1;
        boolean isPhpPage = currentUrl.contains(".php");
        boolean isSeparatorPage = currentUrl.contains(AppConfig.separator);

        if (isDyn) {
            mode = 1;
        }
        if (isSeparatorPage) {
            mode = 3;
        } else if (isPhpPage) {
            mode = 2;
        }

        // The catch covers only the synchronous part; a task's own failure surfaces later in its
        // onPostExecute.
        try {
            switch (mode) {
                case 0:
                    // The dialog is rebuilt on each plain play, so it always reflects serverUrls.
                    setupServerDialog(serverUrls);
                    subtitleButton.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showServerDialog();
                        }
                    });
                    serverUri = Uri.parse(currentUrl);
                    videoView.setVideoURI(serverUri);
                    initPlayer();
                    break;
                case 1:
                /* playing dynamic url */
                    playMode = 1;
                    // Saved so StreamConfigTask can fall back to the unmodified URL when building
                    // the signed URL throws.
                    AppConfig.fallbackUrl = currentUrl;
                    // The task takes channelId and channelKey as params, although its body reads
                    // channelId from the field directly.
                    new StreamConfigTask().execute(channelId, channelKey);
                    break;
                case 2:
                   /* php page returning an encrypted url */
                    new RedirectResolveTask().execute(currentUrl);
                    break;
                case 3:
                   /* page scraped with a pattern */
                    new RegexScrapeTask().execute(currentUrl);
                    break;
            }

        } catch (Exception ex) {
            Toast.makeText(this,
                    "Server updating" + "Please choose other channel",
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * interstitialType 1 loads a Google interstitial that shows itself when loaded, and 2 shows a
     * StartApp ad; other values show nothing. Errors are ignored.
     */
    private void loadAdOnStart() {
        try {
            switch (AppConfig.interstitialType) {
                case 1:
                    loadInterstitialAd();
                    break;
                case 2:
                    showStartAppAd();
                    break;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Shows the current ad and then loads the next one, so a later call has one ready.
     */
    private void showStartAppAd() {
        startAppAd.showAd();
        startAppAd.loadAd();
    }

    /**
     * bannerType 1 adds a Google banner centered in layout2, and 2 adds a StartApp banner there;
     * any other value adds nothing.
     */
    private void setupBannerAd() {
        switch (AppConfig.bannerType) {
            case 1:
                try {
                    bannerAd = new AdView(this);
                    bannerAd.setAdSize(AdSize.BANNER);
                    bannerAd.setAdUnitId(AppConfig.bannerAdUnitId);
                    bannerAd.setAdListener(new AdListener() {
                        public void onAdLoaded() {
                        }

                        public void onAdFailedToLoad(int errorCode) {
                        }

                        public void onAdOpened() {
                        }

                        public void onAdLeftApplication() {
                        }

                        public void onAdClosed() {
                        }
                    });

                    adContainer = (RelativeLayout) findViewById(R.id.layout2);
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                            LayoutParams.FILL_PARENT,
                            LayoutParams.FILL_PARENT);
                    lp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                    lp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);

                    adContainer.addView(bannerAd, lp);

                    AdRequest adRequest = new AdRequest.Builder().build();
                    bannerAd.loadAd(adRequest);

                    // Shown once per process because bannerShownCount is static and only counts
                    // up.
                    if (bannerShownCount < 1) {
                        Toast.makeText(this,
                                getResources().getString(R.string.tatAds),
                                Toast.LENGTH_SHORT).show();
                        bannerShownCount++;
                    }
                } catch (Exception e) {
                }

                break;
            case 2:
                adContainer = (RelativeLayout) findViewById(R.id.layout2);
                Banner startAppBanner = new Banner(startAppAd.getContext());
                LinearLayout.LayoutParams bannerParameters =
                        new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                adContainer.addView(startAppBanner, bannerParameters);
                break;
        }

    }

    /**
     * Builds one row per server, labelled by index with the URL as description; ["u0","u1"] gives
     * "Server 0"→u0 and "Server 1"→u1.
     */
    private void setupServerDialog(String[] servers) {
        ArrayList<FeedItem> list = new ArrayList<FeedItem>();

        for (int i = 0; i < servers.length; ++i) {
            list.add(new FeedItem("Server " + i, i, servers[i]));
        }

        serverDialog = new FeedDialog(this, R.style.Dialog_NoTitle, list);
        // Grow-from-bottom animation, centered window and FLAG_DIM_BEHIND cleared, so the video
        // behind stays at full brightness while the list is open.
        serverDialog.getWindow().getAttributes().windowAnimations = R.style.Animations_GrowFromBottom;
        Window wd = serverDialog.getWindow();
        WindowManager.LayoutParams wl = wd.getAttributes();
        wl.gravity = Gravity.CENTER;
        wl.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        wd.setAttributes(wl);

        serverDialog
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        FeedItem item = (FeedItem) parent.getAdapter().getItem(
                                position);
                        // Storing the pick lets the error listener continue from this server, and
                        // selectItem keeps the highlight in step when the dialog is reopened.
                        serverIndex = position;
                        serverDialog.selectItem(position);
                        serverDialog.dismiss();
                        // The item's description holds the server URL. It goes through playUrl,
                        // so a .php, separator or dynamic URL picked here is resolved too.
                        playUrl(item.description);
                    };
                });
    }

    /**
     * Shows the preloaded interstitial only if it has finished loading, then highlights the
     * current server and opens the list.
     */
    private void showServerDialog() {
        showPreloadedAd();
        serverDialog.selectItem(serverIndex);
        serverDialog.show();
    }

    /**
     * Runs after each setVideoURI; each call creates a fresh MediaController and re-registers
     * every listener, replacing those set by the previous call.
     */
    private void initPlayer() {
        mediaController = new MediaController(this);
        videoView.setMediaController(mediaController);
        videoView.requestFocus();
        videoView.setOnInfoListener(this);
        videoView.setOnBufferingUpdateListener(this);
        videoView.setOnPreparedListener(preparedListener);

        // Servers come from serverList again, not from serverUrls. The index moves forward while
        // a next server exists, up to the last one. Returning false leaves the error to the player.
        videoView.setOnErrorListener(new OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer player, int arg1, int arg2) {
                boolean handled = false;
                // With serverList "a|b|c" and serverIndex 0, an error plays "b" at index 1. At
                // index 2 no server is left, so false is returned.
                String[] servers = serverList.split("\\|");
                if (servers.length > 0 && serverIndex < servers.length - 1) {
                    // Try the next index
                    serverIndex++;
                    currentUrl = servers[serverIndex];
                    playUrl(currentUrl);
                    handled = true;
                }

                return handled;
            }
        });

        // Fed from onTouchEvent; it turns taps and drags into top-bar toggles and volume or
        // brightness changes.
        gestureDetector = new GestureDetector(this,
                new VolumeBrightnessGestureListener());
        // Flashes the current LOCK or UNLOCK label once when playback is set up.
        setScreenLocked(screenLocked);
        loadAnimations();

        lockButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                screenLocked = !screenLocked;
                setScreenLocked(screenLocked);
                scheduleTopBarHide();
            }
        });

        screenSizeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                changeLayout(v);
                scheduleTopBarHide();
            }
        });
    }

    @Override
    protected void onPause() {
        // Position is read before stopPlayback because stopping releases the player; onResume
        // seeks back to it.
        savedPosition = videoView.getCurrentPosition();
        videoView.stopPlayback();
        super.onPause();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While locked, the back key is swallowed so it cannot leave the player; other keys, and
        // back when unlocked, go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && screenLocked)
            return true;
        else
            return super.onKeyDown(keyCode, event);
    }

    /**
     * Returns true for every info code, including ones not handled in the switch.
     */
    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        switch (what) {
            case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                if (videoView.isPlaying()) {
                    videoView.pause();
                    pausedForBuffering = true;
                    bufferProgress.setVisibility(View.VISIBLE);
                    downloadRate.setVisibility(View.VISIBLE);
                    loadRate.setVisibility(View.VISIBLE);
                }
                break;
            case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                if (pausedForBuffering) {
                    pausedForBuffering = false;
                    videoView.start();
                    bufferProgress.setVisibility(View.GONE);
                    downloadRate.setVisibility(View.GONE);
                    loadRate.setVisibility(View.GONE);
                }
                break;
            case MediaPlayer.MEDIA_INFO_DOWNLOAD_RATE_CHANGED:
                // extra carries the rate value for this info code and is shown with a "kb/s"
                // suffix.
                downloadRate.setText("" + extra + "kb/s" + "  ");
                break;
        }
        return true;
    }

    /**
     * On prepare, sets the title, normal speed and subtitles on, then sets brightness to full. It
     * shows the top bar and starts its hide timer.
     */
    private OnPreparedListener preparedListener = new OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            mediaController.setFileName(getResources().getString(
                    R.string.alert_watch) + " " + videoTitle);
            mp.setPlaybackSpeed(1.0f);
            videoView.setTimedTextShown(true);
            // The baseline (1.0 or the re-read window value) plus 1.0 is clamped to 1.0, so the
            // screen goes to full brightness and the overlay shows for 2 seconds.
            adjustBrightness(1.0f);
            loadAnimations();

            topBarVisible = true;
            topConfigBar.setVisibility(View.VISIBLE);
            topConfigBar.setAnimation(slideInBottom);
            scheduleTopBarHide();
        }
    };

    @Override
    public void onBufferingUpdate(MediaPlayer arg0, int percent) {
        loadRate.setText(String.valueOf(percent) + "%");
    }

    /**
     * Each touch removes the banner, so it goes away on the first touch. Any exception, such as
     * one from a null adContainer, is swallowed and the event still reaches super.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        try {
            adContainer.removeView(bannerAd);

            // A gesture the detector consumed ends here; otherwise finger up resets the gesture
            // baselines and hides the overlay after 500 ms.
            if (gestureDetector.onTouchEvent(event)) {
                return true;
            }

            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    break;
                case MotionEvent.ACTION_UP:
                    scheduleOverlayHide();
                    break;
            }
        } catch (Exception e) {
        }
        return super.onTouchEvent(event);
    }

    /**
     * Cycles 0→1→2→3→0; a click at mode 3 gives 4, wraps to 0 and shows "100%". The mode number is
     * passed straight to setVideoLayout as the layout.
     */
    public void changeLayout(View v) {
        screenSizeMode++;

        if (screenSizeMode == 4) {
            screenSizeMode = 0;
        }

        centerOverlay.setVisibility(View.VISIBLE);

        switch (screenSizeMode) {
            case 0:
                screenSizeMode = 0;
                screenSizeButton
                        .setImageResource(R.drawable.mediacontroller_sreen_size_100);
                centerText.setText("100%");
                break;
            case 1:
                screenSizeMode = 1;
                screenSizeButton
                        .setImageResource(R.drawable.mediacontroller_screen_fit);
                centerText.setText("FIT SCREEN");
                break;
            case 2:
                screenSizeMode = 2;
                screenSizeButton
                        .setImageResource(R.drawable.mediacontroller_screen_size);
                centerText.setText("STRETCH");
                break;
            case 3:
                screenSizeMode = 3;
                screenSizeButton
                        .setImageResource(R.drawable.mediacontroller_sreen_size_crop);
                centerText.setText("CROP");
                break;
        }

        videoView.setVideoLayout(screenSizeMode, 0);
        scheduleCenterHide();
    }

    /**
     * Drops any pending hide first, so only the latest label change starts the 500 ms timer.
     */
    private void scheduleCenterHide() {
        centerHideHandler.removeMessages(LOCK_MESSAGE);
        centerHideHandler.sendEmptyMessageDelayed(LOCK_MESSAGE, 500);
    }

    /**
     * Only changes the icon and flashes a label; the lock itself takes effect through the
     * screenLocked check in onKeyDown.
     */
    public void setScreenLocked(boolean locked) {
        centerOverlay.setVisibility(View.VISIBLE);
        if (locked) {
            lockButton.setImageResource(R.drawable.mediacontroller_lock);
            centerText.setText("LOCK");
        } else {
            lockButton.setImageResource(R.drawable.mediacontroller_unlock);
            centerText.setText("UNLOCK");
        }
        scheduleCenterHide();
    }

    /**
     * Restarts the 3-second hide timer, so each control press keeps the bar up 3 seconds longer.
     */
    private void scheduleTopBarHide() {
        loadAnimations();
        topBarHideHandler.removeMessages(SHOW_BAR_MESSAGE);
        topBarHideHandler.sendMessageDelayed(
                topBarHideHandler.obtainMessage(SHOW_BAR_MESSAGE), DELAY);
    }

    /**
     * Both branches restart the timer; after a hide, the later message just sets GONE again and
     * clears the flag.
     */
    private void toggleTopBar() {
        loadAnimations();
        if (topBarVisible) {
            topBarVisible = false;
            topConfigBar.setVisibility(View.GONE);
            topConfigBar.setAnimation(slideOutBottom);
            topBarHideHandler.removeMessages(SHOW_BAR_MESSAGE);
            topBarHideHandler.sendMessageDelayed(
                    topBarHideHandler.obtainMessage(SHOW_BAR_MESSAGE), DELAY);
        } else {
            topBarVisible = true;
            topConfigBar.setVisibility(View.VISIBLE);
            topConfigBar.setAnimation(slideInBottom);
            topBarHideHandler.removeMessages(SHOW_BAR_MESSAGE);
            topBarHideHandler.sendMessageDelayed(
                    topBarHideHandler.obtainMessage(SHOW_BAR_MESSAGE), DELAY);
        }
    }

    /**
     * A zero step sets the volume back to its baseline and shows the overlay. With no gesture
     * running it reads the current volume first, so the level stays unchanged.
     */
    private OnClickListener volumeButtonListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            adjustVolume(0f);
            scheduleTopBarHide();
        }
    };

    private OnClickListener brightnessButtonListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            adjustBrightness(0f);
            scheduleTopBarHide();
        }
    };

    /**
     * Adds a fraction of maxVolume to the gesture baseline and clamps it. With max 15, base 5 and
     * percent 0.4, the result is 6+5=11. Percent 1.0 gives 20, clamped to 15. The bar then gets
     * fullWidth*11/15.
     */
    private void adjustVolume(float percent) {
        adjustingVolume = true;

        if (startVolume == -1) {
            startVolume = audioManager
                    .getStreamVolume(AudioManager.STREAM_MUSIC);
            if (startVolume < 0)
                startVolume = 0;
        }

        operationBg.setImageResource(R.drawable.video_volumn_bg);
        operationOverlay.setVisibility(View.VISIBLE);

        int upVolume = (int) (maxVolume * percent) + startVolume;

        if (upVolume > maxVolume)
            upVolume = maxVolume;
        else if (upVolume < 0)
            upVolume = 0;

        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, upVolume, 0);

        ViewGroup.LayoutParams lp = operationPercent.getLayoutParams();
        lp.width = findViewById(R.id.operation_full).getLayoutParams().width
                * upVolume / maxVolume;
        operationPercent.setLayoutParams(lp);

        scheduleOperationHide();
    }

    /**
     * Adds percent to the gesture baseline and clamps it to 0.01..1.0. When re-read, a window
     * value of 0 or less, which includes the default, becomes 1.0. Base 0.5 plus 0.3 gives 0.8,
     * and the bar width is fullWidth*0.8.
     */
    private void adjustBrightness(float percent) {
        adjustingVolume = false;

        if (startBrightness < 0) {
            startBrightness = getWindow().getAttributes().screenBrightness;
            if (startBrightness <= 0.00f)
                startBrightness = 1.00f;
            if (startBrightness < 0.01f)
                startBrightness = 0.01f;
        }

        operationBg.setImageResource(R.drawable.video_brightness_bg);
        operationOverlay.setVisibility(View.VISIBLE);

        WindowManager.LayoutParams lpa = getWindow().getAttributes();
        lpa.screenBrightness = startBrightness + percent;

        if (lpa.screenBrightness > 1.0f)
            lpa.screenBrightness = 1.0f;
        else if (lpa.screenBrightness < 0.01f)
            lpa.screenBrightness = 0.01f;

        getWindow().setAttributes(lpa);

        ViewGroup.LayoutParams lp = operationPercent.getLayoutParams();
        lp.width = (int) (findViewById(R.id.operation_full).getLayoutParams().width * lpa.screenBrightness);
        operationPercent.setLayoutParams(lp);

        scheduleOperationHide();
    }

    /**
     * Called on finger up. It resets both baselines so the next drag captures fresh ones, then
     * hides the overlay after 500 ms.
     */
    private void scheduleOverlayHide() {
        startVolume = -1;
        startBrightness = -1f;
        overlayHideHandler.removeMessages(LOCK_MESSAGE);
        overlayHideHandler.sendEmptyMessageDelayed(LOCK_MESSAGE, 500);
    }

    /**
     * Called on each change, so the overlay stays up for 2 seconds after the last step.
     */
    private void scheduleOperationHide() {
        overlayHideHandler.removeMessages(LOCK_MESSAGE);
        overlayHideHandler.sendEmptyMessageDelayed(LOCK_MESSAGE, 2000);
    }


    /**
     * Double tap is consumed with no action, and a single tap toggles the top bar.
     */
    private class VolumeBrightnessGestureListener extends
            GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            toggleTopBar();
            return true;
        }

        /**
         * The drag start decides the control: the right fifth drives volume, the left fifth
         * brightness, and the band from 30% to 70% of the height applies horizontal drag to the
         * last control. The step is the total distance from the gesture start over the window
         * height. With height 1000, a drag from y 800 to 300 gives 0.5, added to the fixed
         * baseline rather than building up. A leftward horizontal drag raises the value.
         */
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2,
                                float distanceX, float distanceY) {
            float oldX = e1.getX();
            float oldY = e1.getY();
            int y = (int) e2.getRawY();
            int x = (int) e2.getRawX();
            int windowWidth = CustomVideoPlayer.this.getWindowManager()
                    .getDefaultDisplay().getWidth();
            int windowHeight = CustomVideoPlayer.this.getWindowManager()
                    .getDefaultDisplay().getHeight();

            if (oldX > windowWidth * 4.0 / 5)
                adjustVolume((oldY - y) / windowHeight);
            else if (oldX < windowWidth / 5.0)
                adjustBrightness((oldY - y) / windowHeight);
            else if (windowHeight * 1.5 / 5.0 < oldY
                    && oldY < windowHeight * 3.5 / 5.0) {
                if (adjustingVolume)
                    adjustVolume((oldX - x) / windowHeight);
                else
                    adjustBrightness((oldX - x) / windowHeight);
            }
            return super.onScroll(e1, e2, distanceX, distanceY);
        }
    }
    /*
            AsynTasks for Executing background tasks
     */

    class FreeAppsTask extends AsyncTask<Void, Void, Boolean> {
        String[] installedPackageNames;

        @Override
        protected Boolean doInBackground(Void... params) {
            return loadFreeApps(params);
        }

        @Override
        protected void onPostExecute(Boolean shouldAdd) {
            showFreeAppsDialog(shouldAdd);
        }
        
        /**
         * Linear search over names filled by loadFreeApps, which must run first.
         */
        public boolean containsPackage(String packName) {
			boolean isInstall = false;

			for (int i = 0; i < installedPackageNames.length; i++) {
				if (installedPackageNames[i].equals(packName)) {
					isInstall = true;
					break;
				}
			}
			return isInstall;
		}

        /**
         * Returns false on any fetch or parse failure and on an empty result. Each entry needs all
         * five keys; one missing key throws and the whole list is dropped.
         */
        protected Boolean loadFreeApps(Void... params) {
            try {
				PackageManager pm = getPackageManager();
				List<PackageInfo> packInfoList = pm
						.getInstalledPackages(PackageManager.GET_ACTIVITIES);

				installedPackageNames = new String[packInfoList.size()];
				for (int i = 0; i < packInfoList.size(); i++) {
					PackageInfo pInfo = packInfoList.get(i);
					installedPackageNames[i] = pInfo.packageName;
				}

				freeAppItems = new ArrayList<HashMap<String, String>>();
				adConfig = JsonFetcher.fetchJson(AppConfig.apiLinkUrl);
			} catch (Exception e) {
				return false;
			}
            try {
                adList = adConfig.getJSONArray("listAds");
                if (adList.length() < 1)
                    return false;

                for (int i = 0; i < adList.length(); i++) {
                    HashMap<String, String> map = new HashMap<String, String>();
                    // adConfig is reused to hold the current entry, so after the loop it no longer
                    // holds the fetched root object.
                    adConfig = adList.getJSONObject(i);
                    // Adding each child node to HashMap key => value
                    map.put(ItemKeys.titleKey, adConfig.getString(ItemKeys.titleKey));
                    map.put(ItemKeys.descKey, adConfig.getString(ItemKeys.descKey));
                    map.put(ItemKeys.packageKey, adConfig.getString(ItemKeys.packageKey));
                    map.put(ItemKeys.linkKey, adConfig.getString(ItemKeys.linkKey));
                    map.put(ItemKeys.imageKey, adConfig.getString(ItemKeys.imageKey));
					// Entries whose package is already on the device are left out of the dialog.
					if (!containsPackage(adConfig.getString(ItemKeys.packageKey))) {
						freeAppItems.add(map);
					}
				}
            } catch (JSONException e) {
                return false;
            } catch (Exception e) {
                return false;
			}
			if (freeAppItems.size() < 1)
				return false;

			return true;
        }

        /**
         * Builds the dialog from freeAppItems only when the background step returned true; any
         * error while building it is ignored.
         */
        protected void showFreeAppsDialog(Boolean shouldAdd) {
            try {
                if (shouldAdd) {
                    final Dialog dialog = new Dialog(context);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.qcmain);
                    dialog.setTitle("Free Apps of the day");
                    ListView lv = (ListView) dialog.findViewById(R.id.listview);
                    freeAppsAdapter = new ItemAdapter(CustomVideoPlayer.this, freeAppItems);
                    lv.setAdapter(freeAppsAdapter);
                    Button declineButton = (Button) dialog.findViewById(R.id.btExit);
                    RelativeLayout rl = (RelativeLayout) dialog
                            .findViewById(R.id.layout_title);
                    rl.setBackgroundColor(Color.rgb(179, 200, 51));
                    declineButton.setBackgroundDrawable(getResources()
                            .getDrawable(R.drawable.qcic_action_cancel));
                    declineButton.setOnClickListener(new OnClickListener() {
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Posts to the .php URL in the background and keeps the response. On the UI thread that
     * response is decrypted with a key decoded from config, and the result is played.
     */
    private class RedirectResolveTask extends AsyncTask<String, Void, Void> {
        private String redirectUrl = "";

        @Override
        protected Void doInBackground(String... params) {
            return resolveRedirect(params);
        }

        @Override
        protected void onPostExecute(Void result) {
            onResult(result);
        }

        protected Void resolveRedirect(String... params) {
            String url = params[0];
            this.redirectUrl = NetUtils.postRequest(url);
            return null;
        }

        protected void onResult(Void result) {
            setupServerDialog(serverUrls);
            subtitleButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showServerDialog();
                }
            });
            String key = NetUtils.base64Decode(AppConfig.encodedAesKey);

            try {
                // If decryption or parsing fails, nothing plays and a toast asks for another
                // channel. The server list is still set up above.
                redirectUrl = AesHelper.decryptAes(redirectUrl, key);
                serverUri = Uri.parse(redirectUrl);
                videoView.setVideoURI(serverUri);
                initPlayer();
            } catch (Exception e) {
                Toast.makeText(CustomVideoPlayer.this,
                        "Server updating" + "Please choose other channel",
                        Toast.LENGTH_LONG).show();
            }
            super.onPostExecute(result);
        }
    }

    /**
     * Splits the input on the separator into a page URL and a base64 pattern, fetches the page
     * with Jsoup, runs the pattern over the whole HTML and plays the match.
     */
    private class RegexScrapeTask extends AsyncTask<String, Void, Void> {
        private String[] urlParts;
        private String pageMatch = "";

        @Override
        protected Void doInBackground(String... params) {
            return scrapePage(params);
        }

        protected Void scrapePage(String... params) {
            // This should be of the form: <pageUrl><separator><encoded pattern>
            String pageUrl = params[0];

            // split treats the separator as a regex; only the first two parts are used.
            this.urlParts = pageUrl.split(AppConfig.separator);

            String pattern = NetUtils.base64Decode(this.urlParts[1]);

            try {
                org.jsoup.nodes.Document doc = org.jsoup.Jsoup.connect(this.urlParts[0]).get();
                Pattern r = Pattern.compile(pattern);
                Matcher m = r.matcher(doc.toString());
                // Each match overwrites the last, so with three matches on the page the third one
                // is played.
                while (m.find()) {
                    this.pageMatch = m.group();
                }

            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            onResult(result);
        }

        protected void onResult(Void result) {
            setupServerDialog(serverUrls);
            subtitleButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showServerDialog();
                }
            });
            serverUri = Uri.parse(this.pageMatch);
            videoView.setVideoURI(serverUri);
            initPlayer();
            super.onPostExecute(result);
        }
    }

    /**
     * Builds the final stream URL in the background from AppConfig switches and writes it to
     * currentUrl, which onPostResult then plays. It also stores fetched tokens in AppConfig static
     * fields. The returned string is always this.result, which stays "".
     */
    private class StreamConfigTask extends
            AsyncTask<String, Void, String> {
        private String result = "";

        @Override
        protected String doInBackground(String... params) {
            return loadStreamConfig(params);
        }

        protected String loadStreamConfig(String... params) {
            try {
                // The consumer token is fetched from a URL whose signed query covers
                // "<consumerTokenPath>/<channelId>".
                if (AppConfig.consumerTokenEnabled == 1) {
                    String consToken = UrlSigner.buildSignedQuery(AppConfig.consumerTokenPath
                            + "/"
                            + channelId);
                    AppConfig.consumerToken = NetUtils.fetchToken(NetUtils.buildUrl(
                            channelId, consToken));
                }
                // The adaptive token is fetched the same way, signing
                // "<adaptiveTokenPath>/<adaptiveToken>/adaptive".
                if (AppConfig.adaptiveTokenEnabled == 1) {
                    String adpToken = UrlSigner.buildSignedQuery(AppConfig.adaptiveTokenPath + "/"
                            + AppConfig.adaptiveToken + "/adaptive");
                    AppConfig.adaptiveTokenValue = NetUtils.fetchToken(NetUtils.buildAdaptiveUrl(
                            AppConfig.adaptiveToken, adpToken));
                }

                if (AppConfig.dynamicUrlEnabled == 1) {
                    // The override URL, when enabled and non-empty, replaces the channel URL, with
                    // replaceFrom swapped for streamSuffix if both are set. Otherwise the current
                    // URL is trimmed by trimBeforeMarker.
                    if (AppConfig.overrideUrlEnabled == 1 && AppConfig.overrideUrl.length() >= 1) {
                        currentUrl = AppConfig.overrideUrl;
                        if (AppConfig.replaceFrom.length() >= 1 && AppConfig.streamSuffix.length() >= 1) {
                            currentUrl = currentUrl.replace(AppConfig.replaceFrom, AppConfig.streamSuffix);
                        }
                    } else {
                        currentUrl = NetUtils.trimBeforeMarker(currentUrl);
                    }

                    // With override "X", tokenParam "&t=" and consumerToken "abc", the URL becomes
                    // "X&t=abc", and "&did=" plus the device id is appended below.
                    if (AppConfig.appendConsumerToken == 1) {
                        currentUrl = currentUrl + AppConfig.tokenParam + AppConfig.consumerToken;
                    }
                    if (AppConfig.extraParamFlag == 1) {
                        // Appends the flag value itself, so this adds tokenParam followed by "1".
                        currentUrl = currentUrl + AppConfig.tokenParam + AppConfig.extraParamFlag;
                    }
                    currentUrl = currentUrl + "&did=" + DeviceInfo.androidId;
                }
            } catch (Exception pe) {
                // Any exception in the steps above restores the URL that playUrl saved, if one was
                // saved.
                if (AppConfig.fallbackUrl.length() > 0) {
                    currentUrl = AppConfig.fallbackUrl;
                }
            }

            return this.result;
        }

        @Override
        protected void onPostExecute(String result) {
            onPostResult(result);
        }

        /**
         * Same steps as the other tasks: rebuild the server dialog, route the button to it, then
         * play currentUrl.
         */
        protected void onPostResult(String result) {
            setupServerDialog(serverUrls);
            subtitleButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showServerDialog();
                }
            });
            serverUri = Uri.parse(currentUrl);
            videoView.setVideoURI(serverUri);
            initPlayer();
            super.onPostExecute(this.result);
        }

        @Override
        protected void onProgressUpdate(Void... progress) {
            handleProgress(progress);
        }

        protected void handleProgress(Void... progress) {
            super.onProgressUpdate(progress);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    /**
     * Shows the preloaded interstitial only when it exists and has finished loading.
     */
    private void showPreloadedAd() {
        if (preloadedAd != null) {
            if (preloadedAd.isLoaded()) {
                preloadedAd.show();
            }
        }
    }

    private InterstitialAd preloadedAd;

    /**
     * Called once from onCreate, so showServerDialog has an ad ready to show.
     */
    private void loadPreloadedAd() {
        preloadedAd = new InterstitialAd(this);
        preloadedAd.setAdUnitId(AppConfig.interstitialAdUnitId);
        AdRequest adRequest = new AdRequest.Builder().build();
        preloadedAd.loadAd(adRequest);
    }

    @Override
    protected void onResume() {
        // Seeks back to the position saved in onPause, then clears it so a later resume without a
        // pause does not seek again.
        if (savedPosition > 0) {
            videoView.seekTo(savedPosition);
            savedPosition = 0;
        }
        super.onResume();
        videoView.start();
    }
}
