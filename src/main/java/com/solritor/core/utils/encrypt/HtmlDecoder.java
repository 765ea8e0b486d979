/*
 * Recovers text from an encoded stream using a key by undoing three steps in turn. Each input
 * character is shifted back within a 65-character Base64 alphabet by amounts taken from the key,
 * then the string is reversed and Base64-decoded. toKeyIndices turns the key into shift amounts,
 * and shiftChar applies one shift with wrap-around. Any failure makes decode return null.
 */
package com.solritor.core.utils.encrypt;

import com.solritor.core.utils.DebugLog;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * html格式文件的解密接口
 */
public class HtmlDecoder {
	
	private static String TAG = "BFREncryptUtil";
	
	private static String ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/=";
	
	public static String decode(String key, InputStream is) {
		StringBuilder sbFinal = new StringBuilder();

		StringBuilder sb = new StringBuilder();
		try {
			BufferedReader r = new BufferedReader(new InputStreamReader(is));
			String line = null;
			while ((line = r.readLine()) != null) {
				// Lines are joined without separators, so line breaks in the input are dropped
				// before decoding.
				sb.append(line);
			}
			int[] keyIndices = toKeyIndices(key);

			int j = 0;
			// The walk runs from the last character backwards, so the last character takes the
			// key's first shift, the one before it the second, and so on cyclically.
			for (int i = sb.length() - 1; i >= 0; i--) {
				char c = sb.charAt(i);
				c = shiftChar(c, keyIndices[j % keyIndices.length] * -1);
				sb.setCharAt(i, c);
				j++;
			}

			sb.reverse();

			byte[] bytes = Base64.decode(sb.toString());
			// new String(bytes) uses the platform's default charset.
			sbFinal.append(new String(bytes));
		} catch (Throwable e) {
			DebugLog.error(TAG, "htmlDecode fail");
			return null;
		}
		return sbFinal.toString();
	}

	private static int[] toKeyIndices(String key) {
		byte[] bytes = key.getBytes();
		String base64 = Base64.encode(bytes);
		int[] keyIndices = new int[base64.length()];
		for (int i = 0; i < base64.length(); i++) {
			// Each key character's position in the alphabet becomes its shift amount, in the range
			// 0 to 64.
			final int k = ALPHABET.indexOf(base64.charAt(i));
			if (k < 0) {
				throw new RuntimeException("invalid char: " + base64.charAt(i));
			}
			keyIndices[i] = k;
		}
		return keyIndices;
	}

	private static char shiftChar(char c, int shift) {
		int i = ALPHABET.indexOf(c);
		// A character outside the alphabet, such as whitespace, throws, which decode turns into a
		// null result.
		if (i < 0)
			throw new RuntimeException("invalid char: " + c);
		i = (i + shift) % ALPHABET.length();
		// Example: 'C' is index 2, and a shift of -5 gives -3, which the loop wraps to 62, the
		// '+'.
		while (i < 0) {
			i += ALPHABET.length();
		}
		return ALPHABET.charAt(i);
	}
}
