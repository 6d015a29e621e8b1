import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public class GameScreen extends BaseCanvas implements
		Runnable, GameCallback, CommandListener {

	public String startupHint = "";

	public static final String[] levelNames = {"关", "低", "中", "高"};

	public static final String[] placeNames = {"云胜小店", "男孩女孩", "哈瓦那",
			"兰桂坊", "简单日子", "藏库", "爱尔兰", "佛头"};

	public static final String[] gameOptions = {"闲谈", "玩骰子", "玩扑克", "玩飞标",};
	public static final String[] actionMenuA = {"闲谈", "购买", "工作", "观看视频", "聊天交友",};
	public static final String[] actionMenuB = {"闲谈", "购买", "工作", "聊天交友"};

	public static final String[] dateActions = {"闲谈", "购买", "跳舞",
			"观看视频", "开心辞典", "聊天交友"};

	public static final String[] actionMenuD= {"闲谈", "购买", "工作","观看视频", "开心辞典", "聊天交友"};

	public static final String[] drinkItems = {barMenuItems[1], barMenuItems[2], "比萨－－100元", barMenuItems[4], "人头马－300元"};
	public static final String[] drinkMenuB = {barMenuItems[3], drinkItems[2], "牛排－－200元", "玛爹利－350元", "路易13－500元"};


	public int categoryThreeCount = 0;
	public static final String[] dateOptions = {"聊天", "请喝酒", "玩游戏", "约会",};
	public static final String[] chatReplies = {
			"和你聊天真开心！", 
			"我同意你的观点！", 
			"你的话题我不太感兴趣！" };

	public static final String[] drinkReplies = {"我好喜欢喝这种酒！",
			"这酒不错！", "这种酒不适合我！",};

	public static final String[] flatterReplies = {"你真的好厉害啊！",
			"看来你运气不好!"};
	


	public static final String[] dateTypes = {"歌手表演", "鼓手表演", "歌手演出",
			"足球比赛", "京剧", "电影", "另类时尚"};
	public static final String[] optionLabels = {"显示好感度", "门票数量", "帮助"};

	public static final String[] startMenuItems = { "进入游戏", "删除角色"};
	public static final String[] yesNoLabels = { "   否", "   是" };

	public int ticketCount = 0;

	public Menu confirmMenu;

	public Menu dialog;

	public Menu menu;

	public Menu actionMenu;

	public Menu dealScene;
	public Menu finalScene;
	public static byte screenState;
	public static byte[] keyBuffer = new byte[10];
	public static Image mapImage;

	public static Image focusImage;
	public static Image ribbonImage;

	public static Image iconImage2;

	public static Image overlayImage;

	public static Image boardImage;
	public static Image cursorImage;
	public Menu cityMenu;

	public Menu choiceMenuA;

	public Menu chatScene;

	public Menu activeMenu;
	public Menu activeMenu2;
	public Menu menuA;

	public Menu drinkMenu;
	public Menu bankScene;

	public Menu actionPanel;
	public Menu listPanel;
	public Menu deleteMenu;
	public static byte[] gameFlags = new byte[2];
	public int stage;
	public boolean buyDone;
	public int betTimer;
	public int comboCount;
	public boolean hasRole;
	public static PlayerData player;
	public String currentMusicName;
	public Menu menuDialog;
	public static Menu mainMenu;
	public Menu bottomMenuPanel;
	public static int charSlot;
	public static MidiPlayer music = null;
	public int attempts;
	public boolean isRoundActive;
	public String currentText;

	private void loadCharacterList() {
		String[] names = new String[1];
		names[0] = "新建角色";
		try {
			RecordStore roleStore = RecordStore.openRecordStore("RLS2", true);
			if (roleStore.getNumRecords() > 0) {
				names = new String[roleStore.getNumRecords() + 1];
				names[0] = "新建角色";
				// Records are read as ids 1..n in order, so names[i + 1] holds record i + 1. Each
				// record has to begin with a UTF string; the first one that cannot be read ends
				// the loop through the catch.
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
		// Reverses the stored names in place over indices 1..mid while index 0 stays the "新建角色"
		// entry. With 4 entries (mid = 3) only i = 1 runs and swaps 1 and 3, leaving 2 in the
		// middle.
		for (int i = 1; i <= mid / 2; i++) {
			String temp = "";
			temp = names[i];
			names[i] = names[mid - i + 1];
			names[mid - i + 1] = temp;
		}
		// The menu shows at most three rows at once, however many roles are stored.
		int maxCount = names.length;
		if (maxCount > 3) {
			maxCount = 3;
		}
		bottomMenuPanel = new Menu("选择角色", names, 0, 0,
				maxCount, 1, 90);
		bottomMenuPanel.layoutMode = 1;
		bottomMenuPanel.layout();
		bottomMenuPanel.show();
	}

	public void setCharSlot(int id) {
		charSlot = id;
	}

	public void handleMenuAction(Object screen, int screenId, int selected) {

		if ((Menu) screen == menuDialog) {
			// menuDialog is not part of the else-if chain. Its action runs and the checks below
			// still follow.
			handleAction(selected);
		}
		if ((Menu) screen == mainMenu) {
			loadStageAssets(selected);
		} else if ((Menu) screen == bottomMenuPanel) {
			handleCharacterPick();
		} else if ((Menu) screen == deleteMenu) {
			switch (selected) {
			case 0:
				bottomMenuPanel = null;
				mapImage = null;
				cityMenu = null;
				iconImage2 = null;
				focusImage = null;
				ribbonImage = null;
				overlayImage = null;
				// The large images and menus are dropped before loadGame so their memory can be
				// reclaimed first.
				System.gc();
				loadGame(hasRole);
				screenState = 99;

				break;
			case 1:
				screenState = 84;
				confirmMenu = new Menu("确定删除",
						yesNoLabels, 80, 120, 2, 1,
						95);
				break;
			}

		} else if ((Menu) screen == confirmMenu) {
			resetCharacterSelect(confirmMenu.selectedIndex());
		}

		else if ((Menu) screen == choiceMenuA) {
			loadScreenVariant(choiceMenuA.selectedIndex());
		}

		else if ((Menu) screen == chatScene) {
			handleMenuChoice(chatScene.selectedIndex());
		}

		else if ((Menu) screen == activeMenu2) {
			handleChatChoice(activeMenu2.selectedIndex());
		} else if ((Menu) screen == menuA) {
			beginTimedAction(menuA.selectedIndex());
		} else if ((Menu) screen == drinkMenu) {
			beginDrinkTimer(drinkMenu.selectedIndex());
		} else if ((Menu) screen == bankScene) {
			applyRoundResult(bankScene.selectedIndex());
		} else if ((Menu) screen == actionPanel) {
			startMiniGame(actionPanel.selectedIndex());
		} else if ((Menu) screen == listPanel) {
			startDate(listPanel.selectedIndex());
		} else if ((Menu) screen == activeMenu) {
			handleShopChoice(activeMenu.selectedIndex());
		} else if ((Menu) screen == dialog) {
			confirmPurchase(dialog.selectedIndex());
		} else if ((Menu) screen == actionMenu) {
			openSmsMenu(actionMenu.selectedIndex());
		} else if ((Menu) screen == menu) {
			handleGameChoice(menu.selectedIndex());
		} else if ((Menu) screen == dealScene) {
			playTrack(dealScene.selectedIndex());
		} else if ((Menu) screen == finalScene) {
			handleDialogChoice(finalScene.selectedIndex());
		}
	}

	private void drawPrivateWarning(Graphics g) {
		currentText = null;
		currentText = "私人会所!非请勿进!所有房间全部开启后,才有资格来此.按任意键返回.";
		drawWrappedText(currentText, g);

	}

	public void confirmPurchase(int id) {
		switch (id) {
		case 0:
			// The ticket is taken and the stage marked bought before the save. The key buffer is
			// then written to "BUY2" as one 10-byte record, updating record 1 if present, else
			// adding it.
			ticketCount = ticketCount - 1;
			keyBuffer[stage] = 1;
			saveGame();
			buyDone = true;
			try {
				RecordStore rs = RecordStore.openRecordStore("BUY2", true);
				if (rs.getNumRecords() > 0) {
					// keyBuffer is indexed by stage, so stage must stay within 0..9.
					rs.setRecord(1, keyBuffer, 0, 10);
				} else {
					rs.addRecord(keyBuffer, 0, 10);
				}
				rs.closeRecordStore();
			} catch (Exception e) {
			}
			loadStage();
			break;
		case 1:
			screenState = 105;

			break;
		}
	}

	public void handleDialogChoice(int id) {
		switch (id) {
		case 0:
			screenState = 11;
			break;
		case 1:
			showSongDialog();
			break;
		}
	}

	public void playTrack(int trackIndex) {
		// Switching tracks happens only if a player already exists. Otherwise the choice is
		// ignored.
		if (music == null) {
			return;
		}
		music.stop();
		music.release();
		music = null;
		if (trackIndex == 0) {
			music = new MidiPlayer("/main.mid", 1);
		} else {
			// Index 0 plays the main theme, and index k >= 1 loads "/(k-1).mid".
			music = new MidiPlayer("/" + (trackIndex - 1) + ".mid", 1);
		}
		// A new track starts only when the sound flag is above zero.
		if (gameFlags[0] > 0) {
			music.play(true);
		}
		isRoundActive = false;
	}

	public void handleGameChoice(int choice) {
		switch (choice) {
		case 0:
			if (GameConfig.consumeKey(0)) {
				ticketCount += 1;
				attempts = attempts + 5;
				player.spent = player.spent + 2000L;
				saveGame();
				screenState = 89;
			} else {
				screenState = 105;
			}
			break;
		case 1:
			// The bundle needs two key consumes and one more for the next option. Progress is
			// saved after each step, so a partly paid bundle resumes on a later pick.
			if (betTimer == 0 && GameConfig.consumeKey(0)) {
				betTimer = 1;
				saveGame();
			}
			if (betTimer == 1 && GameConfig.consumeKey(0)) {
				betTimer = 2;
				saveGame();
			}
			// The reward is given only once all steps are done. The counter then resets to 0 so
			// the bundle can be bought again.
			if (betTimer == 2) {
				ticketCount += 3;
				attempts = attempts + 15;
				player.spent = player.spent + 6000L;
				betTimer = 0;
				saveGame();
				screenState = 89;
			} else {
				screenState = 105;
			}
			break;
		case 2:
			if (comboCount == 0 && GameConfig.consumeKey(0)) {
				comboCount = 1;
				saveGame();
			}
			if (comboCount == 1 && GameConfig.consumeKey(0)) {
				comboCount = 2;
				saveGame();
			}
			if (comboCount == 2 && GameConfig.consumeKey(0)) {
				comboCount = 3;
				saveGame();
			}
			if (comboCount == 3) {
				ticketCount += 5;
				attempts = attempts + 25;
				player.spent = player.spent + 10000L;
				comboCount = 0;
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

	public void openSmsMenu(int id) {
		switch (id) {
		case 0:
			screenState = 88;
			menu = new Menu(
					new StringBuffer().append("每条短信").append(GameConfig.smsPrice)
							.toString(), getPurchaseOptions(), (screenWidth - 130) / 2, (screenHeight - 100) / 2, 4, 1, 130);
			break;
		case 1:
			screenState = 105;
			break;
		}
	}

	public void resetCharacterSelect(int id) {
		switch (id) {
		case 0:
			loadCharacterList();
			screenState = 38;
			break;
		case 1:
			// The selected role is removed from the store before the list is rebuilt, so the
			// deleted name no longer shows.
			updateRecordStore(currentMusicName);
			deleteMenu = null;
			loadCharacterList();
			screenState = 38;
			break;
		}
	}

	private void handleShopChoice(int id) {
		String action = "购买";
		String paySuffix = "现金";
		String[] change = {"增加", "减少"};
		String[] stat = {"体力", "魅力", "心情"};
		String[] cost = {"1", "2", "3", "5", "20", "50", "80","150", "100", "230", "300", "350", "500"};
		 String[] effect = {"1", "2", "3", "5", "10", "20", "30", "50", "60", "100", "150", "200",
		          "300"};
		 // 店铺编号 * 10 + 所选商品
		 switch (difficulty2 * 10 + id) {
		 case 10:
			 // The money check runs before any stat change or charge. An unaffordable pick does
			 // nothing and shows no page.
			 if (hasEnoughMoney(20)) {
				adjustStatD(5);
				addMoney(-20);
				// The text numbers come from the cost and effect tables, but the applied amounts
				// are separate literals. Here cost[4] is "20" and effect[3] is "5", matching
				// addMoney(-20) and adjustStatD(5). Change both together.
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
                 adjustStatD(5);
                 adjustStatF(1);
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
                 adjustStatD(20);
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
				adjustStatD(10);
				adjustStatF(3);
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
				adjustStatF(3);
				adjustStatE(1);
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
				adjustStatD(50);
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
			  adjustStatF(5);
			  adjustStatE(1);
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
					adjustStatD(80);
					addMoney(-200);
					showPage(new StringBuffer().append(action).append("牛排")
					.toString(), new StringBuffer().append(paySuffix)
				 	.append(change[1]).append(cost[9]).append(",")
				  	.append(stat[0]).append(change[0]).append("80").append("。")
				  	.toString(), 3);
					}
		 break;
		 
		 case 33:
			 if (hasEnoughMoney(350)){
	           adjustStatF(5);
	           adjustStatE(2);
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
			  adjustStatF(8);
			  adjustStatE(3);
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

	private void handleChatChoice(int id) {

		// These checks map the chosen label back to a fixed case number, because the option list
		// can differ between screens. An index pointing at "玩游戏", "约会" or "送礼物" is rewritten to 2,
		// 3 or 4.
		if (dialogTexts[id].equals(dateOptions[2])) {
			id = 2;
		}
		if (dialogTexts[id].equals(dateOptions[3])) {
			id = 3;
		}
		if (dialogTexts[id].equals("送礼物")) {
			id = 4;
		}
		switch (id) {
		case 0:
			// isFocused is set by beginTimedAction, so chatting is allowed once until that flag is
			// cleared elsewhere.
			if (isFocused) {
				showPage(new StringBuffer().append(girlTypes[girlIndex - 1]).append("：").toString(),
						"我们今天聊了很久了！", 1);
			} else {
				screenState = 119;
				menuA = new Menu("请选择话题", chatTopics, 0, 20, 5, 1,90);

			}
			break;
		case 1:
			// changedFlag is set only when beginDrinkTimer finds enough money, so a refused drink
			// does not block another try.
			if (changedFlag) {
				showPage(new StringBuffer().append(girlTypes[girlIndex - 1]).append("：").toString(),
						"我们今天喝了很多了！", 1);
			} else {
				screenState = 120;
				drinkMenu = new Menu(null, wineItems, 0, 20, 5,1,100);
				drinkMenu.layoutMode = 1;
				drinkMenu.layout();
				drinkMenu.refresh();

			}
			break;
		case 2:
			screenState = 122;
			String[] gameMenu={"玩骰子","玩扑克","玩飞标"};
			actionPanel = new Menu(null, gameMenu, 0, 40, 3, 1,100);
			break;
		case 3:
			screenState = 123;
			listPanel = new Menu("请选择约会地点:", placeNames, 0, 25,
					4, 2, 70);
			listPanel.refresh();

			break;
		case 4:
			screenState = 121;
			bankScene = new Menu(null, expensiveGifts, 0, 20, 5,1,100);
			bankScene.layoutMode = 1;
			bankScene.layout();
			bankScene.refresh();
			break;
		}
	}

	private void beginTimedAction(int id) {
		timerTicks = id;
		screenState = 124;
		lastSaveTime = System.currentTimeMillis();
		adjustStatD((-2));
		isFocused = true;
	}

	private void beginDrinkTimer(int level) {
		timerTicks = level;
		// Drink level n costs 20 + 30n, e.g. level 2 needs 80. timerTicks is stored even when the
		// check fails.
		if (hasEnoughMoney(20 + level * 30)) {
			screenState = 125;
			lastSaveTime = System.currentTimeMillis();
			changedFlag = true;
		}
	}

	private void applyRoundResult(int id) {
		timerTicks = id;
		
		switch (girlIndex){
		case 1:
			switch(timerTicks){
			case 0:
			case 2:
			case 3:
				showPage(new StringBuffer().append(girlTypes[0]).append("：").toString(), giftReplies[1], 1);
				if(timerTicks == 3){
					addStatG(1);
				}else{
					// frameTick & 7 gives 0..7, so the bonus is 1 when that value is below 5 +
					// timerTicks. For timerTicks 0 this happens on 5 of 8 values, and for 2 or
					// more it always does.
					addStatG((frameTick & 7) < 5 + timerTicks ? 1 : 0);
				}
				adjustStatF(1);
				break;
			case 1:
				showPage(new StringBuffer().append(girlTypes[0]).append("：").toString(), giftReplies[2], 1);
				break;
			case 4:
				showPage(new StringBuffer().append(girlTypes[0]).append("：").toString(), giftReplies[0], 1);
				addStatG(4);
				adjustStatF(2);
				break;
			}
			break;
			
		
		case 2:
			switch(timerTicks){
			case 0:
			case 2:
			case 4:
				showPage(new StringBuffer().append(girlTypes[1]).append("：").toString(), giftReplies[1], 1);
				if(timerTicks == 4){
					addStatH(1);
				}else{
					addStatH((frameTick & 7) < 5 + timerTicks ? 1 : 0);
				}
				adjustStatF(1);
                break;
             case 1:
            	 showPage(new StringBuffer().append(girlTypes[1]).append("：").toString(), giftReplies[2], 1);
            	 break;
             case 3:
            	 showPage(new StringBuffer().append(girlTypes[1]).append("：").toString(), giftReplies[0], 1);
            	 addStatH(4);
            	 adjustStatF(2);
            	 break;
            }
			break;
		case 3:
			switch(timerTicks){
			case 0:
			case 2:
				showPage(new StringBuffer().append(girlTypes[2]).append("：").toString(), giftReplies[1], 1);
                // In this branch timerTicks is 0 or 2, so the chance is 5 of 8 or always.
                addStatI((frameTick & 7) < 5 + timerTicks ? 1 : 0);
                adjustStatF(1);
                break;
            case 1:
            	showPage(new StringBuffer().append(girlTypes[2]).append("：").toString(), giftReplies[0], 1);
            	addStatI(4);
            	adjustStatF(2);
                break;
            case 3:
            case 4:
            	showPage(new StringBuffer().append(girlTypes[2]).append("：").toString(), giftReplies[2], 1);
                break;
            }
			break;
		
		}

		// The gift is charged after the reply whatever the branch, at (index + 1) * 60 + 30, e.g.
		// index 4 costs 330. Unlike the shop, no money check happens here.
		addMoney(-((timerTicks + 1) * 60 + 30));
		// Each gift bumps a per-girl counter picked by girlIndex 1, 2 or 3. Any other index only
		// charges money.
		if (girlIndex == 1) {
			menuCursor++;
		}
		if (girlIndex == 2) {
			buyCount++;
		}

		if (girlIndex == 3) {
			categoryThreeCount++;
		}
	}
}
