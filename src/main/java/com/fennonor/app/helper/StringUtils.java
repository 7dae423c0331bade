/*
 * Small text checks: blankness, whether a value can be shown as an image, pulling the stored path
 * out of an uploaded image's address, and the mainland mobile number format.
 */
package com.fennonor.app.helper;

import java.util.regex.Pattern;

public class StringUtils {

	// 中国大陆手机号：1开头的11位数字
	private static final Pattern PHONE_NUMBER = Pattern.compile("^1\\d{10}$");

	/**
	 * True for null, "" and text of blanks only.
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.trim().length() == 0;
	}

	public static boolean isNotEmpty(String str) {
		return !isEmpty(str);
	}

	/**
	 * True for an http:// or https:// address the image loader can fetch, or for a path with no
	 * scheme, such as the offline card list's "offline/1001/1.jpg", which the caller puts after the
	 * upload prefix.
	 */
	public static boolean isImageUrl(String url) {
		if (isEmpty(url)) {
			return false;
		}
		String lower = url.trim().toLowerCase();
		return !lower.contains("://") || lower.startsWith("http://") || lower.startsWith("https://");
	}

	/**
	 * True for a full address of an uploaded image (one holding "/upload/"), which fileUrl turns
	 * back into the path the server stores.
	 */
	public static boolean isImageLayout(String url) {
		return isImageUrl(url) && url.contains("/upload/");
	}

	/**
	 * The part after "/upload/": the relative path the server stores for an uploaded image.
	 */
	public static String fileUrl(String url) {
		int index = url.indexOf("/upload/");
		if (index < 0) {
			return url;
		}
		// For example, "x/upload/card/1.jpg" gives "card/1.jpg". Text without the marker comes
		// back unchanged.
		return url.substring(index + "/upload/".length());
	}

	public static boolean checkPhoneNumberValid(String phoneNumber) {
		// Blanks around the number are trimmed first. A "+86" prefix fails the match, which is why
		// ContactHelper strips it.
		return phoneNumber != null && PHONE_NUMBER.matcher(phoneNumber.trim()).matches();
	}
}
