import java.io.IOException;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Image;

public class GameScreen extends BaseCanvas implements Runnable, GameCallback, CommandListener {
    public String statusText = "";
    public static String[] mainMenuItems = {"开始游戏", "声音:    ", "游戏帮助", "关于游戏", "退出游戏"};
    public static final String[] SOUND_LEVELS = {"关", "低", "中", "高"};
    public static final String[] BAR_NAMES = {"云胜小店", "男孩女孩", "哈瓦那", "兰桂坊", "简单日子", "藏库", "爱尔兰", "佛头"};
    public static final String[] BAR_ACTIONS = {"闲谈", "玩骰子", "玩扑克", "玩飞标"};
    public static final String[] GIRL_ACTIONS_DANCE = {"闲谈", "购买", "跳舞", "观看视频", "开心辞典", "聊天交友"};
    public static final String[] GIRL_ACTIONS_WORK = {"闲谈", "购买", "工作", "观看视频", "开心辞典", "聊天交友"};
    public static final String[] FOOD_MENU = {ITEM_LABELS[1], ITEM_LABELS[2], "比萨－－100元",
            ITEM_LABELS[4], "人头马－－300元"};
    public static final String[] DRINK_MENU = {ITEM_LABELS[1], "香槟－－70元", "薄荷酒－－120元", "雪利酒－－170元",
            "人头马－－220元"};
    public static final String[] GIFT_MENU = {"鲜花－90元", "玩具－150元", "服装－210元", "饰品－270元", "珠宝－330元"};
    public static final String[] RESULT_TEXTS = {"你赢了!", "你输了!"};
    public String[] menuOptions;
    public int cursorIndex = 0;
    public int cursorOffset = 0;
    public static final String[] GIRL_TYPES = {"拜金女", "格调女", "温柔女"};
    public static final String[] DATE_ACTIONS = {"聊天", "请喝酒", "玩游戏", "约会"};
    public static final String[] TOPICS = {"感情", "房产", "时尚", "家居", "旅游"};
    public static final String[] CONFIRM_CANCEL = {"确定           ", "           取消"};
    public Menu confirmMenu;
    public Menu helpMenu;
    public Menu smsMenu;
    public Menu videoMenu;
    public Menu videoEndMenu;
    public boolean sceneLoaded = false;
    public static byte state;
    public byte previousState;
    public static ResourcePack scenePack;
    public static ResourcePack commonPack;
    public static int viewWidth;
    public static int viewHeight;
    public static Image menuBackground;
    public static Image menuTitle;
    public static Image menuCursor;
    public static Image sceneOverlay;
    public static Image resultBackground;
    public static Image resultWin;
    public static Image resultLose;
    public static Image menuFrame;
    public static Image menuArrowLeft;
    public static Image menuArrowRight;
    public static Image menuLogo;
    public static Image sceneBackground;
    public static Image sceneForeground;
    public static Image scenePortrait;
    public static Image sceneIcons;
    public static Image sceneBorder;
    public static Image panelTop;
    public static Image panelBottom;
    public static Image panelLeft;
    public static Image panelRight;
    public static Image panelCorner;
    public static Image panelFill;
    public static Image popupBackground;
    public static Image popupTitle;
    public static Image popupIcon;
    public Menu chatMenu;
    public Menu chatReplyMenu;
    public Menu infoMenu;
    public Menu shopMenu;
    public Menu shopDetailMenu;
    public Menu shopConfirmMenu;
    public Menu shopResultMenu;
    public Menu shopTipMenu;
    public Menu shopExtraMenu;
    public int mapId;
    public static byte[] mapData;
    public Image tileset;
    public static PlayerData player;
    public static PlayerData[] actors = new PlayerData[40];
    public static int actorCount;
    public static byte bytesPerTile = 2;
    public static int cameraX;
    public static int cameraY;
    public String lastMapName;
    public String[] mapTexts;
    public int[] mapTextIds;
    public static int mapWidth;
    public static int mapHeight;
    public static int cellsX;
    public static int cellsY;
    public int cellWidth;
    public int cellHeight;
    public int readPos;
    public String packPath;
    public String tilesetName;
    public String loadedPackPath;
    public int eventIndex;
    public int mapFlags;
    public int stepCounter;
    public static byte maxImages = 20;
    public static Image[] spriteImages = new Image[maxImages];
    public static int loadingState;
    public String mapName;
    public int lastKeyCode;
    public boolean keyPending;

