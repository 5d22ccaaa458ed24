package cn.jalbevik.mgup.client;

import java.io.UnsupportedEncodingException;

/**
 * The form in which a password travels in the protocol: the hexadecimal digits of its UTF-8
 * bytes. The server keeps and compares passwords in this form only.
 */
public final class PasswordEncoder {

	private static final char[] DIGITS = "0123456789abcdef".toCharArray();

	public String encode(String password) {
		if (password == null) {
			return "";
		}
		byte[] data;
		try {
			data = password.getBytes("UTF-8");
		} catch (UnsupportedEncodingException ex) {
			data = password.getBytes();
		}
		StringBuffer text = new StringBuffer(data.length * 2);
		for (int i = 0; i < data.length; ++i) {
			text.append(DIGITS[(data[i] >> 4) & 0xF]).append(DIGITS[data[i] & 0xF]);
		}
		return text.toString();
	}
}
