import com.nokia.mid.ui.DirectGraphics;
import java.util.Random;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

public class GameScreen extends BaseCanvas implements Runnable, GameCallback, CommandListener {
    public static final String[] volumeLabels = {"\u5173", "\u4f4e", "\u4e2d", "\u9ad8"};
    public static final String[] barMenuItems = {"\u95f2\u8c08", "\u8d2d\u4e70", "\u5de5\u4f5c", "\u89c2\u770b\u89c6\u9891",
            "\u804a\u5929\u4ea4\u53cb"};
    public static final String[] dateMenuItems = {"\u95f2\u8c08", "\u8d2d\u4e70", "\u8df3\u821e", "\u89c2\u770b\u89c6\u9891",
            "\u5f00\u5fc3\u8f9e\u5178", "\u804a\u5929\u4ea4\u53cb"};
    public static final String[] fullMenuItems = {"\u95f2\u8c08", "\u8d2d\u4e70", "\u5de5\u4f5c", "\u89c2\u770b\u89c6\u9891",
            "\u5f00\u5fc3\u8f9e\u5178", "\u804a\u5929\u4ea4\u53cb"};
    public static final String[] foodItems = {GameScreen.commonItems[1], GameScreen.commonItems[2], "\u6bd4\u8428\uff0d\uff0d100\u5143",
            GameScreen.commonItems[4], "\u4eba\u5934\u9a6c\uff0d300\u5143"};
    public static final String[] wineItems = {GameScreen.commonItems[1], "\u9999\u69df\uff0d\uff0d70\u5143",
            "\u8584\u8377\u9152\uff0d120\u5143", "\u96ea\u5229\u9152\uff0d170\u5143",
            "\u4eba\u5934\u9a6c\uff0d220\u5143"};
    public static final String[] giftItems = {"\u9c9c\u82b1\uff0d90\u5143", "\u73a9\u5177\uff0d150\u5143",
            "\u670d\u88c5\uff0d210\u5143", "\u9970\u54c1\uff0d270\u5143", "\u73e0\u5b9d\uff0d330\u5143"};
    public static final String[] resultTexts = {"\u4f60\u8d62\u4e86!", "\u4f60\u8f93\u4e86!"};
    public static final String[] girlTypes = {"\u62dc\u91d1\u5973", "\u683c\u8c03\u5973", "\u6e29\u67d4\u5973"};
    public static final String[] gameEndTexts = {"\u4f60\u771f\u7684\u597d\u5389\u5bb3\u554a\uff01",
            "\u770b\u6765\u4f60\u8fd0\u6c14\u4e0d\u597d!"};
    public static final String[] infoMenuItems = {"\u663e\u793a\u597d\u611f\u5ea6", "\u95e8\u7968\u6570\u91cf", "\u5e2e\u52a9"};
    public static final String[] roleMenuItems = {"\u8fdb\u5165\u6e38\u620f", "\u5220\u9664\u89d2\u8272"};
    public boolean active = true;
    public Menu menu;
    public static byte state;
    public byte previousState;
    public static DirectGraphics directGraphics;
    public static byte[] barOpened = new byte[10]; // 各酒吧是否已开启
    public byte gameTimer;
    public static PakArchive eventPak;
    public static PakArchive imagePak;
    public static Random random = new Random();
    public static Image bgImage;
    public static Image[] cupImages;
    public static Image jImage;
    public static Image cbgImage;
    public static Image stopImage;
    public static Image pointImage;
    public static Image fiveImage;
    public static Image[] numImages;
    public static Image[] cardImages;
    public static Image card2Image;
    public static Image overlayImage;
    public static Image frameImage;
    public static Image iconImage;
    public static Image fbImage;
    public static Image dImage;
    public static Image b1Image;
    public static Image b2Image;
    public static Image b3Image;
    public static Image b4Image;
    public static Image g1Image;
    public static Image g2Image;
    public static Image g3Image;
    public Menu roleMenu;
    public static byte[] settings = new byte[2];
    public static byte volumeLevel = 2;
    public int barIndex;
    public int cursorX;
    public int cursorY;
    public int gameType;
    public int playerPoints;
    public int opponentPoints;
    public int[] playerDice;
    public int[] opponentDice;
    public int roundsLeft;
    public boolean playerTurn;
    public int roundIndex;
    public int girlType;
    public boolean hasWorked;
    public int selectedGame;
    public int jobType;
    public boolean freePlay;
    public boolean hasTalked;
    public boolean hasBought;
    public boolean enteringBar;
    public Image highlightImage;
    public int waitFrames;
    public boolean hasSave;
    public Command okCommand;
    public Command backCommand;
    public static PlayerData player;
    public String[] eventNames;
    public int lastTile;
    public TextField nameField;
    public String playerName;
    public String roleEntry;
    public String talkText;
    public Menu popupMenu;
    public Menu saveMenu;
    public String talkTitle;
    public static int triggerState;
    public static MidiPlayer midiPlayer = null;
    public int videoTickets;

