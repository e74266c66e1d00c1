/*
 * Produces expiring query strings that sign a path with AppConfig.signSecret, for the token URLs
 * that NetUtils builds.
 */
package com.ralvonor.asatv.totallibs;

import android.util.Base64;

import java.security.MessageDigest;

import unnamed.AppConfig;

public class UrlSigner {
    private static final long VALID_SECONDS = 600;

    /**
     * The query that signs path: "e=&lt;expiry&gt;&amp;st=&lt;hash&gt;", where the expiry is in
     * seconds and the hash is the URL-safe Base64 MD5 of the secret, the path and the expiry.
     */
    public static String buildSignedQuery(String path) {
        // The expiry is ten minutes ahead in whole seconds: at 5,000 ms it is 5 + 600 = 605.
        // Secret, path and expiry are joined with no separator, and the 16-byte digest encodes to
        // 22 characters.
        long expiry = System.currentTimeMillis() / 1000 + VALID_SECONDS;
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest(
                    (AppConfig.signSecret + path + expiry).getBytes("UTF-8"));
            return "e=" + expiry + "&st="
                    + Base64.encodeToString(md5, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
        } catch (Exception e) {
            // Checked encoding and algorithm exceptions become unchecked, so callers need no
            // throws clause.
            throw new IllegalStateException(e);
        }
    }
}
