import com.nokia.mid.ui.DirectGraphics;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

/**
 * This is the main game canvas. It runs its own game loop through Runnable, receives callbacks
 * through GameCallback, and takes soft-key commands through CommandListener. Most state is kept in
 * static fields, so only one instance is expected to be alive at a time.
 */
public class GameScreen extends BaseCanvas implements Runnable, GameCallback, CommandListener {

	public String statusText = "";

	// ==================== 游戏文本常量 ====================
	public static String[] mainMenuItems = { "开始游戏", "声音:    ", "游戏帮助",
			"关于游戏", "退出游戏" };
	public static final String[] levelNames = { "关", "低", "中", "高" };
	public static final String[] gameMenuItems = { "购买游戏币", "返回游戏", "保存游戏",
			"声音：", "保存退出" };
	public static final String[] placeNames = { "云胜小店", "男孩女孩", "哈瓦那",
			"兰桂坊", "简单日子", "藏库", "爱尔兰", "佛头" };
	public static final String[] gameOptions = { "闲谈", "玩骰子", "玩扑克", "玩飞标" };
	public static final String[] actionMenuA = { "闲谈", "购买", "工作", "观看视频",
			"聊天交友" };
	public static final String[] actionMenuB = { "闲谈", "购买", "工作", "聊天交友" };
	public static final String[] dateActions = { "闲谈", "购买", "跳舞", "观看视频",
			"开心辞典", "聊天交友" };
	public static final String[] actionMenuD = { "闲谈", "购买", "工作", "观看视频",
			"开心辞典", "聊天交友" };
	public static final String[] drinkMenuNames = { "矿泉水－20元", "啤酒－－50元",
			"汉堡－－80元", "威士忌－150元", "芝华士－230元" };
	/**
	 * Some entries reuse items from drinkMenuNames, so editing drinkMenuNames also changes the
	 * text in this list.
	 */
	public static final String[] drinkItems = { drinkMenuNames[1], drinkMenuNames[2],
			"比萨－－100元", drinkMenuNames[4], "人头马－300元" };
	/**
	 * This list reuses entries from both drinkMenuNames and drinkItems. Order matters here:
	 * drinkItems must be initialised before this line runs.
	 */
	public static final String[] drinkPricesB = { drinkMenuNames[3], drinkItems[2],
			"牛排－－200元", "玛爹利－350元", "路易13－500元" };
	public static final String[] drinkPricesC = { drinkMenuNames[1],
			"香槟－－70元", "薄荷酒－120元", "雪利酒－170元", "人头马－220元" };
	public static final String[] expensiveGifts = { "鲜花－90元", "玩具－150元",
			"服装－210元", "饰品－270元", "珠宝－330元" };
	public static final String[] songNames = { "吧街霓虹", "喧闹都市", "爱的初体验",
			"Beat it", "天空之城", "蓝调之夜", "生命之杯", "慢摇节拍", "卡萨布兰卡", "摩登时光" };
	public static final String[] resultMessages = { "你赢了!", "你输了!" };
	public String[] dialogTexts;
	public int menuCursor = 0;
	public int buyCount = 0;
	public int categoryThreeCount = 0;
	public static final String[] girlTypeNames = { "拜金女", "格调女", "温柔女" };
	public static final String[] dateOptions = { "聊天", "请喝酒", "玩游戏", "约会" };
	public static final String[] categoryNames = { "感情", "房产", "时尚", "家居", "旅游" };
	public static final String[] chatReplies = { "和你聊天真开心！", "我同意你的观点！",
			"你的话题我不太感兴趣！" };
	public static final String[] drinkReplies = { "我好喜欢喝这种酒！", "这酒不错！",
			"这种酒不适合我！" };
	public static final String[] giftReplies = { "送给我吗？我好喜欢！",
			"哈，你还算了解我！", "哦，谢谢你的礼物！" };
	public static final String[] flatterReplies = { "你真的好厉害啊！", "看来你运气不好!" };
	public static final String[] dateTypes = { "歌手表演", "鼓手表演", "歌手演出",
			"足球比赛", "京剧", "电影", "另类时尚" };
	public static final String[] optionLabels = { "显示好感度", "门票数量", "帮助" };
	public static final String[] tipTexts = {
			"初到这里,去和老板谈谈吧,他们会告诉你这里的游戏规则,还可以得到工作机会!",
			"要在这里生活,魅力,心情,体力,金钱缺一不可.",
			"随时注意自己的财政情况,金钱和心情都为0时游戏结束.",
			"和酒吧客人赌博可能大把赚钱,也可能大把输钱.",
			"美女对你的好感度越高,可以和她进行的活动就越多.", "你体力不足了,快去买点吃的东西.",
			"你现金不多了,该工作了.", "你最近心情很差啊,看看演出或者喝点美酒吧.",
			"魅力和心情越高,工作收入也就越高." };
	public static final String[] startMenuItems = { "进入游戏", "删除角色" };
	public static final String[] yesNoLabels = { "   否", "   是" };
	public static final String[] confirmCancelLabels = { "确定           ",
			"           取消" };
	public static final String[] pauseMenuNames = { "停止播放", "重新播放", "返回游戏" };
	/**
	 * The first three entries line up one to one with the three entries of rulesTexts.
	 */
	public static final String[] rechargeOptionNames = { "1.5元购买1张",
			"3元购买3张", "4.5元购买5张", "返回游戏" };

