/*
 * Global mutable state in public static fields: server addresses, keys, switches stored as 1 or 0,
 * ad settings and the last picked channel. The tests save every public field, rewrite String
 * fields that start with the data server prefix, and restore all of them afterwards by reflection.
 * So fields must stay public, static and non-final, and a new address field needs that prefix to
 * be redirected.
 */
package unnamed;

/**
 * The app's settings. The server URLs point at this machine, where the stand-in data server of
 * stubs/ runs. Fields are not final: the selection, tokens and fallback URL are written at run time.
 */
public class AppConfig {

    // ----------- data server ------------
    public static String channelListUrl = "http://localhost:8080/channels";
    /**
     * NetUtils.buildUrl and buildAdaptiveUrl append the token paths, which start with a slash, to
     * statsBaseUrl, so it must have no trailing slash.
     */
    public static String statsBaseUrl = "http://localhost:8080";
    public static String statsPath = "/stats";
    public static String pingUrl = "http://localhost:8080/ping";
    public static String apiLinkUrl = "http://localhost:8080/apps";

    /** Base64 of the AES key of the channel list. */
    public static String channelKey = "QXNhQ2hhbm5lbEtleTAxNg==";
    /** Base64 of the AES key of the .php stream pages. */
    public static String encodedAesKey = "QXOiO1MhAELnO6O3NBTfZq==";
    /** Sent with the channel list request as did. */
    public static String aesKey = "asatv-android";
    /** The secret that UrlSigner signs with. */
    public static String signSecret = "asatv-sign-secret";

    /**
     * With these on, the main screen test expects two stats requests and one ping each time the
     * screen starts.
     */
    public static int statsEnabled = 1;
    public static int statsFetchEnabled = 1;
    public static int pingEnabled = 1;

    // ----------- current selection ------------
    public static String channelName = "";
    /**
     * Holds the channel's whole server string as Channel stores it, with servers joined by |; the
     * player test expects the first one to be played.
     */
    public static String videoUrl = "";
    public static String idfpt = "";

    // ----------- stream URLs ------------
    /** Marks the dynamic stream URLs, whose token is fetched before playing. */
    public static String cacheHost = "/cache/";
    /** Splits a page URL from the Base64 pattern that is scraped from it. */
    public static String separator = "@@";
    /**
     * NetUtils.trimBeforeMarker cuts stream URLs at the first occurrence of this text.
     */
    public static String tokenParam = "&token=";
    public static String fallbackUrl = "";

    public static int consumerTokenEnabled = 1;
    public static String consumerTokenPath = "/token/consumer";
    public static String consumerToken = "";
    public static int adaptiveTokenEnabled = 0;
    public static String adaptiveTokenPath = "/token";
    public static String adaptiveToken = "asatv";
    public static String adaptiveTokenValue = "";

    public static int dynamicUrlEnabled = 1;
    public static int overrideUrlEnabled = 0;
    public static String overrideUrl = "";
    public static String replaceFrom = "";
    public static String streamSuffix = "";
    public static int appendConsumerToken = 1;
    public static int extraParamFlag = 0;

    // ----------- ads ------------
    public static int adFrequency = 3;
    public static int adChanceRange = 3;
    /**
     * The tests set each mode equal to its type, to 1 or 2, and expect a banner and a player ad
     * view either way.
     */
    public static int bannerMode = 1;
    public static int bannerType = 1;
    public static int interstitialMode = 1;
    public static int interstitialType = 1;
    public static int splashMode = 0;
    public static int freeAppsEnabled = 1;
    public static String bannerAdUnitId = "banner-unit";
    public static String interstitialAdUnitId = "interstitial-unit";
    public static String startAppDeveloperId = "startapp-developer";
    public static String startAppAppId = "startapp-app";

    // ----------- app ------------
    public static String contactEmail = "feedback@ralvonor.com";
    public static String moreAppsUrl = "market://search?q=pub:Ralvonor";
    public static String marketPackageName = "com.ralvonor.asatv";
    /**
     * A value above the installed version code makes the main screen offer the update, showing
     * latestVersionName and opening updateUrl.
     */
    public static int latestVersionCode = 1;
    public static String latestVersionName = "1.0";
    public static String updateUrl = "market://details?id=com.ralvonor.asatv";
}
