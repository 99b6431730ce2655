package in.garrolia.tier3app.constants;

import android.content.Context;

import in.garrolia.tier3app.R;

/**
 * The user's language and the main menu's measured size, shared between screens.
 */
public class GlobalItems {

	/**
	 * Language code of the app's texts, such as "en", "fr" or "zh-HK".
	 */
	public static String userLangauge = "en";

	/**
	 * Height in pixels of a main menu tile, measured once the menu is laid out.
	 */
	public static int mainMenuHeight = 0;

	/**
	 * Returns the name that the languages array lists for a language code. The names and the
	 * language_codes array line up entry for entry. A code that is not listed comes back as it is.
	 */
	public static String getLanguageFromCode(Context context, String code) {
		String[] names = context.getResources().getStringArray(R.array.languages);
		String[] codes = context.getResources().getStringArray(R.array.language_codes);
		for (int i = 0; i < codes.length && i < names.length; i++) {
			if (codes[i].equalsIgnoreCase(code)) {
				return names[i];
			}
		}
		return code;
	}

	/**
	 * Returns the language code for a name of the languages array, ignoring case. A name that is
	 * not listed gives "en".
	 */
	public static String getCodeFromLanguage(Context context, String language) {
		String[] names = context.getResources().getStringArray(R.array.languages);
		String[] codes = context.getResources().getStringArray(R.array.language_codes);
		for (int i = 0; i < codes.length && i < names.length; i++) {
			if (names[i].equalsIgnoreCase(language)) {
				return codes[i];
			}
		}
		return "en";
	}
}
