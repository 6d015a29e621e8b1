import javax.microedition.midlet.MIDlet;

/**
 * The game's settings, read from the MIDlet's properties (JAD or manifest). A setting that is not
 * there keeps its default.
 */
public class GameConfig {
	/** The text of the "关于游戏" form. */
	public static String helpText = "版本 1.0";
	/** Price of one SMS, shown in the purchase screens ("1.5元" or "2元"). */
	public static String price = "1.5元";
	/** Forum thread id, sent to the forum server as &spid=. */
	public static int forumThreadId = 0;
	/** Adds the community entry to the main menu. */
	public static boolean communityEnabled = false;
	public static String communityTitle = "社区";
	/** When set, "退出游戏" opens exitTarget before the MIDlet ends. */
	public static boolean customExit = false;
	public static String exitTarget = "";
	/** Show the /tom.png and /HKN.png logos once at start. */
	public static boolean tomFlag = true;
	public static boolean hknFlag = true;
	public static String playerName = "";
	/** Where the forum browser loads its pages from. */
	public static String forumUrl = "http://127.0.0.1:8088/bbs/lite/";

	public static void load(MIDlet m) {
		helpText = get(m, "Help-Text", helpText);
		price = get(m, "SMS-Price", price);
		// A Forum-Thread value that is not a number throws NumberFormatException out of load, and
		// so out of startApp.
		forumThreadId = Integer.parseInt(get(m, "Forum-Thread", "" + forumThreadId));
		// Only the exact text "true" turns the entry on. Any other value turns it off.
		communityEnabled = get(m, "Community", communityEnabled ? "true" : "false").equals("true");
		communityTitle = get(m, "Community-Title", communityTitle);
		// The property only has to be present to turn the custom exit on, even with an empty
		// value.
		customExit = get(m, "Exit-URL", null) != null;
		exitTarget = get(m, "Exit-URL", exitTarget);
		// A logo is dropped only by the exact text "false". Any other value keeps it.
		tomFlag = !get(m, "Logo-Tom", "true").equals("false");
		hknFlag = !get(m, "Logo-HKN", "true").equals("false");
		forumUrl = get(m, "Forum-URL", forumUrl);
	}

	public static String get(MIDlet m, String key, String def) {
		// getAppProperty gives null for a missing key, so def applies. An empty value counts as
		// set.
		String v = m.getAppProperty(key);
		return v == null ? def : v;
	}
}
