import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameScreen extends BaseCanvas implements Runnable, GameCallback, CommandListener {
    public static String[] mainMenuItems = {"开始游戏", "声音:    ", "游戏帮助", "关于游戏", "退出游戏"};
    public static final String[] levelNames = {"关", "低", "中", "高"};
    public static final String[] barNames = {"云胜小店", "男孩女孩", "哈瓦那", "兰桂坊", "简单日子", "藏库", "爱尔兰", "佛头"};
    public static final String[] playOptions = {"闲谈", "玩骰子", "玩扑克", "玩飞标"};
    public static final String[] videoBarOptions = {"闲谈", "购买", "工作", "观看视频", "聊天交友"};
    public static final String[] basicBarOptions = {"闲谈", "购买", "工作", "聊天交友"};
    public static final String[] danceBarOptions = {"闲谈", "购买", "跳舞", "观看视频", "开心辞典", "聊天交友"};
    public static final String[] fullBarOptions = {"闲谈", "购买", "工作", "观看视频", "开心辞典", "聊天交友"};
    /**
     * Entries 0, 1 and 3 are read from GameScreen.drinkMenuNames, so that array must be
     * initialized before this one and hold at least five entries.
     */
    public static final String[] drinkItems = {GameScreen.drinkMenuNames[1], GameScreen.drinkMenuNames[2], "比萨－－100元", GameScreen.drinkMenuNames[4], "人头马－300元"};
    /**
     * Reuses drinkItems[2], so drinkItems must be declared above this line; static initializers
     * run in source order and a later declaration would still be null here.
     */
    public static final String[] drinkMenuA = {GameScreen.drinkMenuNames[3], drinkItems[2], "牛排－－200元", "玛爹利－350元", "路易13－500元"};
    public static final String[] drinkMenuC = {GameScreen.drinkMenuNames[1], "香槟－－70元", "薄荷酒－120元", "雪利酒－170元", "人头马－220元"};
    public static final String[] girlTypes = {"拜金女", "格调女", "温柔女"};
    public static final String[] chatReplies = {"和你聊天真开心！", "我同意你的观点！", "你的话题我不太感兴趣！"};
    public static final String[] drinkReplies = {"我好喜欢喝这种酒！", "这酒不错！", "这种酒不适合我！"};
    public int ticketCount = 0;
    public boolean transitionActive = false;
    public final String infoText;
    public static int screenWidth;
    public static int screenHeight;
    public static Image splashImage;
    public static Image menuBackground;
    public static Image promptIcon;
    public static Image panelImage;
    public static Image portraitImageA;
    public static Image portraitImageB;
    public static Image portraitImageC;
    public static Image portraitImageD;
    public static Image affinityIconA;
    public static Image affinityIconB;
    public static Image affinityIconC;
    public MenuList cityMenu;
    public MenuList activeMenu2;
    /**
     * Index 0 is read by drawMainMenu as an index into levelNames, so it must stay in 0..3.
     */
    public static byte[] selectedOptions = new byte[2];
    public int offsetX;
    public int offsetY;
    public static PlayerData player;
    public static int slideOffset = 0;
    public static int slideProgress = 0;
    public static int frameCounter;
    public static Image slideImage;
    public static Image endingImage;

    public int choice;
    public int stage;

    public int activity;

    public long chatStartTime;

    public long workStartTime;

    private boolean slideDone;

    public String messageText;

    /**
     * Per frame, moves slideImage down one pixel from 118 pixels above the top until it rests at y
     * = 0 after 118 calls, then draws endingImage at (10, 10) on every later frame. Does nothing
     * unless transitionActive is set.
     */
    public void drawSlideIn(Graphics g) {
        if (transitionActive) {
            slideProgress++;
            if (slideImage != null) {
                // The clip is narrowed to the image bounds and never restored, so later drawing on
                // this Graphics stays clipped.
                g.setClip(0, 0, slideImage.getWidth(), slideImage.getHeight());
                g.drawImage(slideImage, 0, -118 + slideProgress, 0);
            }
            // Clamping at 118 keeps the image at y = 0 and keeps slideProgress from growing past
            // the travel distance.
            if (slideProgress >= 118) {
                slideProgress = 118;
                slideOffset = 0;
                slideDone = true;
                if (slideDone && endingImage != null) {
                    g.drawImage(endingImage, 10, 10, 0);
                }
            }
        }
    }

    /**
     * Moves slideImage up one pixel per call from slideOffset; after reaching -118 it clears
     * transitionActive and slideProgress so drawSlideIn starts from the top next time.
     */
    public void drawSlideOut(Graphics g) {
        slideOffset--;
        if (slideImage != null) {
            g.setClip(0, 0, slideImage.getWidth(), slideImage.getHeight());
            g.drawImage(slideImage, 0, 0 + slideOffset, 0);
        }
        if (slideOffset <= -118) {
            slideOffset = -118;
            slideDone = false;
            transitionActive = false;
            slideProgress = 0;
        }
        // slideDone ends false on every call, whether or not the slide has finished.
        slideDone = false;
    }

    /**
     * Shows a waiting box for the first 3.5 s after chatStartTime, then on every later frame
     * applies the girl's reaction to the chosen drink. Stat and money changes are made on each
     * call past that point, so the caller must leave this state after one pass.
     */
    private void drawDrinkScene(Graphics g) {
        long elapsed = System.currentTimeMillis() - chatStartTime;
        if (elapsed < 3500L) {
            drawFrame(g, 0, 40 + offsetY, areaWidth, 50);
            drawOutlinedString(g, "一起喝酒！", 30 + offsetX, 50 + offsetY, 0, 16711680);
            // elapsed >> 9 adds one dot about every 512 ms, so roughly 6 dots appear before 3500
            // ms, spaced 8 pixels apart (i << 3).
            for (int i = 0; i < elapsed >> 9; i++) drawOutlinedString(g, "。", 30 + (i << 3) + offsetX, 70 + offsetY, 0, 16711680);
        } else {
            switch (stage) {
                case 1:
                    switch (choice) {
                        case 0:
                        case 2:
                        case 3:
                            showPage(new StringBuffer().append(girlTypes[0]).append("：").toString(), drinkReplies[1], 1);
                            if (choice == 3) {
                                addStatG(1);
                            } else {
                                // Shift binds tighter than minus and minus tighter than &, so this
                                // is frameCounter & (7 - 2*choice). Example: choice 0 gives
                                // frameCounter & 7 < 5, true for 5 of 8 values; choice 2 gives
                                // frameCounter & 3 < 3, true for 3 of 4.
                                addStatG((frameCounter & 7 - (choice << 1)) < 5 - choice ? 1 : 0);
                            }
                            adjustStatF(1);
                            break;
                        case 1:
                            showPage(new StringBuffer().append(girlTypes[0]).append("：").toString(), drinkReplies[2], 1);
                            adjustStatF(-2);
                            break;
                        case 4:
                            showPage(new StringBuffer().append(girlTypes[0]).append("：").toString(), drinkReplies[0], 1);
                            addStatG(3);
                            adjustStatF(1);
                            break;
                    }
                    break;
                case 2:
                    switch (choice) {
                        case 0:
                        case 2:
                        case 4:
                            showPage(new StringBuffer().append(girlTypes[1]).append("：").toString(), drinkReplies[1], 1);
                            if (choice == 4) {
                                addStatH(1);
                            } else {
                                addStatH((frameCounter & 7 - (choice << 1)) < 5 - choice ? 1 : 0);
                            }
                            adjustStatF(1);
                            break;
                        case 1:
                            showPage(new StringBuffer().append(girlTypes[1]).append("：").toString(), drinkReplies[2], 1);
                            adjustStatF(-2);
                            break;
                        case 3:
                            showPage(new StringBuffer().append(girlTypes[1]).append("：").toString(), drinkReplies[0], 1);
                            addStatH(3);
                            adjustStatF(1);
                            break;
                    }
                    break;
                case 3:
                    switch (choice) {
                        case 0:
                        case 2:
                            showPage(new StringBuffer().append(girlTypes[2]).append("：").toString(), drinkReplies[1], 1);
                            addStatI((frameCounter & 7 - (choice << 1)) < 5 - choice ? 1 : 0);
                            adjustStatF(1);
                            break;
                        case 1:
                            showPage(new StringBuffer().append(girlTypes[2]).append("：").toString(), drinkReplies[0], 1);
                            addStatI(3);
                            adjustStatF(1);
                            break;
                        case 3:
                        case 4:
                            showPage(new StringBuffer().append(girlTypes[2]).append("：").toString(), drinkReplies[2], 1);
                            adjustStatF(-2);
                            break;
                    }
                    break;
            }
            // Every drink costs 20 + 50 per menu slot: choice 0 costs 20, choice 4 costs 220. It
            // is charged for any stage, including one not matched above.
            addMoney(-(choice * 50 + 20));
        }
    }

    /**
     * Same 3.5 s waiting box as the drink scene, then applies the chat reaction. No money changes
     * here. The stat changes repeat on each call past 3.5 s.
     */
    private void drawChatScene(Graphics g) {
        long elapsed = System.currentTimeMillis() - chatStartTime;
        if (elapsed < 3500L) {
            drawFrame(g, 0, 40 + offsetY, areaWidth, 50);
            drawOutlinedString(g, "聊天中!", 30 + offsetX, 50 + offsetY, 0, 16711680);
            for (int i = 0; i < elapsed >> 9; i++) drawOutlinedString(g, "。", 30 + (i << 3) + offsetX, 65 + offsetY, 0, 16711680);
        } else {
            switch (stage) {
                case 1:
                    switch (choice) {
                        case 0:
                        case 2:
                        case 4:
                            addStatG(1);
                            showPage(new StringBuffer().append(girlTypes[0]).append("：").toString(), chatReplies[1], 1);
                            adjustStatF(1);
                            break;
                        case 1:
                            showPage(new StringBuffer().append(girlTypes[0]).append("：").toString(), chatReplies[0], 1);
                            addStatG(2);
                            adjustStatF(1);
                            break;
                        case 3:
                            showPage(new StringBuffer().append(girlTypes[0]).append("：").toString(), chatReplies[2], 1);
                            addStatG(-1);
                            adjustStatF(-2);
                            break;
                    }
                    break;
                case 2:
                    switch (choice) {
                        case 0:
                        case 3:
                        case 4:
                            addStatH(1);
                            showPage(new StringBuffer().append(girlTypes[1]).append("：").toString(), chatReplies[1], 1);
                            adjustStatF(1);
                            break;
                        case 1:
                            showPage(new StringBuffer().append(girlTypes[1]).append("：").toString(), chatReplies[2], 1);
                            addStatH(-1);
                            adjustStatF(-2);
                            break;
                        case 2:
                            showPage(new StringBuffer().append(girlTypes[1]).append("：").toString(), chatReplies[0], 1);
                            adjustStatF(1);
                            addStatH(2);
                            break;
                    }
                    break;
                case 3:
                    switch (choice) {
                        case 0:
                        case 1:
                        case 4:
                            addStatI(1);
                            showPage(new StringBuffer().append(girlTypes[2]).append("：").toString(), chatReplies[1], 1);
                            adjustStatF(1);
                            break;
                        case 2:
                            showPage(new StringBuffer().append(girlTypes[2]).append("：").toString(), chatReplies[2], 1);
                            addStatI(-1);
                            adjustStatF(-2);
                            break;
                        case 3:
                            showPage(new StringBuffer().append(girlTypes[2]).append("：").toString(), chatReplies[0], 1);
                            addStatI(2);
                            adjustStatF(1);
                            break;
                    }
                    break;
            }
        }
    }

    private void drawTicketNotice(Graphics g) {
        messageText = null;
        // The remaining count is read from ticketCount at draw time; this method does not
        // decrement it.
        messageText = new StringBuffer().append("使用门票一张.初次进入其它酒吧均需要门票.剩余门票：").append(ticketCount).append("张,按任意键返回.").toString();
        drawWrappedText(messageText, g);
    }

    private void drawMovieTicketNotice(Graphics g) {
        messageText = null;
        messageText = "恭喜你，额外获得三张电影票！有电影票才可欣赏精彩视频，佛头还有更多惊喜等着你！";
        drawWrappedText(messageText, g);
    }

    private void drawActiveMenu(Graphics g) {
        if (activeMenu2 != null) {
            g.setFont(textFont);
            activeMenu2.paint(g);
        }
    }

    /**
     * The bars share an outline 101 px wide, but the fill divides affinity by 3, 5 and 8 for girls
     * A, B and C. The bar is full at about 300, 500 and 800 respectively.
     */
    private void drawGirlStatus(Graphics g) {
        drawBackground(g, 0, 0, 0, areaWidth, areaHeight);
        g.setClip(0, 0, areaWidth, areaHeight);
        g.setColor(0);
        g.fillRect(0, 0, areaWidth, areaHeight);
        if (player.hasGirlA) {
            g.drawImage(affinityIconA, 5 + offsetX, 10 + offsetY, 0);
            drawOutlinedString(g, girlTypes[0], 5 + offsetX, 45 + offsetY, 0, 16318711);
            drawOutlinedString(g, "好感度:", 55 + offsetX + 20, 20 + offsetY, 0, 16711680);
            drawOutlinedString(g, new StringBuffer().append("").append(player.affinityA).toString(), 120 + offsetX + 12, 20 + offsetY, 0, 16711680);
            g.setColor(16711680);
            g.fillRect(55 + offsetX + 20, 45 + offsetY, player.affinityA / 3, 10);
            g.setColor(0);
            g.drawRect(54 + offsetX + 20, 44 + offsetY, 101, 11);
        }
        if (player.hasGirlB) {
            g.drawImage(affinityIconB, 5 + offsetX, 75 + offsetY, 0);
            drawOutlinedString(g, girlTypes[1], 5 + offsetX, 110 + offsetY, 0, 16318711);
            drawOutlinedString(g, "好感度:", 55 + offsetX + 20, 85 + offsetY, 0, 16711680);
            drawOutlinedString(g, new StringBuffer().append("").append(player.affinityB).toString(), 120 + offsetX + 12, 85 + offsetY, 0, 16711680);
            g.setColor(16711680);
            g.fillRect(55 + offsetX + 20, 110 + offsetY, player.affinityB / 5, 10);
            g.setColor(0);
            g.drawRect(54 + offsetX + 20, 109 + offsetY, 101, 11);
        }
        if (player.hasGirlC) {
            g.drawImage(affinityIconC, 5 + offsetX, 140 + offsetY, 0);
            drawOutlinedString(g, girlTypes[2], 5 + offsetX, 175 + offsetY, 0, 16318711);
            drawOutlinedString(g, "好感度:", 55 + offsetX + 20, 150 + offsetY, 0, 16711680);
            drawOutlinedString(g, new StringBuffer().append("").append(player.affinityC).toString(), 120 + offsetX + 12, 150 + offsetY, 0, 16711680);
            g.setColor(16711680);
            g.fillRect(55 + offsetX + 20, 175 + offsetY, player.affinityC / 8, 10);
            g.setColor(0);
            g.drawRect(54 + offsetX + 20, 174 + offsetY, 101, 11);
        }
        // The fallback text is drawn only when none of the three girls is known.
        if (!player.hasGirlA && !player.hasGirlB && !player.hasGirlC) {
            drawOutlinedString(g, "还没有认识女孩子!", 15 + offsetX, 100 + offsetY, 0, 16711680);
        }
    }

    private void drawActivityPrompt(Graphics g) {
        drawFrame(g, 0, 70 + offsetY, areaWidth, 55);
        switch (activity) {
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
        g.drawImage(promptIcon, 5 + offsetX, 75 + offsetY, 0);
    }

    private void drawActivityResult(Graphics g) {
        // Unlike drawActivityPrompt, these y positions ignore offsetY; only x is shifted.
        drawFrame(g, 0, 70, areaWidth, 55);
        long elapsed = System.currentTimeMillis() - workStartTime;
        if (elapsed < 3500L) {
            drawOutlinedString(g, "工作中!", 30 + offsetX, 80, 0, 16711680);
            // One dot about every 512 ms, 8 pixels apart.
            for (int i = 0; i < elapsed >> 9; i++) drawOutlinedString(g, "。", 30 + offsetX + (i << 3), 98, 0, 16711680);
        } else {
            switch (activity) {
                case 1:
                    drawOutlinedString(g, "在酒吧做实习领班,消耗", 5 + offsetX, 80, 0, 16711680);
                    // The stamina costs in these texts are fixed strings; only the cash figure
                    // comes from computePayout with each job's base amount.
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
        if (splashImage != null) {
            // Anchor 3 is HCENTER | VCENTER, so the image is centred on the drawing area rather
            // than on the full screen filled above.
            g.drawImage(splashImage, areaWidth >> 1, areaHeight >> 1, 3);
        }
    }

    private void drawMainMenu(Graphics g) {
        g.drawImage(menuBackground, 0, 0, 0);
        // Anchor 20 is TOP | LEFT; the panel sits 40 pixels above the bottom of the area.
        g.drawImage(panelImage, (areaWidth - panelImage.getWidth()) / 2, areaHeight - 40, 20);
        // The label is centred on screenWidth, and vertically centred inside the 32-pixel band
        // that starts 40 pixels above the bottom.
        drawOutlinedString(g, mainMenuItems[cityMenu.getSelectedIndex()], (screenWidth - stringWidth(mainMenuItems[cityMenu.getSelectedIndex()], textFont)) / 2, (areaHeight - 40) + (32 - textFont.getHeight()) / 2 + 1, 0, 16777215);
        if (cityMenu.getSelectedIndex() == 1) {
            // On the sound item, the level name is placed 38 pixels right of the label's centred
            // left edge, so the padding spaces in mainMenuItems[1] reserve room for it.
            drawOutlinedString(g, levelNames[selectedOptions[0]], (screenWidth - stringWidth(mainMenuItems[cityMenu.getSelectedIndex()], textFont)) / 2 + 40 - 2, (areaHeight - 40) + (32 - textFont.getHeight()) / 2 + 1, 0, 16777215);
        }
    }
};
