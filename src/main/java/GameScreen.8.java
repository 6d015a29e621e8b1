import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameScreen extends BaseCanvas implements Runnable,
		GameCallback, CommandListener {

	public static final String[] levelNames = { "关", "低", "中", "高" };

	public static final String[] placeNames = { "云胜小店", "男孩女孩",
			"哈瓦那", "兰桂坊", "简单日子", "藏库", "爱尔兰", "佛头" };

	public static final String[] dateActions = { "闲谈", "购买", "跳舞",
			"观看视频", "开心辞典", "聊天交友" };

	public static final String[] actionMenuD = { "闲谈", "购买", "工作",
			"观看视频", "开心辞典", "聊天交友" };

	public static final String[] drinkItems = { drinkMenuNames[1],
			drinkMenuNames[2], "比萨－－100元", drinkMenuNames[4], "人头马－300元" };

	public static final String[] expensiveGifts = { "鲜花－90元", "玩具－150元",
			"服装－210元", "饰品－270元", "珠宝－330元" };

	public static final String[] resultMessages = { "你赢了!", "你输了!" };

	public String[] dialogTexts;

	public static final String[] girlTypes = { "拜金女", "格调女", "温柔女" };

	public static final String[] dateOptions = { "聊天", "请喝酒", "玩游戏", "约会" };

	public boolean isPaused = false;

	public static byte screenState;

	public static PakArchive imageLoader;

	public static int screenWidth;

	public static int screenHeight;

	public static Image bgImage;

	public static Image frameImage01;

	public static Image frameImage02;

	public static Image actorImage;

	public static Image avatarImageA;

	public static Image avatarImageB;

	public static Image avatarImageC;

	public static Image avatarImageD;

	public static Image cashIcon;

	public static Image effect1Image;

	public static Image effect2Image;

	public static Image cursorImage2;

	public static Image mapImage2;

	public static Image iconImage;

	public static Image arrowImage;

	public static Image menuIcon;

	public boolean needsRedraw;

	public int stage;

	public int cursorX2;

	public int cursorY2;

	public int effect1X;

	public int effect1Y;

	public int effect2X;

	public int effect2Y;

	public int dragX;

	public int dragY;

	public int actorX;

	public int actorY;

	public boolean buyDone;

	public int girlIndex;

	public boolean isInsured;

	public int chapterIndex;

	public boolean firstAttempt;

	public int bonusPoints;

	public Image cachedImage;

	public int choiceCount;

	public Image backgroundImage2;

	public static PlayerData player;

	public static PlayerData[] sprites = new PlayerData[40];

	public static int spriteCount;

	public static int scrollX;

	public static int scrollY;

	public static int tileWidth;

	public static int tileHeight;

	public static int frameTick;

	public String title;

	public int interestIndex;

	public int eventIndex;

	public static Image[] cachedImages = new Image[maxImages];

	public static int[] imageCacheWidths = new int[maxImages];

	public static int[] imageCacheHeights = new int[maxImages];

	public static String[] menuItems;

	public int scrollIndex;

	private static int loadedCount;

	public boolean hasDialog;

	public int offsetX;

	public int offsetY;

	public int[] layoutA;

	public int[] layoutB;

	public String currentText;

	public int dialogPage;

	public String[] dialogLines;

	/**
	 * Paints the intro or loading screen. arrayOfInt holds the x position for each text block,
	 * indexed like arrayOfString, with index 0 being the opening blurb.
	 */
	private void drawIntro(Graphics paramGraphics) {
		paramGraphics.setColor(0);
		paramGraphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
		paramGraphics.setColor(16777215);
		int[] arrayOfInt = { 15, 55, 40, 50, 35, 45, 25, 45, 45 };
		String[][] arrayOfString = {
				{ "进入你的精彩天上人", "间－－这个金钱，美", "酒，靓女的大本营！" },
				{ "完全免费的酒吧" },
				{ "来自拉斯维加斯的脱衣", "舞娘撩动起夜的欲望！" },
				{ "大规模的纯拉美风", "格的咖啡酒吧餐厅！" },
				{ "每天都有精彩的原创乐", "队演出，是火焰、是激", "情、是欢乐、是魅力！" },
				{ "这里只有两个永恒的", "主题--美酒与足球！" },
				{ "新时期的“四大名旦”、", "“四大须生”轮流演出。" },
				{ "用老电影让你穿梭", "于时空隧道，一个", "寻找回来的世界。" },
				{ "人间的神秘境界，", "这里的人们年轻，", "性感，张扬……" } };
		if (this.needsRedraw) {
			paramGraphics.setColor(16711680);
			for (int i = 0; i < arrayOfString[0].length; i++)
				drawCenteredString(paramGraphics, arrayOfString[0][i],
						arrayOfInt[0], 40 + i * (this.lineHeight + 3),
						16777215, 16711680);
		} else if (this.choiceCount > 2) {
			// Requires stage to be 1 to 8. It indexes placeNames as stage - 1 and the blurb tables
			// as stage.
			drawOutlinedString(paramGraphics, placeNames[(this.stage - 1)],
					(this.screenWidth - stringWidth(
							placeNames[(this.stage - 1)], this.font)) / 2, 40,
					16777215, 16711680);
			for (int i = 0; i < arrayOfString[this.stage].length; i++)
				drawCenteredString(paramGraphics, arrayOfString[this.stage][i],
						arrayOfInt[this.stage], 75 + i
								* (this.lineHeight + 2), 16777215, 16711680);
		}
		// With choiceCount at 0 or below, only the text is drawn and no repaint is requested.
		if (this.choiceCount <= 0)
			return;
		paramGraphics.setColor(0);
		if (this.choiceCount > 2) {
			paramGraphics.setColor(16776960);
			// The percentage is loadedCount * 100 / choiceCount in integer math. For example, 3 of
			// 8 gives 37%.
			String str = "加载中... " + loadedCount * 100 / this.choiceCount
					+ "%";
			paramGraphics.drawString(str,
					(this.screenWidth - stringWidth(str, this.font)) / 2, 150,
					0);
		}
		// Requesting another repaint keeps the progress text refreshing while loading continues.
		repaint();
	}

	/**
	 * Draws nothing until both tile sizes are non-zero, and nothing at all while screenState is
	 * 13.
	 */
	private void drawGameScene(Graphics paramGraphics) {
		if ((tileWidth == 0) || (tileHeight == 0) || (this.screenState == 13))
			return;
		// first frame: render the static map into an off-screen buffer
		if (this.cursorImage2 == null) {
			// The static layer is built only once, then reused every frame. Setting cursorImage2
			// back to null forces the map to be rebuilt on the next paint.
			this.cursorImage2 = Image.createImage(this.canvasWidth,
					this.canvasHeight);
			Graphics localGraphics = this.cursorImage2.getGraphics();
			localGraphics.setColor(0);
			localGraphics.fillRect(0, 0, this.canvasWidth, this.canvasHeight);
			localGraphics.setClip(0, 0, this.canvasWidth, this.canvasHeight);
			localGraphics.drawImage(this.backgroundImage2, 0, 0, 0);
			// Only the first eventIndex cache slots are composited. The clip is narrowed only when
			// an image overlaps the screen horizontally, so an off-screen image is still drawn
			// under the previous clip.
			for (int i = 0; i < this.eventIndex; i++) {
				if ((imageCacheWidths[i] + scrollX > -cachedImages[i]
						.getWidth())
						&& (imageCacheWidths[i] + scrollX < this.screenWidth))
					localGraphics.setClip(imageCacheWidths[i] + scrollX,
							imageCacheHeights[i], cachedImages[i].getWidth(),
							cachedImages[i].getHeight());
				if (cachedImages[i] != null)
					localGraphics.drawImage(cachedImages[i], imageCacheWidths[i]
							+ scrollX, imageCacheHeights[i], 0);
			}
			// Source images are dropped after compositing. A rebuild of cursorImage2 would need
			// backgroundImage2 and cachedImages to be loaded again first.
			this.backgroundImage2 = null;
			cachedImages = null;
			// This chain runs only on the frame that built the buffer. The first matching flag
			// picks the next screenState or a tip page, so it acts as a priority order.
			if (this.firstAttempt) {
				paramGraphics.drawImage(this.cursorImage2, 0, 0, 0);
				this.screenState = 126;
			} else if (this.isInsured) {
				paramGraphics.drawImage(this.cursorImage2, 0, 0, 0);
				this.screenState = 92;
			} else if (this.buyDone) {
				this.screenState = 93;
			} else if (this.bonusPoints < 8) {
				// While bonusPoints is below 8, even values show tipTexts[bonusPoints >> 1] and
				// odd values skip. For example, 0, 2, 4 and 6 show tips 0 to 3.
				if ((this.bonusPoints & 0x1) == 0) {
					paramGraphics.drawImage(this.cursorImage2, 0, 0, 0);
					showPage("提示:", tipTexts[(this.bonusPoints >> 1)], 3);
				}
				this.bonusPoints += 1;
			} else {
				// Values 15 and 20 show fixed tips. Otherwise a low coins, health or energy
				// warning is shown, in that order, and at most one of them.
				if (this.bonusPoints == 15) {
					paramGraphics.drawImage(this.cursorImage2, 0, 0, 0);
					showPage("提示:", tipTexts[4], 3);
				} else if (this.bonusPoints == 20) {
					paramGraphics.drawImage(this.cursorImage2, 0, 0, 0);
					showPage("提示:", tipTexts[8], 3);
				} else if (player.coins < 10L) {
					paramGraphics.drawImage(this.cursorImage2, 0, 0, 0);
					showPage("提示:", tipTexts[6], 3);
				} else if (player.health < 10) {
					paramGraphics.drawImage(this.cursorImage2, 0, 0, 0);
					showPage("提示:", tipTexts[5], 3);
				} else if (player.energy < 10) {
					paramGraphics.drawImage(this.cursorImage2, 0, 0, 0);
					showPage("提示:", tipTexts[7], 3);
				}
				// The counter is capped at 100, so the 15 and 20 tips can each appear only once
				// per count-up.
				if (this.bonusPoints < 100)
					this.bonusPoints += 1;
			}
		} else {
			paramGraphics.drawImage(this.cursorImage2, 0, 0, 0);
			// The masks make the overlays blink. effect1 shows on 5 of every 8 ticks, effect2 on 2
			// of every 4, and the arrow on the second half of each 512-tick cycle.
			if ((this.effect1Image != null) && ((frameTick & 0x7) > 2))
				paramGraphics.drawImage(this.effect1Image, this.effect1X,
						this.effect1Y, 0);
			if ((this.effect2Image != null) && ((frameTick & 0x3) < 2))
				paramGraphics.drawImage(this.effect2Image, this.effect2X,
						this.effect2Y, 0);
			if ((this.arrowImage != null) && ((frameTick & 0x1FF) > 255))
				paramGraphics.drawImage(this.arrowImage, this.dragX, this.dragY,
						0);
			// draw the sprites ordered by their lower edge (selection sort)
			int i = spriteCount;
			int[][] arrayOfInt = new int[i][2];
			int j = 1;
			PlayerData localPlayerData = getSprite(0);
			arrayOfInt[0][0] = (localPlayerData.y + localPlayerData.height);
			arrayOfInt[0][1] = 0;
			for (int k = 0; k <= i - 1; k++) {
				if (k < i - 1) {
					int i1 = arrayOfInt[k][0];
					int i2 = arrayOfInt[k][1];
					int i3 = k;
					int i4 = k + 1;
					while (i4 < i) {
						if (j != 0) {
							localPlayerData = getSprite(i4);
							arrayOfInt[i4][0] = (localPlayerData.y + localPlayerData.height);
							arrayOfInt[i4][1] = i4;
						}
						if (arrayOfInt[i4][0] < i1) {
							i1 = arrayOfInt[i4][0];
							i2 = arrayOfInt[i4][1];
							i3 = i4;
						}
						i4++;
					}
					// After the first pass every key is filled, so later passes only compare.
					// Swapping both columns keeps each key paired with its sprite index.
					j = 0;
					arrayOfInt[i3][0] = arrayOfInt[k][0];
					arrayOfInt[k][0] = i1;
					arrayOfInt[i3][1] = arrayOfInt[k][1];
					arrayOfInt[k][1] = i2;
				}
				localPlayerData = getSprite(arrayOfInt[k][1]);
				if ((localPlayerData.visible) && (isSpriteVisible(localPlayerData)))
					localPlayerData.draw(paramGraphics, scrollX, scrollY);
			}
			if (this.actorImage != null)
				paramGraphics.drawImage(this.actorImage, this.actorX,
						this.actorY, 0);
			// layoutA and layoutB must have an entry for every chapterIndex used. The + (frameTick
			// & 3) adds a 0 to 3 pixel bob.
			paramGraphics.drawImage(this.cashIcon,
					this.layoutA[this.chapterIndex], this.layoutB[this.chapterIndex]
							+ (frameTick & 0x3), 0);
			paramGraphics.drawImage(this.mapImage2, 0, this.screenHeight
					- this.mapImage2.getHeight(), 0);
			paramGraphics.drawImage(this.iconImage, this.screenWidth
					- this.iconImage.getWidth() - 4, 2, 0);
			paramGraphics.setColor(248, 184, 248);
			paramGraphics.setColor(248, 248, 0);
			// The HUD coordinates are hand-tuned for canvas widths of 240 and 208. Every other
			// width falls through to the last layout.
			int k = 0;
			if (this.canvasWidth == 240) {
				int m = 220;
				paramGraphics.drawString("" + player.health, 32,
						this.canvasHeight - this.font.getHeight() - 2, 0);
				paramGraphics.drawString("" + player.charm, 115,
						this.canvasHeight - this.font.getHeight() - 2, 0);
				paramGraphics.drawString("" + player.energy, 190,
						this.canvasHeight - this.font.getHeight() - 2, 0);
				// A stat below 10 is redrawn in red on alternate tick pairs, which makes it flash.
				if ((player.health < 10) && ((frameTick & 0x3) > 1)) {
					paramGraphics.setColor(16711680);
					paramGraphics.drawString("" + player.health, 32,
							this.canvasHeight - this.font.getHeight() - 2, 0);
				}
				if ((player.energy < 10) && ((frameTick & 0x3) > 1)) {
					paramGraphics.setColor(16711680);
					paramGraphics.drawString("" + player.energy, 190,
							this.canvasHeight - this.font.getHeight() - 2, 0);
				}
				paramGraphics.setColor(248, 248, 0);
				// Coins of 10 or fewer blink by being skipped on half the ticks. Anchor 24 is
				// RIGHT|TOP, so m is the right edge of the text.
				if ((player.coins > 10L) || ((frameTick & 0x3) > 1))
					paramGraphics.drawString("" + player.coins, m, 10, 24);
				// The bar width scales a 0 to 100 stat to 66 pixels. For example, energy 50 gives
				// 66*50/100 = 33. A stat above 100 overruns the bar.
				paramGraphics.fillRect(165, this.screenHeight
						- this.mapImage2.getHeight() + 3, 66 * player.energy
						/ 100, 3);
				paramGraphics.setColor(91, 200, 10);
				paramGraphics.fillRect(6, this.screenHeight
						- this.mapImage2.getHeight() + 3, 66 * player.health
						/ 100, 3);
				paramGraphics.setColor(16, 248, 248);
				paramGraphics.fillRect(85, this.screenHeight
						- this.mapImage2.getHeight() + 3, 66 * player.charm
						/ 100, 3);
			} else if (this.canvasWidth == 208) {
				paramGraphics.drawString("" + player.health, 28,
						this.canvasHeight - this.font.getHeight() - 4, 0);
				paramGraphics.drawString("" + player.charm, 95,
						this.canvasHeight - this.font.getHeight() - 4, 0);
				paramGraphics.drawString("" + player.energy, 167,
						this.canvasHeight - this.font.getHeight() - 4, 0);
				if ((player.health < 10) && ((frameTick & 0x3) > 1)) {
					paramGraphics.setColor(16711680);
					paramGraphics.drawString("" + player.health, 28,
							this.canvasHeight - this.font.getHeight() - 4, 0);
				}
				if ((player.energy < 10) && ((frameTick & 0x3) > 1)) {
					paramGraphics.setColor(16711680);
					paramGraphics.drawString("" + player.energy, 167,
							this.canvasHeight - this.font.getHeight() - 4, 0);
				}
				paramGraphics.setColor(248, 248, 0);
				if ((player.coins > 10L) || ((frameTick & 0x3) > 1))
					paramGraphics.drawString("" + player.coins, 187, 8, 24);
				// This layout uses 56-pixel bars. For example, health 75 gives 42.
				paramGraphics.fillRect(145, this.screenHeight
						- this.mapImage2.getHeight() + 3, 56 * player.energy
						/ 100, 3);
				paramGraphics.setColor(91, 200, 10);
				paramGraphics.fillRect(6, this.screenHeight
						- this.mapImage2.getHeight() + 3, 56 * player.health
						/ 100, 3);
				paramGraphics.setColor(16, 248, 248);
				paramGraphics.fillRect(76, this.screenHeight
						- this.mapImage2.getHeight() + 3, 56 * player.charm
						/ 100, 3);
			} else {
				int m = 167;
				paramGraphics.drawString("" + player.health, 32,
						this.canvasHeight - this.font.getHeight() + 1, 0);
				paramGraphics.drawString("" + player.charm, 92,
						this.canvasHeight - this.font.getHeight() + 1, 0);
				paramGraphics.drawString("" + player.energy, 147,
						this.canvasHeight - this.font.getHeight() + 1, 0);
				if ((player.health < 10) && ((frameTick & 0x3) > 1)) {
					paramGraphics.setColor(16711680);
					paramGraphics.drawString("" + player.health, 32,
							this.canvasHeight - this.font.getHeight() + 1, 0);
				}
				if ((player.energy < 10) && ((frameTick & 0x3) > 1)) {
					paramGraphics.setColor(16711680);
					paramGraphics.drawString("" + player.energy, 147,
							getHeight() - this.font.getHeight() + 1, 0);
				}
				paramGraphics.setColor(248, 248, 0);
				if ((player.coins > 10L) || ((frameTick & 0x3) > 1))
					paramGraphics.drawString("" + player.coins, m, 9, 24);
				// This layout uses 48-pixel bars. For example, charm 25 gives 12.
				paramGraphics.fillRect(120, this.screenHeight
						- this.mapImage2.getHeight() + 3, 48 * player.energy
						/ 100, 3);
				paramGraphics.setColor(91, 200, 10);
				paramGraphics.fillRect(6, this.screenHeight
						- this.mapImage2.getHeight() + 3,
						48 * player.health / 100, 3);
				paramGraphics.setColor(16, 248, 248);
				paramGraphics.fillRect(63, this.screenHeight
						- this.mapImage2.getHeight() + 3, 48 * player.charm
						/ 100, 3);
			}
		}
	}

	private void drawMenu(Graphics paramGraphics) {
		int i = 0;
		// The frame height grows 20 pixels per menu item beyond the first. For example, 4 items
		// give 120.
		drawFrame(paramGraphics, 0, 40, this.canvasWidth, 60 + (menuItems.length - 1) * 20);
		if (this.menuIcon != null) {
			paramGraphics.drawImage(this.menuIcon, 5, 45, 0);
			i = this.menuIcon.getWidth();
		}
		int j;
		// The title and item colour follows interestIndex. Case 2 and any unknown value share the
		// default colour.
		switch (this.interestIndex) {
		case 1:
			j = 16318711;
			break;
		case 3:
			j = 16245506;
			break;
		case 2:
		default:
			j = 16187913;
		}
		drawOutlinedString(paramGraphics, "" + this.title, 10 + i, 45, 0, j);
		int k = 0;
		// Items from scrollIndex onward are drawn at 20-pixel steps. Nothing limits how many fit
		// inside the frame.
		for (int m = this.scrollIndex; m < menuItems.length; m++) {
			drawOutlinedString(paramGraphics, menuItems[m], 15 + i,
					65 + (m - this.scrollIndex) * 20, 0, j);
			k++;
		}
	}

	private void drawDialog(Graphics paramGraphics) {
		if (this.hasDialog) {
			// Odd pages are prefixed with the player's name. Even pages are shown as they are.
			if (this.dialogPage % 2 == 1) {
				StringBuffer localStringBuffer = new StringBuffer();
				AppMain localAppMain = AppMain.instance;
				this.currentText = localStringBuffer.append(
						AppMain.playerData.name).append(
						this.dialogLines[this.dialogPage]).toString();
			} else {
				this.currentText = this.dialogLines[this.dialogPage];
			}
			drawWrappedText(this.currentText, paramGraphics);
		} else {
			this.currentText = null;
			this.currentText = "要请美女喝酒吗?";
			drawWrappedText(this.currentText, paramGraphics);
		}
	}

	public void drawWrappedText(String paramString, Graphics paramGraphics) {
		// The box width is taken from the first wrapped line only. This assumes wrapText returns
		// at least one line and that the first line is the widest.
		String[] arrayOfString = wrapText(paramString, this.canvasWidth - 30);
		int i = 0;
		int j = 0;
		int k = this.font.stringWidth(arrayOfString[j]) + 30;
		// The height allows one extra 20-pixel row for padding. For example, 2 lines give 60.
		int m = (arrayOfString.length + 1) * 20;
		drawFrame(paramGraphics, (this.screenWidth - k) / 2,
				(this.screenHeight - m) / 2, k, m);
		for (; i < arrayOfString.length; i++)
			drawOutlinedString(paramGraphics, arrayOfString[i],
					(this.screenWidth - k) / 2 + 10, (this.screenHeight - m)
							/ 2 + i * 20 + 10, 0, 16776960);
	}

	private void drawDrinkPrompt(Graphics paramGraphics) {
		drawFrame(paramGraphics, 15 + this.offsetX, 70 + this.offsetY, 146, 50);
		drawOutlinedString(paramGraphics, "喝酒花费50元", 40 + this.offsetX, 75
				+ this.offsetY, 0, 16245506);
		// girlIndex must be 1 to 3 to index girlTypes.
		drawOutlinedString(paramGraphics,
				"认识" + girlTypes[(this.girlIndex - 1)] + "!", 40
						+ this.offsetX, 95 + this.offsetY, 0, 16245506);
	}

	private void drawCharacterSelect(Graphics paramGraphics) {
		// These are per-stage x and y offsets, indexed by stage 1 to 8, with index 0 unused.
		// Tables 3 and 4 position the extra overlay image.
		int[] arrayOfInt1 = { 0, -2, 10, 96, 159, 163, 115, 78, 0 },
				arrayOfInt2 = { 0, 152, 210, 48, 126, 84, 205, 84, 83 };
		int[] arrayOfInt3 = { 0, 0, 43, 97, 0, 167, 135, 95, 30 },
				arrayOfInt4 = { 0, 0, 221, 70, 0, 87, 243, 157, 104 };
		int i = 220;
		paramGraphics.setColor(0);
		paramGraphics.fillRect(0, 0, this.canvasWidth, this.canvasHeight);
		paramGraphics.drawImage(this.bgImage, 0, 0, 0);
		paramGraphics.drawImage(this.iconImage, this.screenWidth
				- this.iconImage.getWidth() - 4, 2, 0);
		paramGraphics.setColor(248, 248, 0);
		paramGraphics.drawString("" + player.coins, i, 8, 24);
		if (this.stage > 0) {
			paramGraphics.setColor(16777215);
			paramGraphics.drawString(placeNames[(this.stage - 1)], 2, 2, 0);
			// The scene image blinks on 5 of every 8 ticks. cachedImage is loaded once for the
			// current stage, so it must be cleared when stage changes, or the previous stage's
			// image stays on screen.
			if ((frameTick & 0x7) > 2)
				switch (this.stage) {
				case 1:
					if (this.cachedImage == null)
						this.cachedImage = imageLoader.load("/k1.png");
					paramGraphics.drawImage(this.cachedImage,
							arrayOfInt1[this.stage], arrayOfInt2[this.stage], 0);
					break;
				case 2:
					if (this.cachedImage == null)
						this.cachedImage = imageLoader.load("/k2.png");
					paramGraphics.drawImage(this.cachedImage,
							arrayOfInt1[this.stage], arrayOfInt2[this.stage], 0);
					paramGraphics.drawImage(this.avatarImageC,
							arrayOfInt3[this.stage], arrayOfInt4[this.stage], 0);
					break;
				case 3:
					if (this.cachedImage == null)
						this.cachedImage = imageLoader.load("/k3.png");
					paramGraphics.drawImage(this.cachedImage,
							arrayOfInt1[this.stage], arrayOfInt2[this.stage], 0);
					paramGraphics.drawImage(this.avatarImageD,
							arrayOfInt3[this.stage], arrayOfInt4[this.stage], 0);
					break;
				case 4:
					if (this.cachedImage == null)
						this.cachedImage = imageLoader.load("/k4.png");
					paramGraphics.drawImage(this.cachedImage,
							arrayOfInt1[this.stage], arrayOfInt2[this.stage], 0);
					break;
				case 5:
					if (this.cachedImage == null)
						this.cachedImage = imageLoader.load("/k5.png");
					paramGraphics.drawImage(this.cachedImage,
							arrayOfInt1[this.stage], arrayOfInt2[this.stage], 0);
					paramGraphics.drawImage(this.avatarImageB,
							arrayOfInt3[this.stage], arrayOfInt4[this.stage], 0);
					break;
				case 6:
					if (this.cachedImage == null)
						this.cachedImage = imageLoader.load("/k6.png");
					paramGraphics.drawImage(this.cachedImage,
							arrayOfInt1[this.stage], arrayOfInt2[this.stage], 0);
					paramGraphics.drawImage(this.frameImage02,
							arrayOfInt3[this.stage], arrayOfInt4[this.stage], 0);
					break;
				case 7:
					if (this.cachedImage == null)
						this.cachedImage = imageLoader.load("/k7.png");
					paramGraphics.drawImage(this.cachedImage,
							arrayOfInt1[this.stage], arrayOfInt2[this.stage], 0);
					paramGraphics.drawImage(this.avatarImageA,
							arrayOfInt3[this.stage], arrayOfInt4[this.stage], 0);
					break;
				case 8:
					if (this.cachedImage == null)
						this.cachedImage = imageLoader.load("/k8.png");
					paramGraphics.drawImage(this.cachedImage,
							arrayOfInt1[this.stage], arrayOfInt2[this.stage], 0);
					paramGraphics.drawImage(this.frameImage01,
							arrayOfInt3[this.stage], arrayOfInt4[this.stage], 0);
				}
		}
		// The cash icon floats 8 pixels above the cursor point and bobs by 0 to 3 pixels.
		paramGraphics.drawImage(
				this.cashIcon,
				this.cursorX2,
				this.cursorY2 - this.cashIcon.getHeight() - 8
						+ (frameTick & 0x3), 0);
	}

	/**
	 * No bounds check is done. The index must be below spriteCount, and sprites holds at most 40
	 * entries.
	 */
	public PlayerData getSprite(int paramInt) {
		return sprites[paramInt];
	}
}
