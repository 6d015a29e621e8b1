import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameScreen extends BaseCanvas implements Runnable, GameCallback,
		CommandListener {
	public String currentText = "";

	public static final String[] LEVEL_NAMES = {"关", "低", "中", "高"};

	public static final String[] BAR_NAMES = { "云胜小店", "男孩女孩", "哈瓦那", "兰桂坊", "简单日子", "藏库", "爱尔兰", "佛头" };

	public static final String[] aName = { "闲谈", "玩骰子", "玩扑克", "玩飞标" };

	public static final String[] aName1_1 = { "闲谈", "购买", "工作", "观看视频", "聊天交友" };

	public static final String[] aName1_2 = { "闲谈", "购买", "工作", "聊天交友" };
	
	public static final String[] aName1_3 = { "闲谈", "购买", "跳舞", "观看视频", "开心辞典", "聊天交友" };
	
	public static final String[] aName1_4 = { "闲谈", "购买", "工作", "观看视频", "开心辞典", "聊天交友" };

	// COMMON_ITEMS 在类的其他部分声明，用限定名引用以避免前向引用
	public static final String[] ORDER_ITEMS_1 = { GameScreen.COMMON_ITEMS[1], GameScreen.COMMON_ITEMS[2],
			"比萨－－100元", GameScreen.COMMON_ITEMS[4], "人头马－300元" };

	/**
	 * ORDER_ITEMS_1[2] is read during static initialization, so ORDER_ITEMS_1 must stay declared
	 * above this array. Otherwise it would still be null here.
	 */
	public static final String[] ORDER_ITEMS_2 = { GameScreen.COMMON_ITEMS[3], ORDER_ITEMS_1[2],
			"牛排－－200元", "玛爹利－350元", "路易13－500元" };

	public static final String[] ORDER_ITEMS_3 = { GameScreen.COMMON_ITEMS[1], "香槟－－70元",
			"薄荷酒－120元", "雪利酒－170元", "人头马－220元" };

	public static final String[] GIFT_ITEMS = { "鲜花－90元", "玩具－150元", "服装－210元", "饰品－270元", "珠宝－330元" };

	public static final String[] aResult = { "你赢了!", "你输了!" };

	public String[] menuItems;

	public int createMenu=0;

	public static final String[] aName2 = { "拜金女", "格调女", "温柔女" };
	
	public static final String[] aName3= { "聊天", "请喝酒", "玩游戏", "约会" };
	
	public static final String[] dName4 = { "感情", "房产", "时尚", "家居", "旅游" };
	
	public static final String[] chatAnswer = { "和你聊天真开心！", "我同意你的观点！", "你的话题我不太感兴趣！" };
	
	public static final String[] drinkAnswer = { "我好喜欢喝这种酒！", "这酒不错！", "这种酒不适合我！" };
	
	public static final String[] aStartMenu = { "进入游戏", "删除角色" };

	public int ticketCount = 0;

	public Menu m2;

	public Menu m1;

	public Menu m;

	public Menu m8;

	public Menu m6;

	public Menu m5;

	public static byte state;

	public byte nextState;

	public static DirectGraphics g;

	public static PakArchive theLoader;

	public static int screenWidth;
	public static int screenHeight;

	public static Image bgImage;
	public static Image barImage;
	public static Image arrowImage2;
	public static Image beautyImage;
	public static Image exitImage;
	public static Image cursorImage2;
	public static Image iconImage;
	public static Image saveImage;

	public Menu dealScene;

	public Menu chatScene;

	public Menu bigOption;

	public Menu menuA;

	public Menu m13;

	public Menu m7;

	public Menu m11;

	public Menu m12;

	public Menu menu_down;

	public int sceneId;

	public int extraPoints;

	public void paint(Graphics g2) 	{
		// The DirectGraphics wrapper is taken from the first Graphics passed in and is reused on
		// every later paint.
		if(g==null){
			g=DirectUtils.getDirectGraphics(g2);
		}
		 // Any exception from a case is swallowed here. Whatever was drawn before the throw stays
		 // on screen for this frame.
		 try {

		g2.setFont(font);	
		g2.setColor(185,89,10);
		
		switch (state) {
		case 11:
			drawGameScene(g2);
			drawGameInfoBar(g2);
			break;
		case 12:
			// The scene is drawn under the save panel only when bgImage is null.
			if (bgImage == null) {
				drawGameScene(g2);
			}
			drawSaveState(g2);
			break;
		case 13:
			drawStartupScreen(g2);
			break;
		case 14:
			if(saveImage==null){
				// The image is loaded once on first use and kept in a static field for later
				// paints.
				saveImage = theLoader.loadImage("/pa.png");
			}
			g2.setColor(0);
			g2.fillRect(0, 0, canvasWidth, 320);
			// One image is drawn at shifted x offsets to show different horizontal slices at each
			// row. The black fills mask the parts outside each slice. All coordinates are fixed
			// pixels.
			g2.drawImage(saveImage, 10, 20, 0);
			g2.fillRect(69, 20, canvasWidth, 28);
			g2.drawImage(saveImage, -49, 55, 0);
			g2.fillRect(0, 55, 10, 28);
			g2.fillRect(68, 55, 59, 28);
			g2.drawImage(saveImage, -107, 90, 0);
			g2.fillRect(0, 90, 10, 28);
			drawOutlinedString(g2, "体力", 80, 30, 0, 0xff0000);
			drawOutlinedString(g2, "魅力", 80, 65, 0, 0xff0000);
			drawOutlinedString(g2, "心情", 80, 100, 0, 0xff0000); 
			g2.drawImage(iconImage, 10, 130, 0);
			drawOutlinedString(g2, "现金", 105, 140, 0, 0xff0000);
			g2.drawImage(exitImage, 15,170, 0);
			drawOutlinedString(g2, "出口位置", 40, 170, 0, 0xff0000);
			break;
		case 15:
			g2.setFont(font);
			g2.setColor(0);
			g2.fillRect(0, 0, canvasWidth, canvasHeight);
			g2.setColor(0xffffff);
			// Every line is offset by scrollPos, so changing scrollPos scrolls the whole results
			// and credits page together.
			g2.drawString("完成游戏", 50, scrollPos, 0);
			g2.drawString("现金：" + data.cash, 20, scrollPos + 40, 0);
			g2.drawString("体力：" + data.strength, 20, scrollPos + 70, 0);
			g2.drawString("魅力：" + data.charm, 20, scrollPos + 100, 0);
			g2.drawString("心情：" + data.mood, 20, scrollPos + 130, 0);
			g2.drawString("追到" + extraPoints + "个美女", 20, scrollPos
					+ 180, 0);
			g2.drawString("制作群", 50, scrollPos + 250,0);
			g2.drawString("制作人：赵一鸣", 10, scrollPos+300,0);
			g2.drawString("策划：甲组", 10, scrollPos +350,0);
			g2.drawString("钱二", 25+43, scrollPos + 380,0);
			g2.drawString("美术：孙三", 10, scrollPos + 430,0);
			g2.drawString("程序：李四", 10, scrollPos+480,0);
			g2.drawString("周五", 25+43, scrollPos+480+30,0);
			g2.drawString("测试：吴六", 10, scrollPos+530+30,0);
			g2.drawString("郑七", 25+43, scrollPos+530+60,0);
			g2.drawString("酒文化顾问：冯八", 10, scrollPos+580+60,0);
			g2.drawString("酒吧老板原型：", 10, scrollPos+630+60,0);
			g2.drawString("蓝月部分员工", 30, scrollPos+660+60,0);
			g2.drawString("蓝月-星光游戏",15, scrollPos+760+60,0);
			g2.drawString("© 2008年出品",27, scrollPos+800+60,0);
			break;
		case 18:
			// cursorImage2 takes precedence over bgImage. If neither is loaded, only the menu and
			// info bar are drawn.
			if (cursorImage2 != null) {
				drawGameScene(g2);
			} else if (bgImage != null) {
				drawCharacterSelect(g2);
			}
			// The clip is reset to the full canvas before the menu paints, so clipping left by the
			// info bar does not cut the dialog off.
			if (menuDialog != null) {
				g2.setFont(font);
				drawGameInfoBar(g2);
				g2.setClip(0, 0, canvasWidth, canvasHeight);
				menuDialog.paint(g2);
			}
			break;
		case 19:
			if (cursorImage2 != null) {
				drawGameScene(g2);
			} else if (bgImage != null) {
				drawCharacterSelect(g2);
			}
			if (mainMenu != null) {
				g2.setFont(font);
				drawGameInfoBar(g2);
				g2.setClip(0, 0, canvasWidth, canvasHeight);
				mainMenu.paint(g2);
			}
			break;
		case 38:
			drawItemScreen(g2);
			if (menu01 != null) {
				menu01.paint(g2);
			}
			break;
		case 39:
			drawItemScreen(g2);
			if (menu_down != null) {
				menu_down.paint(g2);
			}
			break;
		case 78:
			drawGameScene(g2);
			// stage is rebuilt each frame from result22, so the count shown tracks later changes.
			stage = "剩余电影票" + result22 + "张";
			drawStage(stage, g2);
			break;
		case 79:
			g2.setColor(0);
			g2.fillRect(0, 0, screenWidth, screenHeight);
			g2.setColor(0xff0000);
			g2.drawString("购买电影票", screenWidth >> 1, (screenHeight >> 1) - 70,
					Graphics.HCENTER | Graphics.TOP);
			g2.drawString("您只需要发送短信", screenWidth >> 1, (screenHeight >> 1) - 40,
					Graphics.HCENTER | Graphics.BASELINE);
			g2.drawString("支付" + SmsPayment.price + "就可以",screenWidth >> 1,(screenHeight >> 1) - 20,
					Graphics.HCENTER | Graphics.BASELINE);
			g2.drawString("得到20张电影票",screenWidth >> 1,screenHeight >> 1,Graphics.HCENTER | Graphics.BASELINE);
			g2.drawString("(不含通信费)", screenWidth >> 1, (screenHeight >> 1) + 20,
					Graphics.HCENTER | Graphics.BASELINE);
			g2.drawString("是", 5, screenHeight - 5, Graphics.BOTTOM |  Graphics.LEFT );
			g2.drawString("否", screenWidth - 5, screenHeight - 5, Graphics.BOTTOM | Graphics.RIGHT );
			break;
		case 80:
			drawGameScene(g2);
			// The message is rebuilt on every paint, so it always shows the current result22.
			msg = null;
			msg = "电影票购买成功！剩余数量" + result22 + "张！";
			drawStage(msg, g2);
			break;
		case 81:
			drawGameScene(g2);
			drawInfoScreen(g2);
			break;
		case 82:
			drawGameScene(g2);
			// For a sceneId other than 1, 7 or 8, msg keeps whatever value it last held.
			if (sceneId == 1 || sceneId == 7) {
				msg = "答对题目可以赢得游戏币，对的越多赢的越多！按任意键开始答题。";
			} else if (sceneId == 8) {
				msg = "你……准备好了吗？按任意键开始答题。";
			}
			drawStage(msg, g2);
			break;
		case 83:
			drawGameScene(g2);
			if (sceneId == 1) {
				msg = null;
				// The division is integer division, so scores below 100 give the lower message. In
				// the sceneId 7 and 8 branches, the threshold is 250.
				if (scores / 50 < 2) {
					msg = "难道只有这点程度吗？";
				} else {
					msg = "太简单了？去爱尔兰试试吧，那里有更多的考验等着你！";
				}
			} else if (sceneId == 7) {
				if (scores / 50 < 5) {
					msg = "你还差的很远呢！";
				} else {
					msg = "去佛头接受更高的挑战吧！";
				}
			} else if (sceneId == 8) {
				if (scores / 50 < 5) {
					msg = "看来你还是不够啊！";
				} else {
					msg = "我对你的敬佩犹如滔滔江水……";
				}
			}
			drawStage(msg, g2);
			break;
		case 84:
			// m2, m1, m8, m, m6 and m5 are painted without a null check. If one is unset, its case
			// throws and is swallowed, leaving the frame partly drawn.
			m2.paint(g2);
			break;
		case 85:
			g2.setColor(0);
			g2.fillRect(0, 0, screenWidth, screenHeight);
			g2.setColor(0xff0000);
			g2.drawString("购买成功!", screenWidth >> 1, 70 + buttonY,
					Graphics.HCENTER | Graphics.BASELINE);
			g2.drawString(" 按任意键回到主菜单!", screenWidth >> 1, 100 + buttonY,
					Graphics.HCENTER | Graphics.BASELINE);
			break;
		case 86:
			m1.paint(g2);
			break;
		case 87:
			m8.paint(g2);
			break;
		case 88:
			drawCharacterSelect(g2);
			m.paint(g2);
			// currentTurn counts frames painted in this state.
			currentTurn++;
			// The caption advances only on frames where gameCount is odd, which halves its scroll
			// speed relative to the frame rate.
			if(gameCount%2==1){
			// 向左移动
			willSelect++;
			}
			// 达到左测极限
			if (-willSelect < -(screenWidth + buttonY)) {
				willSelect = 0;
			}

			// Entry 3 has no scrolling caption, so the caption strip is neither cleared nor drawn
			// for it.
			if (m.selectedIndex() != 3) {
				g2.setColor(0);
				g2.fillRect(0, screenHeight - 27, screenWidth, 27);
				g2.setColor(0xffff00);
				g2.drawString(aName1[m.selectedIndex()], screenWidth - 30
						- willSelect, screenHeight - 24, 0);
			}
			// Calling repaint from inside paint keeps this state redrawing continuously, which
			// drives the scrolling caption without a separate timer.
			repaint();
			break;
		case 89:
			g2.setColor(0);
			g2.fillRect(0, 0, screenWidth, screenHeight);
			g2.setColor(0xff0000);
			g2.drawString("购买成功!", screenWidth >> 1, 60,
					Graphics.HCENTER | Graphics.BASELINE);
			g2.drawString("购买门票" + ticketCount + "张!", screenWidth >> 1, 90,
					Graphics.HCENTER | Graphics.BASELINE);
			// The literal "000" is appended to ticketCount * 2. For example, 3 tickets display as
			// 6000.
			g2.drawString("赠送游戏币" + (ticketCount * 2) + "000元!",
					screenWidth >> 1, 120, Graphics.HCENTER | Graphics.BASELINE);
			g2.drawString("赠送电影票" + (ticketCount * 5) + "张!", screenWidth >> 1,
					150, Graphics.HCENTER | Graphics.BASELINE);
			g2.drawString("按任意键返回游戏!", screenWidth >> 1, 180,
					Graphics.HCENTER | Graphics.BASELINE);
			break;
		case 90:
			drawCharacterSelect(g2);
			drawVideoScreen(g2);
			break;
		case 91:
			g2.setColor(0);
			g2.fillRect(0, 0, screenWidth, screenHeight);
			g2.setColor(0xff0000);
			g2.drawString("更多精彩", screenWidth >> 1 , 60,
					Graphics.HCENTER | Graphics.BASELINE);
			g2.drawString("尽在佛头！", screenWidth >> 1 , 90,
					Graphics.HCENTER | Graphics.BASELINE);
			g2.drawString("门票剩余数量：" + ticketCount + "张!", screenWidth >> 1,
					120, Graphics.HCENTER | Graphics.BASELINE);
			g2.drawString("按任意键返回游戏!", screenWidth >> 1, 150,
					Graphics.HCENTER | Graphics.BASELINE);
			break;
		case 92:
			drawHelpScreen(g2);
			break;
		case 93:
			g2.drawImage(cursorImage2, 0, 0, 0);
			drawLoadingOverlay(g2);
			break;
		case 94:
			drawGameScene(g2);
			m6.paint(g2);
			break;
		case 95:
			drawGameScene(g2);
			m5.paint(g2);
			break;
		case 100:
			drawStage2(g2);
			break;
		case 101:
			drawItemScreen(g2);
			break;
		case 102:
			drawExhaustedScreen(g2);
			break;
		case 103:
			// For the first 1500 ms after timeTag, only the translucent frame is drawn. The break
			// inside the if leaves the switch, so the bar, portraits and prompts appear only
			// afterwards.
			if (System.currentTimeMillis() - timeTag < 1500) {
				drawFrame(g2, 0x60FFFFFF, 0, 0, canvasWidth, canvasHeight);
				break;
			}
			g2.drawImage(barImage, 62 + startX, 11 + buttonY, 0);
			if (extraPoints > 1) {
				g2.drawImage(arrowImage2, 42 + startX, 0 + buttonY, 0);
			}
			if (extraPoints > 2) {
				g2.drawImage(beautyImage, 0 + startX, 71 + buttonY, 0);
			}
			if (extraPoints < 3) {
				drawOutlinedString(g2, "已经追到" + extraPoints + "个美女", 25 + startX,
						140 + buttonY, 0, 0xFF0000);
				drawOutlinedString(g2, "还要继续吗？", 40 + startX,
						160 + buttonY, 0, 0xFF0000);
				drawOutlinedString(g2, "继续游戏", 2, 285, 0, 0xFF0000);
				drawOutlinedString(g2, "完成游戏", 174, 285, 0, 0xFF0000);
			} else {
				drawOutlinedString(g2, "追到所有美女", 40 + startX,
						120 + buttonY, 0, 0xFF0000);
			}
			// 画色块
			drawFrame(g2,openRect, 0, 0, canvasWidth, canvasHeight);
			// 色块仍带透明度时逐帧降低其透明度
			if(openRect < 0 || openRect > 0xFFFFFF)
			{
				// While the alpha byte of openRect is nonzero, the value is negative or above
				// 0xFFFFFF. Each frame lowers alpha by 0x11, so 0xFF000000 becomes 0xEE000000 and
				// reaches 0x00 after 15 frames, where the fade stops. The low 24 bits are left
				// untouched.
				openRect -= 0x11000000;
			}
			break;
		case 105:
			drawCharacterSelect(g2);
			break;
		case 106:
			drawGameScene(g2);
			// dealScene takes precedence, and chatScene is drawn only when dealScene is null.
			if (dealScene != null) {
				g2.setFont(font);
				dealScene.paint(g2);
			} else if (chatScene != null) {
				g2.setFont(font);
				chatScene.paint(g2);
			}
			break;
		case 107:
			// The toast lasts delayCounter paints, one per frame. When it reaches zero, state is
			// restored to nextState, and that state is drawn on the next paint, not this one.
			if (delayCounter > 0){
			g2.setColor(0xFFFFFF);
			g2.fillRoundRect(50, 80, 140, 30, 15, 15);
			g2.setColor(0xFF0000);
			g2.drawRoundRect(50, 80, 140, 30, 15, 15);
			// The text is centred horizontally using the measured width of the string in the
			// current font.
			g2.drawString("保存成功", (canvasWidth - stringWidth("保存成功", font)) / 2, 85, 0);
			delayCounter--;
			} 
			else{
		     state=nextState;
			}
			break;
		case 108:
			drawDialog(g2);
			break;
		case 109:
			drawSubPhase(g2);
			break;
		case 110:
			drawGameScene(g2);
			if (bigOption != null) {
				g2.setFont(font);
				bigOption.paint(g2);
			}
			break;
		case 111:
			drawGameScene(g2);
			drawPersonalRoom(g2);
			break;
		case 112:
			drawGameScene(g2);
			drawDrinkPrompt(g2);
			break;
		case 113:
			drawEndingScreen(g2);
			break;
		case 114:
			drawGameScene(g2);
			drawHotel(g2);
			break;
		case 115:
			drawShop(g2);
			break;
		case 117:
			drawGameScene(g2);	
	        drawSaveScreen(g2);
			break;
		case 118:
			drawGameScene(g2);
			drawMapScreen(g2);
			break;
		case 119:
			drawGameScene(g2);
			if (menuA != null) {
				g2.setFont(font);
				menuA.paint(g2);
			}
			break;
		case 120:
			drawGameScene(g2);
			if (m13 != null) {
				g2.setFont(font);
				m13.paint(g2);
			}
		    break;
		case 121:
			drawGameScene(g2);
			if (m7 != null) {
				g2.setFont(font);
				m7.paint(g2);
			}
			break;
		case 122:
			drawGameScene(g2);
			if (m11 != null) {
				g2.setFont(font);
				m11.paint(g2);
			}
			break;
		case 123:
			drawGameScene(g2);
			if (m12 != null) {
				g2.setFont(font);
				m12.paint(g2);
			}
			break;
		case 124:
			drawGameScene(g2);
			drawNoticeScreen(g2);
			break;
		case 125:
			drawGameScene(g2);
			drawWatchStatus(g2);
			break;
		case 126:
			drawGameScene(g2);
			drawIntro(g2);
			break;
		case 127:
			g2.setColor(0);
			g2.fillRect(0, 0, screenWidth, screenHeight);
			g2.setColor(0xff0000);
			g2.drawString("购买游戏币", screenWidth >> 1, (screenHeight >> 1) - 70,
					Graphics.HCENTER | Graphics.TOP);
			g2.drawString("您只需要发送短信", screenWidth >> 1, (screenHeight >> 1) - 40,
					Graphics.HCENTER | Graphics.BASELINE);
			g2.drawString("支付" + SmsPayment.price + "就可以", screenWidth >> 1, (screenHeight >> 1) - 20,
					Graphics.HCENTER | Graphics.BASELINE);
			g2.drawString("得到5000游戏币",screenWidth >> 1,screenHeight >> 1,Graphics.HCENTER | Graphics.BASELINE);
			g2.drawString("(不含通信费)", screenWidth >> 1, (screenHeight >> 1) + 20,
					Graphics.HCENTER | Graphics.BASELINE);
			g2.drawString("是", 5, screenHeight - 5, Graphics.BOTTOM | Graphics.LEFT);
			g2.drawString("否", screenWidth - 5, screenHeight - 5, Graphics.BOTTOM | Graphics.RIGHT);
			break;
		}
		}
		catch(Exception e) {}
		 
		// The overlay is painted after the try block, so it is still drawn when a case throws and
		// the rest of that case is skipped. It is skipped only while loadState is 4.
		if (this.fv != null && this.fv.loadState != 4) {
			this.fv.paint(g2);
		}
	}

}
