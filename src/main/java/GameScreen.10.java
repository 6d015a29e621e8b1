import com.nokia.mid.ui.DirectGraphics;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Canvas for the bar's gambling games. Both painters switch on the same gameStep codes, 50 to 55,
 * so one step value means the same phase in either game.
 */
public class GameScreen extends BaseCanvas implements Runnable, GameCallback, CommandListener {

    public static final String[] danceMenuNames = {"闲谈", "购买", "跳舞", "观看视频", "开心辞典", "聊天交友"};
    public static final String[] workMenuNames = {"闲谈", "购买", "工作", "观看视频", "开心辞典", "聊天交友"};
    // entries 0, 1 and 3 are taken from drinkMenuNames
    public static final String[] shopItemNames = {GameScreen.drinkMenuNames[1], GameScreen.drinkMenuNames[2], "比萨－－100元",
            GameScreen.drinkMenuNames[4], "人头马－300元"};
    public static final String[] resultTexts = {"你赢了!", "你输了!"};
    public static final String[] girlTypeNames = {"拜金女", "格调女", "温柔女"};
    public static final String[] girlReplies = {"你真的好厉害啊！", "看来你运气不好!"};
    public static final String[] showNames = {"歌手表演", "鼓手表演", "歌手演出", "足球比赛", "京剧", "电影", "另类时尚"};

    public static byte currentScene;
    public static DirectGraphics directGraphics;

    public byte gameStep;

    public static int screenWidth;
    public static int screenHeight;

    public static Image buttonSmallImage;
    public static Image cardBgImage;
    public static Image barImage2;
    public static Image bottleImage;
    public static Image arrowImage;
    public static Image[] avatarImages;
    public static Image[] resultImages;
    public static Image cardBackImage;
    public static Image extraImage;

    public int betAmount;
    public static int selection;
    public int[] diceValues;
    public int resultIndex;
    public int girlIndex;
    public boolean girlMode;

    public static PlayerData player;

    public int[] attributeScores;
    public int digitIndex;
    public long messageTime;
    public int offsetX;
    public int offsetY;
    public String messageText;

