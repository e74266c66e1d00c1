/*
 * Shared helpers for HTTP and query strings. GET and POST both go through readBody, which buffers
 * the entire response and always disconnects. The token URL builders join AppConfig's base address
 * and paths with a signed query, and one static Random serves every caller.
 */
package unnamed;

import android.os.Build;
import android.util.Base64;

import com.ralvonor.asatv.totallibs.DeviceInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Random;

public class NetUtils {
    private static final Random random = new Random();

    /**
     * @return a uniform random int in [min, max], both ends included
     */
    public static int randomInRange(int min, int max) {
        // max must not be below min, or nextInt gets a non-positive bound and throws;
        // randomInRange(1, 3) calls nextInt(3) and returns 1, 2 or 3.
        return min + random.nextInt(max - min + 1);
    }

    /**
     * Appends the device's id, model and Android version as query parameters.
     */
    public static String appendDeviceParams(String url) throws UnsupportedEncodingException {
        // url must already carry a query, since every pair starts with &. String.valueOf turns an
        // id that was never set into the text null rather than failing in encode.
        return url + "&androidId=" + URLEncoder.encode(String.valueOf(DeviceInfo.androidId), "UTF-8")
                + "&model=" + URLEncoder.encode(Build.MODEL, "UTF-8")
                + "&os=" + URLEncoder.encode(Build.VERSION.RELEASE, "UTF-8");
    }

    public static String base64Decode(String text) {
        try {
            // Invalid Base64 makes decode throw IllegalArgumentException; UTF-8 is always
            // supported, so the catch only satisfies the checked exception.
            return new String(Base64.decode(text, Base64.DEFAULT), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * GETs url and returns the trimmed body. Throws when the server does not answer 2xx.
     */
    public static String fetchToken(String url) throws IOException {
        return get(url).trim();
    }

    /**
     * The consumer token URL of a channel: its path is the one the signed query covers.
     */
    public static String buildUrl(String channelId, String signedQuery) {
        return AppConfig.statsBaseUrl + AppConfig.consumerTokenPath + "/" + channelId + "?" + signedQuery;
    }

    public static String buildAdaptiveUrl(String token, String signedQuery) {
        return AppConfig.statsBaseUrl + AppConfig.adaptiveTokenPath + "/" + token + "/adaptive?" + signedQuery;
    }

    /**
     * Cuts url before its first token parameter, so that a fresh token can be appended.
     */
    public static String trimBeforeMarker(String url) {
        // For index.m3u8?a=1&token=x&token=y this keeps index.m3u8?a=1; a URL without the marker
        // comes back unchanged.
        int marker = url.indexOf(AppConfig.tokenParam);
        return marker < 0 ? url : url.substring(0, marker);
    }

    /**
     * POSTs to url and returns the body, or null on an I/O error.
     */
    public static String postRequest(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // No request body is written, and HTTP error statuses surface as IOException from
            // getInputStream, so they also return null.
            connection.setRequestMethod("POST");
            return readBody(connection);
        } catch (IOException e) {
            return null;
        }
    }

    static String get(String url) throws IOException {
        return readBody((HttpURLConnection) new URL(url).openConnection());
    }

    private static String readBody(HttpURLConnection connection) throws IOException {
        try {
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Bytes are collected first and decoded once, so a multi-byte UTF-8 character split
            // across two reads stays whole.
            for (int n; (n = in.read(buffer)) > 0;) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            // Disconnect runs even when reading fails.
            connection.disconnect();
        }
    }
}