    /**
     * Free-play setup for the mini-game picked by index: index 0, 1 and 2 give gameType 1, 2 and
     * 3. Unlike the invited version in handleGameInvite, it loads no cbg or num images, so drawing
     * code must not use them while freePlay is true.
     */
    private void setupMiniGame(int i1) {
        switch (i1) {
            case 0:
                state = 108;
                gameTimer = 50;
                bgImage = imagePak.loadImage("/bg.png");
                cupImages = splitImage(imagePak.loadImage("/cup.png"), 56, 62);
                stopImage = imagePak.loadImage("/stop.png");
                pointImage = imagePak.loadImage("/point.png");
                fiveImage = imagePak.loadImage("/5.png");
                gameType = 1;
                freePlay = true;
                break;
            case 1:
                state = 108;
                gameTimer = 50;
                bgImage = imagePak.loadImage("/bg.png");
                jImage = imagePak.loadImage("/j.png");
                cardImages = splitImage(imagePak.loadImage("/card.png"), 21, 26);
                card2Image = imagePak.loadImage("/card2.png");
                gameType = 2;
                freePlay = true;
                break;
            case 2:
                state = 108;
                gameTimer = 50;
                fbImage = imagePak.loadImage("/fb.png");
                dImage = imagePak.loadImage("/d.png");
                b1Image = imagePak.loadImage("/b1.png");
                b2Image = imagePak.loadImage("/b2.png");
                b3Image = imagePak.loadImage("/b3.png");
                b4Image = imagePak.loadImage("/b4.png");
                // Both players get three dice and play three rounds; the scores start from zero so
                // a new game never carries over an old result.
                playerDice = new int[3];
                opponentDice = new int[3];
                playerTurn = true;
                playerPoints = 0;
                opponentPoints = 0;
                gameType = 3;
                roundIndex = 0;
                roundsLeft = 3;
                freePlay = true;
                break;
            default:
                break;
        }
    }

    /**
     * Resources are released and garbage collected before the bar script loads, so the old and new
     * bar assets are never held at the same time. Each visit costs 5 mood and resets the per-visit
     * work, buy and talk flags.
     */
    private void enterBar(int barIndex) {
        releaseStaticResources();
        releaseResources();
        System.gc();
        adjustMood(-5);
        hasWorked = false;
        hasBought = false;
        hasTalked = false;
        // A player with less than 10 energy or less than 10 money also loses 2 health and 1 charm
        // on entry.
        if (player.energy < 10 || player.money < 10L) {
            adjustHealth(-2);
            adjustCharm(-1);
        }
        // 载入该酒吧的脚本
        loadScript(new StringBuffer().append("/").append(barIndex).append(".s").toString());
        this.barIndex = barIndex;
    }