    /**
     * Paints the dice game (guess big or small) for the current gameStep. Step codes with no case
     * draw nothing.
     */
    private void paintScene(Graphics g) {
        switch (gameStep) {
            case 50:
                messageText = null;
                messageText = "猜骰子大小,5键确认,右软键返回.";
                drawWrappedText(messageText, g);
                break;

            case 51:
                // Shift binds looser than minus, so this is (screenWidth - imageWidth) / 2 and
                // centres the card. For example, 176 and 96 give 40.
                int i9 = screenWidth - cardBgImage.getWidth() >> 1;
                int i10 = screenHeight - cardBgImage.getHeight() >> 1;
                g.drawImage(cardBgImage, i9, i10, 0);
                for (int i11 = 0; i11 < 5; i11++) {
                    g.setColor(105, 0, 140);
                    // Slots start 15 px apart and are 14 px wide, leaving a 1 px gap. The five
                    // slots cover x offsets 9 to 83 inside the card.
                    g.fillRect(i9 + 9 + 15 * i11, i10 + 12, 14, 22);
                    g.setColor(0x000000);
                    g.drawRect(i9 + 9 + i11 * 15, i10 + 12, 14, 22);
                }
                for (int i11 = 0; i11 < 5; i11++) {
                    // Each attributeScores entry is used directly as an index into avatarImages,
                    // so it must stay within that array.
                    g.drawImage(avatarImages[attributeScores[i11]],
                            i9 + 13 + 15 * i11, i10 + 19, 0);
                    // Only the slot at digitIndex gets the cursor, once above the card and once
                    // below it.
                    if (i11 == digitIndex) {
                        g.drawImage(buttonSmallImage,
                                i9 + 8 + 15 * i11, i10 - 2 - buttonSmallImage.getHeight(), 0);
                        // the same cursor, flipped vertically, below the row
                        directGraphics
                                .drawImage(buttonSmallImage,
                                i9 + 8 + 15 * i11,
                                i10 + 2 + cardBgImage.getHeight(), 0, 16384);
                    }
                }
                break;

            case 52:
                drawFrame(g, 20 + offsetX, 70 + offsetY, 135, 60);
                drawOutlinedString(g, "请选择:", 70 + offsetX, 78 + offsetY, 0, 16711680);
                drawOutlinedString(g, "大", 60 + offsetX, 100 + offsetY, 0, 16711680);
                drawOutlinedString(g, "小", 120 + offsetX, 100 + offsetY, 0, 16711680);
                // The arrow's right edge sits 5 px left of the chosen word. Selection 1 lines up
                // with "大" at x 60 and selection 2 with "小" at x 120, so selection must be 1 or 2.
                g.drawImage(arrowImage, 60 * selection - arrowImage.getWidth() - 5
                        + offsetX, 95 + offsetY, 0);
                break;

            case 53:
                drawThrowRound(g);
                break;

            case 54:
                if (girlMode) {
                    drawResultDialog(g);
                } else {
                    drawFrame(g, 0, 112 + offsetY
                            - 8, canvasWidth, 40);
                    drawOutlinedString(g, "任意键继续,右软键退出", 5 + offsetX, 112 + offsetY,
                            0, 16711680);
                }
                // resultIndex is 0 for a win and 1 for a loss. It also indexes girlReplies and
                // resultImages, so all three arrays must keep that order.
                drawOutlinedString(g, resultTexts[resultIndex], 125 + offsetX, 176 + offsetY,
                        16776960, 16711680);
                // three dice, each drawn as a face with its pips
                for (int i12 = 0; i12 < 3; i12++) {
                    // The dice sit at x 35, 70 and 105, all at y 70.
                    int i13 = 35 * (i12 + 1);
                    int i14 = 70;
                    g
                            .drawImage(barImage2, i13 + offsetX, i14 + offsetY, 0);
                    // Die values run 0 to 5 and show 1 to 6 pips. Any other value leaves the face
                    // blank.
                    switch (diceValues[i12]) {
                        case 0:
                            g.drawImage(bottleImage, i13 + 9 + offsetX,
                                    i14 + 9 + offsetY, 0);
                            break;

                        case 1:
                            g.drawImage(bottleImage, offsetX + 9 + i13,
                                    i14 + 5 + offsetY, 0);
                            g.drawImage(bottleImage, offsetX + 9 + i13,
                                    i14 + 14 + offsetY, 0);
                            break;

                        case 2:
                            g.drawImage(bottleImage, offsetX + 9 + i13,
                                    i14 + 9 + offsetY, 0);
                            g.drawImage(bottleImage, 4 + i13 + offsetX,
                                    4 + i14 + offsetY, 0);
                            g.drawImage(bottleImage, 14 + i13 + offsetX,
                                    14 + i14 + offsetY, 0);
                            break;

                        case 3:
                            g.drawImage(bottleImage, 4 + i13 + offsetX,
                                    4 + i14 + offsetY, 0);
                            g.drawImage(bottleImage, 14 + i13 + offsetX,
                                    14 + i14 + offsetY, 0);
                            g.drawImage(bottleImage, 4 + i13 + offsetX,
                                    14 + i14 + offsetY, 0);
                            g.drawImage(bottleImage, 14 + i13 + offsetX,
                                    4 + i14 + offsetY, 0);
                            break;

                        case 4:
                            g.drawImage(bottleImage, 9 + i13 + offsetX,
                                    9 + i14 + offsetY, 0);
                            g.drawImage(bottleImage, 4 + i13 + offsetX,
                                    4 + i14 + offsetY, 0);
                            g.drawImage(bottleImage, 14 + i13 + offsetX,
                                    14 + i14 + offsetY, 0);
                            g.drawImage(bottleImage, 4 + i13 + offsetX,
                                    14 + i14 + offsetY, 0);
                            g.drawImage(bottleImage, 14 + i13 + offsetX,
                                    4 + i14 + offsetY, 0);
                            break;

                        case 5:
                            g.drawImage(bottleImage, 4 + i13 + offsetX,
                                    3 + i14 + offsetY, 0);
                            g.drawImage(bottleImage, 14 + i13 + offsetX,
                                    3 + i14 + offsetY, 0);
                            g.drawImage(bottleImage, 4 + i13 + offsetX,
                                    9 + i14 + offsetY, 0);
                            g.drawImage(bottleImage, 14 + i13 + offsetX,
                                    9 + i14 + offsetY, 0);
                            g.drawImage(bottleImage, 4 + i13 + offsetX,
                                    15 + i14 + offsetY, 0);
                            g.drawImage(bottleImage, 14 + i13 + offsetX,
                                    15 + i14 + offsetY, 0);
                            break;
                    }
                }

                break;

            case 55:
                // The checks go in this order: no money at all, then no bet placed, then a bet
                // larger than the cash.
                if (player.money <= 0L) {
                    drawWrappedText("赚点钱再来找我!", g);
                } else if (betAmount == 0) {
                    drawWrappedText("请下赌注!", g);
                } else {
                    drawWrappedText("您的现金不足!", g);
                }
                // The message stays on screen for just over a second and then play returns to the
                // selection step. A broke player is also sent to scene 11 and this screen's images
                // are released first.
                if (System.currentTimeMillis() - messageTime > 1000L) {
                    if (player.money <= 0L) {
                        currentScene = 11;
                        releaseImages();
                    }
                    gameStep = 51;
                }
                break;

        }
    }

