package com.mivaza.games.lord;

import java.io.ByteArrayOutputStream;

/**
 * Base64 with the standard alphabet and '=' padding, no line breaks, in CLDC 1.1 only: the socket
 * text goes out and comes back in this form.
 */
class BASE64Encoder {
	private static final String ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

	public static byte[] encode(byte[] data) {
		ByteArrayOutputStream out = new ByteArrayOutputStream((data.length + 2) / 3 * 4);
		for (int i = 0; i < data.length; i += 3) {
			int n = (data[i] & 0xff) << 16;
			if (i + 1 < data.length) {
				n |= (data[i + 1] & 0xff) << 8;
			}
			if (i + 2 < data.length) {
				n |= data[i + 2] & 0xff;
			}
			out.write(ALPHABET.charAt(n >> 18 & 63));
			out.write(ALPHABET.charAt(n >> 12 & 63));
			out.write(i + 1 < data.length ? ALPHABET.charAt(n >> 6 & 63) : '=');
			out.write(i + 2 < data.length ? ALPHABET.charAt(n & 63) : '=');
		}
		return out.toByteArray();
	}

	/** Bytes outside the alphabet, padding among them, are skipped. */
	public static byte[] decode(byte[] data) {
		ByteArrayOutputStream out = new ByteArrayOutputStream(data.length * 3 / 4);
		int n = 0, bits = 0;
		for (int i = 0; i < data.length; i++) {
			int v = ALPHABET.indexOf((char) (data[i] & 0xff));
			if (v < 0) {
				continue;
			}
			n = n << 6 | v;
			bits += 6;
			if (bits >= 8) {
				bits -= 8;
				out.write(n >> bits & 0xff);
			}
		}
		return out.toByteArray();
	}
}