    /**
     * A menu index i1 leads to bar i1 + 1, and barOpened is indexed by that bar number. For
     * example, index 2 checks barOpened[3] and then enters bar 3. The girlType value counts from
     * 1, as the girlTypes[girlType - 1] lookup below shows.
     */
    private void goToBar(int i1) {
        enteringBar = true;
        int refused = 0;
        switch (i1) {
            case 0:
                refused = 1;
                break;
            case 1:
                // The girl refuses bars tied to her own type. Here type 2 is turned away even when
                // the bar is open.
                if (girlType != 2 && barOpened[2] != 0) {
                    enterBar(i1 + 1);
                    return;
                }
                if (barOpened[2] != 0) {
                    refused = 1;
                    break;
                }
                showDialog("\u5bf9\u4e0d\u8d77!", "\u60a8\u8fd8\u6ca1\u6709\u5f00\u542f\u8be5\u9152\u5427!", 2);
                refused = 0;
                break;
            case 2:
                if (girlType != 2 && barOpened[3] != 0) {
                    enterBar(i1 + 1);
                    return;
                }
                if (barOpened[2] != 0) {
                    refused = 1;
                    break;
                }
                showDialog("\u5bf9\u4e0d\u8d77!", "\u60a8\u8fd8\u6ca1\u6709\u5f00\u542f\u8be5\u9152\u5427!", 2);
                refused = 0;
                break;
            case 3:
                if (girlType != 3 && barOpened[4] != 0) {
                    enterBar(i1 + 1);
                    return;
                }
                if (barOpened[2] != 0) {
                    refused = 1;
                    break;
                }
                showDialog("\u5bf9\u4e0d\u8d77!", "\u60a8\u8fd8\u6ca1\u6709\u5f00\u542f\u8be5\u9152\u5427!", 2);
                refused = 0;
                break;
            case 4:
                if (girlType != 1 && barOpened[5] != 0) {
                    enterBar(i1 + 1);
                    return;
                }
                if (barOpened[2] != 0) {
                    refused = 1;
                    break;
                }
                showDialog("\u5bf9\u4e0d\u8d77!", "\u60a8\u8fd8\u6ca1\u6709\u5f00\u542f\u8be5\u9152\u5427!", 2);
                refused = 0;
                break;
            case 5:
                // Indexes 5 and 7 have no girl-type check and are skipped by the refusal message
                // below.
                if (barOpened[6] != 0) {
                    enterBar(i1 + 1);
                    break;
                }
                if (barOpened[2] != 0) {
                    refused = 1;
                    break;
                }
                showDialog("\u5bf9\u4e0d\u8d77!", "\u60a8\u8fd8\u6ca1\u6709\u5f00\u542f\u8be5\u9152\u5427!", 2);
                refused = 0;
                break;
            case 6:
                if (girlType != 1 && barOpened[7] != 0) {
                    enterBar(i1 + 1);
                    return;
                }
                if (barOpened[2] != 0) {
                    refused = 1;
                    break;
                }
                showDialog("\u5bf9\u4e0d\u8d77!", "\u60a8\u8fd8\u6ca1\u6709\u5f00\u542f\u8be5\u9152\u5427!", 2);
                refused = 0;
                break;
            case 7:
                if (barOpened[8] != 0) {
                    enterBar(i1 + 1);
                    break;
                }
                if (barOpened[2] != 0) {
                    refused = 1;
                    break;
                }
                showDialog("\u5bf9\u4e0d\u8d77!", "\u60a8\u8fd8\u6ca1\u6709\u5f00\u542f\u8be5\u9152\u5427!", 2);
                refused = 0;
                break;
            default:
                break;
        }
        // 女孩不愿意去该酒吧
        if (i1 != 5 && i1 != 7 && refused != 0) {
            enteringBar = false;
            showDialog(new StringBuffer().append(girlTypes[girlType - 1]).append(":").toString(),
                    "\u6211\u4e0d\u60f3\u53bb\u90a3\u4e2a\u9152\u5427!", 2);
        }
    }

    private void handleInfoMenu(int i1) {
        switch (i1) {
            case 0:
                state = 115;
                g1Image = imagePak.loadImage("/g1.png");
                g2Image = imagePak.loadImage("/g2.png");
                g3Image = imagePak.loadImage("/g3.png");
                break;
            case 1:
                state = 91;
                break;
            case 2:
                state = 14;
                break;
            case 3:
                openChat();
                break;
            default:
                break;
        }
    }

    /**
     * Null, empty or unparsable input gives 0, so a result of 0 cannot be told apart from a bad
     * value.
     */
    public static int parseInt(String s1) {
        if (s1 != null && !s1.equals("")) {
            try {
                return Integer.valueOf(s1);
            } catch (Exception e1) {
                e1.printStackTrace();
                return 0;
            }
        }
        return 0;
    }

    private void handleSettingsMenu(int i1) {
        switch (i1) {
            case 0:
                state = 127;
                break;
            case 1:
                popupMenu = null;
                state = previousState;
                break;
            case 2:
                clearKeys();
                popupMenu = null;
                waitFrames = 15;
                state = 107;
                break;
            case 3:
                // 音量在 关/低/中/高 之间循环
                volumeLevel++;
                if (volumeLevel > 3) {
                    volumeLevel = 0;
                    if (midiPlayer != null) {
                        midiPlayer.stop();
                    }
                } else if (volumeLevel == 1) {
                    settings[0] = volumeLevel;
                    if (midiPlayer == null) {
                        midiPlayer = new MidiPlayer("/0.mid", 1);
                    }
                    midiPlayer.play(true);
                } else {
                    midiPlayer.applyVolume();
                }
                // The level is written to settings[0] and saved on every press, so it survives a
                // restart.
                settings[0] = volumeLevel;
                saveSettings();
                refreshScreen();
                break;
            case 4:
                clearKeys();
                returnToTitle();
                break;
            default:
                break;
        }
    }