	// ==================== 核心游戏对象 ====================
	public int dialogStep = 0;
	public int ticketCount = 0;
	public boolean running = true;
	public Menu confirmMenu;
	public Menu dialog;
	public Menu menu;
	public Menu actionMenu;
	public Menu dealScene;
	public Menu finalScene;
	public boolean isPaused = false;
	public static byte screenState;
	public byte fadeLevel;
	public static DirectGraphics directGraphics;
	public final String baseName = "RLS2";
	public final String label = "ST2";
	public final String recordStoreRoleName = "ROLE2";
	public final String recordStoreBuyName = "BUY2";
	/**
	 * This fixed 10-byte buffer is shared by every instance of the class.
	 */
	public static byte[] keyBuffer = new byte[10];
	public byte bottomMargin;
	public byte menuState;
	/**
	 * These values are ASCII codes, where 50 is the character '2' and 57 is '9'. Digits 58 to 64
	 * continue the same sequence past '9' into the punctuation characters.
	 */
	public final byte keyDigit2 = 50;
	public final byte keyDigit3 = 51;
	public final byte keyDigit4 = 52;
	public final byte keyDigit5 = 53;
	public final byte keyDigit6 = 54;
	public final byte keyDigit7 = 55;
	public final byte keyDigit8 = 56;
	public final byte keyDigit9 = 57;
	public final byte keyDigit10 = 58;
	public final byte keyCode61 = 61;
	public final byte keyCode62 = 62;
	public final byte keyCode63 = 63;
	public final byte keyCode64 = 64;
	private Thread gameThread;
	public static int frameDelayMs;
	public static PakArchive imageCacheLoader;
	public static PakArchive imageLoader;
	public static PakArchive cachedPak;
	public static int screenWidth;
	public static int screenHeight;
	public static String spaceText = " ";
	public static Random random = new Random();

	// ==================== 图像资源 ====================
	public static Image backgroundImage;
	public static Image mapImage;
	public static Image[] frameImages;
	public static Image bgImage;
	public static Image frameImage01;
	public static Image frameImage02;
	public static Image actorImage;
	public static Image barImage;
	public static Image arrowImage2;
	public static Image beautyImage;
	public static Image avatarImageA;
	public static Image avatarImageB;
	public static Image avatarImageC;
	public static Image avatarImageD;
	public static Image cashIcon;
	public static Image bannerImage;
	public static Image effect2Image;
	public static Image cursorImage2;
	public static Image backgroundImage3;
	public static Image[] cupFrames;
	public static Image buttonSmallImage;
	public static Image cardBgImage;
	public static Image barImage2;
	public static Image bottleImage;
	public static Image arrowImage3;
	public static Image[] avatarImages;
	public static Image[] bottleSprites;
	public static Image carpetImage;
	public static Image mapImage2;
	public static Image highlightImage2;
	public static Image iconImage;
	public static Image focusImage;
	public static Image effect3Image;
	public static Image ribbonImage;
	public static Image arrowImage;
	public static Image jbImage;
	public static Image[] cardImages;
	public static Image jhImage;
	public static Image highlightImage;
	public static Image iconImage2;
	public static Image overlayImage;
	public static Image boardImage;
	public static Image[] chipImages;
	public static Image cursorImage;
	public static Image chairImage;
	public static Image[] animFrames;
	public static Image baseBarImage;
	public static Image fbImage;
	public static Image cursorIcon;
	public static Image buttonImage1;
	public static Image buttonImage2;
	public static Image buttonImage3;
	public static Image buttonImage4;
	public static Image gameOverImage;
	public static Image g1Image;
	public static Image curtainImage;
	public static Image affinityIconC;
	public static Image paintingImage;

	// ==================== 游戏状态变量 ====================
	public int menuSelection;
	public Menu cityMenu;
	public Menu choiceMenuA;
	public Menu chatScene;
	public Menu activeMenu;
	public Menu activeMenu2;
	public Menu menuA;
	public Menu drinkMenu;
	public Menu bankScene;
	public Menu actionPanel;
	public Menu listPanel;
	public Menu deleteMenu;
	/**
	 * Byte 0 holds the difficulty. Both bytes are saved to the "ST2" store as a single record.
	 */
	public static byte[] gameFlags = new byte[2];
	/**
	 * The default of 2 is used whenever the settings store cannot be read.
	 */
	public static byte difficulty = 2;
	public boolean needsRedraw = false;
	public int stage;

	// ==================== 游戏属性变量 ====================
	public int cursorX2;
	public int cursorY2;
	public int effect1X;
	public int effect1Y;
	public int effect2X;
	public int dragX;
	public int dragY;
	public int effect3Y;
	public int actorX;
	public int actorY;
	public int frameTick2;
	public int mode;
	public int betAmount2;

	public static int cursor;