    public void loadPack(String packPath) {
        // The state is set before the early return, so it changes even when the requested pack is
        // already loaded.
        state = 13;
        this.packPath = packPath;
        // When the same path is requested again, the current scenePack and its images are kept and
        // nothing is reloaded. loadedPackPath must not be null at this point.
        if (loadedPackPath.compareTo(packPath) == 0) {
            return;
        }
        // Old images and the old pack are dropped, and a GC is requested, before the new pack is
        // allocated. This way both are not held in memory at once.
        releaseSceneImages();
        releaseSprites();
        scenePack = null;
        System.gc();
        loadedPackPath = packPath;
        scenePack = new ResourcePack(packPath, true);
    }

    public byte readByte() {
        byte value = mapData[readPos];
        readPos++;
        return value;
    }

    public boolean loadMap(int mapId, String tilesetName) {
        this.mapId = mapId;
        loadingState = 4;
        cameraY = 0;
        cameraX = 0;
        stepCounter = 0;
        // Slot 0 always holds the player, so the actor count restarts at 1 rather than 0.
        actorCount = 1;
        lastMapName = mapName;
        mapTexts = null;
        releaseSprites();
        eventIndex = 0;
        // A fresh array is made after releaseSprites so no image from the previous map stays
        // reachable.
        spriteImages = new Image[maxImages];
        actors[0] = player;
        player.reset();
        readPos = 0;
        mapData = scenePack.readBytes(new StringBuffer().append("/").append(mapId).append(".m").toString());
        // header: map size in tiles, then cell counts
        mapWidth = readByte();
        mapHeight = readByte();
        cellsX = readByte();
        cellsY = readByte();
        // skip the tile data
        readPos += mapWidth * mapHeight * bytesPerTile;
        byte count = readByte();
        mapTexts = new String[count];
        mapTextIds = new int[count];
        int index = 0;
        for (int k = 0; k < count; k++) {
            // Two bytes form a big-endian id: the high byte is shifted as read and the low byte is
            // masked to 0..255, so bytes 0x01, 0x2C give 300. Operator precedence makes this (high
            // << 8) | (low & 0xff), and the left read happens first.
            int id = readByte() << 8 | readByte() & 0xff;
            byte length = readByte();
            mapTextIds[index] = id;
            // The text is decoded with the platform default charset. Its length byte is read as
            // signed, like every field read by readByte.
            String text = new String(mapData, readPos, length);
            readPos += length;
            mapTexts[index] = text;
            index++;
        }
        mapFlags = readByte();
        // scenePack and commonPack must already be set. loadTileset looks in the scene pack first
        // and falls back to the common pack.
        loadTileset(tilesetName);
        this.tilesetName = tilesetName;
        // Integer division drops any remainder, so the cells may not fill the whole view. cellsX
        // and cellsY must not be zero, or this throws ArithmeticException.
        cellWidth = viewWidth / cellsX;
        cellHeight = viewHeight / cellsY;
        loadingState = 3;
        return true;
    }

    public void releaseSceneImages() {
        tileset = null;
        sceneBackground = null;
        sceneForeground = null;
        scenePortrait = null;
        sceneIcons = null;
        sceneOverlay = null;
        sceneBorder = null;
    }

    public void releaseMenuImages() {
        menuBackground = null;
        menuTitle = null;
        menuCursor = null;
        menuFrame = null;
        menuArrowLeft = null;
        menuArrowRight = null;
        menuLogo = null;
        System.gc();
    }

