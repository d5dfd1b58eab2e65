package com.galdevia.server.common.localization;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * ISO 639 language codes and ISO 3166 country codes with their English names. A language quick
 * code is the language code followed by the country code, e.g. "enUS".
 */
public class LanguageConstants {
	/** rows of {code, name}, language codes in lower case */
	public static final String[][] languages = table(Locale.getISOLanguages(), true);
	/** rows of {code, name}, country codes in upper case */
	public static final String[][] countries = table(Locale.getISOCountries(), false);

	private static final List<String> RIGHT_TO_LEFT_LANGUAGES = Arrays.asList("ar", "he", "iw", "fa", "ur", "yi",
			"ji", "ps", "sd", "ug", "dv", "ku");

	private static String[][] table(String[] codes, boolean language) {
		String[][] rows = new String[codes.length][];
		for (int i = 0; i < codes.length; i++) {
			Locale locale = language ? new Locale(codes[i]) : new Locale("", codes[i]);
			rows[i] = new String[] { codes[i],
					language ? locale.getDisplayLanguage(Locale.ENGLISH) : locale.getDisplayCountry(Locale.ENGLISH) };
		}
		return rows;
	}

	private static boolean contains(String[][] table, String code) {
		for (String[] row : table)
			if (row[0].equals(code))
				return true;
		return false;
	}

	public static boolean isRightToLeftWriting(String languageQuickCode) {
		return languageQuickCode != null && languageQuickCode.length() >= 2
				&& RIGHT_TO_LEFT_LANGUAGES.contains(languageQuickCode.substring(0, 2).toLowerCase());
	}

	/**
	 * True for a four character quick code of a known language and a known country.
	 */
	public static boolean isValidLangCode(String languageQuickCode) {
		return languageQuickCode != null && languageQuickCode.length() == 4
				&& contains(languages, languageQuickCode.substring(0, 2))
				&& contains(countries, languageQuickCode.substring(2, 4));
	}
}