    /**
     * Entry 0 of the save menu is the "new role" item and opens a name form limited to 5
     * characters. Any other entry is an existing role line whose second space-separated field is
     * the player name.
     */
    private void showRoleSelection() {
        if (this.saveMenu.getSelectedIndex() == 0) {
            Form form = new Form("\u65b0\u5efa\u89d2\u8272");
            nameField = new TextField("\u8f93\u5165\u73a9\u5bb6\u540d\u5b57\uff1a", "", 5, 0);
            form.append(nameField);
            form.addCommand(okCommand);
            form.addCommand(backCommand);
            form.setCommandListener(this);
            MainMidlet.display.setCurrent(form);
        } else {
            roleEntry = Menu.items[this.saveMenu.getSelectedIndex()];
            playerName = splitField(roleEntry, 1, " ");
            // A role's save is stored under "ROLE2" followed by the player name.
            hasSave = recordExists(new StringBuffer().append("ROLE2").append(playerName).toString());
            // The menu is given a copy, so changes the Menu makes to its items never reach the
            // shared static roleMenuItems.
            String[] ss = new String[roleMenuItems.length];
            for (int i1 = 0; i1 < roleMenuItems.length; i1++) {
                ss[i1] = roleMenuItems[i1];
            }
            roleMenu = new Menu(null, ss, 22, 12, roleMenuItems.length, 1, 100);
            roleMenu.style = 1;
            roleMenu.build();
            roleMenu.layoutItems();
            roleMenu.resetSelection();
            roleMenu.setActive(true);
            state = 39;
        }
    }

    /**
     * Index 0 repeats the talk dialog. Index 1 starts the game named by selectedGame, counting
     * from 1, with freePlay false. It also loads the cbg and num images that setupMiniGame skips.
     */
    private void handleGameInvite(int i1) {
        switch (i1) {
            case 0:
                showDialog(talkTitle, talkText, 2);
                break;
            case 1:
                switch (selectedGame) {
                    case 1:
                        state = 108;
                        gameTimer = 50;
                        bgImage = imagePak.loadImage("/bg.png");
                        cupImages = splitImage(imagePak.loadImage("/cup.png"), 56, 62);
                        jImage = imagePak.loadImage("/j.png");
                        cbgImage = imagePak.loadImage("/cbg.png");
                        stopImage = imagePak.loadImage("/stop.png");
                        pointImage = imagePak.loadImage("/point.png");
                        fiveImage = imagePak.loadImage("/5.png");
                        numImages = splitImage(imagePak.loadImage("/num.png"), 7, 10);
                        gameType = 1;
                        freePlay = false;
                        return;
                    case 2:
                        state = 108;
                        gameTimer = 50;
                        bgImage = imagePak.loadImage("/bg.png");
                        jImage = imagePak.loadImage("/j.png");
                        cardImages = splitImage(imagePak.loadImage("/card.png"), 21, 26);
                        card2Image = imagePak.loadImage("/card2.png");
                        cbgImage = imagePak.loadImage("/cbg.png");
                        numImages = splitImage(imagePak.loadImage("/num.png"), 7, 10);
                        gameType = 2;
                        freePlay = false;
                        return;
                    case 3:
                        state = 108;
                        gameTimer = 50;
                        fbImage = imagePak.loadImage("/fb.png");
                        dImage = imagePak.loadImage("/d.png");
                        b1Image = imagePak.loadImage("/b1.png");
                        b2Image = imagePak.loadImage("/b2.png");
                        b3Image = imagePak.loadImage("/b3.png");
                        b4Image = imagePak.loadImage("/b4.png");
                        playerDice = new int[3];
                        opponentDice = new int[3];
                        playerTurn = true;
                        playerPoints = 0;
                        opponentPoints = 0;
                        gameType = 3;
                        roundIndex = 0;
                        roundsLeft = 3;
                        freePlay = false;
                        return;
                    default:
                        return;
                }
            default:
                break;
        }
    }