    public void loadTileset(String name) {
        // The scene images are released first so their memory can be reclaimed before the tileset
        // image is decoded.
        releaseSceneImages();
        System.gc();
        Image image = scenePack.loadImage(name);
        if (image == null) {
            image = commonPack.loadImage(name);
        }
        tileset = image;
    }

    /**
     * Returns the first slot whose id matches and whose text is present. Returns -1 when there is
     * none, and also before any map has been loaded if mapTextIds is empty.
     */
    public int findTextIndex(int id) {
        for (int k = 0; k < mapTextIds.length; k++) {
            if (id == mapTextIds[k] && mapTexts[k] != null) {
                return k;
            }
        }
        return -1;
    }

    /**
     * Negative key codes are taken as their absolute value, so both signs match. Codes 5, 6 and 53
     * count as confirm.
     */
    public static boolean isConfirmKey(int keyCode) {
        int key = Math.abs(keyCode);
        if (key != 6 && key != 53 && key != 5) {
            return false;
        }
        return true;
    }

    /**
     * Keys are only recorded here. The actual handling happens later through handleKey, outside
     * the event callback.
     */
    public void keyPressed(int keyCode) {
        this.lastKeyCode = keyCode;
        keyPending = true;
    }

    public void handleKey(int keyCode) {
        // State -1 drops all input, and so does inputLocked.
        if (state == -1) {
            return;
        }
        int key = Math.abs(keyCode);
        if (inputLocked) {
            return;
        }
        // An open dialog takes every key unless its state is 4. In that case the keys fall through
        // to the current screen state.
        if (this.dialog != null) {
            if (this.dialog.state != 4) {
                if (key == 5) {
                    this.dialog.next();
                }
                if (key == 7) {
                    // In dialog state 2, key 7 switches the dialog to state 4 instead of closing
                    // it.
                    if (this.dialog.state == 2) {
                        this.dialog.state = 4;
                    } else {
                        this.dialog.close();
                    }
                }
                if (key == 2) {
                    this.dialog.scrollDown();
                }
                if (key == 1) {
                    this.dialog.scrollUp();
                }
                return;
            }
        }
        switch (state) {
            case 11:
                handleSceneKey(key);
                break;
            case 12:
                if (isConfirmKey(key)) {
                    setLoadingState(3);
                    // A pending event wins over returning to a screen. Otherwise a null
                    // menuBackground means the main menu images are not loaded, so control goes
                    // back to the scene (11) rather than the main menu (105).
                    if (pendingEvent) {
                        pendingEvent = false;
                        runPendingEvent();
                        break;
                    }
                    if (menuBackground == null) {
                        state = 11;
                        break;
                    }
                    state = 105;
                }
                break;
            case 14:
                state = previousState;
                break;
            case 15:
                if (isConfirmKey(key)) {
                    saveGame();
                    returnToMainMenu();
                }
                break;
            case 18:
                messageMenu.handleKey(key);
                if (key == 7) {
                    messageMenu = null;
                    state = previousState;
                    previousState = -1;
                }
                break;
            case 19:
                infoBox.handleKey(key);
                if (key == 7) {
                    infoBox = null;
                    state = previousState;
                    previousState = -1;
                }
                break;
            case 38:
                bagMenu.handleKey(key);
                if (key == 7) {
                    bagMenu = null;
                    state = 101;
                }
                break;
            case 39:
                bagItemMenu.handleKey(key);
                if (key == 7) {
                    bagItemMenu = null;
                    state = 38;
                    bagMenu.refresh();
                }
                break;
            case 78:
                // This state acts on any key: it finishes entering a scene and grants the entry
                // bonuses. barPack is reloaded only for scenes 8 and 1, 5, 7, and is left null for
                // the rest.
                sceneLoaded = true;
                idleTicks = 0;
                state = 11;
                if (barPack != null) {
                    barPack = null;
                }
                if (sceneId == 8) {
                    barPack = new ResourcePack("/image2.pak", true);
                }
                if (sceneId == 1 || sceneId == 5 || sceneId == 7) {
                    barPack = new ResourcePack("/image1.pak", true);
                }
                // If TV.png fails to load, the error is swallowed and tvImage keeps its previous
                // value.
                try {
                    tvImage = Image.createImage("/TV.png");
                } catch (IOException e) {}
                addStamina(10);
                addCharm(1);
                addMood(2);
                break;
            case 79:
                if (key == 6) {
                    // The state only moves on when the send reports success. On failure the screen
                    // stays in 79.
                    if (SmsPayment.send(0)) {
                        bonusPoints += 20;
                        saveGame();
                        state = 80;
                    }
                    break;
                }
                if (key == 7) {
                    state = 11;
                }
                break;
            case 80:
                state = 11;
                break;
            case 81:
                walkOffset = -118;
                walking = false;
                sceneLoaded = false;
                walkFrame = 0;
                state = 11;
                break;
            case 82:
                if (sceneId == 1) {
                    runScene1Event();
                } else if (sceneId == 7) {
                    runScene7Event();
                } else if (sceneId == 8) {
                    runScene8Event();
                }
                state = 83;
                break;
            case 83:
                state = 11;
                break;
            case 84:
                confirmMenu.handleKey(key);
                break;
            case 85:
                addMoney(5000);
                saveGame();
                state = 18;
                break;
            case 86:
                helpMenu.handleKey(key);
                if (key == 7) {
                    state = 105;
                }
                break;
            case 87:
                state = 88;
                smsMenu = new Menu(new StringBuffer().append("每条短信").append(SmsPayment.priceText).toString(), getSmsOptions(),
                        (screenWidth - 130) / 2, (screenHeight - 100) / 2, 4, 1, 130);
                smsMenu.layout();
                smsMenu.show();
                break;
            case 88:
                smsMenu.handleKey(key);
                break;
            case 89:
                state = 105;
                break;
            case 90:
                state = 105;
                break;
            case 91:
                state = previousState;
                break;
            case 92:
                pendingSceneLoad = false;
                saveGame();
                state = 78;
                break;
            case 93:
                showingTip = false;
                state = 11;
                break;
            case 94:
                videoMenu.handleKey(key);
                // After key 7 this case still reaches the confirm check. Because 7 is not 5 or 53
                // it breaks, leaving state 11.
                if (key == 7) {
                    state = 11;
                }
                if (key != 5 && key != 53) {
                    break;
                }
                state = 95;
                videoEndMenu = new Menu("点播结束", CONFIRM_CANCEL, (screenWidth - videoMenuWidth) / 2, (screenHeight - 180) / 2, 1, 2, videoMenuWidth);
                break;
            case 95:
                videoEndMenu.handleKey(key);
                if (key == 7) {
                    state = 11;
                }
                break;
            case 101:
                handleBagKey(key);
                break;
            case 102:
                if (splashTicks > 5) {
                    returnToMainMenu();
                }
                break;
            case 103:
                // Keys are ignored for the first 3 seconds after the result is shown. Before round
                // 3 the player may continue (key 6) or quit (key 7); from round 3 any key leads to
                // state 15. Every exit frees the three result images.
                if (System.currentTimeMillis() - resultShownTime > 3000L) {
                    if (roundCount < 3) {
                        if (key == 7) {
                            state = 15;
                            resultBackground = null;
                            resultWin = null;
                            resultLose = null;
                            System.gc();
                            break;
                        }
                        if (key == 6) {
                            state = 11;
                            resultBackground = null;
                            resultWin = null;
                            resultLose = null;
                            System.gc();
                            roundResult = -1;
                        }
                        break;
                    }
                    state = 15;
                    resultBackground = null;
                    resultWin = null;
                    resultLose = null;
                    System.gc();
                }
                break;
            case 105:
                handleMainMenuKey(key);
                break;
            case 106:
                if (chatMenu != null) {
                    chatMenu.handleKey(key);
                    if (key == 7) {
                        chatMenu = null;
                        state = 11;
                    }
                    break;
                }
                if (chatReplyMenu != null) {
                    chatReplyMenu.handleKey(key);
                    if (key == 7) {
                        chatReplyMenu = null;
                        state = 11;
                    }
                }
                break;
            case 108:
                handleDiceKey(key);
                break;
            case 109:
                handlePokerKey(key);
                break;
            case 110:
                if (infoMenu != null) {
                    infoMenu.handleKey(key);
                    if (key == 7) {
                        infoMenu = null;
                        state = 11;
                    }
                }
                break;
            case 111:
                handleTrainingKey(key);
                break;
            case 112:
                if (key != 5 && key != 53) {
                    break;
                }
                state = 11;
                break;
            case 113:
                handleDartsKey(key);
                break;
            case 114:
                if (shopMenu != null) {
                    shopMenu.handleKey(key);
                }
                if (key == 7) {
                    shopMenu = null;
                    state = 11;
                }
                break;
            case 115:
                popupBackground = null;
                popupTitle = null;
                popupIcon = null;
                System.gc();
                state = previousState;
                break;
            case 117:
                handleWorkKey(key);
                break;
            case 118:
                if (System.currentTimeMillis() - workStartTime > 3500L) {
                    state = 11;
                }
                break;
            case 119:
                if (shopDetailMenu != null) {
                    shopDetailMenu.handleKey(key);
                }
                if (key == 7) {
                    shopDetailMenu = null;
                    shopMenu = null;
                    state = 11;
                }
                break;
            case 120:
                if (shopConfirmMenu != null) {
                    shopConfirmMenu.handleKey(key);
                }
                if (key == 7) {
                    shopConfirmMenu = null;
                    shopMenu = null;
                    state = 11;
                }
                break;
            case 121:
                if (shopResultMenu != null) {
                    shopResultMenu.handleKey(key);
                }
                if (key == 7) {
                    shopResultMenu = null;
                    shopMenu = null;
                    state = 11;
                }
                break;
            case 122:
                if (shopTipMenu != null) {
                    shopTipMenu.handleKey(key);
                }
                if (key == 7) {
                    shopTipMenu = null;
                    shopMenu = null;
                    state = 11;
                }
                break;
            case 123:
                if (shopExtraMenu != null) {
                    shopExtraMenu.handleKey(key);
                }
                if (key == 7) {
                    shopExtraMenu = null;
                    shopMenu = null;
                    state = 11;
                }
                break;
            case 126:
                // The date screen has three phases: waiting to start, a running date that only
                // accepts a confirm key after 3.5 seconds, and finished, which waits for confirm
                // to leave.
                if (dateFinished) {
                    if (key != 5 && key != 53) {
                        break;
                    }
                    state = 11;
                    break;
                }
                if (!dateStarted) {
                    if (key == 5 || key == 53) {
                        dateStarted = true;
                        dateStartTime = System.currentTimeMillis();
                    }
                    if (key == 7) {
                        state = 11;
                        // Leaving before starting also drops any dateBonus so it does not carry
                        // into the next date.
                        dateBonus = false;
                    }
                    break;
                }
                if (System.currentTimeMillis() - dateStartTime > 3500L && (key == 5 || key == 53)) {
                    switch (mapId) {
                        case 2:
                        case 3:
                        case 4:
                            addMood(1);
                            break;
                        case 5:
                        case 6:
                            addMood(2);
                            break;
                        case 7:
                        case 8:
                            addMood(3);
                            break;
                        default:
                            break;
                    }
                    if (dateBonus) {
                        switch (girlType) {
                            case 1:
                                // (mapId - 1) >> 2 << 1 groups maps by four: maps 1 to 4 add 3 and
                                // maps 5 to 8 add 5. Subtraction binds tighter than the shifts.
                                addAffectionGold(3 + (mapId - 1 >> 2 << 1));
                                break;
                            case 2:
                                addAffectionClassy(3 + (mapId - 1 >> 2 << 1));
                                break;
                            case 3:
                                addAffectionGentle(3 + (mapId - 1 >> 2 << 1));
                                break;
                            default:
                                break;
                        }
                    }
                    addMoney(-1000);
                    addStamina(-20);
                    // The mood penalty is checked after stamina is spent. A fatigue value of 60 or
                    // more costs 2 mood.
                    if (fatigue >= 60) {
                        addMood(-2);
                    }
                    if (pendingEvent) {
                        pendingEvent = false;
                        runPendingEvent();
                    } else {
                        state = 11;
                    }
                    // dateFinished is set even when a pending event has changed the state, so a
                    // later key in state 126 exits directly.
                    dateBonus = false;
                    dateFinished = true;
                }
                break;
            case 127:
                switch (key) {
                    case 6:
                        if (SmsPayment.send(0)) {
                            // Only a successful send reaches state 85, which grants 5000 money.
                            // Any other key leaves state 126 untouched apart from key 7.
                            state = 85;
                        }
                        return;
                    case 7:
                        state = 18;
                        return;
                    default:
                        return;
                }
            default:
                break;
        }
    }