	public int[] diceValues = new int[3];
	public int resultIndex;
	public boolean isDealing;
	public boolean buyDone = false;
	public boolean initialized = false;
	// 动画帧序列
	public static byte[] blinkFrames = { 0, 0, 1, 1, 0, 0, 1, 1, 0, 0, 2, 2, 0, 0, 2, 2 };
	public int dartX;
	public boolean dartInFlight;
	public int choice;
	public int dartTarget;
	public boolean dartLaunched;
	public boolean hitFlag;
	public int betTimer = 0;
	public int comboCount = 0;
	public int maxBet;
	public int minBet;

	public int cursorX;
	public int cursorY;
	public int[] playerDice;
	public int[] dealerHand;
	public int handCount;
	public boolean gameStarted;
	public int animStep;
	public int chipCount;

	public int girlIndex;
	public boolean isInsured = false;
	public int insuranceBet;
	public int chapterIndex;
	public boolean hasWorked;
	public long workStartTime;
	public boolean confirmed;
	public int cursorRow;
	public int cursorCol;
	public int cellWidth;
	public int cellHeight;
	public int gridRows;
	public int gridCols;
	public int roundIndex = 0;
	public boolean inRound = true;
	public int drinkIndex;
	public int randomIndex = 0;
	public int timerTicks;
	public long lastSaveTime;
	public boolean autoMode;
	public boolean isVisible;
	public boolean actedFlag;
	public boolean isFocused;
	public boolean changedFlag;
	public byte difficulty2;
	public boolean firstAttempt = false;
	public int bonusPoints;
	public int extraPoints;
	public int lastHoverIndex = -1;
	public int maxEnergy = 200;
	public String[] helpLines;
	public boolean isHelpShown = false;
	public Image cachedImage = null;
	public int choiceCount;
	public int currentOfferIndex = 0;
	public int gameTimer;
	public int lastMenuLength = 0;
	public int menuCapacity = 0;
	public boolean hasRole;

	public Command backCommand = new Command("确定", 4, 0);
	public Command backCommand2 = new Command("返回", 2, 0);
	public static byte[] mapData;
	public Image backgroundImage2;
	public static PlayerData player;
	/**
	 * The array has room for at most 40 entries. The spriteCount field is expected to stay within
	 * that limit.
	 */
	public static PlayerData[] sprites = new PlayerData[40];
	public static int spriteCount;
	public static byte bytesPerTile = 2;
	public static int scrollX;
	public static int scrollY;
	public String playerName;
	public String[] eventLines;
	public int[] eventValues;
	public static int dayCount;
	public static int gridRows2;
	public static int tileWidth;
	public static int tileHeight;
	public int posX;
	public int posY;
	public static byte weatherState;
	public static byte maxCustomers = 50;
	public static byte maxCustomerTypes = 50;
	/**
	 * The names and types arrays are both sized from byte constants of 50. The image table gets
	 * one image slot per customer.
	 */
	public static String[] customerNames = new String[maxCustomers];
	public static String[] customerTypes = new String[maxCustomerTypes];
	public static Image[][] customerImages = new Image[maxCustomers][1];
	public static int customerIndex;
	public int blockedTile;
	public int playerLevel = 0;
	public boolean blocked;
	public int rankIndex;
	public static int charmStat;
	public static int frameTick;
	public static int happinessStat;
	public String currentName = null;
	public int energyStat;
	public String hintText;
	public String currentScript;
	public String currentScene = new String(" ");
	public int healthStat;
	public int fitnessStat;
	public TextField nameField;
	public String currentMusicName;
	public String homeTown;
	public String title;
	public int interestIndex;
	public int[] attributeScores = new int[5];
	public int digitIndex = 4;
	public long lastTickMillis;
	public long animStartTime;
	public long elapsedTime;
	public int eventIndex = 0;
	public String ownerSpeech;
	public static byte imageCacheLimit = 20;
	/**
	 * The three parallel cache arrays share the index range 0..imageCacheLimit-1, so they must
	 * always be resized together.
	 */
	public static Image[] cachedImages = new Image[imageCacheLimit];
	public static int[] imageCacheWidths = new int[imageCacheLimit];
	public static int[] imageCacheHeights = new int[imageCacheLimit];
	public static Image endingImage;
	public static Image bigImage;
	public static PakArchive animPak;
	private boolean slideDone;
	private int animFrame;
	private int animTick;
	public Menu mainMenuScene;
	public static Menu mainMenu;
	public Menu bottomMenuPanel;
	public static String[] menuItems;
	public int scrollIndex = 0;
	public String girlName;
	public boolean isEnabled = true;
	public String dialogTitle;
	private static int loadedCount;
	private static Vector pendingEvents;
	public static Vector entries;
	public static int charSlot;
	public String currentFile;
	public boolean isActiveSession = true;
	public static MidiPlayer music = null;
	public ForumPageView browser;
	public String[] rulesTexts = new String[]{
			"送2000游戏币，送电影票5张,发送1次",
			"送6000游戏币，送电影票15张,发送2次",
			"送10000游戏币，送电影票25张,发送3次"
	};
	public int winCount = 0;
	public int elapsedFrames = 0;
	public int attempts = 0;
	public boolean isRoundActive = true;
	public boolean hasDialog = true;
	public int offsetX;
	public int offsetY;
	/**
	 * Both layout arrays hold nine values and are indexed in parallel.
	 */
	public int[] layoutA = {0, 194, 10, 0, 210, 210, 0, 208, 2};
	public int[] layoutB = {0, 247, 227, 237, 247, 247, 247, 237, 215};
	public int dialogWidth = 110;
	public String[] dialogLines;
	public int animLoops = 0;
	public int lastKey;
	public boolean isBusy;
	public int tableIndex = 0;
	public static int leftPressCount = 0;
	public static int clickCount = 0;
	public String stateLabel = "";
	public String messageText = "";
	public int dialogPage = 0;
	public String[] introDialogue = new String[]{
			"美女：小帅哥儿，一个人来这里玩吗？",
			"：是啊……",
			"美女：不请我喝杯什么吗？", ":啊……",
			"美女：你常来这地方？以前没见过你呢？",
			":你常来玩？",
			"美女:是呀。不过今天玩儿腻了，我要换家店了。",
			":你去哪家店……",
			"美女:怎么？舍不得我走了。呵呵呵……",
			":那倒也不是……",
			"美女:这条街的酒吧各有特色,我可不一定会去哪家哟,有机会再见吧.",
			":你的电话……",
			"美女：太快了吧？！看你有没有这个本事要到喽。拜拜！",
			":这条酒吧街……太棒了！"
	};
	public int aiCount = 0;
	public int aiIndex;
	public int bankIndex = 0;
	public int loanAmount = 0;
	public boolean loadedFromSave;
	public int scriptLine;

