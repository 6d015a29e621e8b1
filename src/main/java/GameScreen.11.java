import java.util.Random;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameScreen extends BaseCanvas implements Runnable , GameCallback,
		CommandListener {

    // 关/低/中/高 四档
    public static final String[] levelNames ={"关","低","中","高"};
        
    public static final String[] dateActions = {"闲谈",
                                        "购买","跳舞","观看视频",
                                        "开心辞典","聊天交友"
                                        };  
  
    public static final String[] actionMenuD = {dateActions[0],
											    dateActions[1],"工作",
											    dateActions[3],dateActions[4],
											    dateActions[5]};

    public static final String[] drinkItems = {drinkMenuNames[1], drinkMenuNames[2], 
                                         "比萨－－100元", drinkMenuNames[4], 
                                         "人头马－300元"};
                                         
	public static final String[] girlTypes = {"拜金女", "格调女","温柔女"};
	
	public static final String[] optionLabels = {"显示好感度","门票数量","帮助"};

	public static final String[] startMenuItems = {"进入游戏","删除角色"};
	public static byte screenState;
	public final String caption;
	public byte bottomMargin;
	public byte menuState;
	public static int screenWidth;
	public static int screenHeight;
	public static Random random = new Random();
	
	public static Image cupFrames[];
	public static Image arrowImage;
	public static Image boardImage;
	public static Image chipImages[];
	public static Image cursorImage;
	public static Image chairImage;
	public static Image animFrames[];
	public static Image baseBarImage;
	public static Image fbImage;
	public static Image cursorIcon;
	public static Image buttonImage1;
	public static Image buttonImage2;
	public static Image buttonImage3;
	public static Image buttonImage4;
	
	public int betAmount2;
	public static int cursor;
	public int diceValues[]; // 三个骰子的点数
	public int resultIndex; // 0 赢, 1 输
	public boolean initialized;
	public static byte directionTable[]={
							0,0,1,1,0,0,1,1,0,0,
							2,2,0,0,2,2,};
	public int dartX;
	public boolean dartInFlight;
	public int choice;
	public int betAmount;
	public boolean dartLaunched;
	public boolean hitFlag;
	public int maxBet;
	public int minBet;
	public int cursorX;
	public int cursorY;
	public int playerDice[];
	public int dealerHand[];
	public int handCount;
	public boolean gameStarted;
	public int animStep;
	public int chipCount;
	public int girlIndex;
    
	public long elapsedMillis;
	public boolean confirmed;
	
	public int cursorRow;
	public int cursorCol;
	public int cellWidth;
	public int cellHeight;
	public int gridRows;
	public int gridCols;
	public int roundIndex;
	public boolean inRound;
	public boolean autoMode;
	public static PlayerData player;
	public static int frameTick;
	public long animStartTime;
	public int offsetX;
	public int offsetY;
	
	public String localeStr;
	
	/**
	 * 飞镖游戏画面
	 * 
	 * @param g
	 */
	private void drawScene(Graphics g)	{
		
		g.setColor(0);
		g.fillRect(0, 0, screenWidth, screenHeight);
		g.setColor(0xff00e1);
		int x = 32;
		int y = 20-8;
		int z = 112;

		g.fillArc(x + offsetX, y + offsetY, z, z, 0, 360);
		x = 40;
		y = 20;
		int z1 = 96;
		g.setColor(0x2a00ff);
		g.fillArc(x + offsetX, y + offsetY, z1, z1, 0, 360);
		g.setColor(0x0090ff);
		g.fillArc(x + offsetX + 8, y + offsetY + 8, z1 - 16, z1 - 16, 0, 360);
		g.setColor(0x00ff8a);
		g.fillArc(x + offsetX + 16, y + offsetY + 16, z1 - 32, z1 - 32, 0,360);
		g.setColor(0x009ae2);	
		g.fillArc(x + offsetX + 24, y + offsetY + 24, z1 - 48, z1 - 48, 0,360);
		g.setColor(0xffcc00);
		g.fillArc(x + offsetX + 32, y + offsetY + 32, z1 - 64, z1 - 64, 0,360);
		g.setColor(0xff0000);
		g.fillArc(x + offsetX + 40, y + offsetY + 40, 16, 16, 0, 360);
		g.setColor(0);
		g.drawArc(x-8 + offsetX, y-8 + offsetY, z, z, 0, 360);
		g.drawArc(x + offsetX, y + offsetY, z1, z1, 0, 360);
		g.drawArc(x + offsetX + 8, y + offsetY + 8, z1 - 16, z1 - 16, 0, 360);
		g.drawArc(x + offsetX + 16, y + offsetY + 16, z1 - 32, z1 - 32, 0,360);
		g.drawArc(x + offsetX + 24, y + offsetY + 24, z1 - 48, z1 - 48, 0,360);
		g.drawArc(x + offsetX + 32, y + offsetY + 32, z1 - 64, z1 - 64, 0,360);
		g.drawArc(x + offsetX + 40, y + offsetY + 40, 16, 16, 0, 360);
		// Draws one dart icon per dart still in hand, stepping 30 pixels left from x = 85.
		for (int i = handCount; i > 0; i--) {
			g.drawImage(fbImage, 115-i * 30 + offsetX, 172 + offsetY, 0);
		}
		g.setColor(0x00ffffff);
		
		// Each throw's score appears only once that dart has left the hand, which happens when
		// handCount drops below its slot. The total is shown when all three are gone.
		if (handCount < 3)
			g.drawString(playerDice[2] + ",", 25 + offsetX, 150 + offsetY, 0);
		if (handCount < 2)
			g.drawString(playerDice[1] + ",", 55 + offsetX, 150 + offsetY, 0);
		if (handCount < 1) {
			g.drawString(playerDice[0] + "", 85 + offsetX, 150 + offsetY, 0);
			// The int sum is computed before the string concatenation, so this shows the total,
			// not the digits joined together.
			g.drawString(playerDice[1] + playerDice[2] + playerDice[0] + "环", 120 + offsetX, 150 + offsetY,
					0);
		}
		switch (bottomMargin) {
			case 50:
				if (autoMode) {
					localeStr = null;
					localeStr = "每人有三个飞标,比较双方的总环数.5键确认,右软键返回";
					drawWrappedText(localeStr,g);
				} else if (player.money < 1000) {
					localeStr = null;
					localeStr = "您的现金不够!(玩飞标至少拥有现金1000元)";
					drawWrappedText(localeStr,g);
				} else {
					localeStr = null;
					localeStr = "每人有三个飞标,比较双方的总环数,每输一环要赔对方100元钱.5键确认,右软键返回";
					drawWrappedText(localeStr,g);
				}
				break;

			case 53:
				// Reveals the opponent's three scores and then the total as animStep passes 4, 8,
				// 12 and 15. animStep advances one step per frame.
				if (animStep > 4)
					g.drawString(dealerHand[0] + ",", 25 + offsetX, 175 + offsetY, 0);
				if (animStep > 8)
					g.drawString(dealerHand[1] + ",", 55 + offsetX, 175 + offsetY, 0);
				if (animStep > 12)
					g.drawString(dealerHand[2] + ",", 85 + offsetX, 175 + offsetY, 0);
				if (animStep > 15)
					g.drawString(dealerHand[1] + dealerHand[2] + dealerHand[0] + "环", 120 + offsetX, 175 + offsetY, 0);
				animStep++;
				
				break;

			case 54:

				// The first four frames alternate between two hit images. Frame 4 shows a third
				// image, and later frames keep the last one.
				if (animStep < 4) {
					if ((animStep & 1) == 0)
						g.drawImage(buttonImage1, cursorX + 40 + 1 + offsetX, cursorY + 11 + 1 + offsetY,
								0);
					else
						g.drawImage(buttonImage2, cursorX + 40 + 1 + offsetX, cursorY + 11 + 1 + offsetY,
								0);
					g.setColor(0);
					// Blacks out the score of the dart being thrown so it stays hidden until the
					// hit animation ends.
					g.fillRect(90 - 5 - 30 * handCount + offsetX, 150 + offsetY, 100, 20);
				} else if (animStep < 5) {
					g.drawImage(buttonImage3, cursorX + 40 + 1 + offsetX, cursorY + 11 + 1 + offsetY,
							0);
					g.setColor(0);
					g.fillRect(90 - 5 - 30 * handCount + offsetX, 150 + offsetY, 100, 20);
				} else
					g.drawImage(buttonImage4, cursorX + 40 + 1 + offsetX, cursorY + 11 + 1 + offsetY,
							0);
				animStep++;
				
				break;
			case 56:
				if (cursorX <= 0) {
					gameStarted = true;
				}

				if (cursorX >= 90) {
					gameStarted = false;
				}

				int xpos2;
				if (gameStarted) {
					// The step is 8..23 pixels. cursorX can overshoot 0 or 90 by up to one step
					// before the direction flips on the next frame.
					xpos2 = (random.nextInt() >>> 1 & 15) + 8;
					cursorX += xpos2;
				} else {
					xpos2 = (random.nextInt() >>> 1 & 15) + 8;
					cursorX -= xpos2;
				}
				g.drawImage(cursorIcon, cursorX + 40 + offsetX, 62 + offsetY, 0);
				
				drawOutlinedString(g, "按5键", 110+15+offsetX, 130+30+offsetY, 0, 0x00FF0000);
				drawOutlinedString(g, "横向瞄准！", 110+offsetX, 130+50+offsetY, 0, 0x00FF0000);
				break;
			case 57:
				if (cursorY <= 0) {
					gameStarted = true;
				}
				if (cursorY >= 100) {
					gameStarted = false;
				}
				if (gameStarted) {
					// The vertical sweep works the same way as the horizontal one, bouncing
					// between 0 and 100 with steps of 8..23.
					cursorY += (random.nextInt() >>> 1 & 15) + 8;
				} else {
					cursorY -= (random.nextInt() >>> 1 & 15) + 8;
				}
				g.drawImage(cursorIcon, cursorX + 40+offsetX, cursorY + 11 + 1+offsetY, 0);
				drawOutlinedString(g, "按5键", 110+15+offsetX, 130+30+offsetY, 0, 0x00FF0000);
				drawOutlinedString(g, "纵向瞄准！", 110+offsetX, 130+50+offsetY, 0, 0x00FF0000);
				break;

			case 58:
				if (chipCount > 0) {
					drawFrame(g, 20+offsetX, 20+offsetY, 135, 60);
					if (autoMode) {
						// girlIndex is 1-based here, so autoMode needs it in 1..3.
						showDialogue(girlTypes[girlIndex - 1] + "：", "你玩的可真棒!", 1);
					} else {
						drawOutlinedString(g, "恭喜,你赢了!", 40+offsetX, 35+offsetY, 0, 0x00FF0000);
						// chipCount counts hundreds. The appended "00" turns 5 into 500 yuan.
						drawOutlinedString(g, "获得现金:" + chipCount + "00元!", 30+offsetX, 55+offsetY, 0, 0x00FF0000);
					}
				} else if (chipCount < 0) {
					drawFrame(g, 20+offsetX, 25+offsetY, 135, 60);
					if (autoMode) {
						showDialogue(girlTypes[girlIndex - 1] + "：", "你水平真差!", 1);
					} else {
						drawOutlinedString(g, "你输了!", 65+offsetX, 35+offsetY, 0, 0x00FF0000);
						drawOutlinedString(g, "赔给对手:" + (-chipCount) + "00元!", 30+offsetX, 55+offsetY, 0, 0x00FF0000);
					}
				} else {
					drawFrame(g, 20+offsetX, 25+offsetY, 135, 60);
					if (autoMode) {
						showDialogue(girlTypes[girlIndex - 1] + "：", "我们水平差不多!", 1);
					} else {
						drawOutlinedString(g, "双方打平!", 50+offsetX, 35+offsetY, 0, 0x00FF0000);
						drawOutlinedString(g, "现金不变!", 50+offsetX, 55+offsetY, 0, 0x00FF0000);
					}
				}
				g.setColor(0x00ffffff);
				g.drawString(dealerHand[0] + ",", 25 + offsetX, 175 + offsetY, 0);
				g.drawString(dealerHand[1] + ",", 55 + offsetX, 175 + offsetY, 0);
				g.drawString(dealerHand[2] + ",", 85 + offsetX, 175 + offsetY, 0);
				g.drawString(dealerHand[1] + dealerHand[2] + dealerHand[0] + "环", 120 + offsetX, 175 + offsetY, 0);
				break;
		}
		
	}
	
	/**
	 * 摇骰动画结束后结算输赢
	 * 
	 * @param g
	 */
	private void drawThrowRound(Graphics g)	{
		{
			drawImageFlipped(g, cupFrames[0], 50 + offsetX, 50+offsetY,
					(frameTick & 1) << 1);
			if (System.currentTimeMillis() - animStartTime > 2500) {
				// Moving out of state 54 ensures the 2.5-second check settles the result only
				// once.
				bottomMargin = 54;
				// A three-dice total above 7 wins when cursor is 1. A total of 7 or less wins when
				// cursor is 2. Any other cursor value always loses.
				if ((((diceValues[0] + diceValues[1] + diceValues[2]) > 7) && (cursor == 1))
						|| (((diceValues[0] + diceValues[1] + diceValues[2]) <= 7) && (cursor == 2))) {
					resultIndex = 0;
					if (!autoMode) {
						// Pays back twice the stake. This is applied only outside autoMode;
						// autoMode changes stats instead of money.
						addMoney(betAmount2*2);
						boolean isFlag = ((random.nextInt() >>> 1 & 1) == 0);
						if(isFlag) adjustStatF(1);
						
					}else{
						adjustStatE(1);
						adjustStatF(2);
						switch (girlIndex) {
						    case 1:
						        addStatG(2);
						        break;
						    case 2:
						        addStatH(2);
						        break;
						    case 3:
						        addStatI(2);
						        break;
						}						
					}
				} else {
					resultIndex = 1;
					if (autoMode) {
						switch (girlIndex) {
						    case 1:
						        addStatG(-1);
						        break;
						    case 2:
						        addStatH(-1);
						        break;
						    case 3:
						        addStatI(-1);
						        break;
						}

					}else{
						boolean isFlag = ((random.nextInt() >>> 1 & 1) == 0);
						if(isFlag) adjustStatF(-2);						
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
		// Draws one throw's ring score: 0..9 uniformly, then 0-1 give 10, 2-4 give 9, 5-6 give 8,
		// 7-8 give 7, so 10 has a 20% chance and 9 has 30%.
		int result=(random.nextInt() >>> 1)%10;

		// A roll of 9 (10% chance) gives a weak throw of 3 plus two draws of 0..3, so 3..9.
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
		// cursorX + 40 and cursorY + 12, and its centre point lies 7 further in.
		px=88-px-7-40;
		py=68-py-7-12;
		// Tests rings from the outermost (radius 56) inward and returns 10 - i for the first
		// radius the distance reaches. For example, an offset of (20, 0) gives 400, which is at
		// least 16*16 but less than 24*24, so the score is 8.
		for(int i = 7; i >= 0; i--){
			if((px*px+py*py)>=(8 * i)*(8 * i))
				return 10 - i;
		}
		
		// Reached only when the offset is exactly (0, 0). The loop returns 10 at i = 0 for any
		// other offset, so a dead-centre hit scores 0 here.
		return 0;
	}
	
    /**
     * 初始化跳舞游戏
     */
	private void resetSession() {
		// Enters the dance game in its intro message state, with the arrow count and earnings
		// cleared.
		screenState = 109;
		menuState = 61;
		initialized = false;
		dartX = -20;
		dartInFlight = false;
		dartLaunched = false;
		maxBet = 0;
		minBet = 0;
	}
	
	/**
	 * 跳舞游戏画面
	 * 
	 * @param g
	 */
	private void drawSubPhase(Graphics g) {
		switch (menuState) {
			case 61: {
				if (!initialized) {
					drawFrame(g, 0, 55+offsetY, canvasWidth, 90);
					drawOutlinedString(g, "我们需要舞蹈演员", 40+offsetX, 55 + 10+offsetY, 0, 0x00FF0000);
					drawOutlinedString(g, "你要来试一下吗?", 40+offsetX, 55 + 30+offsetY, 0, 0x00FF0000);
					drawOutlinedString(g, "5键确认,右软键返回", 25+offsetX, 55 + 60+offsetY, 0, 0x00FF0000);
					g.drawImage(arrowImage, 5+offsetX, 55 + 5+offsetY, 0);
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
				g.drawImage(boardImage, 10+offsetX, 62+offsetY, 0);
				if (hitFlag) {
					g.drawImage(chairImage, 70+offsetX, 150+offsetY, 0);
					hitFlag = false;
				} else {
					g.drawImage(cursorImage, 70+offsetX, 150+offsetY, 0);
				}
				// A moving arrow advances betAmount (2..5) pixels per frame. If it passes x = 110
				// without a key press, it is a miss and costs computePayout(5), with earnings
				// clamped at zero.
				if (dartInFlight) {
					g.drawImage(chipImages[choice], dartX+offsetX, 150 + 10+offsetY, 0);
					dartX += betAmount;
					if (dartX > 110) {
						minBet -= computePayout(5);
						if(minBet<0) minBet=0;
						dartInFlight = false;
					}
				} else {
					// Spawns a new arrow with a random direction (0..3) and speed. After more than
					// 20 arrows, the game moves to the result state 63.
					choice = random.nextInt() >>> 1 & 3;
					dartInFlight = true;
					dartX = -20;
					betAmount = (random.nextInt() >>> 1 & 3) + 2;
					dartLaunched = true;
					maxBet++;
					if (maxBet > 20) {
						menuState = 63;
					}
				}
				// On 6 of every 8 frames the dancers are drawn normally, and on the other 2 they
				// are mirrored. directionTable holds 16 entries, matching the & 15 mask.
				if ((frameTick & 7) < 6) {
					drawImageFlipped(g, animFrames[directionTable[frameTick & 15]], 68+offsetX, 40+offsetY, 0);
					drawImageFlipped(g, animFrames[directionTable[frameTick & 15]], 18+offsetX, 40+offsetY, 0);
					drawImageFlipped(g, animFrames[directionTable[frameTick & 15]], 118+offsetX, 40+offsetY, 0);
				} else {
					drawImageFlipped(g, animFrames[directionTable[frameTick & 15]], 18+offsetX, 40+offsetY, mirrorTransform);
					drawImageFlipped(g, animFrames[directionTable[frameTick & 15]], 68+offsetX, 40+offsetY, mirrorTransform);
					drawImageFlipped(g, animFrames[directionTable[frameTick & 15]], 118+offsetX, 40+offsetY, mirrorTransform);
				}
				g.setColor(0x000fffff);
				g.drawString(("赚得:" + minBet), 110+offsetX, 180 + 10+offsetY, 0);
				break;
			}

			case 63: {
				drawFrame(g,0, 60+offsetY, canvasWidth, 55);
				// Rates the result by comparing the earnings against two payout thresholds.
				if (minBet > (computePayout(100))) {
					drawOutlinedString(g, "跳得真棒!", 40+offsetX, 70+offsetY, 0, 0x00FF0000);
				} else if (minBet > computePayout(20)) {
					drawOutlinedString(g, "跳的还行!", 40+offsetX, 70+offsetY, 0, 0x00FF0000);
				} else {
					drawOutlinedString(g, "跳的太差了!",40+offsetX,  70+offsetY, 0, 0x00FF0000);
				}
				drawOutlinedString(g, ("得到现金:" + minBet + "元"),40+offsetX, 90+offsetY, 0, 0x00FF0000);
				g.drawImage(arrowImage, 5+offsetX, 65+offsetY, 0);
				break;
			}
		}
	}
	
    /**
     * 判定按键时机并计算收入
     */
	private void scoreDartLanding(){
		// A press while dartX is 78..80 counts as a perfect hit. A press while it is 75..89 counts
		// as a good hit. Anything else is a miss and costs computePayout(5), with earnings never
		// going below zero.
		if ((dartX > 77) && (dartX < 81)) {
			hitFlag = true;
			minBet+=computePayout(10);
		}else if ((dartX > 74) && (dartX < 90)){
			hitFlag = true;
			minBet+=computePayout(5);
		}else{
			minBet-=computePayout(5);
			if(minBet<0) minBet=0;
		}		
	}

	/**
	 * 重置游戏状态，随机分配三个和为10的数值
	 */
	private void resetRound() {
		screenState = 113;
		menuState = 61; // 61 is show message.
		initialized = false;
		cursor = 0;
		cursorRow = 0;
		cursorCol = 0;
		cellWidth = 0;
		confirmed = false;
		inRound = true;
		roundIndex = 0;
		// cellHeight is 1..8, which keeps 9 - cellHeight at 1 or more. The modulo on the next line
		// can therefore never divide by zero.
		cellHeight = (random.nextInt() >>> 1 & 7) + 1;
		// gridRows is 1..(9 - cellHeight), so gridCols below is always 1 or more. All three values
		// are at least 1 and add up to 10. For example, 3 + 4 + 3.
		gridRows = (random.nextInt() >>> 1) % (9 - cellHeight) + 1;
		gridCols = 10 - cellHeight - gridRows;
		minBet = 0;
	}

}
