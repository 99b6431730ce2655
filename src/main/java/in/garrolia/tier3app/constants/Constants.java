package in.garrolia.tier3app.constants;

/**
 * App-wide switches and values shared between screens for the life of the process.
 */
public class Constants {

	/**
	 * The app's own fonts under assets are applied to the screens' texts.
	 */
	public static boolean isFontEnable = true;

	/**
	 * A test build skips the input checks of the forms. This build is the live one.
	 */
	public static boolean isTestBuild = false;

	/**
	 * Set on logout or a blocked user, so that a main menu still open finishes itself. Cleared
	 * again when the mobile number has been verified.
	 */
	public static boolean isLoginProgress = false;

	/**
	 * Set when a trip has been added, so that My Trips goes back to the upcoming tab.
	 */
	public static boolean isTripAdded = false;

	/**
	 * Tag of the selected My Trips tab: "tabUp", "tabPre" or "tabAdd".
	 */
	public static String TAB_SELETCED = "tabUp";

	/**
	 * Height in pixels of the My Trips tab bar, measured once the bar is laid out.
	 */
	public static int TAB_HEIGHT = 0;
}