	public GameScreen() {
		setFullScreenMode(true);
		Input.init();
		screenWidth = canvasWidth;
		screenHeight = canvasHeight;
		// 240宽的屏幕使用额外的绘制偏移
		if (screenWidth == 240) {
			offsetX = 32;
			offsetY = 50;
		} else {
			offsetX = 0;
			offsetY = 0;
		}
		// 读取设置记录，没有记录时写入默认值
		try {
			// Opens, or on first run creates, the settings store "ST2", which is the same name
			// held in the label field. Record ids in a RecordStore start at 1, so the single
			// settings record is always read with getRecord(1).
			RecordStore store = RecordStore.openRecordStore("ST2", true);
			if (store.getNumRecords() > 0) {
				// This replaces the two-byte default array with whatever bytes were saved. Later
				// reads of gameFlags[1] assume the stored record is at least two bytes long.
				gameFlags = store.getRecord(1);
				// Byte 0 of the settings record is the difficulty, so it must stay inside the 0..3
				// range used to index levelNames.
				difficulty = gameFlags[0];
			} else {
				// On first run both flags start at 2, which matches the static default of
				// difficulty. That means a fresh install and a reloaded install begin in the same
				// state.
				gameFlags[0] = 2;
				gameFlags[1] = 2;
				// The record is written only when the store is empty, so later runs take the other
				// branch and read record 1 back.
				store.addRecord(gameFlags, 0, gameFlags.length);
			}
			// The store is closed here only if every step above succeeds. Any exception is
			// swallowed, which leaves the static defaults in place and lets the canvas still
			// start.
			store.closeRecordStore();
		} catch (Exception e) {
		}

		// Menu reaches this screen through a static field, so the field must be set before the
		// game thread starts and builds any menu.
		Menu.gameScreen = this;
		// The ma.pak archive is opened before the thread starts, so the first frame can already
		// load images from it.
		imageCacheLoader = new PakArchive("/ma.pak", true);
		// 100 is the first state the run loop handles after construction.
		screenState = 100;
		// At 75 ms per frame the loop runs at roughly 13 frames per second.
		frameDelayMs = 75;
		// The thread is started last, so that every field it reads has already been set.
		gameThread = new Thread(this);
		gameThread.start();
	}

    public void commandAction(Command command, Displayable displayable) {
        if (command == backCommand) {
            String input = nameField.getString();
            // Blank or whitespace-only names are silently ignored, and the text box stays on
            // screen.
            if (input.trim().length() <= 0) {
                return;
            }
            try {
                RecordStore rs = null;
                rs = RecordStore.openRecordStore("RLS2", true);
                // Record ids are taken as running from 1 to getNumRecords(), which holds only if
                // no record has ever been deleted.
                for (int i = 1; i <= rs.getNumRecords(); ++i) {
                    byte[] b = rs.getRecord(i);
                    ByteArrayInputStream bais = new ByteArrayInputStream(b);
                    DataInputStream dis = new DataInputStream(bais);
                    String record = dis.readUTF();
                    dis.close();
                    bais.close();
                    // The role name is read from the first space-separated token of the stored
                    // string, and a duplicate name aborts creating the role.
                    if (!this.extractSegment(record, 1, " ").equals(input)) continue;
                    // a role with this name already exists
                    rs.closeRecordStore();
                    return;
                }
                rs.closeRecordStore();
            } catch (Exception ex) {
                // ignore
            }
            this.saveRecord(input, false, 0);
            this.loadCharacterList();
        }
        // Reached both after a successful add and for any command other than back.
        AppMain.display.setCurrent(this);
    }

