import java.util.Random;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameScreen extends BaseCanvas implements Runnable, GameCallback, CommandListener {
    public static final String[] levelNames = {"关", "低", "中", "高"};
    public static final String[] gameMenuItems = {"购买游戏币", "返回游戏", "保存游戏", "声音：", "保存退出"};
    public static final String[] placeNames = {"云胜小店", "男孩女孩", "哈瓦那", "兰桂坊", "简单日子", "藏库", "爱尔兰", "佛头"};
    public static final String[] gameOptions = {"闲谈", "玩骰子", "玩扑克", "玩飞标"};
    public static final String[] actionMenuA = {"闲谈", "购买", "工作", "观看视频", "聊天交友"};
    public static final String[] actionMenuB = {"闲谈", "购买", "工作", "聊天交友"};
    public static final String[] dateActions = {"闲谈", "购买", "跳舞", "观看视频", "开心辞典", "聊天交友"};
    public static final String[] actionMenuD = {"闲谈", "购买", "工作", "观看视频", "开心辞典", "聊天交友"};
    public static final String[] drinkMenuNames = {itemPriceLabels[1], itemPriceLabels[2], "比萨－－100元",
            itemPriceLabels[4], "人头马－300元"};
    public static final String[] drinkPricesC = {itemPriceLabels[1], "香槟－－70元", "薄荷酒－120元", "雪利酒－170元",
            "人头马－220元"};
    public String[] dialogTexts;
    public Menu menuDialog;
    public int menuIndex = 0;
    public int purchaseCount = 0;
    public int categoryThreeCount = 0;
    public static final String[] girlTypes = {"拜金女", "格调女", "温柔女"};
    public static final String[] chatReplies = {"和你聊天真开心！", "我同意你的观点！", "你的话题我不太感兴趣！"};
    public static final String[] drinkReplies = {"我好喜欢喝这种酒！", "这酒不错！", "这种酒不适合我！"};
    public static final String[] optionLabels = {"显示好感度", "门票数量", "帮助"};
    public boolean isPaused = false;
    public static byte screenState;
    public static PakArchive imageCacheLoader;
    public static PakArchive imageLoader;
    public static int screenWidth;
    public static int screenHeight;
    public static Random random = new Random();
    public static Image[] frameImages;
    public static Image bgImage;
    public static Image frameImage01;
    public static Image frameImage02;
    public static Image actorImage;
    public static Image avatarImageA;
    public static Image avatarImageB;
    public static Image avatarImageC;
    public static Image avatarImageD;
    public static Image bannerImage;
    public static Image effect2Image;
    public static Image effect3Image;
    public static Image arrowImage;
    public static Image overlayImage;
    public static Image boardImage;
    public static Image cursorImage;
    public Menu choiceMenuA;
    public Menu chatScene;
    public Menu activeMenu2;
    public static byte[] gameFlags = new byte[2];
    public int stage;
    public int effect1X;
    public int effect1Y;
    public int effect2X;
    public int dragX;
    public int dragY;
    public int effect3Y;
    public int actorX;
    public int actorY;
    public int[] diceValues;
    public int girlIndex;
    public int chapterIndex;
    public boolean hasWorked;
    public int drinkIndex;
    public long lastSaveTime;
    public boolean isVisible;
    public byte difficulty2;
    public static PlayerData player;
    public String ownerSpeech;
    public static Image bigImage;
    public static PakArchive animPak;
    private boolean animActive;
    public static Menu mainMenu;
    public String girlName;
    public static MidiPlayer music = null;
    public boolean isRoundActive;
    public boolean hasDialog;
    public static int clickCount = 0;
    public int aiCount;
    public int loanAmount;

    // Draws a bordered panel tiled from the nine frame images
    public static void drawFrame(Graphics graphics, int x, int y, int width, int height) {
        graphics.setColor(827);
        graphics.fillRect(x + 3, y + 3, width - 6, height - 6);
        // The clip keeps the top and bottom tiles off the corners. The loop runs one tile past
        // width/tileWidth so the last partial tile still covers the edge.
        graphics.setClip(x - 3, y, width - 4, height);
        for (int col = 0; col < (width / frameImages[1].getWidth()) + 1; col++) {
            drawImage(graphics, frameImages[1], x + (frameImages[1].getWidth() * col) + 4, y);
            drawImage(graphics, frameImages[7], x + (frameImages[1].getWidth() * col) + 4, (y + height) - frameImages[7].getHeight());
        }
        // The clip trims 3 pixels at the top and bottom so the side tiles don't cover the corner
        // pieces drawn afterwards.
        graphics.setClip(x, y + 3, width, height - 6);
        for (int row = 0; row < (height / frameImages[3].getHeight()) + 1; row++) {
            drawImage(graphics, frameImages[3], x, y + (frameImages[3].getHeight() * row));
            drawImage(graphics, frameImages[5], (x + width) - frameImages[5].getWidth(), y + (frameImages[5].getHeight() * row));
        }
        // The clip has to be reset to the full screen before the corners are drawn, or they would
        // be cut by the side-edge clip.
        graphics.setClip(0, 0, screenWidth, screenHeight);
        drawImage(graphics, frameImages[0], x, y);
        drawImage(graphics, frameImages[2], (x + width) - frameImages[2].getWidth(), y);
        drawImage(graphics, frameImages[6], x, (y + height) - frameImages[6].getHeight());
        drawImage(graphics, frameImages[8], (x + width) - frameImages[8].getWidth(), (y + height) - frameImages[8].getHeight());
    }
    public static String extractSegment(String str, int i, String str2) {
        // This returns null when there are fewer than i segments. The end index is found by a
        // second scan of the same string.
        int uSaveFile = findNthIndex(str, i, str2);
        if (uSaveFile == -1) {
            return null;
        }
        return new String(str.substring(uSaveFile, findSegmentEnd(str, i, str2)));
    }
    // Start of the i-th (1-based) segment split by str2, or -1 if there are fewer segments
    public static int findNthIndex(String str, int i, String str2) {
        if (i == 1) {
            return 0;
        }
        int uSaveFile = 0;
        int uCurrentLevel = 1;
        do {
            int uDefaultLevel = str.indexOf(str2, uSaveFile);
            if (uDefaultLevel != -1) {
                uCurrentLevel++;
                uSaveFile = uDefaultLevel + str2.length();
            } else {
                return -1;
            }
        } while (uCurrentLevel != i);
        return uSaveFile;
    }
    // End of the i-th (1-based) segment split by str2, or the string length for the last one
    public static int findSegmentEnd(String str, int i, String str2) {
        int uDefaultLevel = 0;
        int uCurrentLevel = 0;
        do {
            int uBattleCharId = str.indexOf(str2, uDefaultLevel);
            uCurrentLevel++;
            if (uBattleCharId == -1) {
                return str.length();
            }
            if (uCurrentLevel == i) {
                return uBattleCharId;
            }
            uDefaultLevel = uBattleCharId + str2.length();
        } while (true);
    }
    public void showSettings() {
        screenState = 18;
        String[] strArr = new String[gameMenuItems.length];
        for (int i = 0; i < gameMenuItems.length; i++) {
            strArr[i] = gameMenuItems[i];
        }
        this.menuDialog = new Menu(null, strArr, 0, 0, gameMenuItems.length, 1, 115);
        updateVolumeLabel();
        this.menuDialog.selectedIndex = 1;
        this.menuDialog.measure();
        this.menuDialog.layout();
        this.menuDialog.refresh();
        this.menuDialog.setActive(true);
        repaintIfRunning();
    }
    public static void initMainMenu() {
        screenState = 19;
        String[] strArr = new String[optionLabels.length];
        for (int i = 0; i < optionLabels.length; i++) {
            strArr[i] = optionLabels[i];
        }
        mainMenu = new Menu(null, strArr, 22, 40, optionLabels.length, 1, 100);
    }
    // mode 1: flip vertically, 2: mirror horizontally, 3: rotate by 180 degrees, else plain
    public static void drawImageFlipped(Graphics graphics, Image image, int x, int y, int mode) {
        int width = image.getWidth();
        int height = image.getHeight();
        int i = 0;
        int[] iArr = new int[height];
        int[] iArr2 = new int[width];
        int[] iArr3 = new int[width * height];
        // This replaces the height-sized array above, so cases 1 and 3 can write a whole flipped
        // frame into it. Case 2 flips in place in the source buffer instead.
        iArr = new int[iArr3.length];
        switch (mode) {
            case 1:
                image.getRGB(iArr3, 0, width, 0, 0, width, height);
                for (int row = 0; row < height; row++) {
                    for (int col = 0; col < width; col++) {
                        iArr2[col] = iArr3[(row * width) + col];
                    }
                    for (int col = 0; col < width; col++) {
                        // Row r is written to row height-1-r, so only the row order flips and each
                        // row keeps its left-to-right order.
                        iArr[(((height - row) - 1) * width) + col] = iArr2[col];
                    }
                }
                graphics.drawRGB(iArr, 0, width, x, y, width, height, true);
                return;
            case 2:
                image.getRGB(iArr3, 0, width, 0, 0, width, height);
                for (int row = 0; row < height; row++) {
                    // Only half the width is walked because each step swaps a pixel with its
                    // mirror, so the middle column of an odd width stays in place. For width 5,
                    // columns 0 and 1 swap with 4 and 3.
                    for (int col = 0; col < width >> 1; col++) {
                        int temp = iArr3[(row * width) + col];
                        iArr3[(row * width) + col] = iArr3[((row * width) + (width - col)) - 1];
                        iArr3[((row * width) + (width - col)) - 1] = temp;
                    }
                }
                // Only this branch catches exceptions from drawRGB; any exception is swallowed and
                // nothing is drawn.
                try {
                    graphics.drawRGB(iArr3, 0, width, x, y, width, height, true);
                    return;
                } catch (Exception e) {
                    return;
                }
            case 3:
                image.getRGB(iArr3, 0, width, 0, 0, width, height);
                while (i < width * height) {
                    // A 180 degree turn is the flat pixel array read backwards: pixel i lands at
                    // width*height-1-i, so the first pixel of the top row becomes the last pixel
                    // of the bottom row.
                    iArr[((width * height) - i) - 1] = iArr3[i];
                    i++;
                }
                graphics.drawRGB(iArr, 0, width, x, y, width, height, true);
                return;
            default:
                graphics.drawImage(image, x, y, 20);
                return;
        }
    }
    public static void drawShadow(Graphics graphics, int x, int y) {
        graphics.setColor(0);
        graphics.fillArc(x, y, 20, 10, 0, 360);
    }
    private void resetGame() {
        bigImage = null;
        this.aiCount = 0;
        this.hasDialog = false;
        animPak = null;
        this.animActive = false;
        this.isPaused = false;
        clickCount = 0;
        // Music is only restarted when a round is active. Stopping first keeps two players from
        // sounding at once.
        if (music != null && this.isRoundActive) {
            music.stop();
            music = null;
        }
        if (gameFlags[0] > 0 && this.isRoundActive) {
            music = new MidiPlayer("/0.mid", 1);
            music.play(true);
        }
        // State 13 is painted while the old images are freed and the new ones load. Then the state
        // changes to 105.
        screenState = 13;
        repaint();
        // Old image sets are released and gc is run before the scene images load, which keeps peak
        // memory down on small heaps.
        releaseImages2();
        releaseMenuImages();
        System.gc();
        bgImage = imageLoader.loadImage("/1.png");
        frameImage01 = imageLoader.loadImage("/01.png");
        frameImage02 = imageLoader.loadImage("/02.png");
        avatarImageA = imageLoader.loadImage("/03.png");
        avatarImageB = imageLoader.loadImage("/04.png");
        avatarImageC = imageLoader.loadImage("/07.png");
        avatarImageD = imageLoader.loadImage("/08.png");
        screenState = 105;
        adjustStatD(-5);
        this.hasWorked = false;
        // Low stamina or cash (under 10) brings an extra penalty on top of the fixed -5 applied
        // every time.
        if (player.stamina < 10 || player.cash < 10L) {
            adjustStatF(-3);
            adjustStatE(-1);
        }
    }
    private void setPortrait(String str, int x, int y) {
        bannerImage = imageCacheLoader.loadImage(str);
        this.effect1X = x;
        this.effect1Y = y;
    }
    private void setScene(String str, int x, int y) {
        effect2Image = imageCacheLoader.loadImage(str);
        this.effect2X = x;
        this.dragX = y;
    }
    private void setActor(String str, int x, int y) {
        actorImage = imageCacheLoader.loadImage(str);
        this.actorX = x;
        this.actorY = y;
    }
    private void setItem(String str, int x, int y) {
        effect3Image = imageCacheLoader.loadImage(str);
        this.dragY = x;
        this.effect3Y = y;
    }
    private void startChat(String str, String str2, int i) {
        arrowImage = null;
        this.drinkIndex = i;
        this.girlName = str;
        this.ownerSpeech = str2;
        this.chatScene = null;
        screenState = 106;
        // The unsigned shift makes the value non-negative before the modulo, so this is a 2-in-8
        // chance.
        if ((random.nextInt() >>> 1) % 8 < 2) {
            adjustStatD(-1);
        }
        String[] strArr = new String[2];
        strArr[0] = "闲谈";
        // drinkIndex is used to index gameOptions, so it must be 0 to 3.
        strArr[1] = gameOptions[this.drinkIndex];
        this.choiceMenuA = new Menu(null, strArr, 0, 50, strArr.length, 1, 70);
        this.choiceMenuA.measure();
        this.choiceMenuA.layout();
    }
    private void startEvent(int i, String str) {
        this.ownerSpeech = str;
        this.choiceMenuA = null;
        screenState = 106;
        // Place numbers up to 3 map to level 1, 4 to 6 map to level 2, and 7 and above map to
        // level 3.
        if (i < 4) {
            this.difficulty2 = (byte) 1;
        } else if (i > 6) {
            this.difficulty2 = (byte) 3;
        } else {
            this.difficulty2 = (byte) 2;
        }
        if (this.stage == 1) {
            this.chatScene = new Menu(null, dateActions, 0, 50, dateActions.length, 1, 90);
        } else if (this.stage == 7 || this.stage == 8) {
            this.chatScene = new Menu(null, actionMenuD, 0, 50, actionMenuD.length, 1, 90);
        } else if (this.stage == 5) {
            this.chatScene = new Menu(null, actionMenuA, 0, 50, actionMenuA.length, 1, 90);
        } else {
            this.chatScene = new Menu(null, actionMenuB, 0, 50, actionMenuB.length, 1, 90);
        }
        this.chatScene.measure();
        this.chatScene.layout();
        // The highlight image name is built from the place number, so it reads /b{i}h.png.
        arrowImage = imageCacheLoader.loadImage(new StringBuffer().append("/b").append(i).append("h.png").toString());
    }
    private void openGiftMenu(int i) {
        int currentPageWidth = 0;
        arrowImage = null;
        int i2 = 0;
        this.girlIndex = i;
        switch (i) {
            case 1:
                if (player.girlOneUnlocked) {
                    screenState = 114;
                    // The list grows by one entry per 90 favor, from 2 entries at zero up to the
                    // cap of 4 applied below. For example, favor 200 gives 200/3=66, 66/30=2, so 4
                    // entries.
                    currentPageWidth = 2 + ((player.girlOneFavor / 3) / 30);
                    // A gift entry is offered only at 60 favor or more (20 after dividing by 3),
                    // and only while the gift count is below the threshold. For example, favor 90
                    // gives 30, so the limit is 30/10-1=2 gifts.
                    if (player.girlOneFavor / 3 >= 20 && this.menuIndex < (player.girlOneFavor / 3) / 10 - 1) {
                        i2 = 1;
                        break;
                    }
                } else {
                    screenState = 111;
                    return;
                }
                break;
            case 2:
                if (player.girlTwoUnlocked) {
                    screenState = 114;
                    // Same rule as the first girl but with divisor 5, so she needs 100 favor
                    // before gifts appear and each extra list entry needs 150.
                    currentPageWidth = 2 + ((player.girlTwoFavor / 5) / 30);
                    if (player.girlTwoFavor / 5 >= 20 && this.purchaseCount < (player.girlTwoFavor / 5) / 10 - 1) {
                        i2 = 1;
                        break;
                    }
                } else {
                    screenState = 111;
                    return;
                }
                break;
            case 3:
                if (player.girlThreeUnlocked) {
                    screenState = 114;
                    // Divisor 8 here, so gifts start at 160 favor and each extra list entry needs
                    // 240.
                    currentPageWidth = 2 + ((player.girlThreeFavor / 8) / 30);
                    if (player.girlThreeFavor / 8 >= 20 && this.categoryThreeCount < (player.girlThreeFavor / 8) / 10 - 1) {
                        i2 = 1;
                        break;
                    }
                } else {
                    screenState = 111;
                    return;
                }
                break;
        }
        // dateOptions is read by index below, so the entry count is capped at 4 to stay within the
        // entries it is expected to hold.
        if (currentPageWidth > 4) {
            currentPageWidth = 4;
        }
        String[] strArr = new String[currentPageWidth];
        for (int i3 = 0; i3 < currentPageWidth; i3++) {
            strArr[i3] = dateOptions[i3];
        }
        if (i2 != 0) {
            this.dialogTexts = new String[currentPageWidth + 1];
            for (int i4 = 0; i4 < strArr.length; i4++) {
                this.dialogTexts[i4] = strArr[i4];
            }
            this.dialogTexts[strArr.length] = "送礼物";
        } else {
            this.dialogTexts = new String[currentPageWidth];
            for (int i5 = 0; i5 < strArr.length; i5++) {
                this.dialogTexts[i5] = strArr[i5];
            }
        }
        // girlIndex is 1-based (1 to 3), so 1 is taken off for the title lookup. Any other value
        // never reaches this line with a usable title.
        this.activeMenu2 = new Menu(girlTypes[this.girlIndex - 1], this.dialogTexts, 0, 20, this.dialogTexts.length, 1, 80);
    }
    private void drawWatchStatus(Graphics graphics) {
        drawFrame(graphics, 0, 70, canvasWidth, 55);
        if (this.actedFlag) {
            drawOutlinedString(graphics, "你今天已经看过了！", 10, 75, 0, 16711680);
            drawOutlinedString(graphics, "下次再看吧！", 10, 95, 0, 16711680);
            return;
        }
        if (!this.isVisible) {
            // chapterIndex starts at 2 for this screen, because dateTypes is read with an offset
            // of 2.
            drawOutlinedString(graphics, new StringBuffer().append("要").append(this.firstAttempt ? "一起" : "").append("观看").append(dateTypes[this.chapterIndex - 2]).append("吗？").toString(), 10, 75, 0, 16711680);
            drawOutlinedString(graphics, "5键确认,右软键返回", 10, 95, 0, 16711680);
            return;
        }
        // The viewing takes 3.5 seconds after lastSaveTime. One dot is added every 512 ms (the
        // shift by 9), so up to 6 dots appear.
        long currentTimeMillis = System.currentTimeMillis() - this.lastSaveTime;
        if (currentTimeMillis < 3500) {
            drawFrame(graphics, 0, 70, canvasWidth, 55);
            drawOutlinedString(graphics, new StringBuffer().append("正在看").append(dateTypes[this.chapterIndex - 2]).append("！").toString(), 20, 80, 0, 16711680);
            for (int i = 0; ((int) (currentTimeMillis >> 9)) > i; i++) {
                drawOutlinedString(graphics, "。", 20 + (i << 3), 98, 0, 16711680);
            }
        } else if (this.loanAmount <= 60) {
            if (this.firstAttempt) {
                drawOutlinedString(graphics, new StringBuffer().append(girlTypes[this.girlIndex - 1]).append(":").toString(), 15, 80, 0, 16776960);
                drawOutlinedString(graphics, "真开心，还要约我啊！", 5, 100, 0, 16776960);
            } else {
                drawOutlinedString(graphics, new StringBuffer().append("今天的").append(dateTypes[this.chapterIndex - 2]).append("真不错！").toString(), 5, 75, 0, 16711680);
                drawOutlinedString(graphics, "（心情增加）", 30, 98, 0, 16711680);
            }
        } else {
            drawOutlinedString(graphics, new StringBuffer().append("今天的").append(dateTypes[this.chapterIndex - 2]).append("还可以！").toString(), 5, 75, 0, 16711680);
            drawOutlinedString(graphics, "（心情不好，约会失败！）", 10, 98, 0, 16711680);
        }
    }
    private void drawStatusBar(Graphics graphics) {
        // The background is only drawn for modes below 3. It is mirrored into four quadrants from
        // one quarter image.
        if (mode < 3) {
            graphics.setColor(0);
            graphics.fillRect(0, 0, canvasWidth, canvasHeight);
            graphics.drawImage(backgroundImage3, 0, 0, 0);
            drawImageFlipped(graphics, backgroundImage3, backgroundImage3.getWidth(), 0, topRightTransform);
            drawImageFlipped(graphics, backgroundImage3, backgroundImage3.getWidth(), backgroundImage3.getHeight(), bottomRightTransform);
            drawImageFlipped(graphics, backgroundImage3, 0, backgroundImage3.getHeight(), bottomLeftTransform);
            if (!autoMode) {
                graphics.setColor(16777215);
                graphics.drawString(new StringBuffer().append("现金: ").append(player.cash).toString(), 36, canvasWidth, 0);
            }
        }
        switch (mode) {
            case 1:
                paintScene(graphics);
                return;
            case 2:
                paintOverlay(graphics);
                return;
            case 3:
                drawScene(graphics);
                return;
            default:
                return;
        }
    }
    private void drawExhaustedScreen(Graphics graphics) {
        fillArea(graphics, 0, 0, 0, canvasWidth, canvasHeight);
        graphics.setClip(0, 0, canvasWidth, canvasHeight);
        graphics.setColor(0);
        graphics.fillRect(0, 0, canvasWidth, canvasHeight);
        // The game-over text waits until gameTimer passes 5 and the image has loaded, so the first
        // frames after exhaustion stay plain black.
        if (gameOverImage != null && this.gameTimer > 5) {
            drawOutlinedString(graphics, "你已经没有体力,", this.offsetX + 40, this.offsetY + 5, 0, 16711680);
            drawOutlinedString(graphics, "空虚过度了!", this.offsetX + 55, this.offsetY + 25, 0, 16711680);
            drawOutlinedString(graphics, "游戏结束,任意键退出!", this.offsetX + 20, this.offsetY + 180, 0, 16711680);
            graphics.drawImage(gameOverImage, (screenWidth - gameOverImage.getWidth()) >> 1, (screenHeight - gameOverImage.getHeight()) >> 1, 0);
        }
    }

}