    private void handleBarMenu(int i1) {
        // 按菜单文字换算成固定的功能编号
        if (Menu.items[i1].equals("\u8df3\u821e")) {
            i1 = 4;
        } else if (Menu.items[i1].equals("\u95f2\u8c08")) {
            i1 = 0;
        } else if (Menu.items[i1].equals("\u8d2d\u4e70")) {
            i1 = 1;
        } else if (Menu.items[i1].equals("\u89c2\u770b\u89c6\u5c4f")) {
            i1 = 3;
        } else if (Menu.items[i1].equals("\u5f00\u5fc3\u8f9e\u5178")) {
            i1 = 5;
        } else if (Menu.items[i1].equals("\u804a\u5929\u4ea4\u53cb")) {
            i1 = 6;
        } else if (Menu.items[i1].equals("\u5de5\u4f5c")) {
            i1 = 2;
        }
        switch (i1) {
            case 0:
                showDialog("\u9152\u5427\u8001\u677f:", talkText, 2);
                break;
            case 1:
                openShop();
                break;
            case 2:
                // Work is allowed once per bar visit, because enterBar clears hasWorked. Job types
                // 0 and 1 have their own games, and higher types go to startJob with the type
                // minus one.
                if (!hasWorked) {
                    switch (jobType) {
                        case 0:
                            startDance();
                            return;
                        case 1:
                            startJobGame();
                            return;
                        default:
                            startJob(jobType - 1);
                            return;
                    }
                }
                showDialog("\u9152\u5427\u8001\u677f:", "\u4f60\u5df2\u7ecf\u5de5\u4f5c\u8fc7\u4e86!", 2);
                break;
            case 3:
                // With no tickets left the screen switches to state 79 and no ticket is used.
                // Otherwise one ticket is spent before playback.
                if (videoTickets == 0) {
                    state = 79;
                    return;
                }
                videoTickets--;
                clearKeys();
                state = 78;
                break;
            case 4:
                startDance();
                break;
            case 5:
                state = 82;
                break;
            case 6:
                openChat();
                break;
            default:
                break;
        }
    }