    /**
     * isUpdate chooses between adding a new record and overwriting the record at recordId, which
     * must already exist.
     */
    public void saveRecord(String roleName, boolean isUpdate, int recordId) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try {
            RecordStore rs = RecordStore.openRecordStore("RLS2", true);
            dos.writeUTF(roleName);
            byte[] b = baos.toByteArray();
            if (!isUpdate) {
                rs.addRecord(b, 0, b.length);
            } else {
                rs.setRecord(recordId, b, 0, b.length);
            }
            rs.closeRecordStore();
            dos.close();
            baos.close();
        } catch (Exception e) {
            // failed to save role info
        }
    }

    public String[] getPurchaseOptions() {
        String[] options = new String[4];
        // Only the two listed prices fill the first three options. Any other price leaves them
        // null.
        if (GameConfig.price.equals("1.5\u5143")) {
            options[0] = "1.5\u5143\u8d2d\u4e701\u5f20";
            options[1] = "3\u5143\u8d2d\u4e703\u5f20";
            options[2] = "4.5\u5143\u8d2d\u4e705\u5f20";
        } else if (GameConfig.price.equals("2\u5143")) {
            options[0] = "2\u5143\u8d2d\u4e701\u5f20";
            options[1] = "4\u5143\u8d2d\u4e703\u5f20";
            options[2] = "6\u5143\u8d2d\u4e705\u5f20";
        }
        options[3] = "\u8fd4\u56de\u6e38\u620f";
        return options;
    }

    public void openForum() {
        this.initBrowser();
        browser.loadUrl("index.php?action=forum", false);
    }

    public void initBrowser() {
        int browserW = 150;
        int browserH = 185;
        // A 128-pixel-wide screen gets the full width; screens wider than 200 are capped at 200.
        // Height goes up in steps as the screen gets taller. The browser is centered.
        if (canvasWidth == 128) {
            browserW = 128;
        }
        if (canvasWidth > 200) {
            browserW = 200;
        }
        if (canvasHeight > 110) {
            browserH = 120;
        }
        if (canvasHeight > 140) {
            browserH = 140;
        }
        if (canvasHeight > 200) {
            browserH = 180;
        }
        if (canvasHeight > 260) {
            browserH = 260;
        }
        browser = new ForumPageView(textFont, (canvasWidth - browserW) / 2,
                (canvasHeight - browserH) / 2, browserW, browserH,
                "N7610", GameConfig.userAgent);
    }

    public void openGameSet1() {
        this.initBrowser();
        browser.loadUrl("netqs/answer_game.php?isok=0&isno=0&play_num=0&set_game=1", false);
    }

    public void openGameSet2() {
        this.initBrowser();
        browser.loadUrl("netqs/answer_game.php?isok=0&isno=0&play_num=0&set_game=2", false);
    }

    public void openGameSet3() {
        this.initBrowser();
        browser.loadUrl("netqs/answer_game.php?isok=0&isno=0&play_num=0&set_game=3", false);
    }

    public void updateRecord(String newName, String oldName) {
        String prefix;
        try {
            RecordStore rs = RecordStore.openRecordStore("RLS2", true);
            if (rs.getNumRecords() > 0) {
                int cnt = rs.getNumRecords();
                String[] record = new String[cnt];
                prefix = null;
                ByteArrayInputStream bais = null;
                DataInputStream dis = null;
                // All names are read first so the store can be rewritten afterwards. Record ids
                // are taken as contiguous from 1.
                for (int i = 0; i < cnt; ++i) {
                    byte[] b = rs.getRecord(i + 1);
                    bais = new ByteArrayInputStream(b);
                    dis = new DataInputStream(bais);
                    record[i] = dis.readUTF();
                }
                dis.close();
                bais.close();
                prefix = null;
                // Every record whose name matches oldName is rewritten, not just the first one.
                for (int i = 0; i < cnt; ++i) {
                    String rname = this.extractSegment(record[i], 1, " ");
                    if (!rname.equals(oldName)) continue;
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    DataOutputStream dos = new DataOutputStream(baos);
                    dos.writeUTF(newName);
                    byte[] data = baos.toByteArray();
                    rs.setRecord(i + 1, data, 0, data.length);
                    dos.close();
                    baos.close();
                }
            }
            rs.closeRecordStore();
        } catch (Exception e) {
        }
    }

    private boolean hasRecords(String storeName) {
        try {
            RecordStore rs = RecordStore.openRecordStore(storeName, true);
            if (rs.getNumRecords() > 0) {
                rs.closeRecordStore();
                return true;
            }
            rs.closeRecordStore();
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    private void saveSettings() {
        try {
            RecordStore rs = RecordStore.openRecordStore("ST2", true);
            // Record 1 must already exist, because setRecord fails on a new store and the
            // exception is swallowed, so the settings are then never saved.
            rs.setRecord(1, gameFlags, 0, gameFlags.length);
            rs.closeRecordStore();
        } catch (Exception e) {
        }
    }

    public void enterMenu() {
        if (mapImage == null) {
            mapImage = imageCacheLoader.loadImage("/mm2.png");
        }
        if (iconImage2 == null) {
            iconImage2 = imageCacheLoader.loadImage("/3.png");
        }
        int menuSize = 0;
        if (GameConfig.communityEnabled) {
            int currentSize = mainMenuItems.length + 1;
        }
        dialogLines = mainMenuItems;
        // insert the community entry just before the exit item
        if (GameConfig.communityEnabled && lastMenuLength == menuCapacity) {
            lastMenuLength = dialogLines.length;
            menuCapacity = dialogLines.length + 1;
            dialogLines = new String[mainMenuItems.length + 1];
            for (int i = 0; i < mainMenuItems.length; ++i) {
                dialogLines[i] = mainMenuItems[i];
            }
            // The community title goes second to last and exit is moved to the last slot. For
            // example, 5 items become 6, with the community entry at index 4 and exit at index 5.
            dialogLines[dialogLines.length - 2] = GameConfig.communityTitle;
            dialogLines[dialogLines.length - 1] = mainMenuItems[mainMenuItems.length - 1];
        }
        mainMenuItems = dialogLines;
        cityMenu = new Menu(null, mainMenuItems, 0, 0,
                mainMenuItems.length, 1, 100);
        this.resetMenuState();
        menuSelection = 0;
        if (music != null) {
            music.stop();
            music = null;
        }
        // gameFlags[0] holds the volume, and music plays only when it is above 0.
        if (gameFlags[0] > 0) {
            music = new MidiPlayer("/main.mid", 1);
            music.play(true);
        }
        screenState = 101;
    }

    public void resetMenuState() {
        cursorX2 = 20;
        cursorY2 = 180;
        cursor = 1;
        eventIndex = 0;
        hasWorked = false;
        // The unsigned shift keeps the value non-negative before masking, which gives a range of
        // 0..7.
        randomIndex = random.nextInt() >>> 1 & 7;
        lastHoverIndex = -1;
        maxEnergy = 200;
        extraPoints = 0;
        bonusPoints = 0;
        chapterIndex = 0;
        isHelpShown = false;
    }

    public void run() {
        long st;
        // The loop ends when the session ends or the state is set to -1.
        while (isActiveSession && screenState != -1) {
            st = System.currentTimeMillis();
            this.updateScript();
            frameTick++;
            happinessStat++;
            elapsedFrames++;
            // The key is handled on the game thread, so input never races with the update logic.
            if (isBusy) {
                this.handleKey(lastKey);
                isBusy = false;
            }
            switch (screenState) {
                // Gameplay
                case 11: {
                    this.updateWorld();
                    if (player.stamina < 10) {
                        this.checkGameOver();
                    }
                    if (player.money < 10L) {
                        this.decayStats();
                    }
                    this.updatePlayerSprite(player);
                    // Index 0 is skipped; the player is handled separately above.
                    for (int i = 1; i < spriteCount; ++i) {
                        if (isSpriteVisible(sprites[i])) {
                            this.updateNpc(sprites[i]);
                        }
                    }
                    frameTick2++;
                    // video playback: next frame every second tick, two loops in total
                    if (slideDone && animLoops < 2) {
                        animTick++;
                        // The video advances one frame every second tick.
                        if (animTick % 2 == 0) {
                            animFrame++;
                            if (stage == 5 || stage == 7 || stage == 1) {
                                // Scenes 1, 5 and 7 play frames /I0.png to /I38.png from
                                // image1.pak. After the second wrap, the state changes to 81.
                                if (animFrame > 38) {
                                    animLoops++;
                                    animFrame = 0;
                                }
                                if (animPak == null) {
                                    // This branch is never taken, because this block only runs for
                                    // scenes 1, 5 and 7.
                                    if (stage == 8) {
                                        animPak = new PakArchive("/image2.pak", true);
                                    }
                                    if (stage == 1 || stage == 5 || stage == 7) {
                                        animPak = new PakArchive("/image1.pak", true);
                                    }
                                }
                                bigImage = animPak.loadImage(
                                        new StringBuffer().append("/I").append(animFrame).append(".png").toString());
                            }
                            if (stage == 8) {
                                // Scene 8 plays frames /0.png to /91.png from the pack loaded
                                // earlier. It does not load animPak itself.
                                if (animFrame > 91) {
                                    animLoops++;
                                    animFrame = 0;
                                }
                                bigImage = animPak.loadImage(
                                        new StringBuffer().append("/").append(animFrame).append(".png").toString());
                            }
                        }
                        if (animLoops == 2) {
                            screenState = 81;
                        }
                    }
                    break;
                }
                // Credits scrolling
                case 15: {
                    // The credits scroll 2 pixels per frame and stop at -690.
                    if (maxEnergy > -690) {
                        maxEnergy -= 2;
                    }
                    break;
                }
                // Intro
                case 100: {
                    if (GameConfig.tomFlag) {
                        try {
                            backgroundImage = Image.createImage("/tom.png");
                        } catch (IOException ie) {
                        }
                        // Each logo shown adds 15 frames to the splash time. The flags are cleared
                        // so each logo is loaded only once.
                        dialogStep += 15;
                        GameConfig.tomFlag = false;
                    }
                    if (GameConfig.hknFlag) {
                        try {
                            backgroundImage = Image.createImage("/HKN.png");
                        } catch (IOException ie) {
                        }
                        dialogStep += 15;
                        GameConfig.hknFlag = false;
                    }
                    // Shared pack resources load on frame 6, and the intro pack is released so its
                    // memory can be reclaimed.
                    if (frameTick == 6) {
                        imageLoader = new PakArchive("/co.pak", true);
                        frameImages = this.splitImage(imageLoader.loadImage("/rect.png"), 10, 10);
                        cachedPak = null;
                        System.gc();
                    }
                    if (frameTick > 6 + dialogStep) {
                        enterMenu();
                    }
                    repaint();
                    break;
                }
                case 102: {
                    gameTimer++;
                    break;
                }
                case 105: {
                    this.moveCursor();
                    break;
                }
                case 113: {
                    if (confirmed) {
                        switch (cursor) {
                            case 0:
                                cursorRow++;
                                break;
                            case 1:
                                cursorCol++;
                                break;
                            case 2:
                                cellWidth++;
                                break;
                            default:
                                break;
                        }
                        // Counting stops once the three counts reach 40 together. The result time
                        // is recorded for later display timing.
                        if (cursorRow + cursorCol + cellWidth >= 40) {
                            confirmed = false;
                            menuState = 64;
                            animStartTime = System.currentTimeMillis();
                        }
                    }
                    break;
                }
                default:
                    break;
            }
            this.refresh();
            try {
                // The sleep tops up each frame to frameDelayMs milliseconds. A frame that overruns
                // gives a negative value, which throws, and the exception is ignored.
                Thread.sleep(frameDelayMs - (System.currentTimeMillis() - st));
            } catch (Exception e) {
            }
        }
    }

    public void showNotify() {
    }

    public void hideNotify() {
    }

    public static int stringWidth(String text, Font font) {
        int width = 0;
        for (int i = 0; i < text.length(); ++i) {
            width += font.charWidth(text.charAt(i));
        }
        return width;
    }

    public static void drawImage(Graphics g, Image img, int x, int y) {
        if (img != null) {
            g.drawImage(img, x, y, 20);
        }
    }

    /**
     * The text is drawn offset by one pixel in four directions in the outline color, then in the
     * fill color on top.
     */
    public static void drawOutlinedString(Graphics g, String text, int x, int y, int outlineColor, int fillColor) {
        g.setColor(outlineColor);
        g.drawString(text, x - 1, y, 20);
        g.drawString(text, x + 1, y, 20);
        g.drawString(text, x, y - 1, 20);
        g.drawString(text, x, y + 1, 20);
        g.setColor(fillColor);
        g.drawString(text, x, y, 20);
    }

    /**
     * Centering uses screenWidth and textFont no matter which font the Graphics object is using.
     * The outline color is ignored.
     */
    public static void drawCenteredString(Graphics g, String text, int x, int y, int outlineColor, int fillColor) {
        g.setColor(fillColor);
        g.drawString(text, (screenWidth - stringWidth(text, textFont)) / 2, y, 20);
    }

    /**
     * The text is wrapped at maxWidth or at a newline. A trailing '\n' is appended so the last
     * line is always flushed.
     */
    public static String[] wrapText(String text, int maxWidth) {
        int width = 0;
        int start = 0;
        int end = 0;
        int count = 0;
        Vector lines = new Vector();
        String padded = new StringBuffer().append(text).append('\n').toString();
        for (int i = 0; i < padded.length(); ++i) {
            end += textFont.charWidth(padded.charAt(i));
            if (end < maxWidth && padded.charAt(i) != '\n') continue;
            // A line broken by width ends before character i, and that character starts the next
            // line. A newline is dropped.
            lines.addElement(new String(padded.substring(start, i)));
            start = i;
            if (padded.charAt(i) == '\n') {
                ++start;
            }
            ++count;
            end = 0;
        }
        String[] result = new String[lines.size()];
        for (int i = 0; i < lines.size(); ++i) {
            result[i] = (String)lines.elementAt(i);
        }
        return result;
    }

    public void loadGame(boolean loadSaved) {
        if (music != null) {
            music.stop();
        }
        music = null;
        showLoading("");
        imageCacheLoader = new PakArchive("/oe.pak", true);
        mapImage2 = imageCacheLoader.loadImage("/pa.png");
        highlightImage2 = imageCacheLoader.loadImage("/pa1.png");
        iconImage = imageCacheLoader.loadImage("/cp.png");
        focusImage = imageCacheLoader.loadImage("/hand.png");
        try {
            RecordStore rs = RecordStore.openRecordStore("BUY2", true);
            if (rs.getNumRecords() > 0) {
                keyBuffer = rs.getRecord(1);
            }
            rs.closeRecordStore();
        } catch (Exception exception) {
        }
        player = new PlayerData(0, 0);
        player.level = 1;
        // The id is three non-negative random parts concatenated as text, so its length varies
        // from run to run.
        PlayerData.userId = new StringBuffer().append(Math.abs(random.nextInt() % 900000000)
                + Math.abs(random.nextInt() % 90000000)).append("").toString();
        PlayerData.userId = new StringBuffer().append(PlayerData.userId).append(Math.abs(random.nextInt() % 99999)).append("").toString();
        GameConfig.playerName = "";
        isActiveSession = true;
        scrollX = 0;
        scrollY = 0;
        screenState = 13;
        this.refresh();
        this.initScene();
        if (loadSaved) {
            try {
                RecordStore rs = RecordStore.openRecordStore(new StringBuffer().append("ROLE2").append(currentMusicName).toString(), true);
                // An empty store means the role was never saved, so a fresh game starts from
                // script "/1.s" instead of "/0.s".
                if (rs.getNumRecords() <= 0) {
                    // no saved role yet: start a new one
                    needsRedraw = true;
                    loadPack("/1.pak");
                    loadScript("/1.s");
                    charSlot = 3;
                    rs.closeRecordStore();
                    return;
                }
                charSlot = 5;
                pendingEvents.removeAllElements();
                currentScene = " ";
                showLoading("");
                this.refresh();
                byte[] b = rs.getRecord(1);
                ByteArrayInputStream bais = new ByteArrayInputStream(b);
                DataInputStream dis = new DataInputStream(bais);
                // Field order must match saveGame exactly: long money, six shorts, four booleans,
                // three ints, four shorts, boolean, four ints, boolean, then two UTF strings. Any
                // reorder or type change breaks every existing save.
                player.money = dis.readLong();
                player.stamina = dis.readShort();
                player.charm = dis.readShort();
                player.mood = dis.readShort();
                player.affinityA = dis.readShort();
                player.affinityB = dis.readShort();
                player.affinityC = dis.readShort();
                player.hasGirlA = dis.readBoolean();
                player.hasGirlB = dis.readBoolean();
                player.hasGirlC = dis.readBoolean();
                running = dis.readBoolean();
                ticketCount = dis.readInt();
                betTimer = dis.readInt();
                comboCount = dis.readInt();
                bonusPoints = dis.readShort();
                extraPoints = dis.readShort();
                cursorX2 = dis.readShort();
                cursorY2 = dis.readShort();
                isInsured = dis.readBoolean();
                menuCursor = dis.readInt();
                buyCount = dis.readInt();
                categoryThreeCount = dis.readInt();
                attempts = dis.readInt();
                isEnabled = dis.readBoolean();
                GameConfig.playerName = dis.readUTF();
                // The saved id replaces the random one generated above, so a loaded role keeps its
                // original id.
                PlayerData.userId = dis.readUTF();
                loadedFromSave = true;
                scriptLine = 0;
                loadPack("/1.pak");
                loadScript("/0.s");
                dis.close();
                bais = null;
                b = null;
                // Any read failure, including a record written by an older layout, skips the rest
                // of the restore, but loading still finishes with charSlot 3.
                rs.closeRecordStore();
            } catch (Exception exception) {
            }
            System.gc();
            charSlot = 3;
            return;
        }
        needsRedraw = true;
        loadPack("/1.pak");
        stage = 1;
        enterScene();
        // The pending bonus grants 3 tickets once, then is marked claimed and saved right away so
        // a reload cannot grant it again.
        if (running) {
            attempts += 3;
            running = false;
            isInsured = true;
            this.saveGame();
        }
        charSlot = 3;
    }

    public void saveGame() {
        // Rewrites the role-list entry under the same name before the save data is written.
        this.updateRecord(currentMusicName, currentMusicName);
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            // Layout read back field by field in loadGame; keep both methods in the same order and
            // with the same types when adding or removing a field.
            dos.writeLong(player.money);
            // Stats are narrowed to 16 bits here, so values above 32767 wrap on reload.
            dos.writeShort(player.stamina);
            dos.writeShort(player.charm);
            dos.writeShort(player.mood);
            dos.writeShort(player.affinityA);
            dos.writeShort(player.affinityB);
            dos.writeShort(player.affinityC);
            dos.writeBoolean(player.hasGirlA);
            dos.writeBoolean(player.hasGirlB);
            dos.writeBoolean(player.hasGirlC);
            dos.writeBoolean(running);
            dos.writeInt(ticketCount);
            dos.writeInt(betTimer);
            dos.writeInt(comboCount);
            dos.writeShort(bonusPoints);
            dos.writeShort(extraPoints);
            // Position and the day and time counters are stored as shorts, so their range is
            // limited to -32768..32767.
            dos.writeShort(cursorX2);
            dos.writeShort(cursorY2);
            dos.writeBoolean(isInsured);
            dos.writeInt(menuCursor);
            dos.writeInt(buyCount);
            dos.writeInt(categoryThreeCount);
            dos.writeInt(attempts);
            dos.writeBoolean(isEnabled);
            dos.writeUTF(GameConfig.playerName);
            dos.writeUTF(PlayerData.userId);
            // Each role has its own store, named "ROLE2" plus the role name, holding a single
            // record at id 1.
            RecordStore rs = RecordStore.openRecordStore(new StringBuffer().append("ROLE2").append(currentMusicName).toString(), true);
            if (rs.getNumRecords() > 0) {
                // Record 1 is overwritten when it exists; the first save adds it instead.
                rs.setRecord(1, baos.toByteArray(), 0, baos.toByteArray().length);
            } else {
                rs.addRecord(baos.toByteArray(), 0, baos.toByteArray().length);
            }
            dos.close();
            rs.closeRecordStore();
        } catch (Exception exception) {
        }
    }

    public static void releaseImages2() {
        // Actor slots from 1 up are cleared, and the player in slot 0 is kept. The cache is
        // rebuilt empty at the same capacity.
        for (int i = 1; i < spriteCount; ++i) {
            sprites[i] = null;
        }
        customerNames = null;
        customerImages = (Image[][])null;
        System.gc();
        customerNames = new String[maxCustomers];
        customerImages = new Image[maxCustomers][1];
        customerIndex = 0;
    }
}
