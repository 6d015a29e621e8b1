/*
 * Runs the whole game on one full-screen canvas. A thread started by the constructor loops once
 * per frame: it runs one scene-script line, applies the single buffered key, steps the logic of
 * the current screen, then repaints synchronously and sleeps out the rest of frameDelayMs. The
 * static screenState number is the branch key in run, handleKey and paint, so each screen's
 * behaviour is spread over matching cases in those switches, and returnState remembers where
 * overlays go back to. Scene content comes from script files whose commands (see executeCommand)
 * load packs, maps, NPCs, images and dialogs; controlState 3 lets the script run and 5 gives the
 * player control. Progress is kept in record stores: settings in "ST2", the role list in "RLS2",
 * one save record per role in "ROLE2" plus the name, and the opened bars in "BUY2".
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.rms.RecordStore;

/**
 * keyPressed only buffers the key, and the frame thread in run applies it, so key-driven changes
 * to game state happen on that one thread. refresh then repaints and waits for the paint with
 * serviceRepaints before the frame sleeps, so a state change made while painting is in place
 * before the next frame begins.
 */
public class GameScreen extends BaseCanvas implements Runnable, GameCallback, CommandListener {

	public String statusText = "";

	// ==================== 游戏文本常量 ====================
	public static String[] mainMenuItems = { "开始游戏", "声音:    ", "游戏帮助",
			"关于游戏", "退出游戏" };
	/**
	 * Indexed by the sound level 0 to 3, held in settings[0] and soundLevel. drawTitle and
	 * updateVolumeLabel both append this name to the sound item, so a stored level outside 0..3
	 * would index past the array.
	 */
	public static final String[] levelNames = { "关", "低", "中", "高" };
	/**
	 * Positions match handleSettingsMenu: 0 opens the coin purchase screen (127), 1 goes back, 2
	 * saves and shows a toast, 3 cycles the sound level, and 4 saves and returns to the title.
	 * updateVolumeLabel shows entry 3 with the level name appended.
	 */
	public static final String[] settingsMenuItems = { "购买游戏币", "返回游戏", "保存游戏",
			"声音：", "保存退出" };
	/**
	 * Eight bar names, indexed by bar number minus one, as in drawLoading and drawCityMap's
	 * placeNames[currentBar - 1]. The date menu lists them in the same order, and goToBar maps
	 * menu entry i to bar i + 1.
	 */
	public static final String[] placeNames = { "云胜小店", "男孩女孩", "哈瓦那",
			"兰桂坊", "简单日子", "藏库", "爱尔兰", "佛头" };
	/**
	 * startGuestChat puts guestOptions[guestGame] as the second entry of the guest menu.
	 * handleGuestChoice then opens game guestGame for that entry: 1 dice, 2 cards, 3 darts, which
	 * matches entries 1 to 3 here.
	 */
	public static final String[] guestOptions = { "闲谈", "玩骰子", "玩扑克", "玩飞标" };
	/**
	 * startOwnerChat picks one of the four owner lists by currentBar: this one for bar 5, the two
	 * six-entry lists for bar 1 and for bars 7 and 8, and the four-entry list for every other bar.
	 * handleOwnerChoice chooses the action from the chosen entry's text, not its position, so an
	 * entry's wording must match one of the labels it tests.
	 */
	public static final String[] ownerActionsBar5 = { "闲谈", "购买", "工作", "观看视频",
			"聊天交友" };
	public static final String[] ownerActions = { "闲谈", "购买", "工作", "聊天交友" };
	public static final String[] ownerActionsBar1 = { "闲谈", "购买", "跳舞", "观看视频",
			"开心辞典", "聊天交友" };
	public static final String[] ownerActionsBar7And8 = { "闲谈", "购买", "工作", "观看视频",
			"开心辞典", "聊天交友" };
	/**
	 * openShop shows shopItems1, 2 or 3 for shopLevel 1, 2 or 3. handleShopChoice identifies the
	 * purchase as shopLevel * 10 + position, so moving an entry changes which case runs for it.
	 * The prices in these labels are display text only; handleShopChoice charges its own literal
	 * amounts.
	 */
	public static final String[] shopItems1 = { "矿泉水－20元", "啤酒－－50元",
			"汉堡－－80元", "威士忌－150元", "芝华士－230元" };
	/**
	 * Some entries reuse items from shopItems1, so editing shopItems1 also changes the
	 * text in this list.
	 */
	public static final String[] shopItems2 = { shopItems1[1], shopItems1[2],
			"比萨－－100元", shopItems1[4], "人头马－300元" };
	/**
	 * This list reuses entries from both shopItems1 and shopItems2. Order matters here:
	 * shopItems2 must be initialised before this line runs.
	 */
	public static final String[] shopItems3 = { shopItems1[3], shopItems2[2],
			"牛排－－200元", "玛爹利－350元", "路易13－500元" };
	/**
	 * The drink menu offered to a girl. orderDrink and drawDrinkScene price a drink by its slot,
	 * 20 + 50 × index, not by the number in its label. For example, slot 3 costs 170.
	 */
	public static final String[] girlDrinkItems = { shopItems1[1],
			"香槟－－70元", "薄荷酒－120元", "雪利酒－170元", "人头马－220元" };
	/**
	 * The gift menu. giveGift charges (index + 1) × 60 + 30 by position, so slot 0 costs 90 and
	 * slot 4 costs 330, which is what the labels show.
	 */
	public static final String[] giftItems = { "鲜花－90元", "玩具－150元",
			"服装－210元", "饰品－270元", "珠宝－330元" };
	/**
	 * The song request list. playTrack loads /main.mid for entry 0 and "/" + (index - 1) + ".mid"
	 * for any other entry, so entry 3 plays /2.mid.
	 */
	public static final String[] songNames = { "吧街霓虹", "喧闹都市", "爱的初体验",
			"Beat it", "天空之城", "蓝调之夜", "生命之杯", "慢摇节拍", "卡萨布兰卡", "摩登时光" };
	/**
	 * Indexed by resultIndex, which the dice and card games set to 0 for a win and 1 for a loss.
	 */
	public static final String[] resultMessages = { "你赢了!", "你输了!" };
	/**
	 * Built by openGirlMenu from the first entries of girlOptions, plus an optional gift entry at
	 * the end. Because the gift entry's position changes with the option count, handleGirlChoice
	 * maps the chosen text back to an action code.
	 */
	public String[] girlMenuItems;
	/**
	 * Counts the gifts given to each girl. giveGift increments these and they are saved with the
	 * role. openGirlMenu offers the gift entry only while the count is below a limit that grows
	 * with that girl's affinity.
	 */
	public int giftsToGirlA = 0;
	public int giftsToGirlB = 0;
	public int giftsToGirlC = 0;
	/**
	 * Indexed by girlIndex - 1, with girlIndex 1 to 3. Used for page titles, the girl menu title,
	 * the status screen and the result dialogs.
	 */
	public static final String[] girlTypeNames = { "拜金女", "格调女", "温柔女" };
	/**
	 * openGirlMenu copies the first optionCount entries (2 to 4) in this order, so higher affinity
	 * first unlocks games and then dates. handleGirlChoice also compares against entries 2 and 3
	 * by text.
	 */
	public static final String[] girlOptions = { "聊天", "请喝酒", "玩游戏", "约会" };
	/**
	 * The chosen topic index goes to chosenItem. In drawChatScene each girl has one favourite
	 * topic (+2 affinity), three neutral ones (+1) and one disliked topic (−1 affinity and −2
	 * mood), and each girl's favourite and disliked topics differ.
	 */
	public static final String[] chatTopics = { "感情", "房产", "时尚", "家居", "旅游" };
	/**
	 * Replies by outcome: entry 0 for the favourite topic, 1 for a neutral topic, and 2 for the
	 * disliked topic.
	 */
	public static final String[] chatReplies = { "和你聊天真开心！", "我同意你的观点！",
			"你的话题我不太感兴趣！" };
	/**
	 * drawDrinkScene shows entry 0 for the girl's favourite drink (+3 affinity), entry 1 for an
	 * acceptable drink, and entry 2 for one she dislikes (−2 mood).
	 */
	public static final String[] drinkReplies = { "我好喜欢喝这种酒！", "这酒不错！",
			"这种酒不适合我！" };
	/**
	 * giveGift shows entry 0 for the girl's favourite gift (+4 affinity, +2 mood), entry 1 for an
	 * acceptable gift, and entry 2 for a gift that changes nothing.
	 */
	public static final String[] giftReplies = { "送给我吗？我好喜欢！",
			"哈，你还算了解我！", "哦，谢谢你的礼物！" };
	/**
	 * Indexed by resultIndex in drawResultDialog: entry 0 is the girl's reaction to a win and
	 * entry 1 to a loss.
	 */
	public static final String[] flatterReplies = { "你真的好厉害啊！", "看来你运气不好!" };
	/**
	 * Read as dateTypes[mapNumber - 2] in drawDateShow. With seven entries, the show screen is
	 * valid only on maps 2 to 8.
	 */
	public static final String[] dateTypes = { "歌手表演", "鼓手表演", "歌手演出",
			"足球比赛", "京剧", "电影", "另类时尚" };
	/**
	 * Positions match handleInfoMenu: 0 opens the girl status screen (115), 1 the ticket count
	 * screen (91), and 2 the help screen (14).
	 */
	public static final String[] infoMenuItems = { "显示好感度", "门票数量", "帮助" };
	/**
	 * drawGameScene picks tips by index. Tips 0 to 3 show while tipCounter is below 8, tip 4 at
	 * tipCounter 15 and tip 8 at 20. Tips 6, 5 and 7 are the money, stamina and mood warnings.
	 */
	public static final String[] tipTexts = {
			"初到这里,去和老板谈谈吧,他们会告诉你这里的游戏规则,还可以得到工作机会!",
			"要在这里生活,魅力,心情,体力,金钱缺一不可.",
			"随时注意自己的财政情况,金钱和心情都为0时游戏结束.",
			"和酒吧客人赌博可能大把赚钱,也可能大把输钱.",
			"美女对你的好感度越高,可以和她进行的活动就越多.", "你体力不足了,快去买点吃的东西.",
			"你现金不多了,该工作了.", "你最近心情很差啊,看看演出或者喝点美酒吧.",
			"魅力和心情越高,工作收入也就越高." };
	/**
	 * handleMenuAction reads the role menu by position: 0 loads the game and 1 asks whether to
	 * delete the role.
	 */
	public static final String[] roleMenuItems = { "进入游戏", "删除角色" };
	/**
	 * The labels of the role deletion question. confirmDeleteRole deletes only for index 1; index
	 * 0 just returns to the list.
	 */
	public static final String[] yesNoLabels = { "   否", "   是" };
	/**
	 * Shared two-button labels. confirmTicket and handleSongEnd treat index 0 as confirm and index
	 * 1 as cancel.
	 */
	public static final String[] confirmCancelLabels = { "确定           ",
			"           取消" };
	public static final String[] pauseMenuNames = { "停止播放", "重新播放", "返回游戏" };
	/**
	 * The first three entries line up one to one with the three entries of bundleCaptions.
	 */
	public static final String[] rechargeOptionNames = { "1.5元购买1张",
			"3元购买3张", "4.5元购买5张", "返回游戏" };

	// ==================== 核心游戏对象 ====================
	public int splashFrames = 0;
	/**
	 * Bar entry tickets. confirmTicket spends one to open a bar for good, and buyBundle adds 1, 3
	 * or 5. The value is saved with the role.
	 */
	public int ticketCount = 0;
	/**
	 * Starts true and is saved with the role. The first new game for a role grants 3 movie tickets
	 * and turns it off, so the bonus is given only once per role.
	 */
	public boolean movieBonusPending = true;
	/**
	 * Each dialog is kept in a field while its screen is up, and handleKey and paint reach it
	 * through screenState: deleteConfirmMenu in 84, ticketDialog in 86, noTicketNotice in 87,
	 * smsMenu in 88, songMenu in 94 and songEndMenu in 95.
	 */
	public Menu deleteConfirmMenu;
	public Menu ticketDialog;
	public Menu smsMenu;
	public Menu noTicketNotice;
	public Menu songMenu;
	public Menu songEndMenu;
	/**
	 * Set when a movie starts (state 78). While it is set, drawTvSlideIn slides the TV frame in,
	 * and once the frame is in place, run steps through the video frames.
	 */
	public boolean tvShown = false;
	/**
	 * Static, so static helpers such as showInfoMenu can switch screens. The value -1 ends the run
	 * loop and stops key handling. run, handleKey and paint each switch on this value.
	 */
	public static byte screenState;
	/**
	 * The screen to go back to from help (14), settings (18), info (19), the ticket count (91),
	 * the save toast (107) and girl status (115). handleCityKey sets it to 105, and handleSceneKey
	 * sets it to 11.
	 */
	public byte returnState;
	/**
	 * Fetched from the first Graphics passed to paint and reused after that. The bet and card
	 * screens use it to draw the pointer a second time, flipped, below the row.
	 */
	public static DirectGraphics directGraphics;
	/**
	 * The stores are opened by literal names elsewhere, so these fields do not decide which store
	 * is used. "ROLE2" also serves as a prefix that is joined to the role name.
	 */
	public final String recordStoreRoleListName = "RLS2";
	public final String recordStoreSettingsName = "ST2";
	public final String recordStoreRoleName = "ROLE2";
	public final String recordStoreBuyName = "BUY2";
	/**
	 * Ten flags indexed by bar number; 1 means the bar has been opened, either with a ticket or by
	 * unlockReward. The whole array is written to "BUY2" as 10 bytes, and loadGame replaces the
	 * array with the stored record.
	 */
	public static byte[] openBars = new byte[10];
	/**
	 * The sub-state of the gamble screen (108): 50 rules, 51 bet entry, 52 choice, 53 animation or
	 * the dealer's throws, 54 result, 55 bet notice. For darts, 56 and 57 are the horizontal and
	 * vertical aim and 58 is the settled score.
	 */
	public byte gameStep;
	/**
	 * The sub-state of the dance (109) and bartender (113) jobs: 61 intro, 62 play, 63 result. The
	 * bartender also uses 64 for the shaking animation before its result.
	 */
	public byte workStep;
	/**
	 * The values 50 to 57 are the character codes of '2' to '9', the same numbers as the Canvas
	 * KEY_NUM constants. The key handlers here test the Canvas constants directly.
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
	/**
	 * The target frame length. At 75 ms the loop runs at most about 13 frames a second.
	 */
	public static int frameDelayMs;
	/**
	 * scenePak holds the current scene's images, maps and scripts, and loadPack swaps it.
	 * commonPak is opened on frame 6 of the splash; it holds the shared dialog, city map and
	 * mini-game images and is not replaced afterwards.
	 */
	public static PakArchive scenePak;
	public static PakArchive commonPak;
	public static PakArchive introPak;
	public static int screenWidth;
	public static int screenHeight;
	public static String spaceText = " ";
	/**
	 * A shared generator. The code shifts nextInt() right with >>> 1 before % or &, so the result
	 * is never negative; for example, (random.nextInt() >>> 1) % 6 gives 0 to 5.
	 */
	public static Random random = new Random();

	// ==================== 图像资源 ====================
	public static Image logoImage;
	public static Image titleImage;
	/**
	 * Nine border pieces cut from rect.png as 10x10 tiles and read by drawFrame. Pieces 0, 2, 6
	 * and 8 are the corners, 1 and 7 the top and bottom edges, and 3 and 5 the sides. drawFrame
	 * cannot run before the splash has cut them.
	 */
	public static Image[] frameImages;
	/**
	 * Loaded by enterCity and cleared by releaseCityImages. Several screens treat a non-null value
	 * as meaning the city map is current, and use it to decide what to draw under a dialog and
	 * where to return afterwards.
	 */
	public static Image cityMapImage;
	/**
	 * Each overlay is drawn by drawCityMap for the bar whose number it carries. enterCity loads
	 * them from pack files whose names do not follow that numbering.
	 */
	public static Image barOverlay8;
	public static Image barOverlay6;
	public static Image actorImage;
	public static Image wonImage1;
	public static Image wonImage2;
	public static Image wonImage3;
	public static Image barOverlay7;
	public static Image barOverlay5;
	public static Image barOverlay2;
	public static Image barOverlay3;
	public static Image handIcon;
	public static Image portraitImage;
	public static Image sceneImage;
	/**
	 * The static map, composited once from tilesetImage and the cached images. drawGameScene
	 * builds it when it is null and runs the tip and notice checks at that moment, so those checks
	 * fire once per rebuild.
	 */
	public static Image sceneBuffer;
	public static Image gambleBgImage;
	/**
	 * Shaker frames of 56x62 cut from cup.png. drawDiceShake draws only frame 0, flipped on
	 * alternate frames.
	 */
	public static Image[] cupFrames;
	public static Image pointerImage;
	public static Image betCardImage;
	public static Image dieImage;
	public static Image pipImage;
	public static Image choiceArrowImage;
	/**
	 * Ten digit images of 7x10, indexed directly by a bet digit 0 to 9.
	 */
	public static Image[] digitImages;
	/**
	 * Card pictures of 21x26, indexed by resultIndex, so frame 0 shows for a win and frame 1 for a
	 * loss.
	 */
	public static Image[] cardFaces;
	public static Image cardBackImage;
	public static Image hudImage;
	public static Image highlightImage2;
	public static Image moneyImage;
	public static Image focusImage;
	public static Image itemImage;
	public static Image ribbonImage;
	public static Image ownerHeadImage;
	public static Image cocktailImage;
	/**
	 * Bottle frames of 87x33, indexed by the bartender cursor 0 to 2.
	 */
	public static Image[] bottleImages;
	public static Image glassImage;
	public static Image pourImage;
	public static Image titlePanelImage;
	public static Image overlayImage;
	public static Image danceBoardImage;
	/**
	 * Arrow frames of 19x19, indexed by arrowDirection 0 to 3.
	 */
	public static Image[] stepArrows;
	public static Image stepFrameImage;
	public static Image stepHitImage;
	/**
	 * Dancer frames of 39x57, selected through dancerFrameOrder, whose values are 0 to 2.
	 */
	public static Image[] dancerFrames;
	public static Image boxImage;
	public static Image dartImage;
	public static Image aimImage;
	public static Image hitImage1;
	public static Image hitImage2;
	public static Image hitImage3;
	public static Image hitImage4;
	/**
	 * Loaded by checkGameOver when stamina and mood have both reached 0. drawExhaustedScreen waits
	 * for it before drawing text.
	 */
	public static Image gameOverImage;
	/**
	 * Loaded for the girl status screen (115) and cleared when that screen closes.
	 */
	public static Image girlImageA;
	public static Image girlImageB;
	public static Image girlImageC;
	public static Image paintingImage;

	// ==================== 游戏状态变量 ====================
	public int menuSelection;
	/**
	 * Built by enterTitle. drawTitle shows only its selected entry, on the panel near the bottom
	 * of the screen.
	 */
	public Menu titleMenu;
	public Menu guestMenu;
	public Menu ownerMenu;
	public Menu shopMenu;
	public Menu girlMenu;
	public Menu topicMenu;
	public Menu drinkMenu;
	public Menu giftMenu;
	public Menu girlGameMenu;
	public Menu dateMenu;
	public Menu roleMenu;
	/**
	 * Byte 0 holds the sound level. Both bytes are saved to the "ST2" store as a single record.
	 */
	public static byte[] settings = new byte[2];
	/**
	 * Mirrors settings[0] and cycles from 0 to 3. Each change is copied back into settings[0] and
	 * saved.
	 */
	public static byte soundLevel = 2;
	/**
	 * Set for a new game so that drawLoading shows the opening blurb. updateScript clears it when
	 * the script finishes.
	 */
	public boolean newGameIntro = false;
	/**
	 * 0 means the city cursor is over no bar, and 1 to 8 select a bar. The value indexes openBars
	 * and picks the music (/N.mid), the scene script (/N.s), the owner menu, the video pack and
	 * the quiz.
	 */
	public int currentBar;

	// ==================== 游戏属性变量 ====================
	public int mapCursorX;
	public int mapCursorY;
	/**
	 * Positions of the script-placed portrait, scene, item and actor images, in screen pixels; the
	 * scroll is not applied to them.
	 */
	public int portraitX;
	public int portraitY;
	public int sceneX;
	public int sceneY;
	public int itemX;
	public int itemY;
	public int actorX;
	public int actorY;
	public int sceneFrames;
	/**
	 * 1 is dice, 2 is cards and 3 is darts. drawGamble and handleGambleKey branch on this value.
	 */
	public int miniGame;
	/**
	 * The stake, built from five digits, so it ranges from 0 to 99999. It is taken from money on
	 * confirm; a dice win pays back twice the stake and a card win four times.
	 */
	public int bet;

	/**
	 * A static selection shared by several screens with different ranges: 1 or 2 for dice (big or
	 * small), 1 to 6 for cards, and 0 to 2 for the bartender's bottle.
	 */
	public static int cursor;

	/**
	 * Three dice, each 0 to 5, which is one less than the face drawDice shows.
	 */
	public int[] diceValues = new int[3];
	public int resultIndex;
	public boolean wonCards;
	/**
	 * Set by confirmTicket. The next rebuild of the scene in drawGameScene shows state 93, and a
	 * key there clears the flag.
	 */
	public boolean ticketUsedNotice = false;
	/**
	 * Shared by the dance and bartender jobs. While false, the job offer is shown; true means the
	 * images have been loaded and the instructions are up.
	 */
	public boolean initialized = false;
	// 动画帧序列
	public static byte[] dancerFrameOrder = { 0, 0, 1, 1, 0, 0, 1, 1, 0, 0, 2, 2, 0, 0, 2, 2 };
	/**
	 * The dance arrow's position. It starts at -20 and moves right by arrowSpeed each frame. A key
	 * counts only while the arrow is between 70 and 100, and past 110 the arrow is a miss.
	 */
	public int arrowX;
	public boolean arrowMoving;
	public int arrowDirection;
	public int arrowSpeed;
	/**
	 * True from the moment an arrow spawns until a key is handled inside the window, so each arrow
	 * is judged at most once.
	 */
	public boolean arrowPending;
	public boolean stepHit;
	/**
	 * How many SMS messages of the 3- and 5-ticket bundles have gone through. The count is saved
	 * after each message, so an interrupted bundle resumes where it stopped.
	 */
	public int bundle3Sent = 0;
	public int bundle5Sent = 0;
	/**
	 * Arrows spawned in this dance. The 21st spawn ends the round by moving to workStep 63.
	 */
	public int arrowCount;
	/**
	 * The job score. The dance pays it directly as money, while the bartender computes a value
	 * from 0 to 200 and pays computePayout of it.
	 */
	public int workScore;

	/**
	 * The dart aim offsets. aimX sweeps roughly 0 to 90 in state 56 and aimY roughly 0 to 100 in
	 * state 57, and ringScore turns the pair into a ring score.
	 */
	public int aimX;
	public int aimY;
	/**
	 * The player's three ring scores, filled from index 2 downward as dartsLeft falls. rivalThrows
	 * holds the dealer's three scores.
	 */
	public int[] playerThrows;
	public int[] rivalThrows;
	public int dartsLeft;
	public boolean aimForward;
	/**
	 * A per-frame counter for the dart animations: the hit animation in state 54 and the reveal of
	 * the dealer's scores in state 53. State 53 accepts the key once it passes 15.
	 */
	public int animStep;
	/**
	 * The player's total minus the dealer's total, set when state 53 is confirmed. A positive
	 * value is a win.
	 */
	public int dartMargin;

	/**
	 * 1 to 3, the girl involved in the current interaction. openGirlMenu sets it.
	 */
	public int girlIndex;
	public boolean movieBonusNotice = false;
	/**
	 * 1 to 6, the job that drawJobOffer shows and handleWorkKey pays. offerJob sets it.
	 */
	public int jobType;
	/**
	 * The map loaded by loadMap. It indexes exitMarkerX and exitMarkerY, picks the show name
	 * through dateTypes[mapNumber - 2], and decides how much mood a show gives.
	 */
	public int mapNumber;
	/**
	 * Set when a job is done. enterBar and enterCity clear it, so the player can work only once
	 * per visit.
	 */
	public boolean hasWorked;
	public long workStartTime;
	/**
	 * True while the confirm key is held on the bartender screen, and keyReleased clears it. Each
	 * frame that it is true, run adds one unit to the selected bottle.
	 */
	public boolean pouring;
	/**
	 * Units poured from bottles A, B and C. The pour ends when their sum reaches 40.
	 */
	public int pouredA;
	public int pouredB;
	public int pouredC;
	/**
	 * Target proportions; each is at least 1 and the three sum to 10. The score compares each pour
	 * with its target × 4, so a perfect mix uses exactly the 40 units the pour allows.
	 */
	public int targetA;
	public int targetB;
	public int targetC;
	/**
	 * The bounce of the shaken glass. It alternates +4 and −4 each frame, so it moves between 0
	 * and 4.
	 */
	public int shakeY = 0;
	public boolean shakeDown = true;
	/**
	 * The game the chatting guest offers, 1 to 3, taken from the script's chat command.
	 */
	public int guestGame;
	/**
	 * A random job code rolled when the player enters a bar from the city map. handleOwnerChoice
	 * sends 0 to the dance job and 1 to the bartender job, and passes 2 to 7 to offerJob as
	 * jobType 1 to 6.
	 */
	public int jobOffer = 0;
	/**
	 * The chosen topic, drink or gift index, read later by the timed scenes.
	 */
	public int chosenItem;
	/**
	 * The start of the 3.5-second wait in the chat, drink and show screens.
	 */
	public long actionStartTime;
	/**
	 * True when a mini-game is played with a girl. There is then no bet, and stats and affinity
	 * change instead of money.
	 */
	public boolean withGirl;
	/**
	 * The show screen flags, cleared whenever a bar is entered from the city map. showStarted is
	 * set once the show begins and showWatched once it has been paid for; showWatched blocks a
	 * second show in the same visit.
	 */
	public boolean showStarted;
	public boolean showWatched;
	/**
	 * Per-visit limits: one chat and one drink with a girl. enterBar and the city map's confirm
	 * clear both flags.
	 */
	public boolean chattedThisVisit;
	public boolean drankThisVisit;
	/**
	 * 1 to 3, set by startOwnerChat from the owner number. It picks the shop list and its prices.
	 */
	public byte shopLevel;
	/**
	 * True while a date is under way. goToBar sets it, and the next rebuild of the scene switches
	 * to the show screen (126). Leaving the show or running short of money clears it.
	 */
	public boolean onDate = false;
	/**
	 * Counts rebuilds of the scene for the tips in drawGameScene and stops at 100. It is saved
	 * with the role.
	 */
	public int tipCounter;
	/**
	 * The number of girls won so far. advanceStage increments it and shows one more portrait; once
	 * it reaches 3, the stage screen leads only to the credits.
	 */
	public int girlsWon;
	/**
	 * An ARGB fill drawn over the stage screen (103). -1 is 0xFFFFFFFF, opaque white. Each frame
	 * lowers the alpha until it reaches 0, after which fillArea draws nothing.
	 */
	public int fadeColor = -1;
	/**
	 * The top of the credits text. run moves it up 2 pixels a frame until it reaches -690.
	 */
	public int creditsY = 200;
	/**
	 * The role lines that deleteRole keeps while it rebuilds the list store.
	 */
	public String[] keptRoles;
	public boolean stageUpPending = false;
	public Image cityHighlight = null;
	/**
	 * The number of lines in the loaded script, used as the base of the loading percentage.
	 * showLoading sets it to 0, which hides the percentage and the blurbs until a script is split.
	 */
	public int scriptLength;
	/**
	 * Frames left for the save toast (107).
	 */
	public int toastFrames = 0;
	public int gameOverTicks;
	/**
	 * Both start at 0. enterTitle adds the community entry only while they are equal, then sets
	 * them one apart, so the entry is added only once.
	 */
	public int lastMenuLength = 0;
	public int menuCapacity = 0;
	/**
	 * Whether "ROLE2" + roleName already has a record. It decides between restoring the save and
	 * starting a new game.
	 */
	public boolean roleSaved;

	public Command okCommand = new Command("确定", Command.OK, 0);
	public Command backCommand = new Command("返回", Command.BACK, 0);
	/**
	 * The whole .m file of the current map: a 4-byte header (columns, rows, view columns, view
	 * rows), then bytesPerTile bytes per cell, then the event table. canMove reads a cell's first
	 * byte at 4 + cell × bytesPerTile.
	 */
	public static byte[] mapData;
	public Image tilesetImage;
	public static PlayerData player;
	/**
	 * Up to 40 sprites. Slot 0 is the player, and slots 1 to spriteCount - 1 are NPCs added by
	 * script commands.
	 */
	public static PlayerData[] sprites = new PlayerData[40];
	public static int spriteCount;
	public static byte bytesPerTile = 2;
	/**
	 * The horizontal scroll of the scene, 0 or negative. updateWorld recomputes it every scene
	 * frame so the view follows the player.
	 */
	public static int scrollX;
	public static int scrollY;
	public String playerName;
	/**
	 * Parallel arrays read from the map file. eventCells[k] is a cell index, and eventScripts[k]
	 * is the script run when the player walks onto that cell or presses confirm there.
	 */
	public String[] eventScripts;
	public int[] eventCells;
	/**
	 * The map size in cells, and the number of cells that should fit on screen. loadMap derives
	 * cellWidth and cellHeight from the latter.
	 */
	public static int mapColumns;
	public static int mapRows;
	public static int viewColumns;
	public static int viewRows;
	public int cellWidth;
	public int cellHeight;
	public static byte weatherState;
	public static byte maxCustomers = 50;
	public static byte maxCustomerTypes = 50;
	public static String[] customerNames = new String[maxCustomers];
	public static String[] cachedImageNames = new String[maxCustomerTypes];
	public static Image[][] customerImages = new Image[maxCustomers][1];
	/**
	 * The index of the sprite the player last bumped into, set by canMove. It is 0 when the
	 * player's last step was free.
	 */
	public static int talkTarget;
	/**
	 * The cell under the player at the last movement step. A map event fires only when this cell
	 * changes.
	 */
	public int lastCell;
	public int openBarCount = 0;
	/**
	 * Whether the last movement step ended on an event cell. If so, confirm runs that cell's
	 * script instead of talking to a sprite.
	 */
	public boolean onEventCell;
	public int rankIndex;
	public static int charmStat;
	/**
	 * A frame counter incremented by run. Its low bits drive blinking and the periodic stat decay;
	 * for example, frameTick & 7 > 2 is true on 5 of every 8 frames.
	 */
	public static int frameTick;
	/**
	 * Frames since the last scene key. handleSceneKey resets it.
	 */
	public static int idleFrames;
	public String currentName = null;
	/**
	 * The read cursor into mapData used by readMapByte.
	 */
	public int mapReadPos;
	public String requestedPack;
	public String tilesetName;
	/**
	 * The path of the pack held in scenePak. " " means none is held, so the next loadPack opens a
	 * pack whatever path it is given.
	 */
	public String loadedPack = new String(" ");
	public int mapTrailer;
	public int fitnessStat;
	/**
	 * The name box of the new role form, read by commandAction.
	 */
	public TextField nameField;
	/**
	 * The selected role's name: the first space-separated field of its list line. It is also the
	 * suffix of the role's save store name.
	 */
	public String roleName;
	public String roleLine;
	/**
	 * The title and kind of the message page built by showPage. pageKind picks the text colour in
	 * drawPage.
	 */
	public String pageTitle;
	public int pageKind;
	/**
	 * The five bet digits, with index 0 the ten-thousands and index 4 the units. digitIndex is the
	 * digit being edited and starts on the units.
	 */
	public int[] betDigits = new int[5];
	public int digitIndex = 4;
	/**
	 * The start of the one-second bet notice (gameStep 55).
	 */
	public long noticeTime;
	public long animStartTime;
	/**
	 * When advanceStage ran. For 1.5 s after it, the stage screen draws only a white veil, and it
	 * ignores keys for 3 s.
	 */
	public long stageUpTime;
	/**
	 * The cache slots filled for this map. drawGameScene composites these slots into sceneBuffer.
	 */
	public int cachedImageCount = 0;
	/**
	 * The text spoken by the owner or guest when the talk option is chosen.
	 */
	public String ownerSpeech;
	/**
	 * The size of the per-map image cache. loadMap recreates cachedImages with this size.
	 */
	public static byte imageCacheLimit = 20;
	public static Image[] cachedImages = new Image[imageCacheLimit];
	public static int[] cachedImageX = new int[imageCacheLimit];
	public static int[] cachedImageY = new int[imageCacheLimit];
	/**
	 * The TV frame loaded when a movie starts. drawTvSlideIn and drawTvSlideOut move it over the
	 * scene.
	 */
	public static Image tvImage;
	/**
	 * The current video frame, which run loads from videoPak every second frame.
	 */
	public static Image videoFrame;
	public static PakArchive videoPak;
	/**
	 * slideDone is set once the TV frame is in place, and it lets run advance videoFrameIndex.
	 * videoTick counts frames so that the video advances every second frame.
	 */
	private boolean slideDone;
	private int videoFrameIndex;
	private int videoTick;
	/**
	 * The menus of the settings (18), info (19) and role list (38) screens. Key 7 closes each of
	 * them.
	 */
	public Menu settingsMenu;
	public static Menu infoMenu;
	public Menu roleListMenu;
	/**
	 * The wrapped lines of the message page. drawPage draws them from pageTop, which showPage
	 * resets to 0.
	 */
	public static String[] pageLines;
	public int pageTop = 0;
	public String guestName;
	public boolean isEnabled = true;
	public String dialogTitle;
	/**
	 * Lines executed since the last splitScript; this is the numerator of the loading percentage.
	 */
	private static int scriptLinesRun;
	/**
	 * Created by initScene and emptied when a save is restored.
	 */
	private static Vector pendingEvents;
	/**
	 * The lines of the current script, one command each. updateScript consumes them starting from
	 * scriptLine.
	 */
	public static Vector scriptLines;
	/**
	 * 3 lets updateScript run the script, 5 hands movement and confirm to the player, and 4 is set
	 * while loadMap runs.
	 */
	public static int controlState;
	public String currentFile;
	/**
	 * The run loop continues only while this is true and screenState is not -1.
	 */
	public boolean isActiveSession = true;
	/**
	 * The single music player. Code that replaces it stops the old player first.
	 */
	public static MidiPlayer music = null;
	/**
	 * The forum or quiz page view. While it exists and its loadState is not 4, it takes the keys
	 * and is painted over every screen.
	 */
	public ForumPageView browser;
	/**
	 * Scrolling captions for the three SMS bundles, indexed by the SMS menu selection 0 to 2.
	 * Entry 3, the back item, shows no caption.
	 */
	public String[] bundleCaptions = new String[]{
			"送2000游戏币，送电影票5张,发送1次",
			"送6000游戏币，送电影票15张,发送2次",
			"送10000游戏币，送电影票25张,发送3次"
	};
	/**
	 * The leftward scroll of the bundle caption. It resets to 0 once it has moved further than the
	 * screen width plus offsetY.
	 */
	public int captionScroll = 0;
	public int elapsedFrames = 0;
	/**
	 * Tickets for the bar videos. Each movie spends one, and purchases add 20 or the bundle's
	 * amount.
	 */
	public int movieTickets = 0;
	/**
	 * False after a song has been requested, so entering a scene or the city keeps that song
	 * playing. loadGame sets it back to true.
	 */
	public boolean sceneChoosesMusic = true;
	/**
	 * True until the city map is first entered. While it is set, meeting a girl plays the intro
	 * dialogue instead of the paid meeting.
	 */
	public boolean introTalk = true;
	/**
	 * An extra drawing offset used when the screen is 240 pixels wide. Many dialog positions add
	 * it.
	 */
	public int offsetX;
	public int offsetY;
	/**
	 * The position of the exit hand on each map, indexed by mapNumber 0 to 8.
	 */
	public int[] exitMarkerX = {0, 194, 10, 0, 210, 210, 0, 208, 2};
	public int[] exitMarkerY = {0, 247, 227, 237, 247, 247, 247, 237, 215};
	/**
	 * The width of the confirmation dialogs, which are centred with (screenWidth - dialogWidth) /
	 * 2.
	 */
	public int dialogWidth = 110;
	public String[] titleItems;
	/**
	 * Video loops played in this movie. After two, run switches to the slide-out screen (81).
	 */
	public int videoLoops = 0;
	/**
	 * A one-key buffer: keyPressed writes it and run consumes it, so a second press within one
	 * frame replaces the first.
	 */
	public int lastKey;
	public boolean keyPending;
	public int tableIndex = 0;
	/**
	 * Slide progress of the TV frame: 0 to 118 while sliding in, and 0 to -118 while sliding out.
	 */
	public static int tvSlideOutY = 0;
	public static int tvSlideInY = 0;
	public String movieTicketText = "";
	public String messageText = "";
	/**
	 * The line of introDialogue being shown, 0 to 13. handleMeetKey moves it on by one per key.
	 */
	public int introPage = 0;
	/**
	 * Fourteen lines that alternate between the girl and the player. drawMeetGirl puts roleName in
	 * front of each odd line.
	 */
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
	/**
	 * When this is above 60, drawDateShow shows the failed-date text. When it is 60 or more, the
	 * show screen takes 2 extra mood.
	 */
	public int loanAmount = 0;
	/**
	 * Set when a role's save has been restored.
	 */
	public boolean loadedFromSave;
	/**
	 * The index of the next script line. splitScript resets it.
	 */
	public int scriptLine;
	// quiz (开心辞典) score shown in state 83 (scores / 50); set by the quiz page's "score" command
	public int scores;

