/*
 * Symmetric stream cipher helpers: encodeRC4 and decodeRC4 share crypt, which XORs data with a
 * keystream built from the key. Applying crypt twice with the same key therefore gives back the
 * input. Encoding writes two hex digits per output byte, and decoding parses those pairs back into
 * bytes before running crypt.
 */
package com.fenvevan.flowsdk.commom;

import java.nio.charset.StandardCharsets;

/**
 * RC4 as the backend reads it: the UTF-8 bytes of the text under the UTF-8 bytes of the key, the
 * cipher text carried as lower-case hex.
 */
public class RC4 {
    public static String encodeRC4(String data, String key) {
        byte[] out = crypt(data.getBytes(StandardCharsets.UTF_8), key);
        StringBuilder sb = new StringBuilder();
        for (byte b : out) {
            // Masking with 0xff stops sign extension, so byte -1 prints as "ff" rather than
            // "ffffffff".
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    public static String decodeRC4(String data, String key) {
        // Expects an even-length hex string: an odd trailing digit is dropped by the integer
        // division, and a non-hex pair throws NumberFormatException.
        byte[] in = new byte[data.length() / 2];
        for (int i = 0; i < in.length; i++) {
            in[i] = (byte) Integer.parseInt(data.substring(2 * i, 2 * i + 2), 16);
        }
        return new String(crypt(in, key), StandardCharsets.UTF_8);
    }

    private static byte[] crypt(byte[] data, String key) {
        byte[] k = key.getBytes(StandardCharsets.UTF_8);
        int[] s = new int[256];
        for (int i = 0; i < 256; i++) {
            s[i] = i;
        }
        // Key scheduling swaps each of the 256 state entries with one picked by the running sum of
        // state and key bytes, cycling through the key.
        for (int i = 0, j = 0; i < 256; i++) {
            j = (j + s[i] + (k[i % k.length] & 0xff)) & 0xff;
            int t = s[i]; s[i] = s[j]; s[j] = t;
        }
        byte[] out = new byte[data.length];
        // The state is rebuilt on every call, so each call restarts the keystream from its
        // beginning; the & 0xff masks keep i and j in 0..255.
        for (int n = 0, i = 0, j = 0; n < data.length; n++) {
            i = (i + 1) & 0xff;
            j = (j + s[i]) & 0xff;
            int t = s[i]; s[i] = s[j]; s[j] = t;
            // Output length always equals input length.
            out[n] = (byte) (data[n] ^ s[(s[i] + s[j]) & 0xff]);
        }
        return out;
    }
}
