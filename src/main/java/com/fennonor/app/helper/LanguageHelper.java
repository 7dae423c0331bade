/*
 * Picks and applies the app's display language. The int preference "LanguageType" holds bit flags,
 * ZH = 1 and EN = 2. getAppLanguage reads these flags to set a default code and to report whether
 * both languages are supported. checkLanguage then chooses between the saved "Language" preference
 * and the system locale. If the choice differs from the expected language, setLanguage changes the
 * default Locale, Constant.selectedLaguageIndex and the context's resource configuration. The
 * static languaneString keeps the last chosen code, and IsCNLanguage reads it.
 */
package com.fennonor.app.helper;

import android.content.Context;
import android.content.res.Configuration;

import com.fennonor.app.constant.Constant;

import java.util.Locale;

public class LanguageHelper {
	private static final int ZH = 1;
	/**
	 * EN is 2, so each language has its own bit and a LanguageType of 3 means both are supported.
	 */
	private static final int EN = (ZH << 1);
	public static String languaneString = "";

	/**
	 * 判断语言类型中是否包含某种语言
	 * 
	 * @param LanguageType
	 * @param lanuageEnum
	 * @return
	 */
	public static boolean isContainerLanguage(int LanguageType, int lanuageEnum) {
		// Example: LanguageType 3 with EN (2) gives 3 & 2 = 2, which is above 0, so true.
		// LanguageType 1 with EN gives 0, so false.
		return (LanguageType & lanuageEnum) > 0;
	}

	/**
	 * 检查上次设置的语言是否和当前的语言一致，不一致则切换语言
	 * 
	 * @param context
	 * @param language
	 * @return
	 */
	public static boolean checkLanguage(Context context, String language) {

		boolean isExistTwo = getAppLanguage(context);
		String language_Pre = SharePreferenceHelper.getStringValue(context,
				"Language");
		String localLanguage = "";
		if (Locale.getDefault() != null) {

			localLanguage = Locale.getDefault().getLanguage().toLowerCase();
		}

		boolean isSame = false;
		// The saved choice wins only when it is non-empty and both languages are supported.
		// Otherwise the system locale's lowercase language code, such as "en" or "zh", is used and
		// compared.
		if (language_Pre.length() > 0 && isExistTwo) {
			isSame = language_Pre.equals(language);
			language = language_Pre;
		} else {
			isSame = localLanguage.equals(language);
			language = localLanguage;

		}

		// The parameter has been overwritten with the chosen code, so the static field and any
		// switch use the chosen value, not the one passed in.
		languaneString = language;
		// isSame was computed against the passed language, so a false return means the
		// configuration has just been switched.
		if (!isSame) {
			setLanguage(language, context);
		}

		return isSame;
	}

	// 设置系统语言
	public static void setLanguage(String language, Context context) {
		Configuration config = new Configuration();
		// Only an exact "en" selects US English with index 1; every other code, "zh" included,
		// falls back to China Chinese with index 0.
		if (language.equals("en")) {
			Locale.setDefault(Locale.US);
			config.locale = Locale.US;
			Constant.selectedLaguageIndex = 1;
		} else {
			Locale.setDefault(Locale.CHINA);
			config.locale = Locale.CHINA;
			Constant.selectedLaguageIndex = 0;
		}
		languaneString = language;
		// Applies the new locale to resources loaded through this context from now on.
		context.getResources().updateConfiguration(config, null);

	}

	/**
	 * 返回应用是否同时支持中英两种语言
	 * 
	 * @param context
	 * @return
	 */
	public static boolean getAppLanguage(Context context) {
		boolean IsCN = LanguageHelper.isContainerLanguage(
				SharePreferenceHelper.getIntValue(context, "LanguageType"), ZH);
		boolean IsEN = LanguageHelper.isContainerLanguage(
				SharePreferenceHelper.getIntValue(context, "LanguageType"), EN);

		// An English-only app starts in "en"; otherwise "zh" until checkLanguage decides.
		boolean isExistTwo = false;
		if (IsCN && IsEN) {
			languaneString = "zh";
			isExistTwo = true;
		} else if (IsEN) {
			languaneString = "en";
		} else {
			languaneString = "zh";
		}
		return isExistTwo;
	}

	/**
	 * 当前语言
	 * 
	 * @return
	 */
	public static boolean IsCNLanguage() {
		// The result reflects whichever of checkLanguage, setLanguage or getAppLanguage last
		// stored a code.
		return languaneString.equals("zh");
	}
}
