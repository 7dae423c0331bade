/*
 * The constructor turns each boundary character into its two-byte GB2312 code once. char2Alpha
 * then places a character's code between two boundaries and returns that range's letter.
 */
package com.fennonor.app.helper;

import java.io.UnsupportedEncodingException;

/**
 * Turns text into the initials of its pinyin, by the GB2312 order of the first-level Chinese
 * characters: "张三" gives "zs". Latin letters give themselves in lower case; any other
 * character is kept as it is.
 */
public class ChineseToLetter {

	// GB2312 一级汉字按拼音排序：各首字母的第一个字（i、u、v 没有汉字），最后是末字“座”
	private static final char[] CHAR_TABLE = { '啊', '芭', '擦', '搭', '蛾', '发', '噶', '哈', '击',
			'喀', '垃', '妈', '拿', '哦', '啪', '期', '然', '撒', '塌', '挖', '昔', '压', '匝', '座' };
	private static final char[] ALPHA_TABLE = { 'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'j', 'k',
			'l', 'm', 'n', 'o', 'p', 'q', 'r', 's', 't', 'w', 'x', 'y', 'z' };
	/**
	 * table[i] is the first code for ALPHA_TABLE[i]; the extra last entry serves only as the upper
	 * bound.
	 */
	private final int[] table = new int[CHAR_TABLE.length];

	public ChineseToLetter() {
		for (int i = 0; i < CHAR_TABLE.length; i++) {
			table[i] = gbValue(CHAR_TABLE[i]);
		}
	}

	/**
	 * text must not be null; the result has one character per input char.
	 */
	public String String2Alpha(String text) {
		StringBuilder result = new StringBuilder();
		for (int i = 0; i < text.length(); i++) {
			result.append(char2Alpha(text.charAt(i)));
		}
		return result.toString();
	}

	private char char2Alpha(char ch) {
		if (ch >= 'a' && ch <= 'z') {
			return ch;
		}
		if (ch >= 'A' && ch <= 'Z') {
			return (char) (ch - 'A' + 'a');
		}
		int gb = gbValue(ch);
		// Codes below the first boundary or above the last are kept unchanged; this includes the 0
		// that one-byte characters get.
		if (gb < table[0] || gb > table[table.length - 1]) {
			return ch;
		}
		// Scanning downward finds the highest boundary not above the code; the range check ensures
		// a match by i = 0 at the latest.
		for (int i = ALPHA_TABLE.length - 1; i >= 0; i--) {
			if (gb >= table[i]) {
				return ALPHA_TABLE[i];
			}
		}
		return ch;
	}

	private static int gbValue(char ch) {
		try {
			byte[] bytes = String.valueOf(ch).getBytes("GB2312");
			if (bytes.length < 2) {
				return 0;
			}
			// High byte first, so the codes order the same way as GB2312 positions.
			return ((bytes[0] & 0xff) << 8) | (bytes[1] & 0xff);
		} catch (UnsupportedEncodingException e) {
			return 0;
		}
	}
}