    /**
     * State -1 means no screen, so drawing is skipped. serviceRepaints blocks until the paint is
     * done.
     */
    public void refresh() {
        if (state == -1) {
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
     * trigger fires only when that tile differs from the last one and triggerState is 5. Setting
     * triggerState to 3 stops it firing again until something resets it to 5.
     */
    public boolean movePlayer(int i1, int i2) {
        player.setDirection(i1);
        boolean moved = true;
        for (int step = 0; step < i2; step++) {
            int tile = tileIndexAt(player.x + player.offsetX + (player.width >> 1), player.y + player.offsetY + (player.height >> 1) + step + 1);
            int eventIndex = findTrigger(tile);
            if (eventIndex != -1 && lastTile != tile && triggerState == 5) {
                loadResource(eventPak, new StringBuffer().append("/").append(eventNames[eventIndex]).toString());
                triggerState = 3;
            }
            lastTile = tile;
            // 记录与移动方向相反的方向
            if (i1 == 2) {
                player.backDirection = 5;
            }
            if (i1 == 5) {
                player.backDirection = 2;
            }
            if (i1 == 1) {
                player.backDirection = 6;
            }
            if (i1 == 6) {
                player.backDirection = 1;
            }
            // A blocked step does not end the loop; later steps still check for triggers. The
            // result is false if any step was blocked.
            if (canMove(player)) {
                moveStep(i1);
            } else {
                moved = false;
            }
        }
        return moved;
    }

    private void handleMovementKeys(int i1) {
        // Facing and movement codes are mirrored: pressing left sets facing to 2 but moves in
        // direction 5. Keys are checked in a fixed order, so diagonals never happen.
        if (leftPressed) {
            player.facing = 2;
            movePlayer(5, i1);
        } else if (rightPressed) {
            player.facing = 5;
            movePlayer(2, i1);
        } else if (upPressed) {
            player.facing = 1;
            movePlayer(6, i1);
        } else if (downPressed) {
            player.facing = 6;
            movePlayer(1, i1);
        }
    }

    private void updatePlayerSprite(PlayerData la) {
        switch (la.state) {
            case 0:
                if (!leftPressed && !rightPressed && !upPressed && !downPressed) {
                    break;
                }
                // An idle sprite only starts walking on this frame. Movement begins on the next
                // update, in state 3.
                la.setState((byte) 3);
                break;
            case 3:
                if (!leftPressed && !rightPressed && !upPressed && !downPressed) {
                    la.setState((byte) 0);
                }
                handleMovementKeys(la.moveSteps);
                break;
            default:
                break;
        }
    }

    private void moveCursor() {
        int[] is = new int[2];
        // Cursor limits are set only for 176, 208 and 240 pixel widths. On any other width both
        // limits stay 0, so the cursor cannot move right or down.
        if (screenWidth == 176 || screenWidth == 208) {
            is[0] = 160;
            is[1] = 200;
        }
        if (screenWidth == 240) {
            is[0] = 226;
            is[1] = 300;
        }
        // The cursor moves 10 pixels per frame along one axis only. The bar under it is looked up
        // again on every call.
        if (leftPressed && cursorX > 2) {
            cursorX -= 10;
        } else if (rightPressed && cursorX < is[0]) {
            cursorX += 10;
        } else if (upPressed && cursorY > 2) {
            cursorY -= 10;
        } else if (downPressed && cursorY < is[1]) {
            cursorY += 10;
        }
        barIndex = barAt(cursorX, cursorY);
    }

    private byte barAt(int i1, int i2) {
        // 各酒吧在地图上的区域：左、右、上、下边界
        int[] is = {2, 14, 92, 170, 164, 116, 86, 2};
        int[] is1 = {50, 80, 152, 230, 230, 194, 146, 68};
        int[] is2 = {160, 204, 36, 132, 78, 230, 90, 78};
        int[] is3 = {198, 270, 84, 192, 120, 300, 212, 140};
        if (i1 > is[0] && i1 < is1[0] && i2 > is2[0] && i2 < is3[0]) {
            return 1;
        }
        if (i1 > is[1] && i1 < is1[1] && i2 > is2[1] && i2 < is3[1]) {
            return 2;
        }
        if (i1 > is[2] && i1 < is1[2] && i2 > is2[2] && i2 < is3[2]) {
            return 3;
        }
        if (i1 > is[3] && i1 < is1[3] && i2 > is2[3] && i2 < is3[3]) {
            return 4;
        }
        if (i1 > is[4] && i1 < is1[4] && i2 > is2[4] && i2 < is3[4]) {
            return 5;
        }
        if (i1 > is[5] && i1 < is1[5] && i2 > is2[5] && i2 < is3[5]) {
            return 6;
        }
        if (i1 > is[6] && i1 < is1[6] && i2 > is2[6] && i2 < is3[6]) {
            return 7;
        }
        if (i1 > is[7] && i1 < is1[7] && i2 > is2[7] && i2 < is3[7]) {
            return 8;
        }
        // With no bar under the cursor, the highlight is dropped and 0 is returned.
        highlightImage = null;
        return 0;
    }

    public void updateNpc(PlayerData la) {
        switch (la.state) {
            case 0:
                // An idle NPC starts walking with a chance of 1 in 32 per frame, but only if it
                // can move and its index is below 11.
                if ((random.nextInt() & 0x1f) == 0 && canMove(la) && la.index < 11) {
                    la.setState((byte) 3);
                }
                break;
            case 3:
                // The unsigned shift makes the value non-negative before masking. A walking NPC
                // turns with a chance of 1 in 32 and stops with a chance of 1 in 16.
                if ((random.nextInt() >>> 1 & 0x1f) == 1) {
                    randomizeDirection(la);
                }
                if ((random.nextInt() >>> 1 & 0xf) == 2) {
                    la.setState((byte) 0);
                }
                moveSprite(la, la.moveDirection, la.speed);
                break;
            default:
                break;
        }
    }

    private void randomizeDirection(PlayerData la) {
        // Two random bits give an even pick of the four directions. facing is kept equal to
        // moveDirection, unlike the mirrored codes used for the player.
        switch (random.nextInt() >>> 1 & 3) {
            case 0:
                la.moveDirection = 2;
                la.facing = 2;
                break;
            case 1:
                la.moveDirection = 5;
                la.facing = 5;
                break;
            case 2:
                la.moveDirection = 1;
                la.facing = 1;
                break;
            case 3:
                la.moveDirection = 6;
                la.facing = 6;
                break;
            default:
                break;
        }
    }
}