    /**
     * Paints the card game: four spades and two hearts, where turning up a heart wins. It shares
     * step codes 50 to 55 with the dice painter.
     */
    private void paintOverlay(Graphics g) {
        switch (gameStep) {
            case 50:
                drawFrame(g, 5 + offsetX, 20 + offsetY, 166 + offsetX, 130);
                drawOutlinedString(g, "六张牌有四张黑桃", 25 + offsetX, 35 + offsetY, 0, 16711680);
                drawOutlinedString(g, "两张红桃, 如果你能", 25 + offsetX, 55 + offsetY, 0, 16711680);
                // In girlMode the card game plays for a win only. Otherwise the text promises
                // three times the stake.
                if (girlMode) {
                    drawOutlinedString(g, "翻开红桃, 就算你赢!", 25 + offsetX, 75 + offsetY, 0, 16711680);
                } else {
                    drawOutlinedString(g, "翻开红桃, 我赔你3", 25 + offsetX, 75 + offsetY, 0, 16711680);
                    drawOutlinedString(g, "倍赌资!", 25 + offsetX, 95 + offsetY, 0, 16711680);
                }
                drawOutlinedString(g, "5键确认,右软键返回", 20 + offsetX, 120 + offsetY, 0, 16711680);
                break;

            case 51:
                int i9 = screenWidth - cardBgImage.getWidth() >> 1;
                int i10 = screenHeight - cardBgImage.getHeight() >> 1;
                g.drawImage(cardBgImage, i9, i10, 0);
                for (int i11 = 0; i11 < 5; i11++) {
                    g.setColor(105, 0, 140);
                    g.fillRect(i9 + 9 + 15 * i11, i10 + 12, 14, 22);
                    g.setColor(0x000000);
                    g.drawRect(i9 + 9 + i11 * 15, i10 + 12, 14, 22);
                }
                for (int i11 = 0; i11 < 5; i11++) {
                    g.drawImage(avatarImages[attributeScores[i11]],
                            i9 + 13 + 15 * i11, i10 + 19, 0);
                    if (i11 == digitIndex) {
                        g.drawImage(buttonSmallImage,
                                i9 + 8 + 15 * i11, i10 - buttonSmallImage.getHeight(), 0);
                        directGraphics.drawImage(buttonSmallImage, i9 + 8 + 15 * i11, i10 + 2 + cardBgImage.getHeight(), 0, 16384);
                    }
                }
                break;

            case 52:
                // six cards in two rows of three; the cursor marks the selected one
                int i0 = cardBackImage.getWidth() << 1;
                int i1 = cardBackImage.getHeight() << 1;
                // selection runs 1 to 6 across the first row and then the second. For example, 5
                // gives column 1, row 1.
                int i5 = (selection - 1) % 3 * i0;
                int i6 = (selection - 1) / 3 * i1;
                for (int i7 = 0; i7 < 2; i7++) {
                    for (int i8 = 0; i8 < 3; i8++) {
                        // Card x is 65 plus the column times the cell width. The rows start at y
                        // 114.
                        g.drawImage(cardBackImage, 0x21 + i0 * i8 + 32, 0x72 + i7 * i1, 0);
                    }
                }
                // The cursor is drawn above the card at y 75, then flipped vertically with the
                // same transform as the dice row and placed below it at y 116, both shifted by
                // half a cell height.
                g.drawImage(buttonSmallImage, 35 + i5 + 32, 0x4b + i6 + (i1 >> 1), 0);
                directGraphics.drawImage(buttonSmallImage, 35 + i5 + 32, 0x74 + i6 + (i1 >> 1), 0, 0x4000);
                break;
            case 54:
                // This frame spans the full screen width, unlike the dice game's result bar, which
                // uses canvasWidth.
                drawFrame(g, 0, 100 + offsetY, screenWidth, 40);
                if (girlMode) {
                    drawResultDialog(g);
                } else {
                    drawOutlinedString(g, "任意键继续,右软键退出", 5 + offsetX, 112 + offsetY, 0, 16711680);
                }
                drawOutlinedString(g, resultTexts[resultIndex], 125 + offsetX, 176 + offsetY, 16776960, 0xff0000);
                // The picture comes from resultImages by the same win or loss index as the text.
                g.drawImage(resultImages[resultIndex], 75 + offsetX, offsetY + 50, 0);
                break;
            case 55:
                drawFrame(g, 20 + offsetX, 70 + offsetY, 150, 30);
                if (player.money <= 0L) {
                    drawOutlinedString(g, "赚点钱再来找我!", 30 + offsetX, 78 + offsetY, 0, 16711680);
                } else if (betAmount == 0) {
                    drawOutlinedString(g, "请下赌注!", 30 + offsetX, 78 + offsetY, 0, 16711680);
                } else {
                    drawOutlinedString(g, "您的现金不足!", 30 + offsetX, 78 + offsetY, 0, 16711680);
                }
                // Same one-second hold and return to step 51 as the dice game, including leaving
                // for scene 11 with no money.
                if (System.currentTimeMillis() - messageTime > 1000L) {
                    if (player.money <= 0L) {
                        currentScene = 11;
                        releaseImages();
                    }
                    gameStep = 51;
                }
                break;

        }
    }

    /**
     * Shows the companion's reaction to the round.
     */
    private void drawResultDialog(Graphics g) {
        drawFrame(g, 20 + offsetX, 100 + offsetY, 145, 60);
        // girlIndex is 1-based (1 to 3), so 0 or anything above 3 would throw.
        drawOutlinedString(g, (girlTypeNames[girlIndex - 1] + ":"), 28 + offsetX, 112 + offsetY, 0, 16318711);
        drawOutlinedString(g, girlReplies[resultIndex], 35 + offsetX, 132 + offsetY, 0, 16318711);
    }

}
