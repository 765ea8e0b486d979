/*
 * Rebuilds the encoding from the JSON and compares it with the asset, so changing either file
 * alone fails the test.
 */
package com.welmezo.sdk;

import static org.junit.Assert.assertEquals;

import com.solritor.core.utils.encrypt.Base64;

import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * The settings asset src/main/assets/EXCFG is made from the readable settings/EXCFG.json by the
 * encoder below, in the one form that HtmlDecoder reads, keyed by the app's package name.
 * Run with -Dsettings.write=true to write the asset anew after changing the JSON.
 */
public class SettingsAssetTest {
    /**
     * The alphabet holds 65 characters, the base64 ones plus '=', so shifts wrap modulo 65 and
     * padding '=' is shifted too.
     */
    private static final String ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/=";
    private static final Path JSON = Paths.get("src/test/resources/settings/EXCFG.json");
    private static final Path ASSET = Paths.get("src/main/assets/EXCFG");

    static String encode(String key, String plain) {
        String keyBase64 = Base64.encode(key.getBytes(StandardCharsets.UTF_8));
        StringBuilder sb = new StringBuilder(Base64.encode(plain.getBytes(StandardCharsets.UTF_8))).reverse();
        int j = 0;
        // i walks the reversed text from its end while j walks the key from its start, so key
        // character 0 shifts the first base64 character: for "QUJD", reversed to "DJUQ", the 'Q'
        // at i = 3 gets key character 0.
        for (int i = sb.length() - 1; i >= 0; i--, j++) {
            int shift = ALPHABET.indexOf(keyBase64.charAt(j % keyBase64.length()));
            sb.setCharAt(i, ALPHABET.charAt((ALPHABET.indexOf(sb.charAt(i)) + shift) % ALPHABET.length()));
        }
        return sb.toString();
    }

    @Test
    public void shippedAssetIsTheEncodedJson() throws Exception {
        // trim drops a trailing newline from the JSON, which would otherwise change the encoded
        // asset.
        String encoded = encode("com.qwerui.mars.brf", new String(Files.readAllBytes(JSON), StandardCharsets.UTF_8).trim());
        if (Boolean.getBoolean("settings.write")) {
            Files.write(ASSET, encoded.getBytes(StandardCharsets.US_ASCII));
        }
        assertEquals(encoded, new String(Files.readAllBytes(ASSET), StandardCharsets.US_ASCII));
    }
}
