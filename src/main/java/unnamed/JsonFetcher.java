/*
 * Reads a URL through NetUtils.get as one JSON object; a top-level array throws.
 */
package unnamed;

import org.json.JSONObject;

public class JsonFetcher {

    /**
     * GETs url and parses the body. Throws on a network or parse failure.
     */
    public static JSONObject fetchJson(String url) throws Exception {
        return new JSONObject(NetUtils.get(url));
    }
}