	/**
	 * Sets up the screen and the sound settings, and shares this canvas with Menu through a static
	 * field. It then opens ma.pak for the splash and title images and starts the frame thread
	 * last, so run sees the finished setup.
	 */
	public GameScreen() {
		setFullScreenMode(true);
		Input.init();
		// The base class measures the canvas. The copies are static so that the static drawing
		// helpers can read them.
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
			// held in the recordStoreSettingsName field. Record ids in a RecordStore start at 1, so the single
			// settings record is always read with getRecord(1).
			RecordStore store = RecordStore.openRecordStore("ST2", true);
			if (store.getNumRecords() > 0) {
				// This replaces the two-byte default array with whatever bytes were saved. Later
				// reads of settings[1] assume the stored record is at least two bytes long.
				settings = store.getRecord(1);
				// Byte 0 of the settings record is the sound level, so it must stay inside the 0..3
				// range used to index levelNames.
				soundLevel = settings[0];
			} else {
				// On first run both flags start at 2, which matches the static default of
				// soundLevel. That means a fresh install and a reloaded install begin in the same
				// state.
				settings[0] = 2;
				settings[1] = 2;
				store.addRecord(settings, 0, settings.length);
			}
			store.closeRecordStore();
		} catch (Exception e) {
		}

		Menu.gameScreen = this;
		// Opened here for the title images that enterTitle loads later. Its comment there explains
		// why a game can leave a different pack in scenePak.
		scenePak = new PakArchive("/ma.pak", true);
		// 100 is the splash screen. run moves on to the title once frameTick passes 6 +
		// splashFrames.
		screenState = 100;
		frameDelayMs = 75;
		gameThread = new Thread(this);
		gameThread.start();
	}

    /**
     * Handles the new-role form. OK with a non-empty name adds the role and rebuilds the list;
     * after that, and also after Back, the display returns to this canvas. A name that matches an
     * existing role's first field makes the method return early, so the form stays up.
     */
    public void commandAction(Command command, Displayable displayable) {
        if (command == okCommand) {
            String input = nameField.getString();
            // A blank or all-space name is ignored and the form stays on screen.
            if (input.trim().length() <= 0) {
                return;
            }
            try {
                RecordStore rs = RecordStore.openRecordStore("RLS2", true);
                // Record ids start at 1, and each record holds one writeUTF string.
                for (int i = 1; i <= rs.getNumRecords(); ++i) {
                    byte[] b = rs.getRecord(i);
                    ByteArrayInputStream bais = new ByteArrayInputStream(b);
                    DataInputStream dis = new DataInputStream(bais);
                    String record = dis.readUTF();
                    dis.close();
                    bais.close();
                    if (!this.extractSegment(record, 1, " ").equals(input)) continue;
                    // a role with this name already exists
                    rs.closeRecordStore();
                    return;
                }
                rs.closeRecordStore();
            } catch (Exception ex) {
                // ignore
            }
            // Rebuilding the role list menu makes the new name appear. screenState is not changed
            // here, so the role list screen (38) is still current.
            this.saveRoleRecord(input, false, 0);
            this.loadRoleList();
        }
        AppMain.display.setCurrent(this);
    }

    /**
     * Writes the name as a single UTF string record, either appended as a new record or written
     * over recordId. Failures are swallowed.
     */
    public void saveRoleRecord(String roleName, boolean isUpdate, int recordId) {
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

    /**
     * Builds the four SMS menu entries. The first three depend on which of two price strings
     * GameConfig.price equals, and they stay null when it matches neither. Entry 3 is the back
     * item in both cases.
     */
    public String[] getBundleOptions() {
        String[] options = new String[4];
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

    /**
     * Sizes the browser view from the canvas: the width is 150, or 128 on a 128-wide canvas and
     * 200 on anything wider than 200. The height steps through 120, 140, 180 and 260 as the canvas
     * gets taller.
     */
    public void initBrowser() {
        int browserW = 150;
        int browserH = 185;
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
        // The view is centred. On a 176x208 screen it is 150x180 at (13, 14).
        browser = new ForumPageView(textFont, (canvasWidth - browserW) / 2,
                (canvasHeight - browserH) / 2, browserW, browserH,
                "N7610", GameConfig.forumThreadId);
    }

    /**
     * Opens the quiz for bar 1. openQuiz2 and openQuiz3, used for bars 7 and 8, differ only in the
     * game number sent. State 82 calls one of them and then moves to 83.
     */
    public void openQuiz1() {
        this.initBrowser();
        browser.loadUrl("netqs/answer_game.php?isok=0&isno=0&play_num=0&set_game=1", false);
    }

    public void openQuiz2() {
        this.initBrowser();
        browser.loadUrl("netqs/answer_game.php?isok=0&isno=0&play_num=0&set_game=2", false);
    }

    public void openQuiz3() {
        this.initBrowser();
        browser.loadUrl("netqs/answer_game.php?isok=0&isno=0&play_num=0&set_game=3", false);
    }

    /**
     * Reads every record first and updates in a second pass, using record ids i + 1. That assumes
     * ids run from 1 to n with no gaps; deleteRole rebuilds the store, so this still holds after a
     * deletion. Each record whose first field equals oldName is rewritten as newName.
     */
    public void rewriteRoleRecord(String newName, String oldName) {
        try {
            RecordStore rs = RecordStore.openRecordStore("RLS2", true);
            if (rs.getNumRecords() > 0) {
                int cnt = rs.getNumRecords();
                String[] record = new String[cnt];
                ByteArrayInputStream bais = null;
                DataInputStream dis = null;
                for (int i = 0; i < cnt; ++i) {
                    byte[] b = rs.getRecord(i + 1);
                    bais = new ByteArrayInputStream(b);
                    dis = new DataInputStream(bais);
                    record[i] = dis.readUTF();
                }
                dis.close();
                bais.close();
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

    /**
     * Opening with create set to true means that checking a store that does not exist creates it
     * empty as a side effect. Any exception counts as having no records.
     */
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

    /**
     * Overwrites record 1, which the constructor creates on first run. Failures are ignored, so a
     * new level still applies for the rest of this session.
     */
    private void saveSettings() {
        try {
            RecordStore rs = RecordStore.openRecordStore("ST2", true);
            rs.setRecord(1, settings, 0, settings.length);
            rs.closeRecordStore();
        } catch (Exception e) {
        }
    }

    /**
     * Rebuilds the title screen. It reloads the title images if starting a game dropped them,
     * rebuilds the menu, resets the per-game fields, and restarts the title music when sound is
     * on.
     */
    public void enterTitle() {
        if (titleImage == null) {
            // back from a game the loader holds oe.pak or a scene pak; the title pictures are in ma.pak
            scenePak = new PakArchive("/ma.pak", true);
            titleImage = scenePak.loadImage("/mm2.png");
        }
        if (titlePanelImage == null) {
            titlePanelImage = scenePak.loadImage("/3.png");
        }
        titleItems = mainMenuItems;
        // insert the community entry just before the exit item
        if (GameConfig.communityEnabled && lastMenuLength == menuCapacity) {
            lastMenuLength = titleItems.length;
            menuCapacity = titleItems.length + 1;
            titleItems = new String[mainMenuItems.length + 1];
            for (int i = 0; i < mainMenuItems.length; ++i) {
                titleItems[i] = mainMenuItems[i];
            }
            titleItems[titleItems.length - 2] = GameConfig.communityTitle;
            titleItems[titleItems.length - 1] = mainMenuItems[mainMenuItems.length - 1];
        }
        mainMenuItems = titleItems;
        titleMenu = new Menu(null, mainMenuItems, 0, 0,
                mainMenuItems.length, 1, 100);
        this.resetGameState();
        menuSelection = 0;
        if (music != null) {
            music.stop();
            music = null;
        }
        // settings[0] holds the volume, and music plays only when it is above 0.
        if (settings[0] > 0) {
            music = new MidiPlayer("/main.mid", 1);
            music.play(true);
        }
        screenState = 101;
    }

    /**
     * Resets the per-game fields before a game starts. The cursor start (20, 180) lies inside bar
     * 1's box in barAt (x 2..50, y 160..198), so the city map opens with bar 1 selected. The job
     * offer is rolled as 0 to 7.
     */
    public void resetGameState() {
        mapCursorX = 20;
        mapCursorY = 180;
        cursor = 1;
        cachedImageCount = 0;
        hasWorked = false;
        jobOffer = random.nextInt() >>> 1 & 7;
        fadeColor = -1;
        creditsY = 200;
        girlsWon = 0;
        tipCounter = 0;
        mapNumber = 0;
        stageUpPending = false;
    }

    /**
     * The frame loop: one script step, the buffered key, the per-state update, then a synchronous
     * repaint and a sleep for the rest of the frame. It stops when isActiveSession becomes false
     * or screenState becomes -1.
     */
    public void run() {
        long st;
        while (isActiveSession && screenState != -1) {
            st = System.currentTimeMillis();
            this.updateScript();
            frameTick++;
            idleFrames++;
            elapsedFrames++;
            // The key is handled here rather than in keyPressed, so key-driven changes happen on
            // this thread, between the script step and the per-state update.
            if (keyPending) {
                this.handleKey(lastKey);
                keyPending = false;
            }
            switch (screenState) {
                // Gameplay
                case 11: {
                    this.updateWorld();
                    // checkGameOver also applies the periodic mood and charm loss. It runs every
                    // frame while stamina is below 10, not only once stamina reaches 0.
                    if (player.stamina < 10) {
                        this.checkGameOver();
                    }
                    if (player.money < 10L) {
                        this.decayStats();
                    }
                    this.updatePlayerSprite(player);
                    // Slot 0 is the player, so the NPC loop starts at 1. NPCs that are off screen
                    // are not updated.
                    for (int i = 1; i < spriteCount; ++i) {
                        if (isSpriteVisible(sprites[i])) {
                            this.updateNpc(sprites[i]);
                        }
                    }
                    sceneFrames++;
                    // video playback: next frame every second tick, two loops in total
                    if (slideDone && videoLoops < 2) {
                        videoTick++;
                        if (videoTick % 2 == 0) {
                            videoFrameIndex++;
                            // For bars 1, 5 and 7 the frames are /I0.png to /I38.png. At one frame
                            // every two ticks, a loop lasts about 78 frames, roughly 5.9 s at 75
                            // ms, and two loops end the movie.
                            if (currentBar == 5 || currentBar == 7 || currentBar == 1) {
                                if (videoFrameIndex > 38) {
                                    videoLoops++;
                                    videoFrameIndex = 0;
                                }
                                // videoPak is normally opened when the movie starts (state 78);
                                // this check only covers the case where it is still null.
                                if (videoPak == null) {
                                    if (currentBar == 8) {
                                        videoPak = new PakArchive("/image2.pak", true);
                                    }
                                    if (currentBar == 1 || currentBar == 5 || currentBar == 7) {
                                        videoPak = new PakArchive("/image1.pak", true);
                                    }
                                }
                                videoFrame = videoPak.loadImage(
                                        new StringBuffer().append("/I").append(videoFrameIndex).append(".png").toString());
                            }
                            if (currentBar == 8) {
                                // Scene 8 plays frames /0.png to /91.png from the pack loaded
                                // earlier. It does not load videoPak itself.
                                if (videoFrameIndex > 91) {
                                    videoLoops++;
                                    videoFrameIndex = 0;
                                }
                                videoFrame = videoPak.loadImage(
                                        new StringBuffer().append("/").append(videoFrameIndex).append(".png").toString());
                            }
                        }
                        if (videoLoops == 2) {
                            screenState = 81;
                        }
                    }
                    break;
                }
                // Credits scrolling
                case 15: {
                    if (creditsY > -690) {
                        creditsY -= 2;
                    }
                    break;
                }
                // Intro
                case 100: {
                    // Each splash flag loads its logo and adds 15 frames to the splash. Clearing
                    // the flag makes each logo load only once.
                    if (GameConfig.tomFlag) {
                        try {
                            logoImage = Image.createImage("/tom.png");
                        } catch (IOException ie) {
                        }
                        splashFrames += 15;
                        GameConfig.tomFlag = false;
                    }
                    if (GameConfig.hknFlag) {
                        try {
                            logoImage = Image.createImage("/HKN.png");
                        } catch (IOException ie) {
                        }
                        splashFrames += 15;
                        GameConfig.hknFlag = false;
                    }
                    // On frame 6 the common pack opens and the dialog border pieces are cut.
                    // drawFrame depends on them from this point on.
                    if (frameTick == 6) {
                        commonPak = new PakArchive("/co.pak", true);
                        frameImages = this.splitImage(commonPak.loadImage("/rect.png"), 10, 10);
                        introPak = null;
                        System.gc();
                    }
                    // With one flag set, the splash lasts 6 + 15 = 21 frames, about 1.6 s, before
                    // the title appears.
                    if (frameTick > 6 + splashFrames) {
                        enterTitle();
                    }
                    repaint();
                    break;
                }
                case 102: {
                    // Counts frames on the exhausted screen. Both the game-over text and the keys
                    // wait until this passes 5.
                    gameOverTicks++;
                    break;
                }
                case 105: {
                    // The city cursor moves once per frame while a direction is held, and it stops
                    // when keyReleased clears the flags.
                    this.moveMapCursor();
                    break;
                }
                case 113: {
                    if (pouring) {
                        switch (cursor) {
                            case 0:
                                pouredA++;
                                break;
                            case 1:
                                pouredB++;
                                break;
                            case 2:
                                pouredC++;
                                break;
                            default:
                                break;
                        }
                        // 40 units is 4 per target unit, because the targets sum to 10. The pour
                        // then moves on to the shaking step (64).
                        if (pouredA + pouredB + pouredC >= 40) {
                            pouring = false;
                            workStep = 64;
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

    /**
     * Sums the character widths one by one for the given font.
     */
    public static int stringWidth(String text, Font font) {
        int width = 0;
        for (int i = 0; i < text.length(); ++i) {
            width += font.charWidth(text.charAt(i));
        }
        return width;
    }

    /**
     * Skips null images, so drawing a released resource draws nothing instead of throwing.
     */
    public static void drawImage(Graphics g, Image img, int x, int y) {
        if (img != null) {
            g.drawImage(img, x, y, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Draws the text four times, each shifted one pixel in the outline colour, then once on top in
     * the fill colour.
     */
    public static void drawOutlinedString(Graphics g, String text, int x, int y, int outlineColor, int fillColor) {
        g.setColor(outlineColor);
        g.drawString(text, x - 1, y, Graphics.TOP | Graphics.LEFT);
        g.drawString(text, x + 1, y, Graphics.TOP | Graphics.LEFT);
        g.drawString(text, x, y - 1, Graphics.TOP | Graphics.LEFT);
        g.drawString(text, x, y + 1, Graphics.TOP | Graphics.LEFT);
        g.setColor(fillColor);
        g.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * The text is centred on screenWidth whatever x is given, and it is drawn once, in fillColor.
     */
    public static void drawCenteredString(Graphics g, String text, int x, int y, int outlineColor, int fillColor) {
        g.setColor(fillColor);
        g.drawString(text, (screenWidth - stringWidth(text, textFont)) / 2, y, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Cuts text into lines narrower than maxWidth; a newline always ends a line. The character
     * that overflows starts the next line, but its width is not counted there. For example, with
     * 10-pixel characters and maxWidth 25, "abc" gives "ab" and "c". An empty text yields one
     * empty line, so drawWrappedText can always read lines[0].
     */
    public static String[] wrapText(String text, int maxWidth) {
        int start = 0;
        int end = 0;
        Vector lines = new Vector();
        String padded = new StringBuffer().append(text).append('\n').toString();
        for (int i = 0; i < padded.length(); ++i) {
            end += textFont.charWidth(padded.charAt(i));
            if (end < maxWidth && padded.charAt(i) != '\n') continue;
            lines.addElement(new String(padded.substring(start, i)));
            start = i;
            if (padded.charAt(i) == '\n') {
                ++start;
            }
            end = 0;
        }
        String[] result = new String[lines.size()];
        for (int i = 0; i < lines.size(); ++i) {
            result[i] = (String)lines.elementAt(i);
        }
        return result;
    }

    /**
     * Starts a game for roleName. It opens the game pack, loads the HUD, restores the opened bars
     * and creates a fresh player. Then it either restores the role's save and runs /0.s, runs /1.s
     * for a role with no save yet, or, when loadSaved is false, enters bar 1 as a new game. In
     * each case controlState ends at 3 so that updateScript runs the chosen script.
     */
    public void loadGame(boolean loadSaved) {
        if (music != null) {
            music.stop();
        }
        music = null;
        // a song requested in an earlier game no longer holds: the scenes choose the music again
        sceneChoosesMusic = true;
        showLoading("");
        // oe.pak holds the HUD, money and hand images. It stays as scenePak until the first pack
        // command.
        scenePak = new PakArchive("/oe.pak", true);
        // The scene pak is no longer held, so the next loadPack must open it again.
        loadedPack = " ";
        hudImage = scenePak.loadImage("/pa.png");
        highlightImage2 = scenePak.loadImage("/pa1.png");
        moneyImage = scenePak.loadImage("/cp.png");
        handIcon = scenePak.loadImage("/hand.png");
        try {
            // The opened bars are shared by all roles, because they come from the single "BUY2"
            // store and not from the role's save.
            RecordStore rs = RecordStore.openRecordStore("BUY2", true);
            if (rs.getNumRecords() > 0) {
                openBars = rs.getRecord(1);
            }
            rs.closeRecordStore();
        } catch (Exception exception) {
        }
        player = new PlayerData(0, 0);
        player.level = 1;
        // A random numeric user id built from three random parts. Restoring a save replaces it.
        PlayerData.userId = new StringBuffer().append(Math.abs(random.nextInt() % 900000000)
                + Math.abs(random.nextInt() % 90000000)).append("").toString();
        PlayerData.userId = new StringBuffer().append(PlayerData.userId).append(Math.abs(random.nextInt() % 99999)).append("").toString();
        GameConfig.playerName = "";
        // Each game starts with the girl's intro talk; the city map (enterCity) ends it.
        introTalk = true;
        isActiveSession = true;
        scrollX = 0;
        scrollY = 0;
        // The loading screen stays up while the script runs, and updateScript switches to the
        // scene when the script finishes.
        screenState = 13;
        this.refresh();
        // initScene needs commonPak and the new player. It creates the script and event vectors
        // used below.
        this.initScene();
        if (loadSaved) {
            try {
                // Each role has its own store, named "ROLE2" followed by the role name.
                RecordStore rs = RecordStore.openRecordStore(new StringBuffer().append("ROLE2").append(roleName).toString(), true);
                if (rs.getNumRecords() <= 0) {
                    // no saved role yet: start a new one
                    newGameIntro = true;
                    loadPack("/1.pak");
                    loadScript("/1.s");
                    controlState = 3;
                    rs.closeRecordStore();
                    return;
                }
                controlState = 5;
                pendingEvents.removeAllElements();
                loadedPack = " ";
                showLoading("");
                this.refresh();
                byte[] b = rs.getRecord(1);
                ByteArrayInputStream bais = new ByteArrayInputStream(b);
                DataInputStream dis = new DataInputStream(bais);
                // The fields are read in exactly the order that saveGame writes them, so any
                // change must be made in both places.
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
                movieBonusPending = dis.readBoolean();
                ticketCount = dis.readInt();
                bundle3Sent = dis.readInt();
                bundle5Sent = dis.readInt();
                tipCounter = dis.readShort();
                girlsWon = dis.readShort();
                mapCursorX = dis.readShort();
                mapCursorY = dis.readShort();
                movieBonusNotice = dis.readBoolean();
                giftsToGirlA = dis.readInt();
                giftsToGirlB = dis.readInt();
                giftsToGirlC = dis.readInt();
                movieTickets = dis.readInt();
                isEnabled = dis.readBoolean();
                GameConfig.playerName = dis.readUTF();
                PlayerData.userId = dis.readUTF();
                loadedFromSave = true;
                scriptLine = 0;
                loadPack("/1.pak");
                // /0.s is the script for a restored role. It runs from its first line.
                loadScript("/0.s");
                dis.close();
                bais = null;
                b = null;
                // Any read failure, including a record written by an older layout, skips the rest
                // of the restore, but loading still finishes with controlState 3.
                rs.closeRecordStore();
            } catch (Exception exception) {
            }
            System.gc();
            controlState = 3;
            return;
        }
        // A new game shows the opening blurb on the loading screen while bar 1's script loads.
        newGameIntro = true;
        loadPack("/1.pak");
        currentBar = 1;
        enterScene();
        // The first new game for a role grants 3 movie tickets and saves at once so the flag stays
        // off. The next rebuild of the scene then shows the bonus notice (92).
        if (movieBonusPending) {
            movieTickets += 3;
            movieBonusPending = false;
            movieBonusNotice = true;
            this.saveGame();
        }
        controlState = 3;
    }

    /**
     * Writes the role's fields as one record in "ROLE2" + roleName, in the order loadGame reads
     * them. Stats are written as shorts, which is enough because the adjust methods clamp them to
     * 0..100 and the affinities to 300, 500 and 800.
     */
    public void saveGame() {
        // With the same old and new name, this only rewrites the role's list entry as its bare
        // name.
        this.rewriteRoleRecord(roleName, roleName);
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            dos.writeLong(player.money);
            dos.writeShort(player.stamina);
            dos.writeShort(player.charm);
            dos.writeShort(player.mood);
            dos.writeShort(player.affinityA);
            dos.writeShort(player.affinityB);
            dos.writeShort(player.affinityC);
            dos.writeBoolean(player.hasGirlA);
            dos.writeBoolean(player.hasGirlB);
            dos.writeBoolean(player.hasGirlC);
            dos.writeBoolean(movieBonusPending);
            dos.writeInt(ticketCount);
            dos.writeInt(bundle3Sent);
            dos.writeInt(bundle5Sent);
            dos.writeShort(tipCounter);
            dos.writeShort(girlsWon);
            dos.writeShort(mapCursorX);
            dos.writeShort(mapCursorY);
            dos.writeBoolean(movieBonusNotice);
            dos.writeInt(giftsToGirlA);
            dos.writeInt(giftsToGirlB);
            dos.writeInt(giftsToGirlC);
            dos.writeInt(movieTickets);
            dos.writeBoolean(isEnabled);
            dos.writeUTF(GameConfig.playerName);
            dos.writeUTF(PlayerData.userId);
            RecordStore rs = RecordStore.openRecordStore(new StringBuffer().append("ROLE2").append(roleName).toString(), true);
            if (rs.getNumRecords() > 0) {
                rs.setRecord(1, baos.toByteArray(), 0, baos.toByteArray().length);
            } else {
                rs.addRecord(baos.toByteArray(), 0, baos.toByteArray().length);
            }
            dos.close();
            rs.closeRecordStore();
        } catch (Exception exception) {
        }
    }

    /**
     * Clears NPC slots 1 to spriteCount - 1 and replaces the customer arrays, keeping the player
     * in slot 0. spriteCount itself is not changed here; callers such as loadMap reset it.
     */
    public static void releaseSprites() {
        for (int i = 1; i < spriteCount; ++i) {
            sprites[i] = null;
        }
        customerNames = null;
        customerImages = null;
        System.gc();
        customerNames = new String[maxCustomers];
        customerImages = new Image[maxCustomers][1];
        talkTarget = 0;
    }

    /**
     * Switches the scene pack: it drops the scene images and NPCs, then opens the new archive.
     */
    public void loadPack(String packPath) {
        // State 13 is set even when the pack is already loaded, so the loading screen shows while
        // the following script lines run.
        screenState = 13;
        this.requestedPack = packPath;
        // When the same path is requested again, the current scenePak and its images are kept and
        // nothing is reloaded. loadedPack must not be null at this point.
        if (loadedPack.compareTo(packPath) == 0) {
            return;
        }
        releaseSceneImages();
        releaseSprites();
        scenePak = null;
        System.gc();
        loadedPack = packPath;
        scenePak = new PakArchive(packPath, true);
    }

    /**
     * Returns the next map byte as a signed value and advances the cursor. It does not check for
     * the end of mapData.
     */
    public byte readMapByte() {
        byte value = mapData[mapReadPos];
        mapReadPos++;
        return value;
    }

    /**
     * Parses /<mapId>.m from the scene pack: the header, the skipped tile data, the event table of
     * cell ids and script names, and a trailer byte. It then loads the tileset and sizes the cells
     * to the view. The player goes back into slot 0 and the image cache is emptied.
     */
    public boolean loadMap(int mapId, String tilesetName) {
        this.mapNumber = mapId;
        // 4 marks that a map is loading. It is set back to 3 at the end so the script continues.
        controlState = 4;
        scrollY = 0;
        scrollX = 0;
        fitnessStat = 0;
        // Only the player is kept, so later npc commands append from slot 1.
        spriteCount = 1;
        playerName = currentFile;
        eventScripts = null;
        // the event cell found under the player belonged to the last map
        onEventCell = false;
        releaseSprites();
        cachedImageCount = 0;
        // drawGameScene sets cachedImages to null after compositing, so it is recreated for the
        // new map.
        cachedImages = new Image[imageCacheLimit];
        sprites[0] = player;
        player.reset();
        mapReadPos = 0;
        mapData = scenePak.readBytes(new StringBuffer().append("/").append(mapId).append(".m").toString());
        // header: map size in tiles, then cell counts
        mapColumns = readMapByte();
        mapRows = readMapByte();
        viewColumns = readMapByte();
        viewRows = readMapByte();
        // skip the tile data
        mapReadPos += mapColumns * mapRows * bytesPerTile;
        // The event count is a signed byte, so a count above 127 would read as negative.
        byte count = readMapByte();
        eventScripts = new String[count];
        eventCells = new int[count];
        int index = 0;
        for (int k = 0; k < count; k++) {
            // The cell id is stored in two bytes, high byte first. The low byte is masked to stop
            // sign extension; for example, 0x01 and 0x2C give 300.
            int id = readMapByte() << 8 | readMapByte() & 0xff;
            byte length = readMapByte();
            eventCells[index] = id;
            // The text is decoded with the platform default charset. Its length byte is read as
            // signed, like every field read by readMapByte.
            String text = new String(mapData, mapReadPos, length);
            mapReadPos += length;
            eventScripts[index] = text;
            index++;
        }
        mapTrailer = readMapByte();
        // scenePak and commonPak must already be set. loadTileset looks in the scene pack first
        // and falls back to the common pack.
        loadTileset(tilesetName);
        this.tilesetName = tilesetName;
        // Integer division drops any remainder, so the cells may not fill the whole view. viewColumns
        // and viewRows must not be zero, or this throws ArithmeticException.
        cellWidth = screenWidth / viewColumns;
        cellHeight = screenHeight / viewRows;
        controlState = 3;
        return true;
    }

    /**
     * Drops the current scene's images so they can be freed before a new pack or map loads.
     * Because sceneBuffer becomes null, drawGameScene rebuilds the map on its next call.
     */
    public void releaseSceneImages() {
        tilesetImage = null;
        portraitImage = null;
        sceneImage = null;
        sceneBuffer = null;
        itemImage = null;
        actorImage = null;
        ownerHeadImage = null;
    }

    /**
     * Drops the city map images. States 12 and 18 then treat the city map as not showing.
     */
    public void releaseCityImages() {
        cityMapImage = null;
        barOverlay8 = null;
        barOverlay6 = null;
        barOverlay7 = null;
        barOverlay5 = null;
        barOverlay2 = null;
        barOverlay3 = null;
        System.gc();
    }

    /**
     * Looks up the tileset by name after freeing the old scene images, so only one tileset is held
     * at a time.
     */
    public void loadTileset(String name) {
        releaseSceneImages();
        System.gc();
        Image image = scenePak.loadImage(name);
        if (image == null) {
            image = commonPak.loadImage(name);
        }
        tilesetImage = image;
    }

    /**
     * Returns the first slot whose id matches and whose text is present. Returns -1 when there is
     * none, and also before any map has been loaded if eventCells is empty.
     */
    public int findEvent(int id) {
        for (int k = 0; k < eventCells.length; k++) {
            if (id == eventCells[k] && eventScripts[k] != null) {
                return k;
            }
        }
        return -1;
    }

    /**
     * Negative key codes are taken as their absolute value, so both signs match. Codes 5, 6 and
     * KEY_NUM5 count as confirm.
     */
    public static boolean isConfirmKey(int keyCode) {
        int key = Math.abs(keyCode);
        if (key != 6 && key != KEY_NUM5 && key != 5) {
            return false;
        }
        return true;
    }

    /**
     * Runs on the UI thread and only stores the key for the frame thread to handle.
     */
    public void keyPressed(int keyCode) {
        this.lastKey = keyCode;
        keyPending = true;
    }

    /**
     * Dispatches one key according to screenState. The handlers treat 1 to 4 as up, down, left and
     * right, 5 as fire, and 6 and 7 as the two soft keys, with 7 backing out. The absolute value
     * is taken first, so negative device codes map onto these numbers.
     */
    public void handleKey(int keyCode) {
        if (screenState == -1) {
            return;
        }
        int key = Math.abs(keyCode);
        // inputLocked comes from the base class; while it is set, every key is dropped.
        if (inputLocked) {
            return;
        }
        // An open browser takes every key unless its loadState is 4. In that case the keys fall through
        // to the current screen state.
        if (this.browser != null) {
            if (this.browser.loadState != 4) {
                if (key == 5) {
                    this.browser.handleSelection();
                }
                if (key == 7) {
                    // In browser loadState 2, key 7 switches the browser to loadState 4 instead of closing
                    // it.
                    if (this.browser.loadState == 2) {
                        this.browser.loadState = 4;
                    } else {
                        this.browser.restoreBackup();
                    }
                }
                if (key == 2) {
                    this.browser.moveDown();
                }
                if (key == 1) {
                    this.browser.moveUp();
                }
                return;
            }
        }
        switch (screenState) {
            case 11:
                handleSceneKey(key);
                break;
            case 12:
                if (isConfirmKey(key)) {
                    setControlState(3);
                    // A pending event wins over returning to a screen. Otherwise a null
                    // cityMapImage means the city map images are not loaded, so control goes
                    // back to the scene (11) rather than the city map (105).
                    if (stageUpPending) {
                        stageUpPending = false;
                        advanceStage();
                        break;
                    }
                    if (cityMapImage == null) {
                        screenState = 11;
                        break;
                    }
                    screenState = 105;
                }
                break;
            case 14:
                // Any key closes the help screen.
                screenState = returnState;
                break;
            case 15:
                // The credits close only on a confirm key, which saves and returns to the title.
                if (isConfirmKey(key)) {
                    saveGame();
                    enterTitle();
                }
                break;
            case 18:
                settingsMenu.handleKey(key);
                if (key == 7) {
                    settingsMenu = null;
                    screenState = returnState;
                    returnState = -1;
                }
                break;
            case 19:
                infoMenu.handleKey(key);
                if (key == 7) {
                    infoMenu = null;
                    screenState = returnState;
                    returnState = -1;
                }
                break;
            case 38:
                roleListMenu.handleKey(key);
                if (key == 7) {
                    roleListMenu = null;
                    screenState = 101;
                }
                break;
            case 39:
                roleMenu.handleKey(key);
                if (key == 7) {
                    roleMenu = null;
                    screenState = 38;
                    roleListMenu.refresh();
                }
                break;
            case 78:
                // This state acts on any key: it finishes entering a scene and grants the entry
                // bonuses. videoPak is reloaded only for scenes 8 and 1, 5, 7, and is left null for
                // the rest.
                tvShown = true;
                videoLoops = 0;
                screenState = 11;
                if (videoPak != null) {
                    videoPak = null;
                }
                if (currentBar == 8) {
                    videoPak = new PakArchive("/image2.pak", true);
                }
                if (currentBar == 1 || currentBar == 5 || currentBar == 7) {
                    videoPak = new PakArchive("/image1.pak", true);
                }
                try {
                    tvImage = Image.createImage("/TV.png");
                } catch (IOException e) {}
                adjustStamina(10);
                adjustCharm(1);
                adjustMood(2);
                break;
            case 79:
                if (key == 6) {
                    // Key 6 pays by SMS for 20 movie tickets and shows the success screen (80).
                    // Key 7 returns to the scene.
                    if (SmsPayment.send(0)) {
                        movieTickets += 20;
                        saveGame();
                        screenState = 80;
                    }
                    break;
                }
                if (key == 7) {
                    screenState = 11;
                }
                break;
            case 80:
                screenState = 11;
                break;
            case 81:
                // Any key on the video end screen hides the TV at once and resets both slide
                // positions.
                tvSlideOutY = -118;
                slideDone = false;
                tvShown = false;
                tvSlideInY = 0;
                screenState = 11;
                break;
            case 82:
                // The quiz depends on the bar. For any other bar no browser opens, but the state
                // still moves to 83.
                if (currentBar == 1) {
                    openQuiz1();
                } else if (currentBar == 7) {
                    openQuiz2();
                } else if (currentBar == 8) {
                    openQuiz3();
                }
                screenState = 83;
                break;
            case 83:
                screenState = 11;
                break;
            case 84:
                deleteConfirmMenu.handleKey(key);
                break;
            case 85:
                // Any key on the purchase success screen credits the 5000 coins, saves, and
                // returns to the settings screen.
                addMoney(5000);
                saveGame();
                screenState = 18;
                break;
            case 86:
                ticketDialog.handleKey(key);
                if (key == 7) {
                    screenState = 105;
                }
                break;
            case 87:
                // Any key on the no-ticket notice opens the SMS bundle menu.
                screenState = 88;
                smsMenu = new Menu(new StringBuffer().append("每条短信").append(GameConfig.price).toString(), getBundleOptions(),
                        (screenWidth - 130) / 2, (screenHeight - 100) / 2, 4, 1, 130);
                smsMenu.layout();
                smsMenu.show();
                break;
            case 88:
                smsMenu.handleKey(key);
                break;
            case 89:
                screenState = 105;
                break;
            case 90:
                screenState = 105;
                break;
            case 91:
                screenState = returnState;
                break;
            case 92:
                // Clearing the bonus notice saves and moves on to the movie start screen (78),
                // where the next key starts the movie.
                movieBonusNotice = false;
                saveGame();
                screenState = 78;
                break;
            case 93:
                ticketUsedNotice = false;
                screenState = 11;
                break;
            case 94:
                songMenu.handleKey(key);
                // After key 7 this case still reaches the confirm check. Because 7 is not 5 or KEY_NUM5
                // it breaks, leaving state 11.
                if (key == 7) {
                    screenState = 11;
                }
                if (key != 5 && key != KEY_NUM5) {
                    break;
                }
                screenState = 95;
                songEndMenu = new Menu("点播结束", confirmCancelLabels, (screenWidth - dialogWidth) / 2, (screenHeight - 180) / 2, 1, 2, dialogWidth);
                break;
            case 95:
                songEndMenu.handleKey(key);
                if (key == 7) {
                    screenState = 11;
                }
                break;
            case 101:
                handleTitleKey(key);
                break;
            case 102:
                // Keys are ignored until the exhausted screen has been up for more than 5 frames.
                if (gameOverTicks > 5) {
                    enterTitle();
                }
                break;
            case 103:
                if (System.currentTimeMillis() - stageUpTime > 3000L) {
                    // With fewer than 3 girls won the player chooses: key 6 continues the game and
                    // key 7 ends it at the credits. Once all 3 are won, any key after the 3-second
                    // wait goes to the credits.
                    if (girlsWon < 3) {
                        if (key == 7) {
                            screenState = 15;
                            wonImage1 = null;
                            wonImage2 = null;
                            wonImage3 = null;
                            System.gc();
                            break;
                        }
                        if (key == 6) {
                            screenState = 11;
                            wonImage1 = null;
                            wonImage2 = null;
                            wonImage3 = null;
                            System.gc();
                            fadeColor = -1;
                        }
                        break;
                    }
                    screenState = 15;
                    wonImage1 = null;
                    wonImage2 = null;
                    wonImage3 = null;
                    System.gc();
                }
                break;
            case 105:
                handleCityKey(key);
                break;
            case 106:
                // One talk screen serves both guests and owners. guestMenu is tried first, in the
                // same order paint uses.
                if (guestMenu != null) {
                    guestMenu.handleKey(key);
                    if (key == 7) {
                        guestMenu = null;
                        screenState = 11;
                    }
                    break;
                }
                if (ownerMenu != null) {
                    ownerMenu.handleKey(key);
                    if (key == 7) {
                        ownerMenu = null;
                        screenState = 11;
                    }
                }
                break;
            case 108:
                handleGambleKey(key);
                break;
            case 109:
                handleDanceKey(key);
                break;
            case 110:
                if (shopMenu != null) {
                    shopMenu.handleKey(key);
                    if (key == 7) {
                        shopMenu = null;
                        screenState = 11;
                    }
                }
                break;
            case 111:
                handleMeetKey(key);
                break;
            case 112:
                // The meeting result closes only on confirm.
                if (key != 5 && key != KEY_NUM5) {
                    break;
                }
                screenState = 11;
                break;
            case 113:
                handleBartenderKey(key);
                break;
            case 114:
                if (girlMenu != null) {
                    girlMenu.handleKey(key);
                }
                if (key == 7) {
                    girlMenu = null;
                    screenState = 11;
                }
                break;
            case 115:
                // Any key closes the girl status screen and frees its three portraits.
                girlImageA = null;
                girlImageB = null;
                girlImageC = null;
                System.gc();
                screenState = returnState;
                break;
            case 117:
                handleWorkKey(key);
                break;
            case 118:
                // Keys are ignored until the 3.5-second work wait is over.
                if (System.currentTimeMillis() - workStartTime > 3500L) {
                    screenState = 11;
                }
                break;
            case 119:
                if (topicMenu != null) {
                    topicMenu.handleKey(key);
                }
                if (key == 7) {
                    topicMenu = null;
                    girlMenu = null;
                    screenState = 11;
                }
                break;
            case 120:
                if (drinkMenu != null) {
                    drinkMenu.handleKey(key);
                }
                if (key == 7) {
                    drinkMenu = null;
                    girlMenu = null;
                    screenState = 11;
                }
                break;
            case 121:
                if (giftMenu != null) {
                    giftMenu.handleKey(key);
                }
                if (key == 7) {
                    giftMenu = null;
                    girlMenu = null;
                    screenState = 11;
                }
                break;
            case 122:
                if (girlGameMenu != null) {
                    girlGameMenu.handleKey(key);
                }
                if (key == 7) {
                    girlGameMenu = null;
                    girlMenu = null;
                    screenState = 11;
                }
                break;
            case 123:
                if (dateMenu != null) {
                    dateMenu.handleKey(key);
                }
                if (key == 7) {
                    dateMenu = null;
                    girlMenu = null;
                    screenState = 11;
                }
                break;
            case 126:
                if (showWatched) {
                    if (key != 5 && key != KEY_NUM5) {
                        break;
                    }
                    screenState = 11;
                    break;
                }
                if (!showStarted) {
                    if (key == 5 || key == KEY_NUM5) {
                        showStarted = true;
                        actionStartTime = System.currentTimeMillis();
                    }
                    if (key == 7) {
                        screenState = 11;
                        // Leaving before starting also drops any onDate so it does not carry
                        // into the next date.
                        onDate = false;
                    }
                    break;
                }
                // The show is paid for and rewarded on the first confirm after 3.5 s: mood by map,
                // affinity when on a date, then 1000 money and 20 stamina.
                if (System.currentTimeMillis() - actionStartTime > 3500L && (key == 5 || key == KEY_NUM5)) {
                    switch (mapNumber) {
                        case 2:
                        case 3:
                        case 4:
                            adjustMood(1);
                            break;
                        case 5:
                        case 6:
                            adjustMood(2);
                            break;
                        case 7:
                        case 8:
                            adjustMood(3);
                            break;
                        default:
                            break;
                    }
                    if (onDate) {
                        switch (girlIndex) {
                            case 1:
                                // (mapNumber - 1) >> 2 << 1 groups maps by four: maps 1 to 4 add 3 and
                                // maps 5 to 8 add 5. Subtraction binds tighter than the shifts.
                                addAffinityA(3 + (mapNumber - 1 >> 2 << 1));
                                break;
                            case 2:
                                addAffinityB(3 + (mapNumber - 1 >> 2 << 1));
                                break;
                            case 3:
                                addAffinityC(3 + (mapNumber - 1 >> 2 << 1));
                                break;
                            default:
                                break;
                        }
                    }
                    addMoney(-1000);
                    adjustStamina(-20);
                    // The mood penalty is checked after stamina is spent. A loanAmount value of 60 or
                    // more costs 2 mood.
                    if (loanAmount >= 60) {
                        adjustMood(-2);
                    }
                    if (stageUpPending) {
                        stageUpPending = false;
                        advanceStage();
                    } else {
                        screenState = 11;
                    }
                    // showWatched is set even when a pending event has changed the state, so a
                    // later key in state 126 exits directly.
                    onDate = false;
                    showWatched = true;
                }
                break;
            case 127:
                switch (key) {
                    case 6:
                        // Key 6 sends the SMS for coins and shows the success screen (85), where
                        // the next key credits the coins. Key 7 goes back to the settings screen.
                        if (SmsPayment.send(0)) {
                            screenState = 85;
                        }
                        return;
                    case 7:
                        screenState = 18;
                        return;
                    default:
                        return;
                }
            default:
                break;
        }
    }

    /**
     * Enters the scene of currentBar. It frees the city images, switches to the bar's music, and
     * loads /currentBar.s, which starts on the loading screen.
     */
    public void enterScene() {
        releaseCityImages();
        // The running music is stopped only while sceneChoosesMusic is set. New music starts only when
        // the first sound setting is above 0.
        if (music != null && sceneChoosesMusic) {
            music.stop();
            music = null;
        }
        if (settings[0] > 0 && sceneChoosesMusic) {
            music = loadMusic(currentBar);
            music.play(true);
        }
        // The scene script path is "/" + currentBar + ".s", for example "/7.s".
        loadScript(new StringBuffer().append("/").append(currentBar).append(".s").toString());
    }

    /**
     * The key handler for meeting a girl (111). During the intro it steps the talk; afterwards,
     * confirm buys her a 50-money drink to get to know her.
     */
    private void handleMeetKey(int key) {
        // During the intro talk each key press counts one step. Step 13 pays unlockReward(2) once and
        // resets the count; any other count of 13 or more just returns to the scene.
        if (introTalk) {
            if (introPage < 13) {
                screenState = 111;
                introPage++;
            } else {
                if (introPage == 13) {
                    introPage = 0;
                    unlockReward(2);
                }
                screenState = 11;
            }
            return;
        }
        // Outside the intro, confirm with at least 50 money marks the girl as met and shows the
        // result (112). With less money, hasEnoughMoney shows a page instead.
        if (key != 5 && key != KEY_NUM5) {
            if (key == 7) {
                screenState = 11;
            }
        } else if (hasEnoughMoney(50)) {
            if (girlIndex == 1) {
                player.hasGirlA = true;
            }
            if (girlIndex == 2) {
                player.hasGirlB = true;
            }
            if (girlIndex == 3) {
                player.hasGirlC = true;
            }
            addMoney(-50);
            adjustCharm(1);
            screenState = 112;
        }
    }

    private void handleWorkKey(int key) {
        // The money and stamina are applied at once. workStartTime then starts the 3.5 second wait
        // that state 118 enforces before returning to the scene. A jobType outside 1 to 6 still
        // sets hasWorked and enters state 118 without any reward.
        if (key == 5 || key == KEY_NUM5) {
            hasWorked = true;
            switch (jobType) {
                case 1:
                    adjustStamina(-20);
                    // With mood between 40 and 80 and charm of 16 or less, computePayout(120) pays
                    // exactly 120. Charm above 16 scales the amount from there.
                    addMoney(computePayout(120));
                    break;
                case 2:
                    adjustStamina(-30);
                    addMoney(computePayout(100));
                    break;
                case 3:
                    adjustStamina(-25);
                    addMoney(computePayout(60));
                    break;
                case 4:
                    adjustStamina(-30);
                    addMoney(computePayout(80));
                    break;
                case 5:
                    adjustStamina(-25);
                    addMoney(computePayout(80));
                    break;
                case 6:
                    adjustStamina(-15);
                    addMoney(computePayout(80));
                    break;
                default:
                    break;
            }
            workStartTime = System.currentTimeMillis();
            screenState = 118;
        }
        if (key == 7) {
            screenState = 11;
        }
    }

   /**
    * Routes a key press by miniGame and by the sub-state held in gameStep; miniGame 3 is the dart
    * round, the other games share the bet-then-play flow. Every path ends with saveGame, so
    * progress is stored after each key.
    */
   private void handleGambleKey(int keyCode) {
      if(this.miniGame == 3) {
         switch(this.gameStep) {
         case 50:
            // Key 5 and KEY_NUM5 are handled alike throughout, so either key confirms; key 7 always
            // leaves to screenState 11.
            if(keyCode == 5 || keyCode == KEY_NUM5) {
               // Playing alone, the round needs at least 1000 money to start; with less, the
               // screen closes instead of entering state 56.
               if(player.money < 1000L && !this.withGirl) {
                  screenState = 11;
                  this.releaseGameImages();
               } else {
                  this.gameStep = 56;
               }

               this.saveGame();
            }

            if(keyCode == 7) {
               screenState = 11;
               this.releaseGameImages();
            }
            break;
         // In darts, state 53 reveals the dealer's scores one by one. Confirm is accepted once all
         // three scores and the total are shown.
         case 53:
            if(this.animStep > 15 && (keyCode == 5 || keyCode == KEY_NUM5)) {
               // dartMargin is the player's three ring scores minus the dealer's three, e.g. 8+6+5
               // - (7+7+3) = 2, a win by two.
               this.dartMargin = this.playerThrows[0] + this.playerThrows[1] + this.playerThrows[2] - this.rivalThrows[0] - this.rivalThrows[1] - this.rivalThrows[2];
               this.gameStep = 58;
            }
            break;
         case 54:
            if(keyCode != 5 && keyCode != KEY_NUM5) {
               break;
            }

            // dartsLeft counts the throws still left; while any remain, the aim resets to the
            // origin for the next throw. Only after the last throw are the dealer's three scores
            // rolled.
            if(this.dartsLeft > 0) {
               this.gameStep = 56;
               this.aimForward = true;
               this.aimX = 0;
               this.aimY = 0;
               this.animStep = 0;
               break;
            }

            this.rivalThrows[0] = this.rollScore();
            this.rivalThrows[1] = this.rollScore();
            this.rivalThrows[2] = this.rollScore();
            this.gameStep = 53;
            this.animStep = 0;
            break;
         // Confirm fixes the horizontal aim and starts the vertical sweep (57).
         case 56:
            if(keyCode != 5 && keyCode != KEY_NUM5) {
               break;
            }

            this.gameStep = 57;
            this.aimForward = true;
            break;
         case 57:
            if(keyCode != 5 && keyCode != KEY_NUM5) {
               break;
            }

            this.gameStep = 54;
            // dartsLeft is decremented before it is used as an index, so throws fill playerThrows
            // from the top slot down, and the score comes from the cursor position at the moment
            // of confirming.
            --this.dartsLeft;
            this.playerThrows[this.dartsLeft] = ringScore(this.aimX, this.aimY);
            break;
         case 58:
            if(keyCode == 5 || keyCode == KEY_NUM5) {
               // With a girl (withGirl) the outcome moves stats only, with the stat chosen by girlIndex 1..3;
               // other index values change nothing. Alone, money changes by 100 per
               // point of dartMargin, so a margin of -3 costs 300.
               if(this.withGirl) {
                  if(this.dartMargin > 0) {
                     this.adjustCharm(1);
                     this.adjustMood(2);
                     switch(this.girlIndex) {
                     case 1:
                        this.addAffinityA(3);
                        break;
                     case 2:
                        this.addAffinityB(3);
                        break;
                     case 3:
                        this.addAffinityC(3);
                        break;
                     default:
                        break;
                     }
                  } else if(this.dartMargin < 0) {
                     switch(this.girlIndex) {
                     case 1:
                        this.addAffinityA(-2);
                        break;
                     case 2:
                        this.addAffinityB(-2);
                        break;
                     case 3:
                        this.addAffinityC(-2);
                        break;
                     default:
                        break;
                     }
                  }
               } else {
                  if(this.dartMargin > 0) {
                     // A solo win may raise mood (chance 3 in 5) and charm (1 in 10). A loss costs
                     // 2 mood and may cost 1 charm (1 in 10).
                     if((random.nextInt() >>> 1) % 5 < 3) {
                        this.adjustMood(1);
                     }

                     if((random.nextInt() >>> 1) % 10 == 0) {
                        this.adjustCharm(1);
                     }
                  } else if(this.dartMargin < 0) {
                     this.adjustMood(-2);
                     if((random.nextInt() >>> 1) % 10 == 0) {
                        this.adjustCharm(-1);
                     }
                  }

                  this.addMoney(this.dartMargin * 100);
               }

               // withGirl is cleared before leaving, so the next round starts as a normal paid
               // round.
               this.withGirl = false;
               screenState = 11;
               this.releaseGameImages();
               this.adjustStamina(-5);
            }

            this.saveGame();
            break;
         default:
            break;
         }
      } else {
         switch(this.gameStep) {
         case 50:
            if(keyCode == 5 || keyCode == KEY_NUM5) {
               // With a girl bet entry is skipped and play starts straight away; otherwise all
               // five digits reset to zero before entry.
               if(this.withGirl) {
                  this.gameStep = 52;
               } else {
                  this.gameStep = 51;

                  for(int index = 0; index < 5; ++index) {
                     this.betDigits[index] = 0;
                  }
               }
            }

            if(keyCode == 7) {
               screenState = 11;
               this.releaseGameImages();
            }
            break;
         case 51:
            // bet entry: five digits edited one at a time
            switch(keyCode) {
            case 1:
            case KEY_NUM2:
               // Up and down change the digit under the pointer, wrapping from 9 to 0 and from 0
               // to 9. Left and right move the pointer, wrapping at the ends.
               this.betDigits[this.digitIndex]++;
               if(this.betDigits[this.digitIndex] > 9) {
                  this.betDigits[this.digitIndex] = 0;
               }
               break;
            case 2:
            case KEY_NUM8:
               this.betDigits[this.digitIndex]--;
               if(this.betDigits[this.digitIndex] < 0) {
                  this.betDigits[this.digitIndex] = 9;
               }
               break;
            case 3:
            case KEY_NUM4:
               this.digitIndex--;
               if(this.digitIndex < 0) {
                  this.digitIndex = 4;
               }
               break;
            case 4:
            case KEY_NUM6:
               this.digitIndex++;
               if(this.digitIndex > 4) {
                  this.digitIndex = 0;
               }
               break;
            case 5:
            case KEY_NUM5:
               // For example, digits 0, 1, 2, 5, 0 make a bet of 1250.
               this.bet = this.betDigits[0] * 10000 + this.betDigits[1] * 1000 + this.betDigits[2] * 100 + this.betDigits[3] * 10 + this.betDigits[4];
               // The bet must be non-zero and covered by money. It is taken now; if it is refused,
               // the notice state 55 explains why and returns to bet entry.
               if(this.bet <= player.money && this.bet != 0 && player.money > 0L) {
                  player.money -= this.bet;
                  this.gameStep = 52;
                  cursor = 1;
                  break;
               }

               this.gameStep = 55;
               this.noticeTime = System.currentTimeMillis();
               break;
            case 7:
               screenState = 11;
               this.releaseGameImages();
               this.adjustStamina(-2);
               break;
            default:
               break;
            }
            break;
         case 52:
            // Dice: left picks big (cursor 1) and right picks small (cursor 2). Confirm rolls
            // three dice and starts the 2.5-second shake that settles the result.
            if(this.miniGame == 1) {
               switch(keyCode) {
               case 3:
               case KEY_NUM4:
                  cursor = 1;
                  break;
               case 4:
               case KEY_NUM6:
                  cursor = 2;
                  break;
               case 5:
               case KEY_NUM5:
                  this.gameStep = 53;
                  this.animStartTime = System.currentTimeMillis();
                  this.diceValues[0] = (random.nextInt() >>> 1) % 6;
                  this.diceValues[1] = (random.nextInt() >>> 1) % 6;
                  this.diceValues[2] = (random.nextInt() >>> 1) % 6;
                  break;
               default:
                  break;
               }
               break;
            }

            if(this.miniGame == 2) {
               switch(keyCode) {
               case 1:
               case 2:
               case KEY_NUM2:
               case KEY_NUM8:
                  // Up and down jump between the two rows of three, so cursor 2 goes to 5 and 5
                  // goes back to 2.
                  if(cursor < 4) {
                     cursor += 3;
                     break;
                  }

                  cursor -= 3;
                  break;
               case 3:
               case KEY_NUM4:
                  --cursor;
                  if(cursor < 1) {
                     cursor = 6;
                  }
                  break;
               case 4:
               case KEY_NUM6:
                  ++cursor;
                  if(cursor > 6) {
                     cursor = 1;
                  }
                  break;
               case 5:
               case KEY_NUM5:
                  // A win comes with chance 1 in 3 whichever cursor is chosen. Winning pays
                  // bet << 2, four times the stake, e.g. 500 returns 2000.
                  this.wonCards = (random.nextInt() >>> 1) % 3 == 0;
                  if(this.wonCards) {
                     this.resultIndex = 0;
                     if(this.withGirl) {
                        this.adjustCharm(1);
                        this.adjustMood(2);
                        switch(this.girlIndex) {
                        case 1:
                           this.addAffinityA(4);
                           break;
                        case 2:
                           this.addAffinityB(4);
                           break;
                        case 3:
                           this.addAffinityC(4);
                           break;
                        default:
                           break;
                        }
                     } else {
                        this.addMoney(this.bet << 2);
                        if((random.nextInt() >>> 1 & 1) == 0) {
                           this.adjustMood(1);
                        }
                     }
                  } else {
                     this.resultIndex = 1;
                     if(this.withGirl) {
                        switch(this.girlIndex) {
                        case 1:
                           this.addAffinityA(-1);
                           break;
                        case 2:
                           this.addAffinityB(-1);
                           break;
                        case 3:
                           this.addAffinityC(-1);
                           break;
                        default:
                           break;
                        }
                     } else if((random.nextInt() >>> 1 & 1) == 0) {
                        this.adjustMood(-2);
                     }

                     this.saveGame();
                  }

                  this.gameStep = 54;
                  break;
               default:
                  break;
               }
            }
            break;
         case 54:
            // With a girl any key ends the round. If stageUpPending is set, that flag is cleared and
            // the stage advances instead of returning to screenState 11.
            if(this.withGirl) {
               if(this.stageUpPending) {
                  this.stageUpPending = false;
                  this.advanceStage();
               } else {
                  screenState = 11;
               }

               this.withGirl = false;
               this.releaseGameImages();
               this.adjustStamina(-5);
               break;
            }

            // Any key other than 7 starts a new bet with the digits cleared; key 7 leaves and
            // lowers stamina by 2.
            if(keyCode != 7) {
               this.gameStep = 51;

               for(int index = 0; index < 5; ++index) {
                  this.betDigits[index] = 0;
               }
               break;
            }

            screenState = 11;
            this.releaseGameImages();
            this.adjustStamina(-2);
            break;
         default:
            break;
         }
      }

      this.saveGame();
   }

   /**
    * Three-phase screen driven by workStep. 61 loads the images on the first confirm and moves to
    * 62 on the next key, 62 picks among three options, and 63 settles the result and leaves.
    */
   private void handleBartenderKey(int keyCode) {
      switch(this.workStep) {
      case 61:
         if(!this.initialized) {
            if(keyCode != 5 && keyCode != KEY_NUM5) {
               if(keyCode == 7) {
                  screenState = 11;
               }
               break;
            }

            this.initialized = true;
            // These images are loaded only once, guarded by the initialized flag, and are dropped
            // later through releaseGameImages.
            cocktailImage = commonPak.loadImage("/jb.png");
            bottleImages = splitImage(commonPak.loadImage("/jp.png"), 87, 33);
            glassImage = commonPak.loadImage("/jh.png");
            pourImage = commonPak.loadImage("/jj.png");
            boxImage = commonPak.loadImage("/k.png");
            break;
         }

         // After the instructions, any key starts the pour and counts as having worked this visit.
         this.hasWorked = true;
         this.workStep = 62;
         break;
      case 62:
         switch(keyCode) {
         // Up and down choose among the three bottles, wrapping at the ends. Confirm starts
         // pouring, which lasts until the key is released.
         case 1:
         case KEY_NUM2:
            --cursor;
            if(cursor < 0) {
               cursor = 2;
            }
            return;
         case 2:
         case KEY_NUM8:
            ++cursor;
            if(cursor > 2) {
               cursor = 0;
            }
            return;
         case 5:
         case KEY_NUM5:
            this.pouring = true;
            return;
         default:
            return;
         }
      case 63:
         // The settlement uses workScore thresholds. At 100 or more a mood gain has chance 2 in 4
         // and a charm gain 1 in 4; below 40 the same odds apply to losses.
         if(this.workScore >= 100) {
            if((random.nextInt() >>> 1 & 3) < 2) {
               this.adjustMood(1);
            }

            if((random.nextInt() >>> 1 & 3) == 0) {
               this.adjustCharm(1);
            }
         } else if(this.workScore < 40) {
            if((random.nextInt() >>> 1 & 3) < 2) {
               this.adjustMood(-1);
            }

            if((random.nextInt() >>> 1 & 3) == 0) {
               this.adjustCharm(-1);
            }
         }

         // The money added is computePayout of workScore, not workScore itself, unlike the settlement in
         // handleDanceKey.
         this.addMoney(this.computePayout(this.workScore));
         screenState = 11;
         this.releaseGameImages();
         this.adjustStamina(-15);
         break;
      default:
         break;
      }
   }

   /**
    * Same three-phase structure as handleBartenderKey, but phase 62 is a timing game: a direction key
    * only counts while arrowX lies strictly between 70 and 100.
    */
   private void handleDanceKey(int keyCode) {
      switch(this.workStep) {
      case 61:
         if(!this.initialized) {
            if(keyCode != 5 && keyCode != KEY_NUM5) {
               if(keyCode == 7) {
                  screenState = 11;
               }
               break;
            }

            this.initialized = true;
            danceBoardImage = commonPak.loadImage("/db.png");
            stepArrows = splitImage(commonPak.loadImage("/step.png"), 19, 19);
            stepFrameImage = commonPak.loadImage("/rim.png");
            stepHitImage = commonPak.loadImage("/rim2.png");
            dancerFrames = splitImage(commonPak.loadImage("/dance.png"), 39, 57);
            break;
         }

         // After the instructions, any key starts the arrows.
         this.hasWorked = true;
         this.workStep = 62;
         break;
      case 62:
         // a step only counts while the arrow is inside the hit window
         if(this.arrowX > 70 && this.arrowPending && this.arrowX < 100) {
            switch(keyCode) {
            case 1:
            case KEY_NUM2:
               // Each direction maps to one expected choice: up 1, down 3, left 0, right 2. A
               // wrong key costs computePayout(5), and workScore is clamped so it never goes below
               // zero.
               if(this.arrowDirection != 1) {
                  this.workScore -= this.computePayout(5);
                  if(this.workScore < 0) {
                     this.workScore = 0;
                  }
                  break;
               }

               this.scoreStep();
               break;
            case 2:
            case KEY_NUM8:
               if(this.arrowDirection != 3) {
                  this.workScore -= this.computePayout(5);
                  if(this.workScore < 0) {
                     this.workScore = 0;
                  }
                  break;
               }

               this.scoreStep();
               break;
            case 3:
            case KEY_NUM4:
               if(this.arrowDirection != 0) {
                  this.workScore -= this.computePayout(5);
                  if(this.workScore < 0) {
                     this.workScore = 0;
                  }
                  break;
               }

               this.scoreStep();
               break;
            case 4:
            case KEY_NUM6:
               if(this.arrowDirection != 2) {
                  this.workScore -= this.computePayout(5);
                  if(this.workScore < 0) {
                     this.workScore = 0;
                  }
                  break;
               }

               this.scoreStep();
               break;
            default:
               break;
            }

            // Any key pressed inside the window consumes the arrow. A non-direction key does this
            // too but changes no score. A new arrow spawns on the next paint.
            this.arrowPending = false;
            this.arrowMoving = false;
         }
         break;
      case 63:
         // The thresholds are payout-scaled values of 100 and 20, so they follow the same scale as
         // the score in workScore.
         if(this.workScore > this.computePayout(100)) {
            if((random.nextInt() >>> 1) % 5 < 2) {
               this.adjustMood(1);
            }

            if((random.nextInt() >>> 1) % 5 == 0) {
               this.adjustCharm(1);
            }
         } else if(this.workScore < this.computePayout(20)) {
            if((random.nextInt() >>> 1) % 5 < 3) {
               this.adjustMood(-1);
            }

            if((random.nextInt() >>> 1) % 10 < 3) {
               this.adjustCharm(-1);
            }
         }

         // The accumulated workScore is paid directly as money.
         this.addMoney(this.workScore);
         screenState = 11;
         this.releaseGameImages();
         this.adjustStamina(-10);
         break;
      default:
         break;
      }
   }

   /**
    * City map keys: the directions set the held flags that moveMapCursor reads, confirm enters the
    * selected bar or opens the ticket and purchase dialogs, and the soft keys open the settings or
    * the info menu.
    */
   private void handleCityKey(int keyCode) {
      switch(keyCode) {
      case 1:
      case KEY_NUM2:
         this.upPressed = true;
         break;
      case 2:
      case KEY_NUM8:
         this.downPressed = true;
         break;
      case 3:
      case KEY_NUM4:
         this.leftPressed = true;
         break;
      case 4:
      case KEY_NUM6:
         this.rightPressed = true;
         break;
      case 5:
      case KEY_NUM5:
         // Confirm does nothing off the bars (currentBar 0), and on bar 1 it reloads the scene.
         if(this.currentBar == 0) {
            return;
         }

         // Bar 1 is always open and is entered directly.
         if(this.currentBar == 1) {
            releaseSceneImages();
            this.enterScene();
         } else if(openBars[this.currentBar] == 0) {
            if(this.ticketCount >= 1) {
               if(this.currentBar == 8) {
                  this.openBarCount = 0;

                  for(int index = 0; index < openBars.length; ++index) {
                     this.openBarCount += openBars[index];
                  }

                  if(this.openBarCount == 6) {
                     screenState = 86;
                     this.ticketDialog = new Menu("剩余门票数量：" + this.ticketCount + "张，确定使用门票么?", confirmCancelLabels, (screenWidth - this.dialogWidth) / 2, (screenHeight - 100) / 2, 1, 2, this.dialogWidth);
                     this.ticketDialog.layout();
                     this.ticketDialog.show();
                  } else {
                     screenState = 90;
                  }
               } else {
                  screenState = 86;
                  this.ticketDialog = new Menu("剩余门票数量：" + this.ticketCount + "张，确定使用门票么？", confirmCancelLabels, (screenWidth - this.dialogWidth) / 2, (screenHeight - 100) / 2, 1, 2, this.dialogWidth);
                  this.ticketDialog.layout();
                  this.ticketDialog.show();
               }
            } else {
               // With no tickets, the notice (87) leads on to the SMS bundle menu.
               screenState = 87;
               this.noTicketNotice = new Menu("当前门票剩余量为0，无法进入！门票大酬宾活动正在进行中…", null, (screenWidth - this.dialogWidth) / 2, (screenHeight - 180) / 2, 1, 1, this.dialogWidth);
               this.noTicketNotice.layout();
               this.noTicketNotice.show();
            }
         } else {
            this.enterScene();
         }

         // The job offer is rolled on every confirm, even when a dialog opened instead of the bar.
         // Mood below 40 allows job codes 0 to 7, mood below 70 allows 0 to 3, and higher mood
         // allows only the dance or bartender job.
         if(player.mood < 40) {
            this.jobOffer = random.nextInt() >>> 1 & 7;
         } else if(player.mood < 70) {
            this.jobOffer = random.nextInt() >>> 1 & 3;
         } else {
            this.jobOffer = random.nextInt() >>> 1 & 1;
         }

         this.showWatched = false;
         this.showStarted = false;
         this.chattedThisVisit = false;
         this.drankThisVisit = false;
         // Being short of money lowers mood on entry: under 400 by 2, and from 400 to 999 by 1.
         // The two checks are exclusive, so the total drop is never more than 2.
         if(player.money < 400L) {
            this.adjustMood(-2);
            break;
         }

         if(player.money < 1000L) {
            this.adjustMood(-1);
         }
         break;
      case 6:
         // returnState records which screen to return to from settings or the menu, 105 here and 11
         // from the main view.
         this.returnState = 105;
         this.showSettings();
         break;
      case 7:
         this.returnState = 105;
         showInfoMenu();
         break;
      default:
         break;
      }
   }

   /**
    * Scene keys: a direction sets the held flag and the player's direction code (1 up, 6 down, 2
    * left, 5 right; opposite codes sum to 7). Confirm interacts, the soft keys open settings or
    * info, and * shows the girl status screen.
    */
   private void handleSceneKey(int keyCode) {
      switch(keyCode) {
      case 1:
      case KEY_NUM2:
         this.upPressed = true;
         player.direction = 1;
         break;
      case 2:
      case KEY_NUM8:
         this.downPressed = true;
         player.direction = 6;
         break;
      case 3:
      case KEY_NUM4:
         this.leftPressed = true;
         player.direction = 2;
         break;
      case 4:
      case KEY_NUM6:
         this.rightPressed = true;
         player.direction = 5;
         break;
      case 5:
      case KEY_NUM5:
         // Interaction needs the player to be standing still in control state 5. Off an event cell it
         // talks to the customer actor, if one exists.
         if(!this.isMoving(player) && controlState == 5) {
            if(!this.onEventCell) {
               if(this.getSprite(talkTarget) != null) {
                  this.getSprite(talkTarget).turnTo(player.facing);
                  loadScript(scenePak, this.getSprite(talkTarget).scriptName);
                  this.setControlState(3);
               }
               break;
            }

            if(this.lastCell >= 0 && this.lastCell < mapColumns * mapRows) {
               int eventIndex = findEvent(this.lastCell);
               if(eventIndex > -1) {
                  loadScript(scenePak, "/" + this.eventScripts[eventIndex]);
                  this.setControlState(3);
               }
            }
         }
         break;
      case 6:
         this.returnState = 11;
         this.showSettings();
         break;
      case 7:
         this.returnState = 11;
         showInfoMenu();
         break;
      case KEY_STAR:
         this.returnState = 11;
         screenState = 115;
         girlImageA = commonPak.loadImage("/g1.png");
         girlImageB = commonPak.loadImage("/g2.png");
         girlImageC = commonPak.loadImage("/g3.png");
         break;
      default:
         break;
      }

      // The player state is checked after every key, and idleFrames is then reset to zero.
      updatePlayerState();
      idleFrames = 0;
   }

   private void handleTitleKey(int keyCode) {
      // Left and right act as up and down. The title shows only the selected entry, so this lets
      // the player cycle it either way.
      if(keyCode == 3 || keyCode == KEY_NUM4) {
         keyCode = 1;
      }

      if(keyCode == 4 || keyCode == KEY_NUM6) {
         keyCode = 2;
      }

      this.titleMenu.handleKey(keyCode);
      if(isConfirmKey(keyCode)) {
         switch(this.titleMenu.getSelectedIndex()) {
         case 0:
            logoImage = null;
            System.gc();
            loadRoleList();
            screenState = 38;
            break;
         case 1:
            // cycles the sound level: off, low, medium, high
            soundLevel++;
            // Wrapping past 3 stops the music. Reaching level 1 creates a player for /0.mid if
            // there is none and starts it. Levels 2 and 3 only change the volume, which requires
            // music to already exist.
            if(soundLevel > 3) {
               soundLevel = 0;
               if(music != null) {
                  music.stop();
               }
            } else if(soundLevel == 1) {
               settings[0] = soundLevel;
               if(music == null) {
                  music = new MidiPlayer("/0.mid", 1);
               }

               music.play(true);
            } else {
               music.updateVolume();
            }

            settings[0] = soundLevel;
            saveSettings();
            break;
         case 2:
         case 3:
            // Entries 2 and 3 open InfoForm with 0 or 1.
            new InfoForm(this.titleMenu.getSelectedIndex() - 2);
            break;
         case 4:
            if(GameConfig.customExit) {
               AppMain.app.showExit(GameConfig.exitTarget);
               break;
            }

            screenState = -1;
            AppMain.quit();
            break;
         case 5:
            screenState = -1;
            AppMain.quit();
            break;
         default:
            break;
         }

         // No repaint is requested once quitting has begun.
         if(screenState != -1) {
            this.repaint();
         }
      }
   }

   /**
    * Any key release clears every held flag, including the bartender's pour. Holding two keys and
    * releasing one therefore stops both.
    */
   public void keyReleased(int keyCode) {
      if(screenState == -1) {
         return;
      }

      this.pouring = false;
      this.menuPressed = false;
      this.rightPressed = false;
      this.leftPressed = false;
      this.downPressed = false;
      this.upPressed = false;
      this.firePressed = false;
   }

	/**
	 * Builds the role list menu: a "new role" entry first, then the saved role lines, newest
	 * first, with at most three rows visible.
	 */
	private void loadRoleList() {
		String[] names = new String[1];
		names[0] = "新建角色";
		try {
			RecordStore roleStore = RecordStore.openRecordStore("RLS2", true);
			if (roleStore.getNumRecords() > 0) {
				names = new String[roleStore.getNumRecords() + 1];
				names[0] = "新建角色";
				for (int i = 0; i < roleStore.getNumRecords(); i++) {
					byte[] data = roleStore.getRecord(i + 1);
					ByteArrayInputStream bis = new ByteArrayInputStream(data);
					DataInputStream dis = new DataInputStream(bis);
					names[i + 1] = dis.readUTF();
					dis.close();
					bis.close();
				}
			}
			roleStore.closeRecordStore();
		} catch (Exception e) {
		}

		// 已有角色倒序排列，"新建角色"保持在首位
		int mid = names.length - 1;
		// For [new, A, B, C], mid is 3 and a single swap gives [new, C, B, A].
		for (int i = 1; i <= mid / 2; i++) {
			String temp = names[i];
			names[i] = names[mid - i + 1];
			names[mid - i + 1] = temp;
		}
		int maxCount = names.length;
		if (maxCount > 3) {
			maxCount = 3;
		}
		roleListMenu = new Menu("选择角色", names, 0, 0,
				maxCount, 1, 90);
		roleListMenu.layoutMode = 1;
		roleListMenu.layout();
		roleListMenu.show();
	}

	public void setControlState(int id) {
		controlState = id;
	}

	/**
	 * Routes a chosen entry according to the menu object it came from. Most branches read the
	 * selection back from that menu instead of using selected.
	 */
	public void handleMenuAction(Object screen, int screenId, int selected) {

		if (screen == settingsMenu) {
			// settingsMenu is not part of the else-if chain. Its action runs and the checks below
			// still follow.
			handleSettingsMenu(selected);
		}
		if (screen == infoMenu) {
			handleInfoMenu(selected);
		} else if (screen == roleListMenu) {
			openRole();
		} else if (screen == roleMenu) {
			switch (selected) {
			case 0:
				roleListMenu = null;
				titleImage = null;
				titleMenu = null;
				titlePanelImage = null;
				focusImage = null;
				ribbonImage = null;
				overlayImage = null;
				System.gc();
				// loadGame leaves the loading state 13, in which the role's script runs
				loadGame(roleSaved);
				break;
			case 1:
				// Deletion asks for confirmation first, and confirmDeleteRole acts on the answer.
				screenState = 84;
				deleteConfirmMenu = new Menu("确定删除",
						yesNoLabels, 80, 120, 2, 1,
						95);
				break;
			}

		} else if (screen == deleteConfirmMenu) {
			confirmDeleteRole(deleteConfirmMenu.getSelectedIndex());
		}

		else if (screen == guestMenu) {
			handleGuestChoice(guestMenu.getSelectedIndex());
		}

		else if (screen == ownerMenu) {
			handleOwnerChoice(ownerMenu.getSelectedIndex());
		}

		else if (screen == girlMenu) {
			handleGirlChoice(girlMenu.getSelectedIndex());
		} else if (screen == topicMenu) {
			chatAbout(topicMenu.getSelectedIndex());
		} else if (screen == drinkMenu) {
			orderDrink(drinkMenu.getSelectedIndex());
		} else if (screen == giftMenu) {
			giveGift(giftMenu.getSelectedIndex());
		} else if (screen == girlGameMenu) {
			startGirlGame(girlGameMenu.getSelectedIndex());
		} else if (screen == dateMenu) {
			goToBar(dateMenu.getSelectedIndex());
		} else if (screen == shopMenu) {
			handleShopChoice(shopMenu.getSelectedIndex());
		} else if (screen == ticketDialog) {
			confirmTicket(ticketDialog.getSelectedIndex());
		} else if (screen == noTicketNotice) {
			openSmsMenu(noTicketNotice.getSelectedIndex());
		} else if (screen == smsMenu) {
			buyBundle(smsMenu.getSelectedIndex());
		} else if (screen == songMenu) {
			playTrack(songMenu.getSelectedIndex());
		} else if (screen == songEndMenu) {
			handleSongEnd(songEndMenu.getSelectedIndex());
		}
	}

	/**
	 * The warning shown when bar 8 is chosen before six bars have been opened.
	 */
	private void drawPrivateWarning(Graphics g) {
		messageText = "私人会所!非请勿进!所有房间全部开启后,才有资格来此.按任意键返回.";
		drawWrappedText(messageText, g);

	}

	public void confirmTicket(int id) {
		switch (id) {
		case 0:
			// The ticket is taken and the bar marked open before the save. The openBars buffer is
			// then written to "BUY2" as one 10-byte record, updating record 1 if present, else
			// adding it.
			ticketCount = ticketCount - 1;
			openBars[currentBar] = 1;
			saveGame();
			ticketUsedNotice = true;
			try {
				RecordStore rs = RecordStore.openRecordStore("BUY2", true);
				if (rs.getNumRecords() > 0) {
					// openBars is indexed by currentBar, so currentBar must stay within 0..9.
					rs.setRecord(1, openBars, 0, 10);
				} else {
					rs.addRecord(openBars, 0, 10);
				}
				rs.closeRecordStore();
			} catch (Exception e) {
			}
			enterScene();
			break;
		case 1:
			// Cancel returns to the city map without using a ticket.
			screenState = 105;

			break;
		}
	}

	/**
	 * After the song request screen: 0 returns to the scene and 1 opens the song list again.
	 */
	public void handleSongEnd(int id) {
		switch (id) {
		case 0:
			screenState = 11;
			break;
		case 1:
			showSongDialog();
			break;
		}
	}

	/**
	 * Replaces the music with the chosen track. Entry 0 is /main.mid and entry n is /(n - 1).mid,
	 * so entry 3 plays /2.mid. It does nothing while no music player exists, and the new track
	 * plays only when sound is on.
	 */
	public void playTrack(int trackIndex) {
		if (music == null) {
			return;
		}
		music.stop();
		music.release();
		music = null;
		if (trackIndex == 0) {
			music = new MidiPlayer("/main.mid", 1);
		} else {
			music = new MidiPlayer("/" + (trackIndex - 1) + ".mid", 1);
		}
		if (settings[0] > 0) {
			music.play(true);
		}
		// The requested song keeps playing as the player moves between the city and the bars,
		// until a new game starts.
		sceneChoosesMusic = false;
	}

	/**
	 * Pays for a bundle by SMS and credits it once every message has gone through. Option 0 needs
	 * one message and gives 1 ticket, 5 movie tickets and 2000 money. Option 1 needs two messages
	 * and gives 3, 15 and 6000. Option 2 needs three messages and gives 5, 25 and 10000.
	 */
	public void buyBundle(int choice) {
		switch (choice) {
		case 0:
			if (SmsPayment.send(0)) {
				ticketCount += 1;
				movieTickets = movieTickets + 5;
				player.money = player.money + 2000L;
				saveGame();
				screenState = 89;
			} else {
				screenState = 105;
			}
			break;
		case 1:
			// Progress is saved after each message. If the second message fails, bundle3Sent stays
			// at 1 and the next attempt starts with the second message.
			if (bundle3Sent == 0 && SmsPayment.send(0)) {
				bundle3Sent = 1;
				saveGame();
			}
			if (bundle3Sent == 1 && SmsPayment.send(0)) {
				bundle3Sent = 2;
				saveGame();
			}
			if (bundle3Sent == 2) {
				ticketCount += 3;
				movieTickets = movieTickets + 15;
				player.money = player.money + 6000L;
				bundle3Sent = 0;
				saveGame();
				screenState = 89;
			} else {
				screenState = 105;
			}
			break;
		case 2:
			if (bundle5Sent == 0 && SmsPayment.send(0)) {
				bundle5Sent = 1;
				saveGame();
			}
			if (bundle5Sent == 1 && SmsPayment.send(0)) {
				bundle5Sent = 2;
				saveGame();
			}
			if (bundle5Sent == 2 && SmsPayment.send(0)) {
				bundle5Sent = 3;
				saveGame();
			}
			if (bundle5Sent == 3) {
				ticketCount += 5;
				movieTickets = movieTickets + 25;
				player.money = player.money + 10000L;
				bundle5Sent = 0;
				saveGame();
				screenState = 89;
			} else {
				screenState = 105;
			}
			break;
		case 3:
			screenState = 105;
			break;
		}
	}

	/**
	 * The answer to the no-ticket notice: 0 opens the bundle menu and 1 returns to the city.
	 */
	public void openSmsMenu(int id) {
		switch (id) {
		case 0:
			screenState = 88;
			smsMenu = new Menu(
					new StringBuffer().append("每条短信").append(GameConfig.price)
							.toString(), getBundleOptions(), (screenWidth - 130) / 2, (screenHeight - 100) / 2, 4, 1, 130);
			break;
		case 1:
			screenState = 105;
			break;
		}
	}

	/**
	 * Index 0 keeps the role and reloads the list. Index 1 deletes the role's list entry and save,
	 * then reloads the list.
	 */
	public void confirmDeleteRole(int id) {
		switch (id) {
		case 0:
			loadRoleList();
			screenState = 38;
			break;
		case 1:
			deleteRole(roleName);
			roleMenu = null;
			loadRoleList();
			screenState = 38;
			break;
		}
	}

	/**
	 * Sells one item. The case is shopLevel * 10 + position, so shop 2's list maps to 20 to 24 and
	 * shop 3's to 30 to 34, and cases shared between shops sell the same item. Each case checks
	 * money, applies the stats, charges and shows a receipt page.
	 */
	private void handleShopChoice(int id) {
		String action = "购买";
		String paySuffix = "现金";
		String[] change = {"增加", "减少"};
		String[] stat = {"体力", "魅力", "心情"};
		String[] cost = {"1", "2", "3", "5", "20", "50", "80","150", "100", "230", "300", "350", "500"};
		 String[] effect = {"1", "2", "3", "5", "10", "20", "30", "50", "60", "100", "150", "200",
		          "300"};
		 // 店铺编号 * 10 + 所选商品
		 switch (shopLevel * 10 + id) {
		 case 10:
			 if (hasEnoughMoney(20)) {
				adjustStamina(5);
				addMoney(-20);
				// The text numbers come from the cost and effect tables, but the applied amounts
				// are separate literals. Here cost[4] is "20" and effect[3] is "5", matching
				// addMoney(-20) and adjustStamina(5). Change both together.
				showPage(new StringBuffer().append(action).append("矿泉水")
				.toString(), new StringBuffer().append(paySuffix)
				.append(change[1]).append(cost[4]).append(",")
                .append(stat[0]).append(change[0]).append(effect[3])
                .append("。").toString(), 3);
			 		} 
			 break;
		 
		 case 11:
		case 20:  
			 if (hasEnoughMoney(50)) {
                 adjustStamina(5);
                 adjustMood(1);
                 addMoney(-50);
                 showPage(new StringBuffer().append(action).append("扎啤")
                 .toString(), new StringBuffer().append(paySuffix)
                 .append(change[1]).append(cost[5]).append(",")
                 .append(stat[0]).append(change[0]).append(effect[3]).append(",")
                 .append(stat[2]).append(change[0]).append(effect[0]).append("。")
                 .toString(), 3);
			 } 
			 break;
			 
		 case 12:
		case 21:   
			 if (hasEnoughMoney(80)) {
                 adjustStamina(20);
                 addMoney(-80);
                 showPage(new StringBuffer().append(action).append("汉堡")
                 .toString(), new StringBuffer().append(paySuffix)
                 .append(change[1]).append(cost[6]).append(",")
                 .append(stat[0]).append(change[0]).append(effect[5]).append("。")
                 .toString(), 3);
			 }
		 
			 break;
		 case 13:
		case 30:
			 if (hasEnoughMoney(150)) {
				adjustStamina(10);
				adjustMood(3);
				addMoney(-150);
				showPage(new StringBuffer().append(action).append("威士忌")
				.toString(), new StringBuffer().append(paySuffix)
				.append(change[1]).append(cost[7]).append(",")
		        .append(stat[0]).append(change[0]).append(effect[4]).append(",")
		        .append(stat[2]).append(change[0]).append(effect[2]).append("。")
		        .toString(), 3);
			 }
			 break;

		 case 14:
		case 23:
			 if (hasEnoughMoney(230)) {
				adjustMood(3);
				adjustCharm(1);
				addMoney(-230);
				showPage(new StringBuffer().append(action).append("芝华士").toString(),
				new StringBuffer().append(paySuffix).append(change[1]).append(cost[9]).append(",")
		        .append(stat[2]).append(change[0]).append(effect[2]).append(",")
		        .append(stat[1]).append(change[0]).append(effect[0]).append("。")
		        .toString(), 3);
			 }
			 break;

		 case 22:
		case 31:
			 if (hasEnoughMoney(100)) {
				adjustStamina(50);
				addMoney(-100);
				showPage(new StringBuffer().append(action).append("比萨")
				.toString(), new StringBuffer().append(paySuffix)
			    .append(change[1]).append(cost[8]).append(",")
			    .append(stat[0]).append(change[0]).append(effect[7]).append("。")
			    .toString(), 3);
			 }
			 break;
		 case 24:
			 if (hasEnoughMoney(300)){
			  adjustMood(5);
			  adjustCharm(1);
			  addMoney(-300);
			  showPage(new StringBuffer().append(action).append("人头马")
	          .toString(), new StringBuffer().append(paySuffix)
	          .append(change[1]).append(cost[10]).append(",")
	          .append(stat[2]).append(change[0]).append(effect[3]).append(",")
	          .append(stat[1]).append(change[0]).append(effect[0]).append("。")
	          .toString(), 3);
			  }
		 break;
		 
		 case 32:
			 if (hasEnoughMoney(200)){
					adjustStamina(80);
					addMoney(-200);
					showPage(new StringBuffer().append(action).append("牛排")
					.toString(), new StringBuffer().append(paySuffix)
				 	.append(change[1]).append("200").append(",")
				  	.append(stat[0]).append(change[0]).append("80").append("。")
				  	.toString(), 3);
					}
		 break;
		 
		 case 33:
			 if (hasEnoughMoney(350)){
	           adjustMood(5);
	           adjustCharm(2);
	           addMoney(-350);
	           showPage(new StringBuffer().append(action).append("玛爹利")
	          .toString(), new StringBuffer().append(paySuffix)
	          .append(change[1]).append(cost[11]).append(",")
	          .append(stat[2]).append(change[0]).append(effect[3]).append(",")
	          .append(stat[1]).append(change[0]).append(effect[1]).append("。")
	          .toString(), 3);
			 	}
		 	break;
		 case 34:
			 if (hasEnoughMoney(500)){
			  adjustMood(8);
			  adjustCharm(3);
			  addMoney(-500);
			  showPage(new StringBuffer().append(action).append("路易13")
	         .toString(), new StringBuffer().append(paySuffix)
	         .append(change[1]).append(cost[12]).append(",")
	         .append(stat[2]).append(change[0]).append("8").append(",")
	         .append(stat[1]).append(change[0]).append(effect[2]).append("。")
	         .toString(), 3);
			 }
		 	break;
		 
		 	
		 default:
		 	break;
		 	
		 }

    }

	/**
	 * Maps the chosen text to an action: position 0 chats, 1 drinks, the game text 2, the date
	 * text 3 and the gift text 4. With two options plus the gift, the gift sits at position 2 and
	 * would otherwise be taken for the game.
	 */
	private void handleGirlChoice(int id) {

		if (girlMenuItems[id].equals(girlOptions[2])) {
			id = 2;
		}
		if (girlMenuItems[id].equals(girlOptions[3])) {
			id = 3;
		}
		if (girlMenuItems[id].equals("送礼物")) {
			id = 4;
		}
		switch (id) {
		case 0:
			// chattedThisVisit is set by chatAbout, so chatting is allowed once until that flag is
			// cleared elsewhere.
			if (chattedThisVisit) {
				showPage(new StringBuffer().append(girlTypeNames[girlIndex - 1]).append("：").toString(),
						"我们今天聊了很久了！", 1);
			} else {
				screenState = 119;
				topicMenu = new Menu("请选择话题", chatTopics, 0, 20, 5, 1,90);

			}
			break;
		case 1:
			// drankThisVisit is set only when orderDrink finds enough money, so a refused drink
			// does not block another try.
			if (drankThisVisit) {
				showPage(new StringBuffer().append(girlTypeNames[girlIndex - 1]).append("：").toString(),
						"我们今天喝了很多了！", 1);
			} else {
				screenState = 120;
				drinkMenu = new Menu(null, girlDrinkItems, 0, 20, 5,1,100);
				drinkMenu.layoutMode = 1;
				drinkMenu.layout();
				drinkMenu.refresh();

			}
			break;
		case 2:
			screenState = 122;
			String[] gameMenu={"玩骰子","玩扑克","玩飞标"};
			girlGameMenu = new Menu(null, gameMenu, 0, 40, 3, 1,100);
			break;
		case 3:
			screenState = 123;
			dateMenu = new Menu("请选择约会地点:", placeNames, 0, 25,
					4, 2, 70);
			dateMenu.refresh();

			break;
		case 4:
			screenState = 121;
			giftMenu = new Menu(null, giftItems, 0, 20, 5,1,100);
			giftMenu.layoutMode = 1;
			giftMenu.layout();
			giftMenu.refresh();
			break;
		}
	}

	/**
	 * Starts the chat wait (124) and costs 2 stamina now. drawChatScene applies the result after
	 * 3.5 s and leaves through showPage, so the result is applied only once.
	 */
	private void chatAbout(int id) {
		chosenItem = id;
		screenState = 124;
		actionStartTime = System.currentTimeMillis();
		adjustStamina(-2);
		chattedThisVisit = true;
	}

	private void orderDrink(int level) {
		chosenItem = level;
		// Drink level n costs 20 + 50n (drawDrinkScene charges it), e.g. level 2 needs 120.
		// chosenItem is stored even when the check fails.
		if (hasEnoughMoney(20 + level * 50)) {
			screenState = 125;
			actionStartTime = System.currentTimeMillis();
			drankThisVisit = true;
		}
	}

	/**
	 * Gives gift id, shows the girl's reaction at once through showPage, charges the price, and
	 * counts the gift for that girl.
	 */
	private void giveGift(int id) {
		chosenItem = id;
		
		// Each girl has one favourite gift (+4 affinity, +2 mood): A likes item 4, B item 3 and C
		// item 1. One or two gifts per girl change nothing. The rest give +1 mood and usually +1
		// affinity.
		switch (girlIndex){
		case 1:
			switch(chosenItem){
			case 0:
			case 2:
			case 3:
				showPage(new StringBuffer().append(girlTypeNames[0]).append("：").toString(), giftReplies[1], 1);
				if(chosenItem == 3){
					addAffinityA(1);
				}else{
					// frameTick & 7 gives 0..7, so the bonus is 1 when that value is below 5 +
					// chosenItem. For chosenItem 0 this happens on 5 of 8 values, and for 2 or
					// more it always does.
					addAffinityA((frameTick & 7) < 5 + chosenItem ? 1 : 0);
				}
				adjustMood(1);
				break;
			case 1:
				showPage(new StringBuffer().append(girlTypeNames[0]).append("：").toString(), giftReplies[2], 1);
				break;
			case 4:
				showPage(new StringBuffer().append(girlTypeNames[0]).append("：").toString(), giftReplies[0], 1);
				addAffinityA(4);
				adjustMood(2);
				break;
			}
			break;
			
		
		case 2:
			switch(chosenItem){
			case 0:
			case 2:
			case 4:
				showPage(new StringBuffer().append(girlTypeNames[1]).append("：").toString(), giftReplies[1], 1);
				if(chosenItem == 4){
					addAffinityB(1);
				}else{
					addAffinityB((frameTick & 7) < 5 + chosenItem ? 1 : 0);
				}
				adjustMood(1);
                break;
             case 1:
            	 showPage(new StringBuffer().append(girlTypeNames[1]).append("：").toString(), giftReplies[2], 1);
            	 break;
             case 3:
            	 showPage(new StringBuffer().append(girlTypeNames[1]).append("：").toString(), giftReplies[0], 1);
            	 addAffinityB(4);
            	 adjustMood(2);
            	 break;
            }
			break;
		case 3:
			switch(chosenItem){
			case 0:
			case 2:
				showPage(new StringBuffer().append(girlTypeNames[2]).append("：").toString(), giftReplies[1], 1);
                // In this branch chosenItem is 0 or 2, so the chance is 5 of 8 or always.
                addAffinityC((frameTick & 7) < 5 + chosenItem ? 1 : 0);
                adjustMood(1);
                break;
            case 1:
            	showPage(new StringBuffer().append(girlTypeNames[2]).append("：").toString(), giftReplies[0], 1);
            	addAffinityC(4);
            	adjustMood(2);
                break;
            case 3:
            case 4:
            	showPage(new StringBuffer().append(girlTypeNames[2]).append("：").toString(), giftReplies[2], 1);
                break;
            }
			break;
		
		}

		// No money check comes before this charge, and addMoney clamps the balance at 0.
		addMoney(-((chosenItem + 1) * 60 + 30));
		if (girlIndex == 1) {
			giftsToGirlA++;
		}
		if (girlIndex == 2) {
			giftsToGirlB++;
		}

		if (girlIndex == 3) {
			giftsToGirlC++;
		}
	}

    /**
     * Free-play setup for the mini-game picked by index: index 0, 1 and 2 give miniGame 1, 2 and
     * 3. Unlike the invited version in handleGuestChoice, it loads no cbg or num images, so drawing
     * code must not use them while withGirl is true.
     */
    private void startGirlGame(int game) {
        switch (game) {
            case 0:
                screenState = 108;
                gameStep = 50;
                gambleBgImage = commonPak.loadImage("/bg.png");
                cupFrames = splitImage(commonPak.loadImage("/cup.png"), 56, 62);
                dieImage = commonPak.loadImage("/stop.png");
                pipImage = commonPak.loadImage("/point.png");
                choiceArrowImage = commonPak.loadImage("/5.png");
                miniGame = 1;
                withGirl = true;
                break;
            case 1:
                screenState = 108;
                gameStep = 50;
                gambleBgImage = commonPak.loadImage("/bg.png");
                pointerImage = commonPak.loadImage("/j.png");
                cardFaces = splitImage(commonPak.loadImage("/card.png"), 21, 26);
                cardBackImage = commonPak.loadImage("/card2.png");
                miniGame = 2;
                withGirl = true;
                break;
            case 2:
                screenState = 108;
                gameStep = 50;
                dartImage = commonPak.loadImage("/fb.png");
                aimImage = commonPak.loadImage("/d.png");
                hitImage1 = commonPak.loadImage("/b1.png");
                hitImage2 = commonPak.loadImage("/b2.png");
                hitImage3 = commonPak.loadImage("/b3.png");
                hitImage4 = commonPak.loadImage("/b4.png");
                playerThrows = new int[3];
                rivalThrows = new int[3];
                aimForward = true;
                aimX = 0;
                aimY = 0;
                miniGame = 3;
                animStep = 0;
                dartsLeft = 3;
                withGirl = true;
                break;
            default:
                break;
        }
    }

    /**
     * Resources are released and garbage collected before the bar script loads, so the old and new
     * bar assets are never held at the same time. Each visit costs 5 stamina and resets the per-visit
     * work, buy and talk flags.
     */
    private void enterBar(int barIndex) {
        releaseSprites();
        releaseCityImages();
        System.gc();
        adjustStamina(-5);
        hasWorked = false;
        drankThisVisit = false;
        chattedThisVisit = false;
        // A player with less than 10 stamina or less than 10 money also loses 2 mood and 1 charm
        // on entry.
        if (player.stamina < 10 || player.money < 10L) {
            adjustMood(-2);
            adjustCharm(-1);
        }
        // 载入该酒吧的脚本
        loadScript(new StringBuffer().append("/").append(barIndex).append(".s").toString());
        this.currentBar = barIndex;
        // the script runs: loadScript put up the loading screen, and the player had control (5)
        setControlState(3);
    }

    /**
     * A menu index item leads to bar item + 1, and openBars is indexed by that bar number. For
     * example, index 2 checks openBars[3] and then enters bar 3. The girlIndex value counts from
     * 1, as the girlTypeNames[girlIndex - 1] lookup below shows.
     */
    private void goToBar(int item) {
        onDate = true;
        int refused = 0;
        // Some girls refuse some bars: girl 2 refuses bars 2 and 3, girl 3 refuses bar 4, and girl
        // 1 refuses bars 5 and 7. Bar 1 (item 0) is refused by every girl. A bar that has not been
        // opened shows the "not opened" page instead.
        switch (item) {
            case 0:
                refused = 1;
                break;
            case 1:
                if (girlIndex != 2 && openBars[2] != 0) {
                    enterBar(item + 1);
                    return;
                }
                if (openBars[2] != 0) {
                    refused = 1;
                    break;
                }
                showPage("\u5bf9\u4e0d\u8d77!", "\u60a8\u8fd8\u6ca1\u6709\u5f00\u542f\u8be5\u9152\u5427!", 2);
                onDate = false;
                break;
            case 2:
                if (girlIndex != 2 && openBars[3] != 0) {
                    enterBar(item + 1);
                    return;
                }
                if (openBars[3] != 0) {
                    refused = 1;
                    break;
                }
                showPage("\u5bf9\u4e0d\u8d77!", "\u60a8\u8fd8\u6ca1\u6709\u5f00\u542f\u8be5\u9152\u5427!", 2);
                onDate = false;
                break;
            case 3:
                if (girlIndex != 3 && openBars[4] != 0) {
                    enterBar(item + 1);
                    return;
                }
                if (openBars[4] != 0) {
                    refused = 1;
                    break;
                }
                showPage("\u5bf9\u4e0d\u8d77!", "\u60a8\u8fd8\u6ca1\u6709\u5f00\u542f\u8be5\u9152\u5427!", 2);
                onDate = false;
                break;
            case 4:
                if (girlIndex != 1 && openBars[5] != 0) {
                    enterBar(item + 1);
                    return;
                }
                if (openBars[5] != 0) {
                    refused = 1;
                    break;
                }
                showPage("\u5bf9\u4e0d\u8d77!", "\u60a8\u8fd8\u6ca1\u6709\u5f00\u542f\u8be5\u9152\u5427!", 2);
                onDate = false;
                break;
            // Bars 6 and 8 are open to every girl. When the bar is closed, only the page is shown.
            case 5:
                if (openBars[6] != 0) {
                    enterBar(item + 1);
                    break;
                }
                if (openBars[6] != 0) {
                    refused = 1;
                    break;
                }
                showPage("\u5bf9\u4e0d\u8d77!", "\u60a8\u8fd8\u6ca1\u6709\u5f00\u542f\u8be5\u9152\u5427!", 2);
                onDate = false;
                break;
            case 6:
                if (girlIndex != 1 && openBars[7] != 0) {
                    enterBar(item + 1);
                    return;
                }
                if (openBars[7] != 0) {
                    refused = 1;
                    break;
                }
                showPage("\u5bf9\u4e0d\u8d77!", "\u60a8\u8fd8\u6ca1\u6709\u5f00\u542f\u8be5\u9152\u5427!", 2);
                onDate = false;
                break;
            case 7:
                if (openBars[8] != 0) {
                    enterBar(item + 1);
                    break;
                }
                if (openBars[8] != 0) {
                    refused = 1;
                    break;
                }
                showPage("\u5bf9\u4e0d\u8d77!", "\u60a8\u8fd8\u6ca1\u6709\u5f00\u542f\u8be5\u9152\u5427!", 2);
                onDate = false;
                break;
            default:
                break;
        }
        // 女孩不愿意去该酒吧
        if (item != 5 && item != 7 && refused != 0) {
            onDate = false;
            showPage(new StringBuffer().append(girlTypeNames[girlIndex - 1]).append(":").toString(),
                    "\u6211\u4e0d\u60f3\u53bb\u90a3\u4e2a\u9152\u5427!", 2);
        }
    }

    /**
     * Acts on the info menu entry. Entry 0 loads the three portraits for the status screen, and
     * the others only switch screens.
     */
    private void handleInfoMenu(int item) {
        switch (item) {
            case 0:
                screenState = 115;
                girlImageA = commonPak.loadImage("/g1.png");
                girlImageB = commonPak.loadImage("/g2.png");
                girlImageC = commonPak.loadImage("/g3.png");
                break;
            case 1:
                screenState = 91;
                break;
            case 2:
                screenState = 14;
                break;
            case 3:
                openForum();
                break;
            default:
                break;
        }
    }

    /**
     * Returns 0 for null, empty or non-numeric text, so a bad script argument becomes 0 instead of
     * stopping the script. The text is not trimmed, so " 20" also gives 0.
     */
    public static int parseInt(String s) {
        if (s != null && !s.equals("")) {
            try {
                return Integer.valueOf(s);
            } catch (Exception e) {
                e.printStackTrace();
                return 0;
            }
        }
        return 0;
    }

    /**
     * Acts on the settings entry as listed in settingsMenuItems.
     */
    private void handleSettingsMenu(int item) {
        switch (item) {
            case 0:
                screenState = 127;
                break;
            case 1:
                settingsMenu = null;
                screenState = returnState;
                break;
            case 2:
                clearKeys();
                saveGame();
                settingsMenu = null;
                // The toast state 107 returns to returnState after 15 frames.
                toastFrames = 15;
                screenState = 107;
                break;
            case 3:
                // 音量在 关/低/中/高 之间循环
                soundLevel++;
                if (soundLevel > 3) {
                    soundLevel = 0;
                    if (music != null) {
                        music.stop();
                    }
                } else if (soundLevel == 1) {
                    settings[0] = soundLevel;
                    if (music == null) {
                        music = new MidiPlayer("/0.mid", 1);
                    }
                    music.play(true);
                } else {
                    music.updateVolume();
                }
                settings[0] = soundLevel;
                saveSettings();
                updateVolumeLabel();
                break;
            case 4:
                clearKeys();
                saveGame();
                enterTitle();
                break;
            default:
                break;
        }
    }

    /**
     * Entry 0 of the role list is the "new role" item and opens a name form limited to 5
     * characters. Any other entry is an existing role line whose first space-separated field is
     * the role name.
     */
    private void openRole() {
        if (this.roleListMenu.getSelectedIndex() == 0) {
            Form form = new Form("\u65b0\u5efa\u89d2\u8272");
            nameField = new TextField("\u8f93\u5165\u73a9\u5bb6\u540d\u5b57\uff1a", "", 5, TextField.ANY);
            form.append(nameField);
            form.addCommand(okCommand);
            form.addCommand(backCommand);
            form.setCommandListener(this);
            AppMain.display.setCurrent(form);
        } else {
            roleLine = Menu.items[this.roleListMenu.getSelectedIndex()];
            roleName = extractSegment(roleLine, 1, " ");
            roleSaved = hasRecords(new StringBuffer().append("ROLE2").append(roleName).toString());
            String[] items = new String[roleMenuItems.length];
            for (int i = 0; i < roleMenuItems.length; i++) {
                items[i] = roleMenuItems[i];
            }
            roleMenu = new Menu(null, items, 22, 12, roleMenuItems.length, 1, 100);
            roleMenu.layoutMode = 1;
            roleMenu.measure();
            roleMenu.layout();
            roleMenu.refresh();
            roleMenu.show();
            screenState = 39;
        }
    }

    /**
     * Index 0 repeats the talk dialog. Index 1 starts the game named by guestGame, counting
     * from 1, with withGirl false. It also loads the cbg and num images that startGirlGame skips.
     */
    private void handleGuestChoice(int item) {
        switch (item) {
            case 0:
                showPage(guestName, ownerSpeech, 2);
                break;
            case 1:
                switch (guestGame) {
                    case 1:
                        screenState = 108;
                        gameStep = 50;
                        gambleBgImage = commonPak.loadImage("/bg.png");
                        cupFrames = splitImage(commonPak.loadImage("/cup.png"), 56, 62);
                        pointerImage = commonPak.loadImage("/j.png");
                        betCardImage = commonPak.loadImage("/cbg.png");
                        dieImage = commonPak.loadImage("/stop.png");
                        pipImage = commonPak.loadImage("/point.png");
                        choiceArrowImage = commonPak.loadImage("/5.png");
                        digitImages = splitImage(commonPak.loadImage("/num.png"), 7, 10);
                        miniGame = 1;
                        withGirl = false;
                        return;
                    case 2:
                        screenState = 108;
                        gameStep = 50;
                        gambleBgImage = commonPak.loadImage("/bg.png");
                        pointerImage = commonPak.loadImage("/j.png");
                        cardFaces = splitImage(commonPak.loadImage("/card.png"), 21, 26);
                        cardBackImage = commonPak.loadImage("/card2.png");
                        betCardImage = commonPak.loadImage("/cbg.png");
                        digitImages = splitImage(commonPak.loadImage("/num.png"), 7, 10);
                        miniGame = 2;
                        withGirl = false;
                        return;
                    case 3:
                        screenState = 108;
                        gameStep = 50;
                        dartImage = commonPak.loadImage("/fb.png");
                        aimImage = commonPak.loadImage("/d.png");
                        hitImage1 = commonPak.loadImage("/b1.png");
                        hitImage2 = commonPak.loadImage("/b2.png");
                        hitImage3 = commonPak.loadImage("/b3.png");
                        hitImage4 = commonPak.loadImage("/b4.png");
                        playerThrows = new int[3];
                        rivalThrows = new int[3];
                        aimForward = true;
                        aimX = 0;
                        aimY = 0;
                        miniGame = 3;
                        animStep = 0;
                        dartsLeft = 3;
                        withGirl = false;
                        return;
                    default:
                        return;
                }
            default:
                break;
        }
    }

    /**
     * The owner talk menu. The chosen entry's text is turned into an action code 0 to 6, because
     * the entries differ between bars.
     */
    private void handleOwnerChoice(int item) {
        // 按菜单文字换算成固定的功能编号
        if (Menu.items[item].equals("\u8df3\u821e")) {
            item = 4;
        } else if (Menu.items[item].equals("\u95f2\u8c08")) {
            item = 0;
        } else if (Menu.items[item].equals("\u8d2d\u4e70")) {
            item = 1;
        } else if (Menu.items[item].equals("\u89c2\u770b\u89c6\u5c4f")) {
            item = 3;
        } else if (Menu.items[item].equals("\u5f00\u5fc3\u8f9e\u5178")) {
            item = 5;
        } else if (Menu.items[item].equals("\u804a\u5929\u4ea4\u53cb")) {
            item = 6;
        } else if (Menu.items[item].equals("\u5de5\u4f5c")) {
            item = 2;
        }
        switch (item) {
            case 0:
                showPage("\u9152\u5427\u8001\u677f:", ownerSpeech, 2);
                break;
            case 1:
                openShop();
                break;
            case 2:
                // Work is allowed once per bar visit, because enterBar clears hasWorked. Job types
                // 0 and 1 have their own games, and higher types go to offerJob with the type
                // minus one.
                if (!hasWorked) {
                    switch (jobOffer) {
                        case 0:
                            startDanceJob();
                            return;
                        case 1:
                            startBartenderJob();
                            return;
                        default:
                            offerJob(jobOffer - 1);
                            return;
                    }
                }
                showPage("\u9152\u5427\u8001\u677f:", "\u4f60\u5df2\u7ecf\u5de5\u4f5c\u8fc7\u4e86!", 2);
                break;
            case 3:
                // Without movie tickets, the purchase screen (79) opens. Otherwise one ticket is
                // spent and the movie start screen (78) shows the remaining count.
                if (movieTickets == 0) {
                    screenState = 79;
                    return;
                }
                movieTickets--;
                clearKeys();
                screenState = 78;
                break;
            case 4:
                startDanceJob();
                break;
            case 5:
                screenState = 82;
                break;
            case 6:
                openForum();
                break;
            default:
                break;
        }
    }

    /**
     * Repaints and waits for paint to finish, so state changes made while painting, such as a page
     * opened during a rebuild of the scene, are in place before the next frame.
     */
    public void refresh() {
        if (screenState == -1) {
            return;
        }
        repaint();
        serviceRepaints();
    }

    public void updatePlayerState() {
        switch (player.state) {
            default:
                return;
        }
    }

    /**
     * Each step checks the tile under the sprite's centre, one pixel further down per step. A
     * trigger fires only when that tile differs from the last one and controlState is 5. Setting
     * controlState to 3 stops it firing again until something resets it to 5.
     */
    public boolean movePlayer(int dir, int steps) {
        player.setDirection(dir);
        boolean moved = true;
        for (int step = 0; step < steps; step++) {
            // The probe point is the sprite's centre, moved down step + 1 pixels.
            int tile = tileIndexAt(player.x + player.offsetX + (player.width >> 1), player.y + player.offsetY + (player.height >> 1) + step + 1);
            int eventIndex = findEvent(tile);
            if (eventIndex != -1 && lastCell != tile && controlState == 5) {
                loadScript(scenePak, new StringBuffer().append("/").append(eventScripts[eventIndex]).toString());
                controlState = 3;
            }
            lastCell = tile;
            onEventCell = eventIndex != -1;
            // 记录与移动方向相反的方向
            if (dir == 2) {
                player.backDirection = 5;
            }
            if (dir == 5) {
                player.backDirection = 2;
            }
            if (dir == 1) {
                player.backDirection = 6;
            }
            if (dir == 6) {
                player.backDirection = 1;
            }
            if (canMove(player)) {
                moveStep(dir);
            } else {
                moved = false;
            }
        }
        return moved;
    }

    /**
     * Passes the opposite code (7 - facing) as dir, and moveStep mirrors it back. The player
     * therefore moves the way facing points, which is also the direction canMove tests. Only one
     * direction is used per frame, with left checked first.
     */
    private void handleMovementKeys(int steps) {
        if (leftPressed) {
            player.facing = 2;
            movePlayer(5, steps);
        } else if (rightPressed) {
            player.facing = 5;
            movePlayer(2, steps);
        } else if (upPressed) {
            player.facing = 1;
            movePlayer(6, steps);
        } else if (downPressed) {
            player.facing = 6;
            movePlayer(1, steps);
        }
    }

    /**
     * The player's state machine: 0 is standing and 3 is walking. Releasing every direction goes
     * back to 0, and while walking the player moves moveSteps pixels per frame.
     */
    private void updatePlayerSprite(PlayerData sprite) {
        switch (sprite.state) {
            case 0:
                if (!leftPressed && !rightPressed && !upPressed && !downPressed) {
                    break;
                }
                sprite.setState((byte) 3);
                break;
            case 3:
                if (!leftPressed && !rightPressed && !upPressed && !downPressed) {
                    sprite.setState((byte) 0);
                }
                handleMovementKeys(sprite.moveSteps);
                break;
            default:
                break;
        }
    }

    /**
     * Moves the hand 10 pixels along one axis per frame, checking left first. The right and bottom
     * limits are set only for 176-, 208- and 240-wide screens; on other widths they stay 0, so the
     * hand cannot move right or down. The bar under the hand is looked up again each frame.
     */
    private void moveMapCursor() {
        int[] limit = new int[2];
        if (screenWidth == 176 || screenWidth == 208) {
            limit[0] = 160;
            limit[1] = 200;
        }
        if (screenWidth == 240) {
            limit[0] = 226;
            limit[1] = 300;
        }
        if (leftPressed && mapCursorX > 2) {
            mapCursorX -= 10;
        } else if (rightPressed && mapCursorX < limit[0]) {
            mapCursorX += 10;
        } else if (upPressed && mapCursorY > 2) {
            mapCursorY -= 10;
        } else if (downPressed && mapCursorY < limit[1]) {
            mapCursorY += 10;
        }
        currentBar = barAt(mapCursorX, mapCursorY);
    }

    /**
     * Returns the first bar whose box strictly contains the point. For example, (20, 180) is
     * inside bar 1's box (x 2..50, y 160..198). Outside every box it clears cityHighlight and
     * returns 0.
     */
    private byte barAt(int x, int y) {
        // 各酒吧在地图上的区域：左、右、上、下边界
        int[] left = {2, 14, 92, 170, 164, 116, 86, 2};
        int[] right = {50, 80, 152, 230, 230, 194, 146, 68};
        int[] top = {160, 204, 36, 132, 78, 230, 90, 78};
        int[] bottom = {198, 270, 84, 192, 120, 300, 212, 140};
        if (x > left[0] && x < right[0] && y > top[0] && y < bottom[0]) {
            return 1;
        }
        if (x > left[1] && x < right[1] && y > top[1] && y < bottom[1]) {
            return 2;
        }
        if (x > left[2] && x < right[2] && y > top[2] && y < bottom[2]) {
            return 3;
        }
        if (x > left[3] && x < right[3] && y > top[3] && y < bottom[3]) {
            return 4;
        }
        if (x > left[4] && x < right[4] && y > top[4] && y < bottom[4]) {
            return 5;
        }
        if (x > left[5] && x < right[5] && y > top[5] && y < bottom[5]) {
            return 6;
        }
        if (x > left[6] && x < right[6] && y > top[6] && y < bottom[6]) {
            return 7;
        }
        if (x > left[7] && x < right[7] && y > top[7] && y < bottom[7]) {
            return 8;
        }
        cityHighlight = null;
        return 0;
    }

    public void updateNpc(PlayerData sprite) {
        switch (sprite.state) {
            case 0:
                // An idle NPC with an index below 11 starts walking with a chance of 1 in 32 per
                // frame if it can move, and turns instead if it is blocked.
                if ((random.nextInt() & 0x1f) == 0 && sprite.index < 11) {
                    if (canMove(sprite)) {
                        sprite.setState((byte) 3);
                    } else {
                        randomizeDirection(sprite);
                    }
                }
                break;
            case 3:
                // A walking NPC turns with chance 1 in 32 and stops with chance 1 in 16 per frame,
                // then walks speed pixels.
                if ((random.nextInt() >>> 1 & 0x1f) == 1) {
                    randomizeDirection(sprite);
                }
                if ((random.nextInt() >>> 1 & 0xf) == 2) {
                    sprite.setState((byte) 0);
                }
                moveSprite(sprite, sprite.moveDirection, sprite.speed);
                break;
            default:
                break;
        }
    }

    /**
     * Picks one of the four direction codes at random and sets both moveDirection and facing to
     * it.
     */
    private void randomizeDirection(PlayerData sprite) {
        switch (random.nextInt() >>> 1 & 3) {
            case 0:
                sprite.moveDirection = 2;
                sprite.facing = 2;
                break;
            case 1:
                sprite.moveDirection = 5;
                sprite.facing = 5;
                break;
            case 2:
                sprite.moveDirection = 1;
                sprite.facing = 1;
                break;
            case 3:
                sprite.moveDirection = 6;
                sprite.facing = 6;
                break;
            default:
                break;
        }
    }

	/**
	 * Draws the current screenState. Any exception inside the switch is swallowed, so a missing
	 * image leaves that frame partly drawn instead of ending painting. The browser, when active,
	 * is drawn on top afterwards.
	 */
	public void paint(Graphics g) 	{
		if(directGraphics==null){
			directGraphics=DirectUtils.getDirectGraphics(g);
		}
		 try {

		g.setFont(textFont);	
		g.setColor(185,89,10);
		
		switch (screenState) {
		case 11:
			drawGameScene(g);
			drawTvSlideIn(g);
			break;
		case 12:
			// The scene is drawn under the save panel only when cityMapImage is null.
			if (cityMapImage == null) {
				drawGameScene(g);
			}
			drawPage(g);
			break;
		case 13:
			drawLoading(g);
			break;
		case 14:
			// The help screen draws the HUD strip three times at shifted x positions, with black
			// fills over the rest, so each row shows a different part of it beside its label.
			if(hudImage==null){
				hudImage = scenePak.loadImage("/pa.png");
			}
			g.setColor(0);
			g.fillRect(0, 0, canvasWidth, 320);
			g.drawImage(hudImage, 10, 20, 0);
			g.fillRect(69, 20, canvasWidth, 28);
			g.drawImage(hudImage, -49, 55, 0);
			g.fillRect(0, 55, 10, 28);
			g.fillRect(68, 55, 59, 28);
			g.drawImage(hudImage, -107, 90, 0);
			g.fillRect(0, 90, 10, 28);
			drawOutlinedString(g, "体力", 80, 30, 0, 0xff0000);
			drawOutlinedString(g, "魅力", 80, 65, 0, 0xff0000);
			drawOutlinedString(g, "心情", 80, 100, 0, 0xff0000); 
			g.drawImage(moneyImage, 10, 130, 0);
			drawOutlinedString(g, "现金", 105, 140, 0, 0xff0000);
			g.drawImage(handIcon, 15,170, 0);
			drawOutlinedString(g, "出口位置", 40, 170, 0, 0xff0000);
			break;
		case 15:
			g.setFont(textFont);
			g.setColor(0);
			g.fillRect(0, 0, canvasWidth, canvasHeight);
			g.setColor(0xffffff);
			// Every line is offset by creditsY, so changing creditsY scrolls the whole results
			// and credits page together.
			g.drawString("完成游戏", 50, creditsY, 0);
			g.drawString("现金：" + player.money, 20, creditsY + 40, 0);
			g.drawString("体力：" + player.stamina, 20, creditsY + 70, 0);
			g.drawString("魅力：" + player.charm, 20, creditsY + 100, 0);
			g.drawString("心情：" + player.mood, 20, creditsY + 130, 0);
			g.drawString("追到" + girlsWon + "个美女", 20, creditsY
					+ 180, 0);
			g.drawString("制作群", 50, creditsY + 250,0);
			g.drawString("制作人：赵一鸣", 10, creditsY+300,0);
			g.drawString("策划：甲组", 10, creditsY +350,0);
			g.drawString("钱二", 25+43, creditsY + 380,0);
			g.drawString("美术：孙三", 10, creditsY + 430,0);
			g.drawString("程序：李四", 10, creditsY+480,0);
			g.drawString("周五", 25+43, creditsY+480+30,0);
			g.drawString("测试：吴六", 10, creditsY+530+30,0);
			g.drawString("郑七", 25+43, creditsY+530+60,0);
			g.drawString("酒文化顾问：冯八", 10, creditsY+580+60,0);
			g.drawString("酒吧老板原型：", 10, creditsY+630+60,0);
			g.drawString("蓝月部分员工", 30, creditsY+660+60,0);
			g.drawString("蓝月-星光游戏",15, creditsY+760+60,0);
			g.drawString("© 2008年出品",27, creditsY+800+60,0);
			break;
		case 18:
			// sceneBuffer takes precedence over cityMapImage. If neither is loaded, only the menu and
			// info bar are drawn.
			if (sceneBuffer != null) {
				drawGameScene(g);
			} else if (cityMapImage != null) {
				drawCityMap(g);
			}
			if (settingsMenu != null) {
				g.setFont(textFont);
				drawTvSlideIn(g);
				g.setClip(0, 0, canvasWidth, canvasHeight);
				settingsMenu.paint(g);
			}
			break;
		case 19:
			if (sceneBuffer != null) {
				drawGameScene(g);
			} else if (cityMapImage != null) {
				drawCityMap(g);
			}
			if (infoMenu != null) {
				g.setFont(textFont);
				drawTvSlideIn(g);
				g.setClip(0, 0, canvasWidth, canvasHeight);
				infoMenu.paint(g);
			}
			break;
		case 38:
			drawTitle(g);
			if (roleListMenu != null) {
				roleListMenu.paint(g);
			}
			break;
		case 39:
			drawTitle(g);
			if (roleMenu != null) {
				roleMenu.paint(g);
			}
			break;
		case 78:
			drawGameScene(g);
			// movieTicketText is rebuilt each frame from movieTickets, so the count shown tracks later changes.
			movieTicketText = "剩余电影票" + movieTickets + "张";
			drawWrappedText(movieTicketText, g);
			break;
		case 79:
			g.setColor(0);
			g.fillRect(0, 0, screenWidth, screenHeight);
			g.setColor(0xff0000);
			g.drawString("购买电影票", screenWidth >> 1, (screenHeight >> 1) - 70,
					Graphics.HCENTER | Graphics.TOP);
			g.drawString("您只需要发送短信", screenWidth >> 1, (screenHeight >> 1) - 40,
					Graphics.HCENTER | Graphics.BASELINE);
			g.drawString("支付" + GameConfig.price + "就可以",screenWidth >> 1,(screenHeight >> 1) - 20,
					Graphics.HCENTER | Graphics.BASELINE);
			g.drawString("得到20张电影票",screenWidth >> 1,screenHeight >> 1,Graphics.HCENTER | Graphics.BASELINE);
			g.drawString("(不含通信费)", screenWidth >> 1, (screenHeight >> 1) + 20,
					Graphics.HCENTER | Graphics.BASELINE);
			g.drawString("是", 5, screenHeight - 5, Graphics.BOTTOM |  Graphics.LEFT );
			g.drawString("否", screenWidth - 5, screenHeight - 5, Graphics.BOTTOM | Graphics.RIGHT );
			break;
		case 80:
			drawGameScene(g);
			// The message is rebuilt on every paint, so it always shows the current movieTickets.
			messageText = "电影票购买成功！剩余数量" + movieTickets + "张！";
			drawWrappedText(messageText, g);
			break;
		case 81:
			drawGameScene(g);
			drawTvSlideOut(g);
			break;
		case 82:
			drawGameScene(g);
			// For a bar other than 1, 7 or 8, messageText keeps whatever value it last held.
			if (currentBar == 1 || currentBar == 7) {
				messageText = "答对题目可以赢得游戏币，对的越多赢的越多！按任意键开始答题。";
			} else if (currentBar == 8) {
				messageText = "你……准备好了吗？按任意键开始答题。";
			}
			drawWrappedText(messageText, g);
			break;
		case 83:
			drawGameScene(g);
			if (currentBar == 1) {
				// The division is integer division, so scores below 100 give the lower message. In
				// the bar 7 and 8 branches, the threshold is 250.
				if (scores / 50 < 2) {
					messageText = "难道只有这点程度吗？";
				} else {
					messageText = "太简单了？去爱尔兰试试吧，那里有更多的考验等着你！";
				}
			} else if (currentBar == 7) {
				if (scores / 50 < 5) {
					messageText = "你还差的很远呢！";
				} else {
					messageText = "去佛头接受更高的挑战吧！";
				}
			} else if (currentBar == 8) {
				if (scores / 50 < 5) {
					messageText = "看来你还是不够啊！";
				} else {
					messageText = "我对你的敬佩犹如滔滔江水……";
				}
			}
			drawWrappedText(messageText, g);
			break;
		case 84:
			// deleteConfirmMenu, ticketDialog, noTicketNotice, smsMenu, songMenu and songEndMenu are painted without a null check. If one is unset, its case
			// throws and is swallowed, leaving the frame partly drawn.
			deleteConfirmMenu.paint(g);
			break;
		case 85:
			g.setColor(0);
			g.fillRect(0, 0, screenWidth, screenHeight);
			g.setColor(0xff0000);
			g.drawString("购买成功!", screenWidth >> 1, 70 + offsetY,
					Graphics.HCENTER | Graphics.BASELINE);
			g.drawString(" 按任意键回到主菜单!", screenWidth >> 1, 100 + offsetY,
					Graphics.HCENTER | Graphics.BASELINE);
			break;
		case 86:
			ticketDialog.paint(g);
			break;
		case 87:
			noTicketNotice.paint(g);
			break;
		case 88:
			drawCityMap(g);
			smsMenu.paint(g);
			// elapsedFrames counts frames painted in this state.
			elapsedFrames++;
			// The caption advances only on frames where frameTick is odd, which halves its scroll
			// speed relative to the frame rate.
			if(frameTick%2==1){
			// 向左移动
			captionScroll++;
			}
			// 达到左测极限
			if (-captionScroll < -(screenWidth + offsetY)) {
				captionScroll = 0;
			}

			if (smsMenu.getSelectedIndex() != 3) {
				g.setColor(0);
				g.fillRect(0, screenHeight - 27, screenWidth, 27);
				g.setColor(0xffff00);
				g.drawString(bundleCaptions[smsMenu.getSelectedIndex()], screenWidth - 30
						- captionScroll, screenHeight - 24, 0);
			}
			repaint();
			break;
		case 89:
			g.setColor(0);
			g.fillRect(0, 0, screenWidth, screenHeight);
			g.setColor(0xff0000);
			g.drawString("购买成功!", screenWidth >> 1, 60,
					Graphics.HCENTER | Graphics.BASELINE);
			g.drawString("购买门票" + ticketCount + "张!", screenWidth >> 1, 90,
					Graphics.HCENTER | Graphics.BASELINE);
			// The totals are computed from the current ticketCount; for example, 4 tickets show
			// 8000 coins and 20 movie tickets.
			g.drawString("赠送游戏币" + (ticketCount * 2) + "000元!",
					screenWidth >> 1, 120, Graphics.HCENTER | Graphics.BASELINE);
			g.drawString("赠送电影票" + (ticketCount * 5) + "张!", screenWidth >> 1,
					150, Graphics.HCENTER | Graphics.BASELINE);
			g.drawString("按任意键返回游戏!", screenWidth >> 1, 180,
					Graphics.HCENTER | Graphics.BASELINE);
			break;
		case 90:
			drawCityMap(g);
			drawPrivateWarning(g);
			break;
		case 91:
			g.setColor(0);
			g.fillRect(0, 0, screenWidth, screenHeight);
			g.setColor(0xff0000);
			g.drawString("更多精彩", screenWidth >> 1 , 60,
					Graphics.HCENTER | Graphics.BASELINE);
			g.drawString("尽在佛头！", screenWidth >> 1 , 90,
					Graphics.HCENTER | Graphics.BASELINE);
			g.drawString("门票剩余数量：" + ticketCount + "张!", screenWidth >> 1,
					120, Graphics.HCENTER | Graphics.BASELINE);
			g.drawString("按任意键返回游戏!", screenWidth >> 1, 150,
					Graphics.HCENTER | Graphics.BASELINE);
			break;
		case 92:
			drawMovieTicketNotice(g);
			break;
		case 93:
			g.drawImage(sceneBuffer, 0, 0, 0);
			drawTicketNotice(g);
			break;
		case 94:
			drawGameScene(g);
			songMenu.paint(g);
			break;
		case 95:
			drawGameScene(g);
			songEndMenu.paint(g);
			break;
		case 100:
			drawSplash(g);
			break;
		case 101:
			drawTitle(g);
			break;
		case 102:
			drawExhaustedScreen(g);
			break;
		case 103:
			// For the first 1500 ms after stageUpTime, only the translucent frame is drawn. The break
			// inside the if leaves the switch, so the bar, portraits and prompts appear only
			// afterwards.
			if (System.currentTimeMillis() - stageUpTime < 1500) {
				fillArea(g, 0x60FFFFFF, 0, 0, canvasWidth, canvasHeight);
				break;
			}
			g.drawImage(wonImage1, 62 + offsetX, 11 + offsetY, 0);
			if (girlsWon > 1) {
				g.drawImage(wonImage2, 42 + offsetX, 0 + offsetY, 0);
			}
			if (girlsWon > 2) {
				g.drawImage(wonImage3, 0 + offsetX, 71 + offsetY, 0);
			}
			if (girlsWon < 3) {
				drawOutlinedString(g, "已经追到" + girlsWon + "个美女", 25 + offsetX,
						140 + offsetY, 0, 0xFF0000);
				drawOutlinedString(g, "还要继续吗？", 40 + offsetX,
						160 + offsetY, 0, 0xFF0000);
				drawOutlinedString(g, "继续游戏", 2, 285, 0, 0xFF0000);
				drawOutlinedString(g, "完成游戏", 174, 285, 0, 0xFF0000);
			} else {
				drawOutlinedString(g, "追到所有美女", 40 + offsetX,
						120 + offsetY, 0, 0xFF0000);
			}
			// 画色块
			fillArea(g,fadeColor, 0, 0, canvasWidth, canvasHeight);
			// 色块仍带透明度时逐帧降低其透明度
			if(fadeColor < 0 || fadeColor > 0xFFFFFF)
			{
				// While the alpha byte of fadeColor is nonzero, the value is negative or above
				// 0xFFFFFF. Each frame lowers alpha by 0x11, so 0xFF000000 becomes 0xEE000000 and
				// reaches 0x00 after 15 frames, where the fade stops. The low 24 bits are left
				// untouched.
				fadeColor -= 0x11000000;
			}
			break;
		case 105:
			drawCityMap(g);
			break;
		case 106:
			drawGameScene(g);
			// guestMenu takes precedence, and ownerMenu is drawn only when guestMenu is null.
			if (guestMenu != null) {
				g.setFont(textFont);
				guestMenu.paint(g);
			} else if (ownerMenu != null) {
				g.setFont(textFont);
				ownerMenu.paint(g);
			}
			break;
		case 107:
			// The toast lasts toastFrames paints, one per frame. When it reaches zero, screenState is
			// restored to returnState, and that state is drawn on the next paint, not this one.
			if (toastFrames > 0){
			g.setColor(0xFFFFFF);
			g.fillRoundRect(50, 80, 140, 30, 15, 15);
			g.setColor(0xFF0000);
			g.drawRoundRect(50, 80, 140, 30, 15, 15);
			g.drawString("保存成功", (canvasWidth - stringWidth("保存成功", textFont)) / 2, 85, 0);
			toastFrames--;
			} 
			else{
		     screenState=returnState;
			}
			break;
		case 108:
			drawGamble(g);
			break;
		case 109:
			drawDance(g);
			break;
		case 110:
			drawGameScene(g);
			if (shopMenu != null) {
				g.setFont(textFont);
				shopMenu.paint(g);
			}
			break;
		case 111:
			drawGameScene(g);
			drawMeetGirl(g);
			break;
		case 112:
			drawGameScene(g);
			drawDrinkPrompt(g);
			break;
		case 113:
			drawBartender(g);
			break;
		case 114:
			drawGameScene(g);
			drawGirlMenu(g);
			break;
		case 115:
			drawGirlStatus(g);
			break;
		case 117:
			drawGameScene(g);	
	        drawJobOffer(g);
			break;
		case 118:
			drawGameScene(g);
			drawJobResult(g);
			break;
		case 119:
			drawGameScene(g);
			if (topicMenu != null) {
				g.setFont(textFont);
				topicMenu.paint(g);
			}
			break;
		case 120:
			drawGameScene(g);
			if (drinkMenu != null) {
				g.setFont(textFont);
				drinkMenu.paint(g);
			}
		    break;
		case 121:
			drawGameScene(g);
			if (giftMenu != null) {
				g.setFont(textFont);
				giftMenu.paint(g);
			}
			break;
		case 122:
			drawGameScene(g);
			if (girlGameMenu != null) {
				g.setFont(textFont);
				girlGameMenu.paint(g);
			}
			break;
		case 123:
			drawGameScene(g);
			if (dateMenu != null) {
				g.setFont(textFont);
				dateMenu.paint(g);
			}
			break;
		case 124:
			drawGameScene(g);
			drawChatScene(g);
			break;
		case 125:
			drawGameScene(g);
			drawDrinkScene(g);
			break;
		case 126:
			drawGameScene(g);
			drawDateShow(g);
			break;
		case 127:
			// The coin purchase screen. handleKey's case 127 acts on keys 6 and 7.
			g.setColor(0);
			g.fillRect(0, 0, screenWidth, screenHeight);
			g.setColor(0xff0000);
			g.drawString("购买游戏币", screenWidth >> 1, (screenHeight >> 1) - 70,
					Graphics.HCENTER | Graphics.TOP);
			g.drawString("您只需要发送短信", screenWidth >> 1, (screenHeight >> 1) - 40,
					Graphics.HCENTER | Graphics.BASELINE);
			g.drawString("支付" + GameConfig.price + "就可以", screenWidth >> 1, (screenHeight >> 1) - 20,
					Graphics.HCENTER | Graphics.BASELINE);
			g.drawString("得到5000游戏币",screenWidth >> 1,screenHeight >> 1,Graphics.HCENTER | Graphics.BASELINE);
			g.drawString("(不含通信费)", screenWidth >> 1, (screenHeight >> 1) + 20,
					Graphics.HCENTER | Graphics.BASELINE);
			g.drawString("是", 5, screenHeight - 5, Graphics.BOTTOM | Graphics.LEFT);
			g.drawString("否", screenWidth - 5, screenHeight - 5, Graphics.BOTTOM | Graphics.RIGHT);
			break;
		}
		}
		catch(Exception e) {}
		 
		if (this.browser != null && this.browser.loadState != 4) {
			this.browser.paint(g);
		}
	}

    /**
     * Per frame, moves tvImage down one pixel from 118 pixels above the top until it rests at y
     * = 0 after 118 calls, then draws videoFrame at (10, 10) on every later frame. Does nothing
     * unless tvShown is set.
     */
    public void drawTvSlideIn(Graphics g) {
        if (tvShown) {
            tvSlideInY++;
            if (tvImage != null) {
                g.setClip(0, 0, tvImage.getWidth(), tvImage.getHeight());
                g.drawImage(tvImage, 0, -118 + tvSlideInY, 0);
            }
            // Clamping at 118 keeps the image at y = 0 and keeps tvSlideInY from growing past
            // the travel distance.
            if (tvSlideInY >= 118) {
                tvSlideInY = 118;
                tvSlideOutY = 0;
                slideDone = true;
                if (slideDone && videoFrame != null) {
                    g.drawImage(videoFrame, 10, 10, 0);
                }
            }
        }
    }

    /**
     * Moves tvImage up one pixel per call from tvSlideOutY; after reaching -118 it clears
     * tvShown and tvSlideInY so drawTvSlideIn starts from the top next time.
     */
    public void drawTvSlideOut(Graphics g) {
        tvSlideOutY--;
        if (tvImage != null) {
            g.setClip(0, 0, tvImage.getWidth(), tvImage.getHeight());
            g.drawImage(tvImage, 0, 0 + tvSlideOutY, 0);
        }
        if (tvSlideOutY <= -118) {
            tvSlideOutY = -118;
            slideDone = false;
            tvShown = false;
            tvSlideInY = 0;
        }
        slideDone = false;
    }

    /**
     * Shows a waiting box for the first 3.5 s after actionStartTime, then on every later frame
     * applies the girl's reaction to the chosen drink. Stat and money changes are made on each
     * call past that point, so the caller must leave this state after one pass.
     */
    private void drawDrinkScene(Graphics g) {
        long elapsed = System.currentTimeMillis() - actionStartTime;
        if (elapsed < 3500L) {
            drawFrame(g, 0, 40 + offsetY, canvasWidth, 50);
            drawOutlinedString(g, "一起喝酒！", 30 + offsetX, 50 + offsetY, 0, 16711680);
            for (int i = 0; i < elapsed >> 9; i++) drawOutlinedString(g, "。", 30 + (i << 3) + offsetX, 70 + offsetY, 0, 16711680);
        } else {
            switch (girlIndex) {
                case 1:
                    switch (chosenItem) {
                        case 0:
                        case 2:
                        case 3:
                            showPage(new StringBuffer().append(girlTypeNames[0]).append("：").toString(), drinkReplies[1], 1);
                            if (chosenItem == 3) {
                                addAffinityA(1);
                            } else {
                                // Shift binds tighter than minus and minus tighter than &, so this
                                // is frameTick & (7 - 2*chosenItem). Example: chosenItem 0 gives
                                // frameTick & 7 < 5, true for 5 of 8 values; chosenItem 2 gives
                                // frameTick & 3 < 3, true for 3 of 4.
                                addAffinityA((frameTick & 7 - (chosenItem << 1)) < 5 - chosenItem ? 1 : 0);
                            }
                            adjustMood(1);
                            break;
                        case 1:
                            showPage(new StringBuffer().append(girlTypeNames[0]).append("：").toString(), drinkReplies[2], 1);
                            adjustMood(-2);
                            break;
                        case 4:
                            showPage(new StringBuffer().append(girlTypeNames[0]).append("：").toString(), drinkReplies[0], 1);
                            addAffinityA(3);
                            adjustMood(1);
                            break;
                    }
                    break;
                case 2:
                    switch (chosenItem) {
                        case 0:
                        case 2:
                        case 4:
                            showPage(new StringBuffer().append(girlTypeNames[1]).append("：").toString(), drinkReplies[1], 1);
                            if (chosenItem == 4) {
                                addAffinityB(1);
                            } else {
                                addAffinityB((frameTick & 7 - (chosenItem << 1)) < 5 - chosenItem ? 1 : 0);
                            }
                            adjustMood(1);
                            break;
                        case 1:
                            showPage(new StringBuffer().append(girlTypeNames[1]).append("：").toString(), drinkReplies[2], 1);
                            adjustMood(-2);
                            break;
                        case 3:
                            showPage(new StringBuffer().append(girlTypeNames[1]).append("：").toString(), drinkReplies[0], 1);
                            addAffinityB(3);
                            adjustMood(1);
                            break;
                    }
                    break;
                case 3:
                    switch (chosenItem) {
                        case 0:
                        case 2:
                            showPage(new StringBuffer().append(girlTypeNames[2]).append("：").toString(), drinkReplies[1], 1);
                            addAffinityC((frameTick & 7 - (chosenItem << 1)) < 5 - chosenItem ? 1 : 0);
                            adjustMood(1);
                            break;
                        case 1:
                            showPage(new StringBuffer().append(girlTypeNames[2]).append("：").toString(), drinkReplies[0], 1);
                            addAffinityC(3);
                            adjustMood(1);
                            break;
                        case 3:
                        case 4:
                            showPage(new StringBuffer().append(girlTypeNames[2]).append("：").toString(), drinkReplies[2], 1);
                            adjustMood(-2);
                            break;
                    }
                    break;
            }
            // Every drink costs 20 + 50 per menu slot: chosenItem 0 costs 20, chosenItem 4 costs 220. It
            // is charged for any girlIndex, including one not matched above.
            addMoney(-(chosenItem * 50 + 20));
        }
    }

    /**
     * Works like drawDrinkScene: a 3.5 s wait with a dot every 512 ms, then the topic's effect on
     * affinity and mood, with no money charged. showPage switches to state 12 in the same call, so
     * the effect is applied only once.
     */
    private void drawChatScene(Graphics g) {
        long elapsed = System.currentTimeMillis() - actionStartTime;
        if (elapsed < 3500L) {
            drawFrame(g, 0, 40 + offsetY, canvasWidth, 50);
            drawOutlinedString(g, "聊天中!", 30 + offsetX, 50 + offsetY, 0, 16711680);
            for (int i = 0; i < elapsed >> 9; i++) drawOutlinedString(g, "。", 30 + (i << 3) + offsetX, 65 + offsetY, 0, 16711680);
        } else {
            switch (girlIndex) {
                case 1:
                    switch (chosenItem) {
                        case 0:
                        case 2:
                        case 4:
                            addAffinityA(1);
                            showPage(new StringBuffer().append(girlTypeNames[0]).append("：").toString(), chatReplies[1], 1);
                            adjustMood(1);
                            break;
                        case 1:
                            showPage(new StringBuffer().append(girlTypeNames[0]).append("：").toString(), chatReplies[0], 1);
                            addAffinityA(2);
                            adjustMood(1);
                            break;
                        case 3:
                            showPage(new StringBuffer().append(girlTypeNames[0]).append("：").toString(), chatReplies[2], 1);
                            addAffinityA(-1);
                            adjustMood(-2);
                            break;
                    }
                    break;
                case 2:
                    switch (chosenItem) {
                        case 0:
                        case 3:
                        case 4:
                            addAffinityB(1);
                            showPage(new StringBuffer().append(girlTypeNames[1]).append("：").toString(), chatReplies[1], 1);
                            adjustMood(1);
                            break;
                        case 1:
                            showPage(new StringBuffer().append(girlTypeNames[1]).append("：").toString(), chatReplies[2], 1);
                            addAffinityB(-1);
                            adjustMood(-2);
                            break;
                        case 2:
                            showPage(new StringBuffer().append(girlTypeNames[1]).append("：").toString(), chatReplies[0], 1);
                            adjustMood(1);
                            addAffinityB(2);
                            break;
                    }
                    break;
                case 3:
                    switch (chosenItem) {
                        case 0:
                        case 1:
                        case 4:
                            addAffinityC(1);
                            showPage(new StringBuffer().append(girlTypeNames[2]).append("：").toString(), chatReplies[1], 1);
                            adjustMood(1);
                            break;
                        case 2:
                            showPage(new StringBuffer().append(girlTypeNames[2]).append("：").toString(), chatReplies[2], 1);
                            addAffinityC(-1);
                            adjustMood(-2);
                            break;
                        case 3:
                            showPage(new StringBuffer().append(girlTypeNames[2]).append("：").toString(), chatReplies[0], 1);
                            addAffinityC(2);
                            adjustMood(1);
                            break;
                    }
                    break;
            }
        }
    }

    /**
     * The text is rebuilt on every paint, so the remaining count is always current.
     */
    private void drawTicketNotice(Graphics g) {
        messageText = new StringBuffer().append("使用门票一张.初次进入其它酒吧均需要门票.剩余门票：").append(ticketCount).append("张,按任意键返回.").toString();
        drawWrappedText(messageText, g);
    }

    private void drawMovieTicketNotice(Graphics g) {
        messageText = "恭喜你，额外获得三张电影票！有电影票才可欣赏精彩视频，佛头还有更多惊喜等着你！";
        drawWrappedText(messageText, g);
    }

    private void drawGirlMenu(Graphics g) {
        if (girlMenu != null) {
            g.setFont(textFont);
            girlMenu.paint(g);
        }
    }

    /**
     * Shows each girl the player has met, with her affinity. The bars divide affinity by 3, 5 and
     * 8, so each cap (300, 500, 800) fills 100 pixels inside the 101-pixel outline.
     */
    private void drawGirlStatus(Graphics g) {
        // Colour 0 has alpha 0, so fillArea draws nothing here, and the black fillRect does the
        // clearing.
        fillArea(g, 0, 0, 0, canvasWidth, canvasHeight);
        g.setClip(0, 0, canvasWidth, canvasHeight);
        g.setColor(0);
        g.fillRect(0, 0, canvasWidth, canvasHeight);
        if (player.hasGirlA) {
            g.drawImage(girlImageA, 5 + offsetX, 10 + offsetY, 0);
            drawOutlinedString(g, girlTypeNames[0], 5 + offsetX, 45 + offsetY, 0, 16318711);
            drawOutlinedString(g, "好感度:", 55 + offsetX + 20, 20 + offsetY, 0, 16711680);
            drawOutlinedString(g, new StringBuffer().append("").append(player.affinityA).toString(), 120 + offsetX + 12, 20 + offsetY, 0, 16711680);
            g.setColor(16711680);
            g.fillRect(55 + offsetX + 20, 45 + offsetY, player.affinityA / 3, 10);
            g.setColor(0);
            g.drawRect(54 + offsetX + 20, 44 + offsetY, 101, 11);
        }
        if (player.hasGirlB) {
            g.drawImage(girlImageB, 5 + offsetX, 75 + offsetY, 0);
            drawOutlinedString(g, girlTypeNames[1], 5 + offsetX, 110 + offsetY, 0, 16318711);
            drawOutlinedString(g, "好感度:", 55 + offsetX + 20, 85 + offsetY, 0, 16711680);
            drawOutlinedString(g, new StringBuffer().append("").append(player.affinityB).toString(), 120 + offsetX + 12, 85 + offsetY, 0, 16711680);
            g.setColor(16711680);
            g.fillRect(55 + offsetX + 20, 110 + offsetY, player.affinityB / 5, 10);
            g.setColor(0);
            g.drawRect(54 + offsetX + 20, 109 + offsetY, 101, 11);
        }
        if (player.hasGirlC) {
            g.drawImage(girlImageC, 5 + offsetX, 140 + offsetY, 0);
            drawOutlinedString(g, girlTypeNames[2], 5 + offsetX, 175 + offsetY, 0, 16318711);
            drawOutlinedString(g, "好感度:", 55 + offsetX + 20, 150 + offsetY, 0, 16711680);
            drawOutlinedString(g, new StringBuffer().append("").append(player.affinityC).toString(), 120 + offsetX + 12, 150 + offsetY, 0, 16711680);
            g.setColor(16711680);
            g.fillRect(55 + offsetX + 20, 175 + offsetY, player.affinityC / 8, 10);
            g.setColor(0);
            g.drawRect(54 + offsetX + 20, 174 + offsetY, 101, 11);
        }
        if (!player.hasGirlA && !player.hasGirlB && !player.hasGirlC) {
            drawOutlinedString(g, "还没有认识女孩子!", 15 + offsetX, 100 + offsetY, 0, 16711680);
        }
    }

    /**
     * The offer text for jobType 1 to 6. Any other value leaves only the prompt and the owner's
     * head.
     */
    private void drawJobOffer(Graphics g) {
        drawFrame(g, 0, 70 + offsetY, canvasWidth, 55);
        switch (jobType) {
            case 1:
                drawOutlinedString(g, "实习领班想做吗?", 40 + offsetX, 80 + offsetY, 0, 16711680);
                break;
            case 2:
                drawOutlinedString(g, "推销啤酒会做吗?", 40 + offsetX, 80 + offsetY, 0, 16711680);
                break;
            case 3:
                drawOutlinedString(g, "厨房要人洗杯子!", 40 + offsetX, 80 + offsetY, 0, 16711680);
                break;
            case 4:
                drawOutlinedString(g, "我们需要搬运工!", 40 + offsetX, 80 + offsetY, 0, 16711680);
                break;
            case 5:
                drawOutlinedString(g, "门口需要保安!", 40 + offsetX, 80 + offsetY, 0, 16711680);
                break;
            case 6:
                drawOutlinedString(g, "临时服务员做吗?", 40 + offsetX, 80 + offsetY, 0, 16711680);
                break;
        }
        drawOutlinedString(g, "5键确认,右软键返回", 31 + offsetX, 100 + offsetY, 0, 16711680);
        g.drawImage(ownerHeadImage, 5 + offsetX, 75 + offsetY, 0);
    }

    private void drawJobResult(Graphics g) {
        // Unlike drawJobOffer, these y positions ignore offsetY; only x is shifted.
        drawFrame(g, 0, 70, canvasWidth, 55);
        long elapsed = System.currentTimeMillis() - workStartTime;
        if (elapsed < 3500L) {
            drawOutlinedString(g, "工作中!", 30 + offsetX, 80, 0, 16711680);
            for (int i = 0; i < elapsed >> 9; i++) drawOutlinedString(g, "。", 30 + offsetX + (i << 3), 98, 0, 16711680);
        } else {
            // The shown pay recomputes computePayout, which depends only on mood and charm.
            // handleWorkKey changes neither, so the amount matches what was already paid.
            switch (jobType) {
                case 1:
                    drawOutlinedString(g, "在酒吧做实习领班,消耗", 5 + offsetX, 80, 0, 16711680);
                    drawOutlinedString(g, new StringBuffer().append("体力20,得到现金").append(computePayout(120)).append("元!").toString(), 5 + offsetX, 100, 0, 16711680);
                    break;
                case 2:
                    drawOutlinedString(g, "在酒吧推销啤酒,消耗体", 5 + offsetX, 80, 0, 16711680);
                    drawOutlinedString(g, new StringBuffer().append("力30,得到现金").append(computePayout(100)).append("元!").toString(), 5 + offsetX, 100, 0, 16711680);
                    break;
                case 3:
                    drawOutlinedString(g, "在酒吧洗杯子,消耗体力", 5 + offsetX, 80, 0, 16711680);
                    drawOutlinedString(g, new StringBuffer().append("25,得到现金").append(computePayout(60)).append("元!").toString(), 5 + offsetX, 100, 0, 16711680);
                    break;
                case 4:
                    drawOutlinedString(g, "在酒吧做搬运工,消耗体", 5 + offsetX, 80, 0, 16711680);
                    drawOutlinedString(g, new StringBuffer().append("力30,得到现金").append(computePayout(80)).append("元!").toString(), 5 + offsetX, 100, 0, 16711680);
                    break;
                case 5:
                    drawOutlinedString(g, "在酒吧做保安,消耗体力", 5 + offsetX, 80, 0, 16711680);
                    drawOutlinedString(g, new StringBuffer().append("25,得到现金").append(computePayout(80)).append("元!").toString(), 5 + offsetX, 100, 0, 16711680);
                    break;
                case 6:
                    drawOutlinedString(g, "在酒吧做服务员,消耗体", 5 + offsetX, 80, 0, 16711680);
                    drawOutlinedString(g, new StringBuffer().append("力15,得到现金").append(computePayout(80)).append("元!").toString(), 5 + offsetX, 100, 0, 16711680);
                    break;
            }
        }
    }

    private void drawSplash(Graphics g) {
        g.setColor(255, 255, 255);
        g.fillRect(0, 0, screenWidth, screenHeight);
        if (logoImage != null) {
            // The image is centred on the drawing area rather than on the full screen filled above.
            g.drawImage(logoImage, canvasWidth >> 1, canvasHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
        }
    }

    private void drawTitle(Graphics g) {
        g.drawImage(titleImage, 0, 0, 0);
        // The panel sits 40 pixels above the bottom of the area.
        g.drawImage(titlePanelImage, (canvasWidth - titlePanelImage.getWidth()) / 2, canvasHeight - 40, Graphics.TOP | Graphics.LEFT);
        drawOutlinedString(g, mainMenuItems[titleMenu.getSelectedIndex()], (screenWidth - stringWidth(mainMenuItems[titleMenu.getSelectedIndex()], textFont)) / 2, (canvasHeight - 40) + (32 - textFont.getHeight()) / 2 + 1, 0, 16777215);
        if (titleMenu.getSelectedIndex() == 1) {
            // The sound level name is drawn after the label, 38 pixels right of where the label
            // starts.
            drawOutlinedString(g, levelNames[settings[0]], (screenWidth - stringWidth(mainMenuItems[titleMenu.getSelectedIndex()], textFont)) / 2 + 40 - 2, (canvasHeight - 40) + (32 - textFont.getHeight()) / 2 + 1, 0, 16777215);
        }
    }

	/**
	 * Paints the intro or loading screen. blurbX holds the x position for each text block,
	 * indexed like blurbs, with index 0 being the opening blurb.
	 */
	private void drawLoading(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, this.screenWidth, this.screenHeight);
		g.setColor(16777215);
		int[] blurbX = { 15, 55, 40, 50, 35, 45, 25, 45, 45 };
		String[][] blurbs = {
				{ "进入你的精彩天上人", "间－－这个金钱，美", "酒，靓女的大本营！" },
				{ "完全免费的酒吧" },
				{ "来自拉斯维加斯的脱衣", "舞娘撩动起夜的欲望！" },
				{ "大规模的纯拉美风", "格的咖啡酒吧餐厅！" },
				{ "每天都有精彩的原创乐", "队演出，是火焰、是激", "情、是欢乐、是魅力！" },
				{ "这里只有两个永恒的", "主题--美酒与足球！" },
				{ "新时期的“四大名旦”、", "“四大须生”轮流演出。" },
				{ "用老电影让你穿梭", "于时空隧道，一个", "寻找回来的世界。" },
				{ "人间的神秘境界，", "这里的人们年轻，", "性感，张扬……" } };
		if (this.newGameIntro) {
			g.setColor(16711680);
			for (int i = 0; i < blurbs[0].length; i++)
				drawCenteredString(g, blurbs[0][i],
						blurbX[0], 40 + i * (this.lineHeight + 3),
						16777215, 16711680);
		} else if (this.scriptLength > 2) {
			// Requires currentBar to be 1 to 8. It indexes placeNames as currentBar - 1 and the blurb tables
			// as currentBar.
			drawOutlinedString(g, placeNames[(this.currentBar - 1)],
					(this.screenWidth - stringWidth(
							placeNames[(this.currentBar - 1)], this.textFont)) / 2, 40,
					16777215, 16711680);
			for (int i = 0; i < blurbs[this.currentBar].length; i++)
				drawCenteredString(g, blurbs[this.currentBar][i],
						blurbX[this.currentBar], 75 + i
								* (this.lineHeight + 2), 16777215, 16711680);
		}
		// With scriptLength at 0 or below, only the text is drawn and no repaint is requested.
		if (this.scriptLength <= 0)
			return;
		g.setColor(0);
		if (this.scriptLength > 2) {
			g.setColor(16776960);
			// The percentage is scriptLinesRun * 100 / scriptLength in integer math. For example, 3 of
			// 8 gives 37%.
			String progress = "加载中... " + scriptLinesRun * 100 / this.scriptLength
					+ "%";
			g.drawString(progress,
					(this.screenWidth - stringWidth(progress, this.textFont)) / 2, 150,
					0);
		}
		repaint();
	}

	private void drawGameScene(Graphics g) {
		// Nothing is drawn before a map is loaded or while the loading screen is up, because
		// viewColumns and viewRows stay 0 until loadMap sets them.
		if ((viewColumns == 0) || (viewRows == 0) || (this.screenState == 13))
			return;
		// first frame: render the static map into an off-screen buffer
		if (this.sceneBuffer == null) {
			// The static layer is built only once, then reused every frame. Setting sceneBuffer
			// back to null forces the map to be rebuilt on the next paint.
			this.sceneBuffer = Image.createImage(this.canvasWidth,
					this.canvasHeight);
			Graphics buffer = this.sceneBuffer.getGraphics();
			buffer.setColor(0);
			buffer.fillRect(0, 0, this.canvasWidth, this.canvasHeight);
			buffer.setClip(0, 0, this.canvasWidth, this.canvasHeight);
			buffer.drawImage(this.tilesetImage, 0, 0, 0);
			// Only the first cachedImageCount cache slots are composited. The clip is narrowed only when
			// an image overlaps the screen horizontally, so an off-screen image is still drawn
			// under the previous clip.
			for (int count = 0; count < this.cachedImageCount; count++) {
				if (cachedImages[count] != null && (cachedImageX[count] + scrollX > -cachedImages[count]
						.getWidth())
						&& (cachedImageX[count] + scrollX < this.screenWidth))
					buffer.setClip(cachedImageX[count] + scrollX,
							cachedImageY[count], cachedImages[count].getWidth(),
							cachedImages[count].getHeight());
				if (cachedImages[count] != null)
					buffer.drawImage(cachedImages[count], cachedImageX[count]
							+ scrollX, cachedImageY[count], 0);
			}
			// Source images are dropped after compositing. A rebuild of sceneBuffer would need
			// tilesetImage and cachedImages to be loaded again first.
			this.tilesetImage = null;
			cachedImages = null;
			// Only one notice can open per rebuild: the date show takes priority, then the movie
			// bonus, the ticket notice, and finally the tips.
			if (this.onDate) {
				g.drawImage(this.sceneBuffer, 0, 0, 0);
				this.screenState = 126;
			} else if (this.movieBonusNotice) {
				g.drawImage(this.sceneBuffer, 0, 0, 0);
				this.screenState = 92;
			} else if (this.ticketUsedNotice) {
				this.screenState = 93;
			} else if (this.tipCounter < 8) {
				// While tipCounter is below 8, even values show tipTexts[tipCounter >> 1] and
				// odd values skip. For example, 0, 2, 4 and 6 show tips 0 to 3.
				if ((this.tipCounter & 0x1) == 0) {
					g.drawImage(this.sceneBuffer, 0, 0, 0);
					showPage("提示:", tipTexts[(this.tipCounter >> 1)], 3);
				}
				this.tipCounter += 1;
			} else {
				// Values 15 and 20 show fixed tips. Otherwise a low money, stamina or mood
				// warning is shown, in that order, and at most one of them.
				if (this.tipCounter == 15) {
					g.drawImage(this.sceneBuffer, 0, 0, 0);
					showPage("提示:", tipTexts[4], 3);
				} else if (this.tipCounter == 20) {
					g.drawImage(this.sceneBuffer, 0, 0, 0);
					showPage("提示:", tipTexts[8], 3);
				} else if (player.money < 10L) {
					g.drawImage(this.sceneBuffer, 0, 0, 0);
					showPage("提示:", tipTexts[6], 3);
				} else if (player.stamina < 10) {
					g.drawImage(this.sceneBuffer, 0, 0, 0);
					showPage("提示:", tipTexts[5], 3);
				} else if (player.mood < 10) {
					g.drawImage(this.sceneBuffer, 0, 0, 0);
					showPage("提示:", tipTexts[7], 3);
				}
				if (this.tipCounter < 100)
					this.tipCounter += 1;
			}
		} else {
			g.drawImage(this.sceneBuffer, 0, 0, 0);
			// The portrait blinks (shown 5 of 8 frames), the scene image flickers (2 of 4), and
			// the item shows for 256 of every 512 frames.
			if ((this.portraitImage != null) && ((frameTick & 0x7) > 2))
				g.drawImage(this.portraitImage, this.portraitX,
						this.portraitY, 0);
			if ((this.sceneImage != null) && ((frameTick & 0x3) < 2))
				g.drawImage(this.sceneImage, this.sceneX,
						this.sceneY, 0);
			if ((this.itemImage != null) && ((frameTick & 0x1FF) > 255))
				g.drawImage(this.itemImage, this.itemX, this.itemY,
						0);
			// draw the sprites ordered by their lower edge (selection sort)
			int count = spriteCount;
			int[][] order = new int[count][2];
			int firstPass = 1;
			PlayerData sprite = getSprite(0);
			order[0][0] = (sprite.y + sprite.height);
			order[0][1] = 0;
			// The first pass of the inner loop fills in the sort keys. Each outer step then swaps
			// the lowest remaining bottom edge into slot k, so sprites lower on screen are drawn
			// later and overlap those above them.
			for (int k = 0; k <= count - 1; k++) {
				if (k < count - 1) {
					int minBottom = order[k][0];
					int minSprite = order[k][1];
					int minSlot = k;
					int next = k + 1;
					while (next < count) {
						if (firstPass != 0) {
							sprite = getSprite(next);
							order[next][0] = (sprite.y + sprite.height);
							order[next][1] = next;
						}
						if (order[next][0] < minBottom) {
							minBottom = order[next][0];
							minSprite = order[next][1];
							minSlot = next;
						}
						next++;
					}
					firstPass = 0;
					order[minSlot][0] = order[k][0];
					order[k][0] = minBottom;
					order[minSlot][1] = order[k][1];
					order[k][1] = minSprite;
				}
				sprite = getSprite(order[k][1]);
				if ((sprite.visible) && (isSpriteVisible(sprite)))
					sprite.draw(g, scrollX, scrollY);
			}
			if (this.actorImage != null)
				g.drawImage(this.actorImage, this.actorX,
						this.actorY, 0);
			// exitMarkerX and exitMarkerY must have an entry for every mapNumber used. The + (frameTick
			// & 3) adds a 0 to 3 pixel bob.
			g.drawImage(this.handIcon,
					this.exitMarkerX[this.mapNumber], this.exitMarkerY[this.mapNumber]
							+ (frameTick & 0x3), 0);
			g.drawImage(this.hudImage, 0, this.screenHeight
					- this.hudImage.getHeight(), 0);
			g.drawImage(this.moneyImage, this.screenWidth
					- this.moneyImage.getWidth() - 4, 2, 0);
			g.setColor(248, 184, 248);
			g.setColor(248, 248, 0);
			// The HUD layouts for 240-wide, 208-wide and other screens differ only in positions
			// and bar lengths.
			if (this.canvasWidth == 240) {
				int moneyRight = 220;
				g.drawString("" + player.stamina, 32,
						this.canvasHeight - this.textFont.getHeight() - 2, 0);
				g.drawString("" + player.charm, 115,
						this.canvasHeight - this.textFont.getHeight() - 2, 0);
				g.drawString("" + player.mood, 190,
						this.canvasHeight - this.textFont.getHeight() - 2, 0);
				if ((player.stamina < 10) && ((frameTick & 0x3) > 1)) {
					g.setColor(16711680);
					g.drawString("" + player.stamina, 32,
							this.canvasHeight - this.textFont.getHeight() - 2, 0);
				}
				if ((player.mood < 10) && ((frameTick & 0x3) > 1)) {
					g.setColor(16711680);
					g.drawString("" + player.mood, 190,
							this.canvasHeight - this.textFont.getHeight() - 2, 0);
				}
				g.setColor(248, 248, 0);
				// Coins of 10 or fewer blink by being skipped on half the ticks. moneyRight is the right
				// edge of the text.
				if ((player.money > 10L) || ((frameTick & 0x3) > 1))
					g.drawString("" + player.money, moneyRight, 10, Graphics.TOP | Graphics.RIGHT);
				// The bar width scales a 0 to 100 stat to 66 pixels. For example, mood 50 gives
				// 66*50/100 = 33. A stat above 100 overruns the bar.
				g.fillRect(165, this.screenHeight
						- this.hudImage.getHeight() + 3, 66 * player.mood
						/ 100, 3);
				g.setColor(91, 200, 10);
				g.fillRect(6, this.screenHeight
						- this.hudImage.getHeight() + 3, 66 * player.stamina
						/ 100, 3);
				g.setColor(16, 248, 248);
				g.fillRect(85, this.screenHeight
						- this.hudImage.getHeight() + 3, 66 * player.charm
						/ 100, 3);
			} else if (this.canvasWidth == 208) {
				g.drawString("" + player.stamina, 28,
						this.canvasHeight - this.textFont.getHeight() - 4, 0);
				g.drawString("" + player.charm, 95,
						this.canvasHeight - this.textFont.getHeight() - 4, 0);
				g.drawString("" + player.mood, 167,
						this.canvasHeight - this.textFont.getHeight() - 4, 0);
				if ((player.stamina < 10) && ((frameTick & 0x3) > 1)) {
					g.setColor(16711680);
					g.drawString("" + player.stamina, 28,
							this.canvasHeight - this.textFont.getHeight() - 4, 0);
				}
				if ((player.mood < 10) && ((frameTick & 0x3) > 1)) {
					g.setColor(16711680);
					g.drawString("" + player.mood, 167,
							this.canvasHeight - this.textFont.getHeight() - 4, 0);
				}
				g.setColor(248, 248, 0);
				if ((player.money > 10L) || ((frameTick & 0x3) > 1))
					g.drawString("" + player.money, 187, 8, Graphics.TOP | Graphics.RIGHT);
				// This layout uses 56-pixel bars. For example, stamina 75 gives 42.
				g.fillRect(145, this.screenHeight
						- this.hudImage.getHeight() + 3, 56 * player.mood
						/ 100, 3);
				g.setColor(91, 200, 10);
				g.fillRect(6, this.screenHeight
						- this.hudImage.getHeight() + 3, 56 * player.stamina
						/ 100, 3);
				g.setColor(16, 248, 248);
				g.fillRect(76, this.screenHeight
						- this.hudImage.getHeight() + 3, 56 * player.charm
						/ 100, 3);
			} else {
				int moneyRight = 167;
				g.drawString("" + player.stamina, 32,
						this.canvasHeight - this.textFont.getHeight() + 1, 0);
				g.drawString("" + player.charm, 92,
						this.canvasHeight - this.textFont.getHeight() + 1, 0);
				g.drawString("" + player.mood, 147,
						this.canvasHeight - this.textFont.getHeight() + 1, 0);
				if ((player.stamina < 10) && ((frameTick & 0x3) > 1)) {
					g.setColor(16711680);
					g.drawString("" + player.stamina, 32,
							this.canvasHeight - this.textFont.getHeight() + 1, 0);
				}
				if ((player.mood < 10) && ((frameTick & 0x3) > 1)) {
					g.setColor(16711680);
					g.drawString("" + player.mood, 147,
							getHeight() - this.textFont.getHeight() + 1, 0);
				}
				g.setColor(248, 248, 0);
				if ((player.money > 10L) || ((frameTick & 0x3) > 1))
					g.drawString("" + player.money, moneyRight, 9, Graphics.TOP | Graphics.RIGHT);
				g.fillRect(120, this.screenHeight
						- this.hudImage.getHeight() + 3, 48 * player.mood
						/ 100, 3);
				g.setColor(91, 200, 10);
				g.fillRect(6, this.screenHeight
						- this.hudImage.getHeight() + 3,
						48 * player.stamina / 100, 3);
				g.setColor(16, 248, 248);
				g.fillRect(63, this.screenHeight
						- this.hudImage.getHeight() + 3, 48 * player.charm
						/ 100, 3);
			}
		}
	}

	private void drawPage(Graphics g) {
		int headWidth = 0;
		// The frame grows 20 pixels for each line after the first.
		drawFrame(g, 0, 40, this.canvasWidth, 60 + (pageLines.length - 1) * 20);
		if (this.ownerHeadImage != null) {
			g.drawImage(this.ownerHeadImage, 5, 45, 0);
			headWidth = this.ownerHeadImage.getWidth();
		}
		int color;
		// The title and item colour follows pageKind. Case 2 and any unknown value share the
		// default colour.
		switch (this.pageKind) {
		case 1:
			color = 16318711;
			break;
		case 3:
			color = 16245506;
			break;
		case 2:
		default:
			color = 16187913;
		}
		drawOutlinedString(g, "" + this.pageTitle, 10 + headWidth, 45, 0, color);
		// Items from pageTop onward are drawn at 20-pixel steps. Nothing limits how many fit
		// inside the frame.
		for (int m = this.pageTop; m < pageLines.length; m++) {
			drawOutlinedString(g, pageLines[m], 15 + headWidth,
					65 + (m - this.pageTop) * 20, 0, color);
		}
	}

	/**
	 * Odd intro lines belong to the player and are prefixed with roleName; after the intro, the
	 * prompt to buy the girl a drink is shown.
	 */
	private void drawMeetGirl(Graphics g) {
		if (this.introTalk) {
			if (this.introPage % 2 == 1) {
				this.messageText = new StringBuffer().append(
						roleName).append(
						this.introDialogue[this.introPage]).toString();
			} else {
				this.messageText = this.introDialogue[this.introPage];
			}
			drawWrappedText(this.messageText, g);
		} else {
			this.messageText = "要请美女喝酒吗?";
			drawWrappedText(this.messageText, g);
		}
	}

	/**
	 * Sizes the box from the first line's width plus 30, and 20 pixels per line plus one extra
	 * line; for example, three lines give an 80-pixel box. The box is centred on the screen.
	 */
	public void drawWrappedText(String text, Graphics g) {
		String[] lines = wrapText(text, this.canvasWidth - 30);
		int i = 0;
		int boxWidth = this.textFont.stringWidth(lines[0]) + 30;
		int boxHeight = (lines.length + 1) * 20;
		drawFrame(g, (this.screenWidth - boxWidth) / 2,
				(this.screenHeight - boxHeight) / 2, boxWidth, boxHeight);
		for (; i < lines.length; i++)
			drawOutlinedString(g, lines[i],
					(this.screenWidth - boxWidth) / 2 + 10, (this.screenHeight - boxHeight)
							/ 2 + i * 20 + 10, 0, 16776960);
	}

	private void drawDrinkPrompt(Graphics g) {
		drawFrame(g, 15 + this.offsetX, 70 + this.offsetY, 146, 50);
		drawOutlinedString(g, "喝酒花费50元", 40 + this.offsetX, 75
				+ this.offsetY, 0, 16245506);
		// girlIndex must be 1 to 3 to index girlTypeNames.
		drawOutlinedString(g,
				"认识" + girlTypeNames[(this.girlIndex - 1)] + "!", 40
						+ this.offsetX, 95 + this.offsetY, 0, 16245506);
	}

	private void drawCityMap(Graphics g) {
		// These are per-bar x and y offsets, indexed by currentBar 1 to 8, with index 0 unused.
		// Tables 3 and 4 position the extra overlay image.
		int[] highlightX = { 0, -2, 10, 96, 159, 163, 115, 78, 0 },
				highlightY = { 0, 152, 210, 48, 126, 84, 205, 84, 83 };
		int[] overlayX = { 0, 0, 43, 97, 0, 167, 135, 95, 30 },
				overlayY = { 0, 0, 221, 70, 0, 87, 243, 157, 104 };
		int moneyRight = 220;
		g.setColor(0);
		g.fillRect(0, 0, this.canvasWidth, this.canvasHeight);
		g.drawImage(this.cityMapImage, 0, 0, 0);
		g.drawImage(this.moneyImage, this.screenWidth
				- this.moneyImage.getWidth() - 4, 2, 0);
		g.setColor(248, 248, 0);
		g.drawString("" + player.money, moneyRight, 8, Graphics.TOP | Graphics.RIGHT);
		// The name of the bar under the hand is shown at the top left.
		if (this.currentBar > 0) {
			g.setColor(16777215);
			g.drawString(placeNames[(this.currentBar - 1)], 2, 2, 0);
			// The scene image blinks on 5 of every 8 ticks. cityHighlight is loaded once for the
			// current bar, so it must be cleared when currentBar changes, or the previous bar's
			// image stays on screen.
			if ((frameTick & 0x7) > 2)
				switch (this.currentBar) {
				case 1:
					if (this.cityHighlight == null)
						this.cityHighlight = commonPak.loadImage("/k1.png");
					g.drawImage(this.cityHighlight,
							highlightX[this.currentBar], highlightY[this.currentBar], 0);
					break;
				case 2:
					if (this.cityHighlight == null)
						this.cityHighlight = commonPak.loadImage("/k2.png");
					g.drawImage(this.cityHighlight,
							highlightX[this.currentBar], highlightY[this.currentBar], 0);
					g.drawImage(this.barOverlay2,
							overlayX[this.currentBar], overlayY[this.currentBar], 0);
					break;
				case 3:
					if (this.cityHighlight == null)
						this.cityHighlight = commonPak.loadImage("/k3.png");
					g.drawImage(this.cityHighlight,
							highlightX[this.currentBar], highlightY[this.currentBar], 0);
					g.drawImage(this.barOverlay3,
							overlayX[this.currentBar], overlayY[this.currentBar], 0);
					break;
				case 4:
					if (this.cityHighlight == null)
						this.cityHighlight = commonPak.loadImage("/k4.png");
					g.drawImage(this.cityHighlight,
							highlightX[this.currentBar], highlightY[this.currentBar], 0);
					break;
				case 5:
					if (this.cityHighlight == null)
						this.cityHighlight = commonPak.loadImage("/k5.png");
					g.drawImage(this.cityHighlight,
							highlightX[this.currentBar], highlightY[this.currentBar], 0);
					g.drawImage(this.barOverlay5,
							overlayX[this.currentBar], overlayY[this.currentBar], 0);
					break;
				case 6:
					if (this.cityHighlight == null)
						this.cityHighlight = commonPak.loadImage("/k6.png");
					g.drawImage(this.cityHighlight,
							highlightX[this.currentBar], highlightY[this.currentBar], 0);
					g.drawImage(this.barOverlay6,
							overlayX[this.currentBar], overlayY[this.currentBar], 0);
					break;
				case 7:
					if (this.cityHighlight == null)
						this.cityHighlight = commonPak.loadImage("/k7.png");
					g.drawImage(this.cityHighlight,
							highlightX[this.currentBar], highlightY[this.currentBar], 0);
					g.drawImage(this.barOverlay7,
							overlayX[this.currentBar], overlayY[this.currentBar], 0);
					break;
				case 8:
					if (this.cityHighlight == null)
						this.cityHighlight = commonPak.loadImage("/k8.png");
					g.drawImage(this.cityHighlight,
							highlightX[this.currentBar], highlightY[this.currentBar], 0);
					g.drawImage(this.barOverlay8,
							overlayX[this.currentBar], overlayY[this.currentBar], 0);
				}
		}
		// The hand is drawn above the cursor point with a bob of 0 to 3 pixels.
		g.drawImage(
				this.handIcon,
				this.mapCursorX,
				this.mapCursorY - this.handIcon.getHeight() - 8
						+ (frameTick & 0x3), 0);
	}

	public PlayerData getSprite(int index) {
		return sprites[index];
	}

    // Draws a bordered panel tiled from the nine frame images
    public static void drawFrame(Graphics graphics, int x, int y, int width, int height) {
        graphics.setColor(827);
        graphics.fillRect(x + 3, y + 3, width - 6, height - 6);
        // The clip keeps the top and bottom tiles off the corners. The loop runs one tile past
        // width / the tile width so the last partial tile still covers the edge.
        graphics.setClip(x - 3, y, width - 4, height);
        for (int col = 0; col < (width / frameImages[1].getWidth()) + 1; col++) {
            drawImage(graphics, frameImages[1], x + (frameImages[1].getWidth() * col) + 4, y);
            drawImage(graphics, frameImages[7], x + (frameImages[1].getWidth() * col) + 4, (y + height) - frameImages[7].getHeight());
        }
        graphics.setClip(x, y + 3, width, height - 6);
        for (int row = 0; row < (height / frameImages[3].getHeight()) + 1; row++) {
            drawImage(graphics, frameImages[3], x, y + (frameImages[3].getHeight() * row));
            drawImage(graphics, frameImages[5], (x + width) - frameImages[5].getWidth(), y + (frameImages[5].getHeight() * row));
        }
        graphics.setClip(0, 0, screenWidth, screenHeight);
        drawImage(graphics, frameImages[0], x, y);
        drawImage(graphics, frameImages[2], (x + width) - frameImages[2].getWidth(), y);
        drawImage(graphics, frameImages[6], x, (y + height) - frameImages[6].getHeight());
        drawImage(graphics, frameImages[8], (x + width) - frameImages[8].getWidth(), (y + height) - frameImages[8].getHeight());
    }
    public static String extractSegment(String text, int n, String separator) {
        // This returns null when there are fewer than n segments. The end index is found by a
        // second scan of the same string.
        int start = findNthIndex(text, n, separator);
        if (start == -1) {
            return null;
        }
        return new String(text.substring(start, findSegmentEnd(text, n, separator)));
    }
    // Start of the n-th (1-based) segment split by separator, or -1 if there are fewer segments
    public static int findNthIndex(String text, int n, String separator) {
        // For "a b c" and n 3, the loop passes two separators and returns 4.
        if (n == 1) {
            return 0;
        }
        int start = 0;
        int segment = 1;
        do {
            int found = text.indexOf(separator, start);
            if (found != -1) {
                segment++;
                start = found + separator.length();
            } else {
                return -1;
            }
        } while (segment != n);
        return start;
    }
    // End of the n-th (1-based) segment split by separator, or the string length for the last one
    public static int findSegmentEnd(String text, int n, String separator) {
        // For "a b c" and n 2, the second scan finds the separator at 3, so extractSegment returns
        // "b".
        int from = 0;
        int segment = 0;
        do {
            int found = text.indexOf(separator, from);
            segment++;
            if (found == -1) {
                return text.length();
            }
            if (segment == n) {
                return found;
            }
            from = found + separator.length();
        } while (true);
    }
    /**
     * Opens the in-game settings (18) with entry 1, back to the game, preselected.
     * updateVolumeLabel writes the sound entry's text before the menu is laid out.
     */
    public void showSettings() {
        screenState = 18;
        String[] items = new String[settingsMenuItems.length];
        for (int i = 0; i < settingsMenuItems.length; i++) {
            items[i] = settingsMenuItems[i];
        }
        this.settingsMenu = new Menu(null, items, 0, 0, settingsMenuItems.length, 1, 115);
        updateVolumeLabel();
        this.settingsMenu.selectedIndex = 1;
        this.settingsMenu.measure();
        this.settingsMenu.layout();
        this.settingsMenu.refresh();
        this.settingsMenu.show();
        refresh();
    }
    /**
     * Static, so it can be called without a game reference. It sets the static screenState and
     * infoMenu.
     */
    public static void showInfoMenu() {
        screenState = 19;
        String[] items = new String[infoMenuItems.length];
        for (int i = 0; i < infoMenuItems.length; i++) {
            items[i] = infoMenuItems[i];
        }
        infoMenu = new Menu(null, items, 22, 40, infoMenuItems.length, 1, 100);
    }
    // mode 1: flip vertically, 2: mirror horizontally, 3: rotate by 180 degrees, else plain
    public static void drawImageFlipped(Graphics graphics, Image image, int x, int y, int mode) {
        int width = image.getWidth();
        int height = image.getHeight();
        int index = 0;
        int[] rowPixels = new int[width];
        int[] pixels = new int[width * height];
        // Cases 1 and 3 write a whole flipped frame into this array. Case 2 flips in place in the
        // source buffer instead.
        int[] flipped = new int[pixels.length];
        switch (mode) {
            case 1:
                image.getRGB(pixels, 0, width, 0, 0, width, height);
                for (int row = 0; row < height; row++) {
                    for (int col = 0; col < width; col++) {
                        rowPixels[col] = pixels[(row * width) + col];
                    }
                    for (int col = 0; col < width; col++) {
                        flipped[(((height - row) - 1) * width) + col] = rowPixels[col];
                    }
                }
                graphics.drawRGB(flipped, 0, width, x, y, width, height, true);
                return;
            case 2:
                image.getRGB(pixels, 0, width, 0, 0, width, height);
                for (int row = 0; row < height; row++) {
                    for (int col = 0; col < width >> 1; col++) {
                        int temp = pixels[(row * width) + col];
                        pixels[(row * width) + col] = pixels[((row * width) + (width - col)) - 1];
                        pixels[((row * width) + (width - col)) - 1] = temp;
                    }
                }
                try {
                    graphics.drawRGB(pixels, 0, width, x, y, width, height, true);
                    return;
                } catch (Exception e) {
                    return;
                }
            case 3:
                image.getRGB(pixels, 0, width, 0, 0, width, height);
                while (index < width * height) {
                    flipped[((width * height) - index) - 1] = pixels[index];
                    index++;
                }
                graphics.drawRGB(flipped, 0, width, x, y, width, height, true);
                return;
            default:
                graphics.drawImage(image, x, y, Graphics.TOP | Graphics.LEFT);
                return;
        }
    }
    /**
     * Draws a 20x10 black ellipse at x, y.
     */
    public static void drawShadow(Graphics graphics, int x, int y) {
        graphics.setColor(0);
        graphics.fillArc(x, y, 20, 10, 0, 360);
    }
    /**
     * Leaves a bar for the city map. It stops the video and the TV, switches to the city music
     * unless a song was requested, frees the scene, loads the map images, and costs 5 stamina.
     * Arriving with low stamina or money costs 3 mood and 1 charm.
     */
    private void enterCity() {
        videoFrame = null;
        this.aiCount = 0;
        this.introTalk = false;
        videoPak = null;
        this.slideDone = false;
        this.tvShown = false;
        tvSlideInY = 0;
        if (music != null && this.sceneChoosesMusic) {
            music.stop();
            music = null;
        }
        if (settings[0] > 0 && this.sceneChoosesMusic) {
            music = new MidiPlayer("/0.mid", 1);
            music.play(true);
        }
        screenState = 13;
        repaint();
        releaseSprites();
        releaseCityImages();
        releaseSceneImages();
        System.gc();
        cityMapImage = commonPak.loadImage("/1.png");
        barOverlay8 = commonPak.loadImage("/01.png");
        barOverlay6 = commonPak.loadImage("/02.png");
        barOverlay7 = commonPak.loadImage("/03.png");
        barOverlay5 = commonPak.loadImage("/04.png");
        barOverlay2 = commonPak.loadImage("/07.png");
        barOverlay3 = commonPak.loadImage("/08.png");
        screenState = 105;
        adjustStamina(-5);
        this.hasWorked = false;
        if (player.stamina < 10 || player.money < 10L) {
            adjustMood(-3);
            adjustCharm(-1);
        }
    }
    /**
     * Loads name from the scene pack and places it. drawGameScene skips the image while the field
     * is null. setScene, setActor and setItem work the same way for their own images.
     */
    private void setPortrait(String name, int x, int y) {
        portraitImage = scenePak.loadImage(name);
        this.portraitX = x;
        this.portraitY = y;
    }
    private void setScene(String name, int x, int y) {
        sceneImage = scenePak.loadImage(name);
        this.sceneX = x;
        this.sceneY = y;
    }
    private void setActor(String name, int x, int y) {
        actorImage = scenePak.loadImage(name);
        this.actorX = x;
        this.actorY = y;
    }
    private void setItem(String name, int x, int y) {
        itemImage = scenePak.loadImage(name);
        this.itemX = x;
        this.itemY = y;
    }
    /**
     * Opens the guest talk menu (106) with a chat entry and the guest's game. Opening it may cost
     * 1 stamina, with chance 2 in 8.
     */
    private void startGuestChat(String name, String speech, int game) {
        ownerHeadImage = null;
        this.guestGame = game;
        this.guestName = name;
        this.ownerSpeech = speech;
        this.ownerMenu = null;
        screenState = 106;
        if ((random.nextInt() >>> 1) % 8 < 2) {
            adjustStamina(-1);
        }
        String[] items = new String[2];
        items[0] = "闲谈";
        // guestGame is used to index guestOptions, so it must be 0 to 3.
        items[1] = guestOptions[this.guestGame];
        this.guestMenu = new Menu(null, items, 0, 50, items.length, 1, 70);
        this.guestMenu.measure();
        this.guestMenu.layout();
    }
    /**
     * Opens the owner menu (106). Owners 1 to 3 give shop level 1, 4 to 6 give level 2, and 7 and
     * above give level 3. The owner's head comes from /b<owner>h.png and appears beside later
     * pages.
     */
    private void startOwnerChat(int owner, String speech) {
        this.ownerSpeech = speech;
        this.guestMenu = null;
        screenState = 106;
        if (owner < 4) {
            this.shopLevel = 1;
        } else if (owner > 6) {
            this.shopLevel = 3;
        } else {
            this.shopLevel = 2;
        }
        if (this.currentBar == 1) {
            this.ownerMenu = new Menu(null, ownerActionsBar1, 0, 50, ownerActionsBar1.length, 1, 90);
        } else if (this.currentBar == 7 || this.currentBar == 8) {
            this.ownerMenu = new Menu(null, ownerActionsBar7And8, 0, 50, ownerActionsBar7And8.length, 1, 90);
        } else if (this.currentBar == 5) {
            this.ownerMenu = new Menu(null, ownerActionsBar5, 0, 50, ownerActionsBar5.length, 1, 90);
        } else {
            this.ownerMenu = new Menu(null, ownerActions, 0, 50, ownerActions.length, 1, 90);
        }
        this.ownerMenu.measure();
        this.ownerMenu.layout();
        ownerHeadImage = scenePak.loadImage(new StringBuffer().append("/b").append(owner).append("h.png").toString());
    }
    /**
     * Opens a met girl's menu (114), or the meeting screen (111) for a girl not yet met. The
     * number of options grows with affinity scaled by 3, 5 or 8 for girls 1, 2 and 3.
     */
    private void openGirlMenu(int girl) {
        int optionCount = 0;
        ownerHeadImage = null;
        int offerGift = 0;
        this.girlIndex = girl;
        switch (girl) {
            case 1:
                if (player.hasGirlA) {
                    screenState = 114;
                    // For example, affinityA 180 gives 180 / 3 / 30 = 2 extra options, so 4
                    // entries.
                    optionCount = 2 + ((player.affinityA / 3) / 30);
                    // The gift entry appears once the scaled affinity is 20 or more and fewer
                    // gifts have been given than scaled / 10 - 1. At affinityA 90 (scaled 30), the
                    // limit is 2 gifts.
                    if (player.affinityA / 3 >= 20 && this.giftsToGirlA < (player.affinityA / 3) / 10 - 1) {
                        offerGift = 1;
                        break;
                    }
                } else {
                    // A girl who has not been met goes to the meeting screen instead.
                    screenState = 111;
                    return;
                }
                break;
            case 2:
                if (player.hasGirlB) {
                    screenState = 114;
                    optionCount = 2 + ((player.affinityB / 5) / 30);
                    if (player.affinityB / 5 >= 20 && this.giftsToGirlB < (player.affinityB / 5) / 10 - 1) {
                        offerGift = 1;
                        break;
                    }
                } else {
                    screenState = 111;
                    return;
                }
                break;
            case 3:
                if (player.hasGirlC) {
                    screenState = 114;
                    optionCount = 2 + ((player.affinityC / 8) / 30);
                    if (player.affinityC / 8 >= 20 && this.giftsToGirlC < (player.affinityC / 8) / 10 - 1) {
                        offerGift = 1;
                        break;
                    }
                } else {
                    screenState = 111;
                    return;
                }
                break;
        }
        // girlOptions is read by index below, so the entry count is capped at 4 to stay within the
        // entries it is expected to hold.
        if (optionCount > 4) {
            optionCount = 4;
        }
        String[] options = new String[optionCount];
        for (int k = 0; k < optionCount; k++) {
            options[k] = girlOptions[k];
        }
        if (offerGift != 0) {
            this.girlMenuItems = new String[optionCount + 1];
            for (int k = 0; k < options.length; k++) {
                this.girlMenuItems[k] = options[k];
            }
            this.girlMenuItems[options.length] = "送礼物";
        } else {
            this.girlMenuItems = new String[optionCount];
            for (int k = 0; k < options.length; k++) {
                this.girlMenuItems[k] = options[k];
            }
        }
        this.girlMenu = new Menu(girlTypeNames[this.girlIndex - 1], this.girlMenuItems, 0, 20, this.girlMenuItems.length, 1, 80);
    }
    private void drawDateShow(Graphics graphics) {
        drawFrame(graphics, 0, 70, canvasWidth, 55);
        if (this.showWatched) {
            drawOutlinedString(graphics, "你今天已经看过了！", 10, 75, 0, 16711680);
            drawOutlinedString(graphics, "下次再看吧！", 10, 95, 0, 16711680);
            return;
        }
        if (!this.showStarted) {
            // mapNumber starts at 2 for this screen, because dateTypes is read with an offset
            // of 2.
            drawOutlinedString(graphics, new StringBuffer().append("要").append(this.onDate ? "一起" : "").append("观看").append(dateTypes[this.mapNumber - 2]).append("吗？").toString(), 10, 75, 0, 16711680);
            drawOutlinedString(graphics, "5键确认,右软键返回", 10, 95, 0, 16711680);
            return;
        }
        // The viewing takes 3.5 seconds after actionStartTime. One dot is added every 512 ms (the
        // shift by 9), so up to 6 dots appear.
        long elapsed = System.currentTimeMillis() - this.actionStartTime;
        if (elapsed < 3500) {
            drawFrame(graphics, 0, 70, canvasWidth, 55);
            drawOutlinedString(graphics, new StringBuffer().append("正在看").append(dateTypes[this.mapNumber - 2]).append("！").toString(), 20, 80, 0, 16711680);
            for (int i = 0; (elapsed >> 9) > i; i++) {
                drawOutlinedString(graphics, "。", 20 + (i << 3), 98, 0, 16711680);
            }
        } else if (this.loanAmount <= 60) {
            if (this.onDate) {
                drawOutlinedString(graphics, new StringBuffer().append(girlTypeNames[this.girlIndex - 1]).append(":").toString(), 15, 80, 0, 16776960);
                drawOutlinedString(graphics, "真开心，还要约我啊！", 5, 100, 0, 16776960);
            } else {
                drawOutlinedString(graphics, new StringBuffer().append("今天的").append(dateTypes[this.mapNumber - 2]).append("真不错！").toString(), 5, 75, 0, 16711680);
                drawOutlinedString(graphics, "（心情增加）", 30, 98, 0, 16711680);
            }
        } else {
            drawOutlinedString(graphics, new StringBuffer().append("今天的").append(dateTypes[this.mapNumber - 2]).append("还可以！").toString(), 5, 75, 0, 16711680);
            drawOutlinedString(graphics, "（心情不好，约会失败！）", 10, 98, 0, 16711680);
        }
    }
    /**
     * For dice and cards, the background is drawn in four quadrants: the original at the top left
     * and three transformed copies beside and below it. The current money is shown only when
     * playing alone.
     */
    private void drawGamble(Graphics graphics) {
        if (miniGame < 3) {
            graphics.setColor(0);
            graphics.fillRect(0, 0, canvasWidth, canvasHeight);
            graphics.drawImage(gambleBgImage, 0, 0, 0);
            drawImageFlipped(graphics, gambleBgImage, gambleBgImage.getWidth(), 0, mirrorTransform);
            drawImageFlipped(graphics, gambleBgImage, gambleBgImage.getWidth(), gambleBgImage.getHeight(), bottomRightTransform);
            drawImageFlipped(graphics, gambleBgImage, 0, gambleBgImage.getHeight(), bottomLeftTransform);
            if (!withGirl) {
                graphics.setColor(16777215);
                graphics.drawString(new StringBuffer().append("现金: ").append(player.money).toString(), 36, canvasWidth, 0);
            }
        }
        switch (miniGame) {
            case 1:
                drawDice(graphics);
                return;
            case 2:
                drawCards(graphics);
                return;
            case 3:
                drawDarts(graphics);
                return;
            default:
                return;
        }
    }
    private void drawExhaustedScreen(Graphics graphics) {
        // Colour 0 has alpha 0, so fillArea draws nothing, and the black fill below clears the
        // screen.
        fillArea(graphics, 0, 0, 0, canvasWidth, canvasHeight);
        graphics.setClip(0, 0, canvasWidth, canvasHeight);
        graphics.setColor(0);
        graphics.fillRect(0, 0, canvasWidth, canvasHeight);
        // The game-over text waits until gameOverTicks passes 5 and the image has loaded, so the first
        // frames after exhaustion stay plain black.
        if (gameOverImage != null && this.gameOverTicks > 5) {
            drawOutlinedString(graphics, "你已经没有体力,", this.offsetX + 40, this.offsetY + 5, 0, 16711680);
            drawOutlinedString(graphics, "空虚过度了!", this.offsetX + 55, this.offsetY + 25, 0, 16711680);
            drawOutlinedString(graphics, "游戏结束,任意键退出!", this.offsetX + 20, this.offsetY + 180, 0, 16711680);
            graphics.drawImage(gameOverImage, (screenWidth - gameOverImage.getWidth()) >> 1, (screenHeight - gameOverImage.getHeight()) >> 1, 0);
        }
    }

    private void drawDice(Graphics g) {
        switch (gameStep) {
            case 50:
                messageText = "猜骰子大小,5键确认,右软键返回.";
                drawWrappedText(messageText, g);
                break;

            case 51:
                // Centres the bet card. Minus binds tighter than >>, so the whole difference is
                // halved.
                int cardX = screenWidth - betCardImage.getWidth() >> 1;
                int cardY = screenHeight - betCardImage.getHeight() >> 1;
                g.drawImage(betCardImage, cardX, cardY, 0);
                for (int slot = 0; slot < 5; slot++) {
                    g.setColor(105, 0, 140);
                    g.fillRect(cardX + 9 + 15 * slot, cardY + 12, 14, 22);
                    g.setColor(0x000000);
                    g.drawRect(cardX + 9 + slot * 15, cardY + 12, 14, 22);
                }
                for (int slot = 0; slot < 5; slot++) {
                    // Each betDigits entry is used directly as an index into digitImages,
                    // so it must stay within that array.
                    g.drawImage(digitImages[betDigits[slot]],
                            cardX + 13 + 15 * slot, cardY + 19, 0);
                    if (slot == digitIndex) {
                        g.drawImage(pointerImage,
                                cardX + 8 + 15 * slot, cardY - 2 - pointerImage.getHeight(), 0);
                        // the same cursor, flipped vertically, below the row
                        directGraphics
                                .drawImage(pointerImage,
                                cardX + 8 + 15 * slot,
                                cardY + 2 + betCardImage.getHeight(), 0, 16384);
                    }
                }
                break;

            case 52:
                drawFrame(g, 20 + offsetX, 70 + offsetY, 135, 60);
                drawOutlinedString(g, "请选择:", 70 + offsetX, 78 + offsetY, 0, 16711680);
                drawOutlinedString(g, "大", 60 + offsetX, 100 + offsetY, 0, 16711680);
                drawOutlinedString(g, "小", 120 + offsetX, 100 + offsetY, 0, 16711680);
                // The arrow's right edge sits 5 px left of the chosen word. cursor 1 lines up
                // with "大" at x 60 and cursor 2 with "小" at x 120, so cursor must be 1 or 2.
                g.drawImage(choiceArrowImage, 60 * cursor - choiceArrowImage.getWidth() - 5
                        + offsetX, 95 + offsetY, 0);
                break;

            case 53:
                drawDiceShake(g);
                break;

            case 54:
                if (withGirl) {
                    drawResultDialog(g);
                } else {
                    drawFrame(g, 0, 112 + offsetY
                            - 8, canvasWidth, 40);
                    drawOutlinedString(g, "任意键继续,右软键退出", 5 + offsetX, 112 + offsetY,
                            0, 16711680);
                }
                // resultIndex is 0 for a win and 1 for a loss. It also indexes flatterReplies and
                // cardFaces, so all three arrays must keep that order.
                drawOutlinedString(g, resultMessages[resultIndex], 125 + offsetX, 176 + offsetY,
                        16776960, 16711680);
                // three dice, each drawn as a face with its pips
                for (int die = 0; die < 3; die++) {
                    int dieX = 35 * (die + 1);
                    int dieY = 70;
                    g
                            .drawImage(dieImage, dieX + offsetX, dieY + offsetY, 0);
                    switch (diceValues[die]) {
                        // Pips are placed on a die roughly 20 pixels square. Value 0 shows one pip
                        // and value 5 shows six.
                        case 0:
                            g.drawImage(pipImage, dieX + 9 + offsetX,
                                    dieY + 9 + offsetY, 0);
                            break;

                        case 1:
                            g.drawImage(pipImage, offsetX + 9 + dieX,
                                    dieY + 5 + offsetY, 0);
                            g.drawImage(pipImage, offsetX + 9 + dieX,
                                    dieY + 14 + offsetY, 0);
                            break;

                        case 2:
                            g.drawImage(pipImage, offsetX + 9 + dieX,
                                    dieY + 9 + offsetY, 0);
                            g.drawImage(pipImage, 4 + dieX + offsetX,
                                    4 + dieY + offsetY, 0);
                            g.drawImage(pipImage, 14 + dieX + offsetX,
                                    14 + dieY + offsetY, 0);
                            break;

                        case 3:
                            g.drawImage(pipImage, 4 + dieX + offsetX,
                                    4 + dieY + offsetY, 0);
                            g.drawImage(pipImage, 14 + dieX + offsetX,
                                    14 + dieY + offsetY, 0);
                            g.drawImage(pipImage, 4 + dieX + offsetX,
                                    14 + dieY + offsetY, 0);
                            g.drawImage(pipImage, 14 + dieX + offsetX,
                                    4 + dieY + offsetY, 0);
                            break;

                        case 4:
                            g.drawImage(pipImage, 9 + dieX + offsetX,
                                    9 + dieY + offsetY, 0);
                            g.drawImage(pipImage, 4 + dieX + offsetX,
                                    4 + dieY + offsetY, 0);
                            g.drawImage(pipImage, 14 + dieX + offsetX,
                                    14 + dieY + offsetY, 0);
                            g.drawImage(pipImage, 4 + dieX + offsetX,
                                    14 + dieY + offsetY, 0);
                            g.drawImage(pipImage, 14 + dieX + offsetX,
                                    4 + dieY + offsetY, 0);
                            break;

                        case 5:
                            g.drawImage(pipImage, 4 + dieX + offsetX,
                                    3 + dieY + offsetY, 0);
                            g.drawImage(pipImage, 14 + dieX + offsetX,
                                    3 + dieY + offsetY, 0);
                            g.drawImage(pipImage, 4 + dieX + offsetX,
                                    9 + dieY + offsetY, 0);
                            g.drawImage(pipImage, 14 + dieX + offsetX,
                                    9 + dieY + offsetY, 0);
                            g.drawImage(pipImage, 4 + dieX + offsetX,
                                    15 + dieY + offsetY, 0);
                            g.drawImage(pipImage, 14 + dieX + offsetX,
                                    15 + dieY + offsetY, 0);
                            break;
                    }
                }

                break;

            // The notice stays for one second, then returns to bet entry, or leaves the game when
            // money is 0.
            case 55:
                if (player.money <= 0L) {
                    drawWrappedText("赚点钱再来找我!", g);
                } else if (bet == 0) {
                    drawWrappedText("请下赌注!", g);
                } else {
                    drawWrappedText("您的现金不足!", g);
                }
                if (System.currentTimeMillis() - noticeTime > 1000L) {
                    if (player.money <= 0L) {
                        screenState = 11;
                        releaseGameImages();
                    }
                    gameStep = 51;
                }
                break;

        }
    }

    private void drawCards(Graphics g) {
        switch (gameStep) {
            case 50:
                drawFrame(g, 5 + offsetX, 20 + offsetY, 166, 130);
                drawOutlinedString(g, "六张牌有四张黑桃", 25 + offsetX, 35 + offsetY, 0, 16711680);
                drawOutlinedString(g, "两张红桃, 如果你能", 25 + offsetX, 55 + offsetY, 0, 16711680);
                // With a girl the card game plays for a win only. Otherwise the text promises
                // three times the stake.
                if (withGirl) {
                    drawOutlinedString(g, "翻开红桃, 就算你赢!", 25 + offsetX, 75 + offsetY, 0, 16711680);
                } else {
                    drawOutlinedString(g, "翻开红桃, 我赔你3", 25 + offsetX, 75 + offsetY, 0, 16711680);
                    drawOutlinedString(g, "倍赌资!", 25 + offsetX, 95 + offsetY, 0, 16711680);
                }
                drawOutlinedString(g, "5键确认,右软键返回", 20 + offsetX, 120 + offsetY, 0, 16711680);
                break;

            case 51:
                int cardX = screenWidth - betCardImage.getWidth() >> 1;
                int cardY = screenHeight - betCardImage.getHeight() >> 1;
                g.drawImage(betCardImage, cardX, cardY, 0);
                for (int slot = 0; slot < 5; slot++) {
                    g.setColor(105, 0, 140);
                    g.fillRect(cardX + 9 + 15 * slot, cardY + 12, 14, 22);
                    g.setColor(0x000000);
                    g.drawRect(cardX + 9 + slot * 15, cardY + 12, 14, 22);
                }
                for (int slot = 0; slot < 5; slot++) {
                    g.drawImage(digitImages[betDigits[slot]],
                            cardX + 13 + 15 * slot, cardY + 19, 0);
                    if (slot == digitIndex) {
                        g.drawImage(pointerImage,
                                cardX + 8 + 15 * slot, cardY - pointerImage.getHeight(), 0);
                        directGraphics.drawImage(pointerImage, cardX + 8 + 15 * slot, cardY + 2 + betCardImage.getHeight(), 0, 16384);
                    }
                }
                break;

            case 52:
                // six cards in two rows of three; the cursor marks the selected one
                int cellW = cardBackImage.getWidth() << 1;
                int cellH = cardBackImage.getHeight() << 1;
                // cursor runs 1 to 6 across the first row and then the second. For example, 5
                // gives column 1, row 1.
                int selectedX = (cursor - 1) % 3 * cellW;
                int selectedY = (cursor - 1) / 3 * cellH;
                for (int row = 0; row < 2; row++) {
                    for (int col = 0; col < 3; col++) {
                        g.drawImage(cardBackImage, 0x21 + cellW * col + 32, 0x72 + row * cellH, 0);
                    }
                }
                g.drawImage(pointerImage, 35 + selectedX + 32, 0x4b + selectedY + (cellH >> 1), 0);
                directGraphics.drawImage(pointerImage, 35 + selectedX + 32, 0x74 + selectedY + (cellH >> 1), 0, 0x4000);
                break;
            case 54:
                drawFrame(g, 0, 100 + offsetY, screenWidth, 40);
                if (withGirl) {
                    drawResultDialog(g);
                } else {
                    drawOutlinedString(g, "任意键继续,右软键退出", 5 + offsetX, 112 + offsetY, 0, 16711680);
                }
                drawOutlinedString(g, resultMessages[resultIndex], 125 + offsetX, 176 + offsetY, 16776960, 0xff0000);
                // The picture comes from cardFaces by the same win or loss index as the text.
                g.drawImage(cardFaces[resultIndex], 75 + offsetX, offsetY + 50, 0);
                break;
            case 55:
                drawFrame(g, 20 + offsetX, 70 + offsetY, 150, 30);
                if (player.money <= 0L) {
                    drawOutlinedString(g, "赚点钱再来找我!", 30 + offsetX, 78 + offsetY, 0, 16711680);
                } else if (bet == 0) {
                    drawOutlinedString(g, "请下赌注!", 30 + offsetX, 78 + offsetY, 0, 16711680);
                } else {
                    drawOutlinedString(g, "您的现金不足!", 30 + offsetX, 78 + offsetY, 0, 16711680);
                }
                if (System.currentTimeMillis() - noticeTime > 1000L) {
                    if (player.money <= 0L) {
                        screenState = 11;
                        releaseGameImages();
                    }
                    gameStep = 51;
                }
                break;

        }
    }

    /**
     * Shows the girl's reaction to the result; girlIndex must be 1 to 3.
     */
    private void drawResultDialog(Graphics g) {
        drawFrame(g, 20 + offsetX, 100 + offsetY, 145, 60);
        drawOutlinedString(g, (girlTypeNames[girlIndex - 1] + ":"), 28 + offsetX, 112 + offsetY, 0, 16318711);
        drawOutlinedString(g, flatterReplies[resultIndex], 35 + offsetX, 132 + offsetY, 0, 16318711);
    }

	
	/**
	 * 飞镖游戏画面
	 * 
	 * @param g
	 */
	private void drawDarts(Graphics g)	{
		
		g.setColor(0);
		g.fillRect(0, 0, screenWidth, screenHeight);
		g.setColor(0xff00e1);
		// The board is drawn at (40, 20) with a diameter of 96, so its centre is (88, 68), the
		// point ringScore measures from. The rings step 8 pixels in radius, matching the score
		// bands.
		int x = 32;
		int y = 20-8;
		int outerSize = 112;

		g.fillArc(x + offsetX, y + offsetY, outerSize, outerSize, 0, 360);
		x = 40;
		y = 20;
		int ringSize = 96;
		g.setColor(0x2a00ff);
		g.fillArc(x + offsetX, y + offsetY, ringSize, ringSize, 0, 360);
		g.setColor(0x0090ff);
		g.fillArc(x + offsetX + 8, y + offsetY + 8, ringSize - 16, ringSize - 16, 0, 360);
		g.setColor(0x00ff8a);
		g.fillArc(x + offsetX + 16, y + offsetY + 16, ringSize - 32, ringSize - 32, 0,360);
		g.setColor(0x009ae2);	
		g.fillArc(x + offsetX + 24, y + offsetY + 24, ringSize - 48, ringSize - 48, 0,360);
		g.setColor(0xffcc00);
		g.fillArc(x + offsetX + 32, y + offsetY + 32, ringSize - 64, ringSize - 64, 0,360);
		g.setColor(0xff0000);
		g.fillArc(x + offsetX + 40, y + offsetY + 40, 16, 16, 0, 360);
		g.setColor(0);
		g.drawArc(x-8 + offsetX, y-8 + offsetY, outerSize, outerSize, 0, 360);
		g.drawArc(x + offsetX, y + offsetY, ringSize, ringSize, 0, 360);
		g.drawArc(x + offsetX + 8, y + offsetY + 8, ringSize - 16, ringSize - 16, 0, 360);
		g.drawArc(x + offsetX + 16, y + offsetY + 16, ringSize - 32, ringSize - 32, 0,360);
		g.drawArc(x + offsetX + 24, y + offsetY + 24, ringSize - 48, ringSize - 48, 0,360);
		g.drawArc(x + offsetX + 32, y + offsetY + 32, ringSize - 64, ringSize - 64, 0,360);
		g.drawArc(x + offsetX + 40, y + offsetY + 40, 16, 16, 0, 360);
		// One dart image is drawn for each throw still left.
		for (int i = dartsLeft; i > 0; i--) {
			g.drawImage(dartImage, 115-i * 30 + offsetX, 172 + offsetY, 0);
		}
		g.setColor(0x00ffffff);
		
		// Each throw's score appears only once that dart has left the hand, which happens when
		// dartsLeft drops below its slot. The total is shown when all three are gone.
		if (dartsLeft < 3)
			g.drawString(playerThrows[2] + ",", 25 + offsetX, 150 + offsetY, 0);
		if (dartsLeft < 2)
			g.drawString(playerThrows[1] + ",", 55 + offsetX, 150 + offsetY, 0);
		if (dartsLeft < 1) {
			g.drawString(playerThrows[0] + "", 85 + offsetX, 150 + offsetY, 0);
			g.drawString(playerThrows[1] + playerThrows[2] + playerThrows[0] + "环", 120 + offsetX, 150 + offsetY,
					0);
		}
		switch (gameStep) {
			case 50:
				if (withGirl) {
					messageText = "每人有三个飞标,比较双方的总环数.5键确认,右软键返回";
					drawWrappedText(messageText,g);
				} else if (player.money < 1000) {
					messageText = "您的现金不够!(玩飞标至少拥有现金1000元)";
					drawWrappedText(messageText,g);
				} else {
					messageText = "每人有三个飞标,比较双方的总环数,每输一环要赔对方100元钱.5键确认,右软键返回";
					drawWrappedText(messageText,g);
				}
				break;

			case 53:
				if (animStep > 4)
					g.drawString(rivalThrows[0] + ",", 25 + offsetX, 175 + offsetY, 0);
				if (animStep > 8)
					g.drawString(rivalThrows[1] + ",", 55 + offsetX, 175 + offsetY, 0);
				if (animStep > 12)
					g.drawString(rivalThrows[2] + ",", 85 + offsetX, 175 + offsetY, 0);
				if (animStep > 15)
					g.drawString(rivalThrows[1] + rivalThrows[2] + rivalThrows[0] + "环", 120 + offsetX, 175 + offsetY, 0);
				animStep++;
				
				break;

			case 54:

				if (animStep < 4) {
					if ((animStep & 1) == 0)
						g.drawImage(hitImage1, aimX + 40 + 1 + offsetX, aimY + 11 + 1 + offsetY,
								0);
					else
						g.drawImage(hitImage2, aimX + 40 + 1 + offsetX, aimY + 11 + 1 + offsetY,
								0);
					g.setColor(0);
					g.fillRect(90 - 5 - 30 * dartsLeft + offsetX, 150 + offsetY, 100, 20);
				} else if (animStep < 5) {
					g.drawImage(hitImage3, aimX + 40 + 1 + offsetX, aimY + 11 + 1 + offsetY,
							0);
					g.setColor(0);
					g.fillRect(90 - 5 - 30 * dartsLeft + offsetX, 150 + offsetY, 100, 20);
				} else
					g.drawImage(hitImage4, aimX + 40 + 1 + offsetX, aimY + 11 + 1 + offsetY,
							0);
				animStep++;
				
				break;
			case 56:
				if (aimX <= 0) {
					aimForward = true;
				}

				if (aimX >= 90) {
					aimForward = false;
				}

				if (aimForward) {
					// The step is 8..23 pixels. aimX can overshoot 0 or 90 by up to one step
					// before the direction flips on the next frame.
					aimX += (random.nextInt() >>> 1 & 15) + 8;
				} else {
					aimX -= (random.nextInt() >>> 1 & 15) + 8;
				}
				g.drawImage(aimImage, aimX + 40 + offsetX, 62 + offsetY, 0);
				
				drawOutlinedString(g, "按5键", 110+15+offsetX, 130+30+offsetY, 0, 0x00FF0000);
				drawOutlinedString(g, "横向瞄准！", 110+offsetX, 130+50+offsetY, 0, 0x00FF0000);
				break;
			case 57:
				if (aimY <= 0) {
					aimForward = true;
				}
				if (aimY >= 100) {
					aimForward = false;
				}
				if (aimForward) {
					aimY += (random.nextInt() >>> 1 & 15) + 8;
				} else {
					aimY -= (random.nextInt() >>> 1 & 15) + 8;
				}
				g.drawImage(aimImage, aimX + 40+offsetX, aimY + 11 + 1+offsetY, 0);
				drawOutlinedString(g, "按5键", 110+15+offsetX, 130+30+offsetY, 0, 0x00FF0000);
				drawOutlinedString(g, "纵向瞄准！", 110+offsetX, 130+50+offsetY, 0, 0x00FF0000);
				break;

			case 58:
				if (dartMargin > 0) {
					drawFrame(g, 20+offsetX, 20+offsetY, 135, 60);
					if (withGirl) {
						// girlIndex is 1-based here, so a game with a girl needs it in 1..3. The girl's reply is
						// drawn in the box, as the dice and card games do, so the key in state 58
						// still settles her favour.
						drawOutlinedString(g, girlTypeNames[girlIndex - 1] + "：", 40+offsetX, 35+offsetY, 0, 16318711);
						drawOutlinedString(g, "你玩的可真棒!", 30+offsetX, 55+offsetY, 0, 16318711);
					} else {
						drawOutlinedString(g, "恭喜,你赢了!", 40+offsetX, 35+offsetY, 0, 0x00FF0000);
						// dartMargin counts hundreds. The appended "00" turns 5 into 500 yuan.
						drawOutlinedString(g, "获得现金:" + dartMargin + "00元!", 30+offsetX, 55+offsetY, 0, 0x00FF0000);
					}
				} else if (dartMargin < 0) {
					drawFrame(g, 20+offsetX, 25+offsetY, 135, 60);
					if (withGirl) {
						drawOutlinedString(g, girlTypeNames[girlIndex - 1] + "：", 40+offsetX, 35+offsetY, 0, 16318711);
						drawOutlinedString(g, "你水平真差!", 30+offsetX, 55+offsetY, 0, 16318711);
					} else {
						drawOutlinedString(g, "你输了!", 65+offsetX, 35+offsetY, 0, 0x00FF0000);
						drawOutlinedString(g, "赔给对手:" + (-dartMargin) + "00元!", 30+offsetX, 55+offsetY, 0, 0x00FF0000);
					}
				} else {
					drawFrame(g, 20+offsetX, 25+offsetY, 135, 60);
					if (withGirl) {
						drawOutlinedString(g, girlTypeNames[girlIndex - 1] + "：", 40+offsetX, 35+offsetY, 0, 16318711);
						drawOutlinedString(g, "我们水平差不多!", 30+offsetX, 55+offsetY, 0, 16318711);
					} else {
						drawOutlinedString(g, "双方打平!", 50+offsetX, 35+offsetY, 0, 0x00FF0000);
						drawOutlinedString(g, "现金不变!", 50+offsetX, 55+offsetY, 0, 0x00FF0000);
					}
				}
				g.setColor(0x00ffffff);
				g.drawString(rivalThrows[0] + ",", 25 + offsetX, 175 + offsetY, 0);
				g.drawString(rivalThrows[1] + ",", 55 + offsetX, 175 + offsetY, 0);
				g.drawString(rivalThrows[2] + ",", 85 + offsetX, 175 + offsetY, 0);
				g.drawString(rivalThrows[1] + rivalThrows[2] + rivalThrows[0] + "环", 120 + offsetX, 175 + offsetY, 0);
				break;
		}
		
	}
	
	/**
	 * 摇骰动画结束后结算输赢
	 * 
	 * @param g
	 */
	private void drawDiceShake(Graphics g)	{
		{
			drawImageFlipped(g, cupFrames[0], 50 + offsetX, 50+offsetY,
					(frameTick & 1) << 1);
			if (System.currentTimeMillis() - animStartTime > 2500) {
				// Moving on from state 53 to 54 ensures the 2.5-second check settles the result
				// only once.
				gameStep = 54;
				// diceValues hold the faces minus one, so a sum above 7 means a pip total above
				// 10. For example, 0, 3 and 5 (faces 1, 4 and 6) sum to 8, which wins for big.
				if ((((diceValues[0] + diceValues[1] + diceValues[2]) > 7) && (cursor == 1))
						|| (((diceValues[0] + diceValues[1] + diceValues[2]) <= 7) && (cursor == 2))) {
					resultIndex = 0;
					if (!withGirl) {
						// Pays back twice the stake. This is applied only when playing alone;
						// with a girl the stats change instead of money.
						addMoney(bet*2);
						if ((random.nextInt() >>> 1 & 1) == 0) adjustMood(1);
						
					}else{
						adjustCharm(1);
						adjustMood(2);
						switch (girlIndex) {
						    case 1:
						        addAffinityA(2);
						        break;
						    case 2:
						        addAffinityB(2);
						        break;
						    case 3:
						        addAffinityC(2);
						        break;
						}						
					}
				} else {
					resultIndex = 1;
					if (withGirl) {
						switch (girlIndex) {
						    case 1:
						        addAffinityA(-1);
						        break;
						    case 2:
						        addAffinityB(-1);
						        break;
						    case 3:
						        addAffinityC(-1);
						        break;
						}

					}else{
						if ((random.nextInt() >>> 1 & 1) == 0) adjustMood(-2);						
					}
				}
			}
		}
	}
	
	/**
	 * 随机生成一次投掷的环数
	 * 
	 * @return 环数
	 */
	private int rollScore() {
		// The dealer's score distribution: 10 with chance 2 in 10, 9 with 3 in 10, 8 and 7 with 2
		// in 10 each. The remaining 1 in 10 gives a low score of 3 plus two values 0 to 3, so 3 to
		// 9.
		int result=(random.nextInt() >>> 1)%10;

		if(result==9){
			result=3 + (random.nextInt() >>> 1 & 3)
					+ (random.nextInt() >>> 1 & 3);			
		}else{

			switch(result){
			case 0:
			case 1:
				result=10;
				break;
			case 2:
			case 3:
			case 4:
				result=9;
				break;
			case 5:
			case 6:
				result=8;
				break;
			case 7:
			case 8:
				result=7;
				break;
			}
		}
		return result;
	}

	/**
	 * 根据落点到靶心的距离计算环数
	 * 
	 * @return 环数
	 */
	private int ringScore(int px, int py) {
		// Converts the cursor position to an offset from the bullseye. The drawn image sits at
		// aimX + 40 and aimY + 12, and its centre point lies 7 further in.
		px=88-px-7-40;
		py=68-py-7-12;
		// Checks the outermost ring first. A distance of 56 or more scores 3, and anything under 8
		// reaches i = 0 and scores 10. For example, offset (20, 10) has a squared distance of 500,
		// which is at least 16² but under 24², so it scores 8.
		for(int i = 7; i >= 0; i--){
			if((px*px+py*py)>=(8 * i)*(8 * i))
				return 10 - i;
		}
		
		return 0;
	}
	
    /**
     * 初始化跳舞游戏
     */
	private void startDanceJob() {
		screenState = 109;
		workStep = 61;
		initialized = false;
		// The first arrow spawns on the next paint, because arrowMoving is false.
		arrowX = -20;
		arrowMoving = false;
		arrowPending = false;
		arrowCount = 0;
		workScore = 0;
	}
	
	/**
	 * 跳舞游戏画面
	 * 
	 * @param g
	 */
	private void drawDance(Graphics g) {
		switch (workStep) {
			case 61: {
				if (!initialized) {
					drawFrame(g, 0, 55+offsetY, canvasWidth, 90);
					drawOutlinedString(g, "我们需要舞蹈演员", 40+offsetX, 55 + 10+offsetY, 0, 0x00FF0000);
					drawOutlinedString(g, "你要来试一下吗?", 40+offsetX, 55 + 30+offsetY, 0, 0x00FF0000);
					drawOutlinedString(g, "5键确认,右软键返回", 25+offsetX, 55 + 60+offsetY, 0, 0x00FF0000);
					g.drawImage(ownerHeadImage, 5+offsetX, 55 + 5+offsetY, 0);
				} else {
					drawFrame(g, 0, 55+offsetY, canvasWidth, 90);
					drawOutlinedString(g, "当箭头与箭头框重合", 15+offsetX, 55 + 10+offsetY, 0, 0x00FF0000);
					drawOutlinedString(g, "时按下对应的方向键", 15+offsetX, 55 + 30+offsetY, 0, 0x00FF0000);
					drawOutlinedString(g, "任意键开始", 50+offsetX, 55 + 60+offsetY, 0, 0x00FF0000);
				}
				break;
			}

			case 62: {
				g.setColor(0);
				g.fillRect(0, 0, canvasWidth, canvasHeight);
				g.drawImage(danceBoardImage, 10+offsetX, 62+offsetY, 0);
				if (stepHit) {
					g.drawImage(stepHitImage, 70+offsetX, 150+offsetY, 0);
					stepHit = false;
				} else {
					g.drawImage(stepFrameImage, 70+offsetX, 150+offsetY, 0);
				}
				// A moving arrow advances arrowSpeed (2..5) pixels per frame. If it passes x = 110
				// without a key press, it is a miss and costs computePayout(5), with earnings
				// clamped at zero.
				if (arrowMoving) {
					g.drawImage(stepArrows[arrowDirection], arrowX+offsetX, 150 + 10+offsetY, 0);
					arrowX += arrowSpeed;
					if (arrowX > 110) {
						workScore -= computePayout(5);
						if(workScore<0) workScore=0;
						arrowMoving = false;
					}
				} else {
					// A new arrow gets a random direction 0 to 3 and a speed of 2 to 5 as soon as
					// the previous one has been judged or missed.
					arrowDirection = random.nextInt() >>> 1 & 3;
					arrowMoving = true;
					arrowX = -20;
					arrowSpeed = (random.nextInt() >>> 1 & 3) + 2;
					arrowPending = true;
					arrowCount++;
					if (arrowCount > 20) {
						workStep = 63;
					}
				}
				// On 6 of every 8 frames the dancers are drawn normally, and on the other 2 they
				// are mirrored. dancerFrameOrder holds 16 entries, matching the & 15 mask.
				if ((frameTick & 7) < 6) {
					drawImageFlipped(g, dancerFrames[dancerFrameOrder[frameTick & 15]], 68+offsetX, 40+offsetY, 0);
					drawImageFlipped(g, dancerFrames[dancerFrameOrder[frameTick & 15]], 18+offsetX, 40+offsetY, 0);
					drawImageFlipped(g, dancerFrames[dancerFrameOrder[frameTick & 15]], 118+offsetX, 40+offsetY, 0);
				} else {
					drawImageFlipped(g, dancerFrames[dancerFrameOrder[frameTick & 15]], 18+offsetX, 40+offsetY, mirrorTransform);
					drawImageFlipped(g, dancerFrames[dancerFrameOrder[frameTick & 15]], 68+offsetX, 40+offsetY, mirrorTransform);
					drawImageFlipped(g, dancerFrames[dancerFrameOrder[frameTick & 15]], 118+offsetX, 40+offsetY, mirrorTransform);
				}
				g.setColor(0x000fffff);
				g.drawString(("赚得:" + workScore), 110+offsetX, 180 + 10+offsetY, 0);
				break;
			}

			case 63: {
				drawFrame(g,0, 60+offsetY, canvasWidth, 55);
				if (workScore > (computePayout(100))) {
					drawOutlinedString(g, "跳得真棒!", 40+offsetX, 70+offsetY, 0, 0x00FF0000);
				} else if (workScore > computePayout(20)) {
					drawOutlinedString(g, "跳的还行!", 40+offsetX, 70+offsetY, 0, 0x00FF0000);
				} else {
					drawOutlinedString(g, "跳的太差了!",40+offsetX,  70+offsetY, 0, 0x00FF0000);
				}
				drawOutlinedString(g, ("得到现金:" + workScore + "元"),40+offsetX, 90+offsetY, 0, 0x00FF0000);
				g.drawImage(ownerHeadImage, 5+offsetX, 65+offsetY, 0);
				break;
			}
		}
	}
	
    /**
     * 判定按键时机并计算收入
     */
	private void scoreStep(){
		// A press while arrowX is 78..80 counts as a perfect hit. A press while it is 75..89 counts
		// as a good hit. Anything else is a miss and costs computePayout(5), with earnings never
		// going below zero.
		if ((arrowX > 77) && (arrowX < 81)) {
			stepHit = true;
			workScore+=computePayout(10);
		}else if ((arrowX > 74) && (arrowX < 90)){
			stepHit = true;
			workScore+=computePayout(5);
		}else{
			workScore-=computePayout(5);
			if(workScore<0) workScore=0;
		}		
	}

	/**
	 * 重置游戏状态，随机分配三个和为10的数值
	 */
	private void startBartenderJob() {
		screenState = 113;
		workStep = 61; // 61 is show message.
		initialized = false;
		cursor = 0;
		pouredA = 0;
		pouredB = 0;
		pouredC = 0;
		pouring = false;
		shakeDown = true;
		shakeY = 0;
		// targetA is 1..8, which keeps 9 - targetA at 1 or more. The modulo on the next line
		// can therefore never divide by zero.
		targetA = (random.nextInt() >>> 1 & 7) + 1;
		// targetB is 1..(9 - targetA), so targetC below is always 1 or more. All three values
		// are at least 1 and add up to 10. For example, 3 + 4 + 3.
		targetB = (random.nextInt() >>> 1) % (9 - targetA) + 1;
		targetC = 10 - targetA - targetB;
		workScore = 0;
	}

  private void drawBartender(Graphics g) {
    switch (workStep) {
      case 61:
        if (!initialized) {
          drawFrame(g, 0, 55 + offsetY, canvasWidth, 90);
          drawOutlinedString(g, "我们需要调酒师,", 40 + offsetX, 65 + offsetY, 0, 0xFF0000);
          drawOutlinedString(g, "你要来试一下吗?", 40 + offsetX, 85 + offsetY, 0, 0xFF0000);
          drawOutlinedString(g, "5键确认,右软键返回", 30 + offsetX, 115 + offsetY, 0, 0xFF0000);
          g.drawImage(ownerHeadImage, 5 + offsetX, 60 + offsetY, 0);
        } else {
          drawFrame(g, 0, 55 + offsetY, canvasWidth, 110);
          drawOutlinedString(g, "按照左边提示的比例,", 15 + offsetX, 65 + offsetY, 0, 0xFF0000);
          drawOutlinedString(g, "选择好要倒酒的瓶子,", 15 + offsetX, 85 + offsetY, 0, 0xFF0000);
          drawOutlinedString(g, "按5键倒酒!", 15 + offsetX, 105 + offsetY, 0, 0xFF0000);
          drawOutlinedString(g, "任意键开始", 50 + offsetX, 135 + offsetY, 0, 0xFF0000);
        }
        break;
      case 62: {
        // 目标比例
        g.setColor(0x005100);
        g.fillRect(0, 0, screenWidth, screenHeight);
        g.setColor(0xFFFF00);
        g.drawString("" + targetA, 2 + offsetX, 20 + offsetY, 0);
        g.drawString("" + targetB, 2 + offsetX, 70 + offsetY, 0);
        g.drawString("" + targetC, 2 + offsetX, 120 + offsetY, 0);
        // 选中的瓶子向左移出
        for (int i = 0; i < 3; i++) {
          // The selected bottle is drawn 21 pixels further left, and the glass and pour image
          // follow the cursor's row.
          int dx = (cursor == i ? 21 : 0);
          g.drawImage(bottleImages[i], 110 - dx + offsetX, 10 + (50 * i) + offsetY, 0);
        }
        g.drawImage(glassImage, 64 + offsetX, 41 + offsetY + (cursor * 50), 0);
        g.fillRect(53 + offsetX, 86 + offsetY + (cursor * 50) - (pouredA + pouredB + pouredC), 5, pouredA + pouredB + pouredC);
        g.drawImage(boxImage, 45 + offsetX, 46 + offsetY + 50 + (cursor * 50), 0);

        if (pouring) {
          g.drawImage(pourImage, 77 + offsetX, 24 + offsetY + (cursor * 50), 0);
        }
        // 各瓶已倒入的量
        g.setColor(0xFF0000);
        g.fillRect(33 + offsetX, 43 - pouredA + offsetY, 5, pouredA);
        g.fillRect(33 + offsetX, 93 - pouredB + offsetY, 5, pouredB);
        g.fillRect(33 + offsetX, 143 - pouredC + offsetY, 5, pouredC);

        for (int i = 0; i < 3; i++) {
          g.drawImage(boxImage, 25 + offsetX, 3 + offsetY + (50 * i), 0);
        }
        break;
      }
      case 63: {
        g.setColor(0x005100);
        g.fillRect(0, 0, screenWidth, screenHeight);
        g.setColor(0xFF0000);
        // 各瓶已倒入的量
        g.fillRect(33 + offsetX, 43 - pouredA + offsetY, 5, pouredA);
        g.fillRect(33 + offsetX, 93 - pouredB + offsetY, 5, pouredB);
        g.fillRect(33 + offsetX, 143 - pouredC + offsetY, 5, pouredC);
        for (int i = 0; i < 3; i++) {
          g.drawImage(boxImage, 25 + offsetX, 3 + offsetY + (50 * i), 0);
        }
        g.drawImage(cocktailImage, 85 + offsetX, 70 + offsetY, 0);
        // The labels go by score. Exactly 200, the best, needs every bottle to be exact (170 + 3 ×
        // 10).
        if(workScore==200){
        drawOutlinedString(g, "调出极品鸡尾酒", 40 + offsetX, 160 + offsetY, 0, 0xFFFF00);
        }else if(workScore>=100){
        drawOutlinedString(g, "调出高级鸡尾酒", 40 + offsetX, 160 + offsetY, 0, 0xFFFF00);
        }else if(workScore>=40){
        drawOutlinedString(g, "调出普通鸡尾酒", 40 + offsetX, 160 + offsetY, 0, 0xFFFF00);
        }else{
        drawOutlinedString(g, "不知调出什么", 40 + offsetX, 160 + offsetY, 0, 0xFFFF00);
        };
        drawOutlinedString(g, "获得现金" + computePayout(workScore) + "元", 40 + offsetX, 180 + offsetY, 0, 0xFFFF00);
        break;
      }
      case 64: {
        g.setColor(0x005100);
        g.fillRect(0, 0, screenWidth, screenHeight);
        g.setColor(0xFF0000);
        // 各瓶已倒入的量
        g.fillRect(33 + offsetX, 43 - pouredA + offsetY, 5, pouredA);
        g.fillRect(33 + offsetX, 93 - pouredB + offsetY, 5, pouredB);
        g.fillRect(33 + offsetX, 143 - pouredC + offsetY, 5, pouredC);
        for (int i = 0; i < 3; i++) {
          g.drawImage(boxImage, 25 + offsetX, 3 + offsetY + (50 * i), 0);
        }
        // The glass shakes for 1.7 s. After 2 s the score is computed and the result screen (63)
        // is shown.
        if (System.currentTimeMillis() - animStartTime < 1700) {
          g.drawImage(glassImage, 90 + offsetX, 70 + offsetY + shakeY, 0);
        }
        // 上下抖动
        shakeY += shakeDown ? 4 : -4;
        shakeDown = !shakeDown;
        if (System.currentTimeMillis() - animStartTime > 2000) {
          workStep = 63;
          // 按与目标比例的偏差计算得分，每瓶完全吻合另加10分
          workScore = 170 - (Math.abs(pouredA - (targetA << 2)) << 4) - (Math.abs(pouredB - (targetB << 2)) << 3) - (Math.abs(pouredC - (targetC << 2)) << 3);
          // For example, targets 3, 4 and 3 expect 12, 16 and 12 units. Pouring 14, 14 and 12
          // scores 170 − 32 − 16 − 0 = 122, plus 10 for C being exact, so 132.
          if (pouredA == (targetA << 2)) workScore += 10;
          if (pouredB == (targetB << 2)) workScore += 10;
          if (pouredC == (targetC << 2)) workScore += 10;
          if (workScore < 0) workScore = 0;
        }
        break;
      }
      default: {
        break;
      }
    }
  }

  private void openShop() {
    // shopLevel picks the item list from 1 to 3; 0 or anything above 3 would index outside lists.
    String lists[][] = {shopItems1, shopItems2, shopItems3};
    int column = 1, cnt = 5;
    screenState = 110;
    shopMenu = new Menu(null, lists[shopLevel - 1], 0, 30, cnt, column, 100);
    shopMenu.selectedIndex = 1;
    shopMenu.measure();
    shopMenu.layout();
  }

  private void checkGameOver() {
    // Lowers mood once every 64 frames, when the low 6 bits are zero.
    if ((frameTick & 0x003F) == 0) {
      adjustMood(-1);
    }
    // Matches once every 128 frames, at phase 100 within each 128-frame cycle, so it stays offset
    // from the mood drop.
    if ((frameTick & 0x007F) == 100) {
      adjustCharm(-1);
    }
    // stamina 与 mood 都归零时游戏结束
    if (player.stamina <= 0 && player.mood <= 0) {
      gameOverTicks = 0;
      screenState = 102;
      repaint();
      releaseCityImages();
      System.gc();
      gameOverImage = commonPak.loadImage("/over.png");
    }
  }

  /**
   * Slowly wears down mood and charm while the player has almost no money.
   */
  private void decayStats() {
    // 随帧数周期性降低属性
    if ((frameTick & 0x007F) == 0) {
      adjustMood(-1);
    }
    if ((frameTick & 0x00FF) == 30) {
      adjustCharm(-1);
    }
  }

  // ========== 基础/属性 & 通用UI & 资源控制 ==========
  private void releaseGameImages() { // 释放大部分图片，回收内存
    gambleBgImage = null;
    cupFrames = null;
    pipImage = null;
    pointerImage = null;
    betCardImage = null;
    choiceArrowImage = null;
    dieImage = null;
    digitImages = null;
    cardFaces = null;
    cardBackImage = null;
    danceBoardImage = null;
    stepArrows = null;
    stepFrameImage = null;
    stepHitImage = null;
    dancerFrames = null;
    dartImage = null;
    aimImage = null;
    hitImage1 = null;
    hitImage2 = null;
    hitImage3 = null;
    hitImage4 = null;
    cocktailImage = null;

    bottleImages = null;
    glassImage = null;
    pourImage = null;
    boxImage = null;
    System.gc();
  }

  private void addMoney(int amt) { // 现金加减，限制在 0~999999
    player.money += amt;
    if (player.money > 999999L) player.money = 999999L;
    if (player.money < 0L) player.money = 0L;
  }

  private void adjustStamina(int v) { // 调整 stamina，限制在 0~100
    player.stamina += v;
    if (player.stamina > 100) player.stamina = 100;
    if (player.stamina < 0) player.stamina = 0;
  }

  private void adjustCharm(int v) { // 调整 charm，限制在 0~100
    player.charm += v;
    if (player.charm > 100) player.charm = 100;
    if (player.charm < 0) player.charm = 0;
  }

  private void adjustMood(int v) { // 调整 mood，限制在 0~100
    player.mood += v;
    if (player.mood > 100) player.mood = 100;
    if (player.mood < 0) player.mood = 0;
  }

  private void advanceStage() { // 进入下一阶段并加载对应图片
    // The girlsWon counter drives which images are loaded: v2 from the second girl on, and from the third
    // other resources are dropped before v3 loads.
    girlsWon++;
    screenState = 103;
    wonImage1 = commonPak.loadImage("/v1.png");
    if (girlsWon > 1) wonImage2 = commonPak.loadImage("/v2.png");
    if (girlsWon > 2) {
      releaseSprites();
      releaseCityImages();
      System.gc();
      wonImage3 = commonPak.loadImage("/v3.png");
    }
    stageUpTime = System.currentTimeMillis();
  }

  private void addAffinityA(int val) { // 增加 affinityA，上限 300，达到上限时置 stageUpPending
    // Returns early once at the cap, so stageUpPending is set only on the call that first reaches it.
    // Negative values are clamped to 0.
    if (player.affinityA == 300) return;
    player.affinityA += val;
    if (player.affinityA >= 300) {
      player.affinityA = 300;
      stageUpPending = true;
    }
    if (player.affinityA < 0) player.affinityA = 0;
  }

  private void addAffinityB(int val) { // 增加 affinityB，上限 500，达到上限时置 stageUpPending
    // Same cap rule as addAffinityA, with a limit of 500.
    if (player.affinityB == 500) return;
    player.affinityB += val;
    if (player.affinityB >= 500) {
      player.affinityB = 500;
      stageUpPending = true;
    }
    if (player.affinityB < 0) player.affinityB = 0;
  }

  private void addAffinityC(int val) { // 增加 affinityC，上限 800，达到上限时置 stageUpPending
    // Same cap rule as addAffinityA, with a limit of 800.
    if (player.affinityC == 800) return;
    player.affinityC += val;
    if (player.affinityC >= 800) {
      player.affinityC = 800;
      stageUpPending = true;
    }
    if (player.affinityC < 0) player.affinityC = 0;

  }

  private boolean hasEnoughMoney(int cost) { // 是否拥有足够现金，不足时提示
    if (player.money >= cost) return true;
    // On a date, the refusal also ends the date. In both cases a page (state 12) explains the
    // refusal and false is returned.
    if (onDate) {
      onDate = false;
      showPage("现金不足!", "不够买两张门票!", 2);
    } else {
      showPage("对不起!", "您的现金不够!", 2);
    }
    return false;
  }

  private void cacheImage(String filename, int x, int y) { // 加载图片并缓存，同名图片复用已加载的
    int found = -1;
    // cachedImageCount counts the filled cache slots. A repeated filename gets its own slot that shares
    // the Image already loaded, so each slot keeps its own x and y.
    for (int i = 0; i < this.cachedImageCount; i++)
      if (filename.compareTo(cachedImageNames[i]) == 0) {
        found = i;
        break;
      }
    if (found == -1) {
      cachedImageNames[this.cachedImageCount] = filename;
      // No bound check; the caller must keep cachedImageCount below imageCacheLimit and maxCustomerTypes.
      cachedImages[this.cachedImageCount] = scenePak.loadImage(filename);
    } else {
      cachedImageNames[this.cachedImageCount] = filename;
      cachedImages[this.cachedImageCount] = cachedImages[found];
    }
    cachedImageX[this.cachedImageCount] = x;
    cachedImageY[this.cachedImageCount] = y;
    this.cachedImageCount++;
  }


  private void offerJob(int type) { // 切换到状态 117 并记录参数
    screenState = 117;
    jobType = type;
  }

  /**
   * For bar 3, this loads /3.mid.
   */
  private MidiPlayer loadMusic(int bar) { // 加载配乐
    return new MidiPlayer("/" + bar + ".mid", 1);
  }

  /**
   * For example, a bet of 100 with mood 30 drops to 80 before the charm scaling.
   */
  private int computePayout(int amount) { // 根据属性计算实际获得的现金
    int rate = amount;
    // A low mood cuts the base to 80%. A high mood raises the current rate by 20%; the two
    // branches can't both apply.
    if (player.mood < 40) rate = amount * 800 / 1000;
    if (player.mood > 80) rate = rate * 1200 / 1000;
    // Scales by charm/16 (<<6 then >>10). With charm = 50 and rate 80, 3200*80>>10 gives 250; at
    // 16 or below the rate is left as is.
    if (player.charm > 16) rate = (player.charm << 6) * rate >> 10;
    return rate;
  }


  public void deleteRole(String name) {
    // 从角色列表 RLS2 中删除指定名字的记录，并删除该角色的存档 ROLE2+名字
    int dstCount = 0;
    RecordStore rs = null;
    try {
      rs = RecordStore.openRecordStore("RLS2", true);
      int recCnt = rs.getNumRecords();
      if (recCnt <= 0) {
        rs.closeRecordStore();
        return;
      }
      // The kept list has room for every record; dstCount of them are kept. Records are read in id
      // order starting at 1.
      keptRoles = new String[recCnt];
      ByteArrayInputStream bais = null;
      DataInputStream dis = null;
      for (int i = 0; i < recCnt; i++) {
        byte[] data = rs.getRecord(i + 1);
        bais = new ByteArrayInputStream(data);
        dis = new DataInputStream(bais);
        String key = dis.readUTF();
        dis.close();
        bais.close();
        if (!extractSegment(key, 1, " ").equals(name)) {
          keptRoles[dstCount] = key;
          dstCount++;
        }
      }
      rs.closeRecordStore();
      rs = null;
      // The list store is deleted and rebuilt from keptRoles below, so surviving entries get
      // fresh sequential record ids.
      RecordStore.deleteRecordStore("RLS2");
    } catch (Exception e) {
      try {
        if (rs != null) rs.closeRecordStore();
      } catch (Exception e2) {
      }
    }
    try {
      rs = RecordStore.openRecordStore("ROLE2" + name, true);
      rs.closeRecordStore();
      RecordStore.deleteRecordStore("ROLE2" + name);
    } catch (Exception e) {
    }
    try {
      rs = RecordStore.openRecordStore("RLS2", true);
      for (int i = 0; i < dstCount; i++) {
        ByteArrayOutputStream baos2 = new ByteArrayOutputStream();
        DataOutputStream dos2 = new DataOutputStream(baos2);
        dos2.writeUTF(keptRoles[i]);
        byte[] data2 = baos2.toByteArray();
        rs.addRecord(data2, 0, data2.length);
        dos2.close();
        baos2.close();
      }
      rs.closeRecordStore();
    } catch (Exception e) {
    }
  }

	// ==================== 画面与地图 ====================

	/** A message page (state 12): kind 1 a girl's reply, 2 a notice or refusal, 3 a receipt or tip. */
	public void showPage(String title, String text, int kind) {
		this.pageTitle = title;
		// drawPage draws the lines beside the speaker's portrait
		pageLines = wrapText(text, canvasWidth - 30 - (ownerHeadImage == null ? 0 : ownerHeadImage.getWidth()));
		pageKind = kind;
		pageTop = 0;
		screenState = 12;
	}

	/** Fills a rectangle with an ARGB colour, blended by its alpha; alpha 0 draws nothing. */
	public void fillArea(Graphics g, int argb, int x, int y, int w, int h) {
		if (argb >>> 24 == 0) {
			return;
		}
		int[] pixels = new int[w * h];
		for (int i = 0; i < pixels.length; i++) {
			pixels[i] = argb;
		}
		g.drawImage(Image.createRGBImage(pixels, w, h, true), x, y, 0);
	}

	/** Cuts a sheet into w x h frames, row by row. */
	public static Image[] splitImage(Image img, int w, int h) {
		// Integer division drops any partial frame at the right or bottom edge.
		int cols = img.getWidth() / w;
		int rows = img.getHeight() / h;
		Image[] frames = new Image[cols * rows];
		for (int i = 0; i < frames.length; i++) {
			frames[i] = Image.createImage(img, (i % cols) * w, (i / cols) * h, w, h, Sprite.TRANS_NONE);
		}
		return frames;
	}

	/** Whether the sprite, moved by the scroll as drawGameScene draws it, overlaps the screen. */
	public boolean isSpriteVisible(PlayerData s) {
		int x = s.x + scrollX;
		int y = s.y + scrollY;
		return x + s.width > 0 && x < screenWidth && y + s.height > 0 && y < screenHeight;
	}

	/** Per-frame scene update: the view follows the player across a map wider than the screen. */
	public void updateWorld() {
		int mapWidth = mapColumns * cellWidth;
		// For example, with screenWidth 176, 20 columns of 16 pixels (320 wide), and the player at
		// x 300 and 24 wide, 88 − 300 − 12 = −224, which is clamped to 176 − 320 = −144.
		scrollX = screenWidth / 2 - player.x - player.width / 2;
		if (scrollX < screenWidth - mapWidth) {
			scrollX = screenWidth - mapWidth;
		}
		if (scrollX > 0) {
			scrollX = 0;
		}
	}

	/** Resets the scene before the first pack loads: only the player, no scroll, no map picture. */
	public void initScene() {
		// npc commands copy the player's 24x32 size.
		player.image = commonPak.loadImage("/p.png");
		player.width = 24;
		player.height = 32;
		sprites[0] = player;
		spriteCount = 1;
		scrollX = 0;
		scrollY = 0;
		sceneBuffer = null;
		cachedImageCount = 0;
		scriptLines = new Vector();
		pendingEvents = new Vector();
	}

	/** The loading screen (state 13), painted at once. */
	public void showLoading(String text) {
		// Setting scriptLength to 0 makes drawLoading draw only the blurb and request no further
		// repaint until a script is split.
		statusText = text;
		scriptLength = 0;
		scriptLinesRun = 0;
		screenState = 13;
		refresh();
	}

	public boolean isMoving(PlayerData s) {
		return s.state == 3;
	}

	/**
	 * Whether the sprite can take one step the way it faces (1 up, 2 left, 5 right, 6 down): the
	 * point it stands on stays on the map and off wall cells (first tile byte not 0), and it does not
	 * run into another sprite. The player running into someone makes that one the talk target.
	 */
	public boolean canMove(PlayerData s) {
		int nx = s.x + stepX(s.facing);
		int ny = s.y + stepY(s.facing);
		int px = nx + s.offsetX + (s.width >> 1);
		int py = ny + s.offsetY + (s.height >> 1);
		if (px < 0 || py < 0 || px >= mapColumns * cellWidth || py >= mapRows * cellHeight) {
			return false;
		}
		// The 4 skips the map header.
		if (mapData[4 + tileIndexAt(px, py) * bytesPerTile] != 0) {
			return false;
		}
		for (int i = 0; i < spriteCount; i++) {
			PlayerData o = sprites[i];
			// Sprites collide only where their lower halves overlap vertically, so one sprite can
			// stand in front of another's head.
			if (o != s && o.visible && nx < o.x + o.width && o.x < nx + s.width
					&& ny + s.height / 2 < o.y + o.height && o.y + o.height / 2 < ny + s.height) {
				if (s == player) {
					talkTarget = i;
				}
				return false;
			}
		}
		if (s == player) {
			talkTarget = 0;
		}
		return true;
	}

	private static int stepX(int facing) {
		return facing == 2 ? -1 : facing == 5 ? 1 : 0;
	}

	private static int stepY(int facing) {
		return facing == 1 ? -1 : facing == 6 ? 1 : 0;
	}

	/** Moves the player one pixel (5 left, 2 right, 6 up, 1 down: the mirror, 7 - facing, of where he faces). */
	public void moveStep(int dir) {
		// moveStep mirrors dir back to the facing code, so movePlayer's dir of 5 moves left.
		player.x += stepX(7 - dir);
		player.y += stepY(7 - dir);
	}

	/** Walks an NPC n pixels in dir, a facing code as randomizeDirection sets it, stopping where it is blocked. */
	public void moveSprite(PlayerData s, int dir, int n) {
		// Each pixel is checked with canMove before moving, so the NPC stops at the first blocked
		// step.
		s.facing = dir;
		for (int i = 0; i < n && canMove(s); i++) {
			s.x += stepX(dir);
			s.y += stepY(dir);
		}
	}

	/** The map cell under a point; map events are keyed by this index. */
	public int tileIndexAt(int px, int py) {
		// For example, with 16x16 cells and 20 columns, point (40, 35) is row 2, column 2, which
		// is cell 42.
		return (py / cellHeight) * mapColumns + px / cellWidth;
	}

	/**
	 * Called before saving and before a movie, so no held flag carries over into the next screen.
	 */
	public void clearKeys() {
		upPressed = false;
		downPressed = false;
		leftPressed = false;
		rightPressed = false;
		firePressed = false;
		menuPressed = false;
		pouring = false;
	}

	/** The sound item of the in-game menu just built shows the current level. */
	public void updateVolumeLabel() {
		// Writes into the static Menu.items, so it changes whichever menu's entries that array
		// holds when it is called.
		Menu.items[3] = settingsMenuItems[3] + levelNames[soundLevel];
		repaint();
	}

	/** The song request menu (state 94). */
	public void showSongDialog() {
		songMenu = new Menu("点歌", songNames, (screenWidth - 120) / 2, 30, 6, 1, 120);
		screenState = 94;
	}

	/** The end of the first girl's talk: bar n opens for good, kept in the BUY2 store. */
	public void unlockReward(int n) {
		// The same write as confirmTicket: record 1 of "BUY2" with all 10 bytes.
		openBars[n] = 1;
		try {
			RecordStore rs = RecordStore.openRecordStore("BUY2", true);
			if (rs.getNumRecords() > 0) {
				rs.setRecord(1, openBars, 0, 10);
			} else {
				rs.addRecord(openBars, 0, 10);
			}
			rs.closeRecordStore();
		} catch (Exception e) {
		}
	}

	// ==================== 脚本 ====================
	// A script is UTF-8 text, one command a line: a name, a space, then arguments split by ','.
	// Blank lines and lines starting with "//" are skipped. Commands are listed in executeCommand.

	/**
	 * Loads a scene script from the JAR (/0.s, /1.s and the bar scripts /N.s); it starts on the
	 * loading screen, also when called from the city map, the ticket dialog or a girl's menu.
	 */
	public void loadScript(String path) {
		screenState = 13;
		scriptLines = new Vector();
		try {
			// A missing resource gives null, so the read throws, the exception is ignored, and the
			// script stays empty. updateScript then hands control to the player at once.
			InputStream in = getClass().getResourceAsStream(path);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			int b;
			while ((b = in.read()) != -1) {
				out.write(b);
			}
			in.close();
			splitScript(out.toByteArray());
		} catch (Exception e) {
		}
	}

	/** Loads a script from an archive: an NPC's script or a map event. A missing one is empty. */
	public void loadScript(PakArchive pak, String path) {
		scriptLines = new Vector();
		if (path != null) {
			splitScript(pak.readBytes(path));
		}
	}

	private void splitScript(byte[] data) {
		scriptLine = 0;
		scriptLinesRun = 0;
		if (data != null) {
			String text = PakArchive.decodeString(data, 0, data.length);
			int start = 0;
			while (start < text.length()) {
				int end = text.indexOf('\n', start);
				if (end == -1) {
					end = text.length();
				}
				// trim also strips a trailing '\r', so files with CRLF line ends split the same
				// way.
				String line = text.substring(start, end).trim();
				if (line.length() > 0 && !line.startsWith("//")) {
					scriptLines.addElement(line);
				}
				start = end + 1;
			}
		}
		scriptLength = scriptLines.size();
	}

	/**
	 * Runs one script line a frame while controlState is 3 and the screen is the scene or the loading
	 * screen; a page or a menu holds the script until the player is back in the scene. At the end
	 * the player takes control (controlState 5) and a finished loading screen gives way to the scene.
	 */
	public void updateScript() {
		if (controlState != 3 || (screenState != 11 && screenState != 13)) {
			return;
		}
		// A 20-line script takes 20 frames, about 1.5 s at 75 ms per frame.
		if (scriptLines != null && scriptLine < scriptLines.size()) {
			String line = (String) scriptLines.elementAt(scriptLine);
			scriptLine++;
			scriptLinesRun++;
			executeCommand(line);
			return;
		}
		controlState = 5;
		newGameIntro = false;
		if (screenState == 13) {
			screenState = 11;
		}
	}

	/** Runs one command: from a script line, or from a "6#" link of the forum browser. */
	public void executeCommand(String line) {
		String name = extractSegment(line, 1, " ");
		// Everything after the first space is split by ','. Missing arguments come back null, and
		// parseInt turns them into 0. Arguments are not trimmed, so "pos 10, 20" sets y to 0.
		String args = line.length() > name.length() ? line.substring(name.length() + 1) : "";
		String a1 = extractSegment(args, 1, ",");
		String a2 = extractSegment(args, 2, ",");
		String a3 = extractSegment(args, 3, ",");
		// Command forms: pack path; map id,tileset; pos x,y; npc x,y,index,sheet,script; image,
		// portrait, scene, actor or item file,x,y; page title,text,kind; chat name,speech,game;
		// owner n,speech; girl n; city; job type; stage; slot state; money amount; score n; song.
		if (name.equals("pack")) {
			loadPack(a1);
		} else if (name.equals("map")) {
			loadMap(parseInt(a1), a2);
		} else if (name.equals("pos")) {
			player.x = parseInt(a1);
			player.y = parseInt(a2);
		} else if (name.equals("npc")) {
			// npc x,y,index,sheet,script: a sprite of 24x32 frames that the player can talk to
			PlayerData npc = new PlayerData(parseInt(a1), parseInt(a2));
			npc.index = parseInt(a3);
			npc.image = scenePak.loadImage(extractSegment(args, 4, ","));
			npc.scriptName = extractSegment(args, 5, ",");
			npc.width = player.width;
			npc.height = player.height;
			// sprites has 40 slots and slot 0 is the player, so a map can hold at most 39 NPCs.
			sprites[spriteCount++] = npc;
		} else if (name.equals("image")) {
			cacheImage(a1, parseInt(a2), parseInt(a3));
		} else if (name.equals("portrait")) {
			setPortrait(a1, parseInt(a2), parseInt(a3));
		} else if (name.equals("scene")) {
			setScene(a1, parseInt(a2), parseInt(a3));
		} else if (name.equals("actor")) {
			setActor(a1, parseInt(a2), parseInt(a3));
		} else if (name.equals("item")) {
			setItem(a1, parseInt(a2), parseInt(a3));
		} else if (name.equals("page")) {
			showPage(a1, a2, parseInt(a3));
		} else if (name.equals("chat")) {
			startGuestChat(a1, a2, parseInt(a3));
		} else if (name.equals("owner")) {
			startOwnerChat(parseInt(a1), a2);
		} else if (name.equals("girl")) {
			openGirlMenu(parseInt(a1));
		} else if (name.equals("city")) {
			enterCity();
		} else if (name.equals("job")) {
			offerJob(parseInt(a1));
		} else if (name.equals("stage")) {
			advanceStage();
		} else if (name.equals("slot")) {
			// Setting controlState to anything other than 3 pauses the remaining lines until it is
			// 3 again.
			setControlState(parseInt(a1));
		} else if (name.equals("money")) {
			addMoney(parseInt(a1));
		} else if (name.equals("score")) {
			scores = parseInt(a1);
		} else if (name.equals("song")) {
			showSongDialog();
		}
	}
}