    public void enterScene() {
        releaseMenuImages();
        // The running music is stopped only while musicEnabled is set. New music starts only when
        // the first sound setting is above 0.
        if (music != null && musicEnabled) {
            music.stop();
            music = null;
        }
        if (soundSettings[0] > 0 && musicEnabled) {
            music = loadMusic(sceneId);
            music.play(true);
        }
        // The scene script path is "/" + sceneId + ".s", for example "/7.s".
        loadScript(new StringBuffer().append("/").append(sceneId).append(".s").toString());
    }

    private void handleTrainingKey(int key) {
        // In auto mode each key press counts one step. Step 13 pays unlockReward(2) once and
        // resets the count; any other count of 13 or more just returns to the scene.
        if (autoTraining) {
            if (trainingSteps < 13) {
                state = 111;
                trainingSteps++;
            } else {
                if (trainingSteps == 13) {
                    trainingSteps = 0;
                    unlockReward(2);
                }
                state = 11;
            }
            return;
        }
        if (key != 5 && key != 53) {
            if (key == 7) {
                state = 11;
            }
        } else if (hasMoney(50)) {
            if (girlType == 1) {
                player.boostGold = true;
            }
            if (girlType == 2) {
                player.boostClassy = true;
            }
            if (girlType == 3) {
                player.boostGentle = true;
            }
            addMoney(-50);
            addCharm(1);
            state = 112;
        }
    }

    private void handleWorkKey(int key) {
        // The money and stamina are applied at once. workStartTime then starts the 3.5 second wait
        // that state 118 enforces before returning to the scene. A workChoice outside 1 to 6 still
        // sets workDone and enters state 118 without any reward.
        if (key == 5 || key == 53) {
            workDone = true;
            switch (workChoice) {
                case 1:
                    addStamina(-20);
                    addMoney(scaleEarnings(120));
                    break;
                case 2:
                    addStamina(-30);
                    addMoney(scaleEarnings(100));
                    break;
                case 3:
                    addStamina(-25);
                    addMoney(scaleEarnings(60));
                    break;
                case 4:
                    addStamina(-30);
                    addMoney(scaleEarnings(80));
                    break;
                case 5:
                    addStamina(-25);
                    addMoney(scaleEarnings(80));
                    break;
                case 6:
                    addStamina(-15);
                    addMoney(scaleEarnings(80));
                    break;
                default:
                    break;
            }
            workStartTime = System.currentTimeMillis();
            state = 118;
        }
        if (key == 7) {
            state = 11;
        }
    }
}
