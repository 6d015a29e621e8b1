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

public class GameCanvas extends BaseCanvas implements Runnable, GameConstants, CommandListener {

    public String inputText = "";
    public static String[] mainMenuItems = {"\u5f00\u59cb\u6e38\u620f", "\u58f0\u97f3:    ", "\u6e38\u620f\u5e2e\u52a9",
            "\u5173\u4e8e\u6e38\u620f", "\u9000\u51fa\u6e38\u620f"};
    public static final String[] volumeLabels = {"\u5173", "\u4f4e", "\u4e2d", "\u9ad8"};
    public static final String[] placeNames = {"\u4e91\u80dc\u5c0f\u5e97", "\u7537\u5b69\u5973\u5b69", "\u54c8\u74e6\u90a3",
            "\u5170\u6842\u574a", "\u7b80\u5355\u65e5\u5b50", "\u85cf\u5e93", "\u7231\u5c14\u5170", "\u4f5b\u5934"};
    public static final String[] barActions = {"\u95f2\u8c08", "\u73a9\u9ab0\u5b50", "\u73a9\u6251\u514b", "\u73a9\u98de\u6807"};
    public static final String[] videoActions = {"\u95f2\u8c08", "\u8d2d\u4e70", "\u5de5\u4f5c", "\u89c2\u770b\u89c6\u9891",
            "\u804a\u5929\u4ea4\u53cb"};
    public static final String[] shopActions = {"\u95f2\u8c08", "\u8d2d\u4e70", "\u5de5\u4f5c", "\u804a\u5929\u4ea4\u53cb"};
    public static final String[] danceActions = {"\u95f2\u8c08", "\u8d2d\u4e70", "\u8df3\u821e", "\u89c2\u770b\u89c6\u9891",
            "\u5f00\u5fc3\u8f9e\u5178", "\u804a\u5929\u4ea4\u53cb"};
    public static final String[] dictionaryActions = {"\u95f2\u8c08", "\u8d2d\u4e70", "\u5de5\u4f5c", "\u89c2\u770b\u89c6\u9891",
            "\u5f00\u5fc3\u8f9e\u5178", "\u804a\u5929\u4ea4\u53cb"};
    public static final String[] foodMenu = {GameCanvas.shopItems[1], GameCanvas.shopItems[2], "\u6bd4\u8428\uff0d\uff0d100\u5143",
            GameCanvas.shopItems[4], "\u4eba\u5934\u9a6c\uff0d300\u5143"};
    public static final String[] drinkMenu = {GameCanvas.shopItems[1], "\u9999\u69df\uff0d\uff0d70\u5143",
            "\u8584\u8377\u9152\uff0d120\u5143", "\u96ea\u5229\u9152\uff0d170\u5143",
            "\u4eba\u5934\u9a6c\uff0d220\u5143"};
    public static final String[] giftMenu = {"\u9c9c\u82b1\uff0d90\u5143", "\u73a9\u5177\uff0d150\u5143",
            "\u670d\u88c5\uff0d210\u5143", "\u9970\u54c1\uff0d270\u5143", "\u73e0\u5b9d\uff0d330\u5143"};
    public int progress = 0;
    public static final String[] topicNames = {"\u611f\u60c5", "\u623f\u4ea7", "\u65f6\u5c1a", "\u5bb6\u5c45", "\u65c5\u6e38"};
    public static final String[] resultMessages = {"\u4f60\u771f\u7684\u597d\u5389\u5bb3\u554a\uff01",
            "\u770b\u6765\u4f60\u8fd0\u6c14\u4e0d\u597d!"};
    public static final String[] showNames = {"\u6b4c\u624b\u8868\u6f14", "\u9f13\u624b\u8868\u6f14",
            "\u6b4c\u624b\u6f14\u51fa", "\u8db3\u7403\u6bd4\u8d5b", "\u4eac\u5267", "\u7535\u5f71",
            "\u53e6\u7c7b\u65f6\u5c1a"};
    public int splashDelay = 0;
    public boolean confirmShown = false;
    public static byte screenState;
    public byte resultState;
    public static int frameDelay;
    public static ResourcePack imageLoader;
    public static ResourcePack handleInput;
    public static ResourcePack introPack;
    public static int screenWidth;
    public static Random random = new Random();
    public static Image logoImage;
    public static Image imageLoader2;
    public static Image[] rectImages;
    public static Image menuOverlay;
    public int menuIndex;
    public MenuList cityMenu;
    public static byte[] selectedOptions = new byte[2];
    public int sceneId;
    public int playerX;
    public int playerY;
    public int gameTicks;
    public static int cursor;
    public int menuScroll;
    public boolean menuLocked;
    public boolean counting;
    public int firstCount;
    public int secondCount;
    public int thirdCount;
    public int randomPick;
    public int dayCounter;
    public int timeCounter;
    public int selectedIndex;
    public int creditsY;
    public boolean dialogOpen;
    public int idleTick;
    public int lastMenuLength;
    public int menuCapacity;
    public Command backCommand;
    public static Actor player;
    public static Actor[] actors = new Actor[40];
    public static int actorCount;
    public static int tick;
    public static int animTick;
    public TextField nameField;
    public long resultTime;
    public int menuTick;
    public static Image videoFrameImage;
    public static ResourcePack videoPack;
    private boolean playingVideo;
    private int videoFrame;
    private int videoTick;
    public boolean isActiveSession;
    public static SoundPlayer music = null;
    public WebBrowser browser;
    public int frameTick;
    public String[] menuList;
    public int videoLoops;
    public int pendingKeyCode;
    public boolean pendingKey;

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
                    if (!this.getToken(record, 1, " ").equals(input)) continue;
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
        GameMidlet.display.setCurrent(this);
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
        if (Config.price.equals("1.5\u5143")) {
            options[0] = "1.5\u5143\u8d2d\u4e701\u5f20";
            options[1] = "3\u5143\u8d2d\u4e703\u5f20";
            options[2] = "4.5\u5143\u8d2d\u4e705\u5f20";
        } else if (Config.price.equals("2\u5143")) {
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
        browser = new WebBrowser(textFont, (canvasWidth - browserW) / 2,
                (canvasHeight - browserH) / 2, browserW, browserH,
                "N7610", Config.userAgent);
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
                    String rname = this.getToken(record[i], 1, " ");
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
            rs.setRecord(1, selectedOptions, 0, selectedOptions.length);
            rs.closeRecordStore();
        } catch (Exception e) {
        }
    }

    public void enterMenu() {
        if (imageLoader2 == null) {
            imageLoader2 = imageLoader.loadImage("/mm2.png");
        }
        if (menuOverlay == null) {
            menuOverlay = imageLoader.loadImage("/3.png");
        }
        int menuSize = 0;
        if (Config.communityEnabled) {
            int currentSize = mainMenuItems.length + 1;
        }
        menuList = mainMenuItems;
        // insert the community entry just before the exit item
        if (Config.communityEnabled && lastMenuLength == menuCapacity) {
            lastMenuLength = menuList.length;
            menuCapacity = menuList.length + 1;
            menuList = new String[mainMenuItems.length + 1];
            for (int i = 0; i < mainMenuItems.length; ++i) {
                menuList[i] = mainMenuItems[i];
            }
            // The community title goes second to last and exit is moved to the last slot. For
            // example, 5 items become 6, with the community entry at index 4 and exit at index 5.
            menuList[menuList.length - 2] = Config.communityTitle;
            menuList[menuList.length - 1] = mainMenuItems[mainMenuItems.length - 1];
        }
        mainMenuItems = menuList;
        cityMenu = new MenuList(null, mainMenuItems, 0, 0,
                mainMenuItems.length, 1, 100);
        this.resetMenuState();
        menuIndex = 0;
        if (music != null) {
            music.stop();
            music = null;
        }
        // selectedOptions[0] holds the volume, and music plays only when it is above 0.
        if (selectedOptions[0] > 0) {
            music = new SoundPlayer("/main.mid", 1);
            music.play(true);
        }
        screenState = 101;
    }

    public void resetMenuState() {
        playerX = 20;
        playerY = 180;
        cursor = 1;
        menuTick = 0;
        menuLocked = false;
        // The unsigned shift keeps the value non-negative before masking, which gives a range of
        // 0..7.
        randomPick = random.nextInt() >>> 1 & 7;
        selectedIndex = -1;
        creditsY = 200;
        timeCounter = 0;
        dayCounter = 0;
        menuScroll = 0;
        dialogOpen = false;
    }

    public void run() {
        long st;
        // The loop ends when the session ends or the state is set to -1.
        while (isActiveSession && screenState != -1) {
            st = System.currentTimeMillis();
            this.updateScript();
            tick++;
            animTick++;
            frameTick++;
            // The key is handled on the game thread, so input never races with the update logic.
            if (pendingKey) {
                this.handleKey(pendingKeyCode);
                pendingKey = false;
            }
            switch (screenState) {
                // Gameplay
                case 11: {
                    this.updateWorld();
                    if (player.energy < 10) {
                        this.onLowEnergy();
                    }
                    if (player.money < 10L) {
                        this.onLowMoney();
                    }
                    this.updatePlayer(player);
                    // Index 0 is skipped; the player is handled separately above.
                    for (int i = 1; i < actorCount; ++i) {
                        if (isVisible(actors[i])) {
                            this.updateActor(actors[i]);
                        }
                    }
                    gameTicks++;
                    // video playback: next frame every second tick, two loops in total
                    if (playingVideo && videoLoops < 2) {
                        videoTick++;
                        // The video advances one frame every second tick.
                        if (videoTick % 2 == 0) {
                            videoFrame++;
                            if (sceneId == 5 || sceneId == 7 || sceneId == 1) {
                                // Scenes 1, 5 and 7 play frames /I0.png to /I38.png from
                                // image1.pak. After the second wrap, the state changes to 81.
                                if (videoFrame > 38) {
                                    videoLoops++;
                                    videoFrame = 0;
                                }
                                if (videoPack == null) {
                                    // This branch is never taken, because this block only runs for
                                    // scenes 1, 5 and 7.
                                    if (sceneId == 8) {
                                        videoPack = new ResourcePack("/image2.pak", true);
                                    }
                                    if (sceneId == 1 || sceneId == 5 || sceneId == 7) {
                                        videoPack = new ResourcePack("/image1.pak", true);
                                    }
                                }
                                videoFrameImage = videoPack.loadImage(
                                        new StringBuffer().append("/I").append(videoFrame).append(".png").toString());
                            }
                            if (sceneId == 8) {
                                // Scene 8 plays frames /0.png to /91.png from the pack loaded
                                // earlier. It does not load videoPack itself.
                                if (videoFrame > 91) {
                                    videoLoops++;
                                    videoFrame = 0;
                                }
                                videoFrameImage = videoPack.loadImage(
                                        new StringBuffer().append("/").append(videoFrame).append(".png").toString());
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
                    // The credits scroll 2 pixels per frame and stop at -690.
                    if (creditsY > -690) {
                        creditsY -= 2;
                    }
                    break;
                }
                // Intro
                case 100: {
                    if (Config.tomFlag) {
                        try {
                            logoImage = Image.createImage("/tom.png");
                        } catch (IOException ie) {
                        }
                        // Each logo shown adds 15 frames to the splash time. The flags are cleared
                        // so each logo is loaded only once.
                        splashDelay += 15;
                        Config.tomFlag = false;
                    }
                    if (Config.hknFlag) {
                        try {
                            logoImage = Image.createImage("/HKN.png");
                        } catch (IOException ie) {
                        }
                        splashDelay += 15;
                        Config.hknFlag = false;
                    }
                    // Shared pack resources load on frame 6, and the intro pack is released so its
                    // memory can be reclaimed.
                    if (tick == 6) {
                        handleInput = new ResourcePack("/co.pak", true);
                        rectImages = this.splitImage(handleInput.loadImage("/rect.png"), 10, 10);
                        introPack = null;
                        System.gc();
                    }
                    if (tick > 6 + splashDelay) {
                        enterMenu();
                    }
                    repaint();
                    break;
                }
                case 102: {
                    idleTick++;
                    break;
                }
                case 105: {
                    this.updateSelection();
                    break;
                }
                case 113: {
                    if (counting) {
                        switch (cursor) {
                            case 0:
                                firstCount++;
                                break;
                            case 1:
                                secondCount++;
                                break;
                            case 2:
                                thirdCount++;
                                break;
                            default:
                                break;
                        }
                        // Counting stops once the three counts reach 40 together. The result time
                        // is recorded for later display timing.
                        if (firstCount + secondCount + thirdCount >= 40) {
                            counting = false;
                            resultState = 64;
                            resultTime = System.currentTimeMillis();
                        }
                    }
                    break;
                }
                default:
                    break;
            }
            this.repaintIfRunning();
            try {
                // The sleep tops up each frame to frameDelay milliseconds. A frame that overruns
                // gives a negative value, which throws, and the exception is ignored.
                Thread.sleep(frameDelay - (System.currentTimeMillis() - st));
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
        imageLoader = new ResourcePack("/oe.pak", true);
        panelImage = imageLoader.loadImage("/pa.png");
        panelImage2 = imageLoader.loadImage("/pa1.png");
        choiceImage = imageLoader.loadImage("/cp.png");
        handImage = imageLoader.loadImage("/hand.png");
        try {
            RecordStore rs = RecordStore.openRecordStore("BUY2", true);
            if (rs.getNumRecords() > 0) {
                purchaseData = rs.getRecord(1);
            }
            rs.closeRecordStore();
        } catch (Exception exception) {
        }
        player = new Actor(0, 0);
        player.level = 1;
        // The id is three non-negative random parts concatenated as text, so its length varies
        // from run to run.
        Actor.playerId = new StringBuffer().append(Math.abs(random.nextInt() % 900000000)
                + Math.abs(random.nextInt() % 90000000)).append("").toString();
        Actor.playerId = new StringBuffer().append(Actor.playerId).append(Math.abs(random.nextInt() % 99999)).append("").toString();
        Config.playerName = "";
        isActiveSession = true;
        viewX = 0;
        viewY = 0;
        screenState = 13;
        this.repaintIfRunning();
        this.initScene();
        if (loadSaved) {
            try {
                RecordStore rs = RecordStore.openRecordStore(new StringBuffer().append("ROLE2").append(roleName).toString(), true);
                // An empty store means the role was never saved, so a fresh game starts from
                // script "/1.s" instead of "/0.s".
                if (rs.getNumRecords() <= 0) {
                    // no saved role yet: start a new one
                    sceneDirty = true;
                    setScene("/1.pak");
                    loadScript("/1.s");
                    loadState = 3;
                    rs.closeRecordStore();
                    return;
                }
                loadState = 5;
                pendingEvents.removeAllElements();
                dialogText = " ";
                showLoading("");
                this.repaintIfRunning();
                byte[] b = rs.getRecord(1);
                ByteArrayInputStream bais = new ByteArrayInputStream(b);
                DataInputStream dis = new DataInputStream(bais);
                // Field order must match saveGame exactly: long money, six shorts, four booleans,
                // three ints, four shorts, boolean, four ints, boolean, then two UTF strings. Any
                // reorder or type change breaks every existing save.
                player.money = dis.readLong();
                player.energy = dis.readShort();
                player.charm = dis.readShort();
                player.wisdom = dis.readShort();
                player.looks = dis.readShort();
                player.luck = dis.readShort();
                player.health = dis.readShort();
                player.isMale = dis.readBoolean();
                player.isStudent = dis.readBoolean();
                player.hasCar = dis.readBoolean();
                bonusPending = dis.readBoolean();
                dayNumber = dis.readInt();
                weekNumber = dis.readInt();
                relationship = dis.readInt();
                dayCounter = dis.readShort();
                timeCounter = dis.readShort();
                playerX = dis.readShort();
                playerY = dis.readShort();
                bonusClaimed = dis.readBoolean();
                progress = dis.readInt();
                deposit = dis.readInt();
                loan = dis.readInt();
                ticketCount = dis.readInt();
                registered = dis.readBoolean();
                Config.playerName = dis.readUTF();
                // The saved id replaces the random one generated above, so a loaded role keeps its
                // original id.
                Actor.playerId = dis.readUTF();
                loadedFromSave = true;
                scriptLine = 0;
                setScene("/1.pak");
                loadScript("/0.s");
                dis.close();
                bais = null;
                b = null;
                // Any read failure, including a record written by an older layout, skips the rest
                // of the restore, but loading still finishes with loadState 3.
                rs.closeRecordStore();
            } catch (Exception exception) {
            }
            System.gc();
            loadState = 3;
            return;
        }
        sceneDirty = true;
        setScene("/1.pak");
        sceneId = 1;
        loadStage();
        // The pending bonus grants 3 tickets once, then is marked claimed and saved right away so
        // a reload cannot grant it again.
        if (bonusPending) {
            ticketCount += 3;
            bonusPending = false;
            bonusClaimed = true;
            this.saveGame();
        }
        loadState = 3;
    }

    public void saveGame() {
        // Rewrites the role-list entry under the same name before the save data is written.
        this.updateRecord(roleName, roleName);
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            // Layout read back field by field in loadGame; keep both methods in the same order and
            // with the same types when adding or removing a field.
            dos.writeLong(player.money);
            // Stats are narrowed to 16 bits here, so values above 32767 wrap on reload.
            dos.writeShort(player.energy);
            dos.writeShort(player.charm);
            dos.writeShort(player.wisdom);
            dos.writeShort(player.looks);
            dos.writeShort(player.luck);
            dos.writeShort(player.health);
            dos.writeBoolean(player.isMale);
            dos.writeBoolean(player.isStudent);
            dos.writeBoolean(player.hasCar);
            dos.writeBoolean(bonusPending);
            dos.writeInt(dayNumber);
            dos.writeInt(weekNumber);
            dos.writeInt(relationship);
            dos.writeShort(dayCounter);
            dos.writeShort(timeCounter);
            // Position and the day and time counters are stored as shorts, so their range is
            // limited to -32768..32767.
            dos.writeShort(playerX);
            dos.writeShort(playerY);
            dos.writeBoolean(bonusClaimed);
            dos.writeInt(progress);
            dos.writeInt(deposit);
            dos.writeInt(loan);
            dos.writeInt(ticketCount);
            dos.writeBoolean(registered);
            dos.writeUTF(Config.playerName);
            dos.writeUTF(Actor.playerId);
            // Each role has its own store, named "ROLE2" plus the role name, holding a single
            // record at id 1.
            RecordStore rs = RecordStore.openRecordStore(new StringBuffer().append("ROLE2").append(roleName).toString(), true);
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
        for (int i = 1; i < actorCount; ++i) {
            actors[i] = null;
        }
        imageNames = null;
        imageCache = (Image[][])null;
        System.gc();
        imageNames = new String[imageCapacity];
        imageCache = new Image[imageCapacity][1];
        imageCount = 0;
    }

}
