import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * 游戏主画面，实现游戏流程、状态切换、事件处理等逻辑。
 * 继承BaseCanvas，作为游戏的主界面。
 */
public class GameScreen extends BaseCanvas implements Runnable, GameCallback, CommandListener {
  // ---------------- 各场所的行动菜单 ----------------
  public static final String[] casinoActions = {"闲谈", "玩骰子", "玩扑克", "玩飞标"};
  public static final String[] shopActions = {"闲谈", "购买", "工作", "观看视频", "聊天交友"};
  public static final String[] clubActions = {"闲谈", "购买", "跳舞", "观看视频", "开心辞典", "聊天交友"};
  public static final String[] cafeActions = {"闲谈", "购买", "工作", "观看视频", "开心辞典", "聊天交友"};
  // 购买菜单的商品列表
  public static final String[] drinkItems = {GameScreen.basicMenuItems[1], GameScreen.basicMenuItems[2], "比萨－－100元",
      GameScreen.basicMenuItems[4], "人头马－300元"};
  public static final String[] drinkMenuB = {GameScreen.basicMenuItems[3], drinkItems[2], "牛排－－200元",
      "玛爹利－350元", "路易13－500元"};
  public Menu menu;
  public final String label;
  public byte menuState;
  public Menu activeMenu;                    // 当前、激活菜单
  public long animStartTime;              // 倒酒动画计时
  public long elapsedTime;               // 阶段控制计时
  public boolean initialized;              // 是否已开始
  public int minBet;                // 调酒得分
  public int insuranceBet;
  public boolean confirmed;
  public int cursorRow;                   // 三个瓶子已倒入的量
  public int cursorCol;
  public int cursorTier;
  public int cellWidth;                   // 三个瓶子的目标比例
  public int gridRows;
  public int gridCols;
  public int roundIndex;
  public boolean inRound;
  public byte difficulty2;
  public int gameTimer;
  public Command backCommand;
  public static PlayerData player;      // 主角数据
  public String[] savedNames;             // 角色列表的临时保存
  public int extraPoints;           // 已进入的阶段数
  public int eventIndex;             // 已缓存的图片数
  public static Image backgroundImage3;
  public static Image barImage;
  public static Image arrowImage2;
  public static Image beautyImage;
  public static Image bottleImage;
  public static Image cupFrames[];
  public static Image buttonSmallImage;
  public static Image cardBgImage;
  public static Image barImage2;
  public static Image arrowImage3;
  public static Image avatarImages[];
  public static Image bottleSprites[];
  public static Image cardBackImage;

  public static Image arrowImage;
  public static Image jbImage;
  public static Image cardImages[];
  public static Image jhImage;
  public static Image highlightImage;
  public static Image panelImage;
  public static Image portraitImageC;
  public static Image animFrames[];
  public static Image cursorIcon;
  public static Image buttonImage1;
  public static Image buttonImage2;
  public static Image buttonImage3;
  public static Image buttonImage4;
  public static Image gameOverImage;

  public static Image portraitImageA;
  public static Image portraitImageB;
  public static Image portraitImageD;
  public static Image boardImage;
  public static Image chipImages[];

  public static byte screenState;
  public static int frameTick;
  public static PakArchive imageCacheLoader, imageLoader;

  public static Image cachedImages[] = new Image[GameScreen.maxImages];
  public static int imageCacheWidths[] = new int[GameScreen.maxImages];
  public static int imageCacheHeights[] = new int[GameScreen.maxImages];
  // 画面绘制的偏移
  public int offsetX;
  public int offsetY;
  public static int screenWidth, screenHeight;
  public boolean firstAttempt;
  public boolean isHelpShown;

  // --------- 其它常量/缓存 ----------
  public static int cursor;            // 当前选中项
  public static String[] customerTypes = new String[GameScreen.maxCustomerTypes]; // 已缓存图片的文件名

  private void paintState(Graphics g) {
    switch (menuState) {
      case 61:
        if (!initialized) {
          drawFrame(g, 0, 55 + offsetY, boxWidth, 90);
          drawOutlinedString(g, "我们需要调酒师,", 40 + offsetX, 65 + offsetY, 0, 0xFF0000);
          drawOutlinedString(g, "你要来试一下吗?", 40 + offsetX, 85 + offsetY, 0, 0xFF0000);
          drawOutlinedString(g, "5键确认,右软键返回", 30 + offsetX, 115 + offsetY, 0, 0xFF0000);
          g.drawImage(arrowImage, 5 + offsetX, 60 + offsetY, 0);
        } else {
          drawFrame(g, 0, 55 + offsetY, boxWidth, 110);
          drawOutlinedString(g, "按照左边提示的比例,", 15 + offsetX, 65 + offsetY, 0, 0xFF0000);
          drawOutlinedString(g, "选择好要倒酒的瓶子,", 15 + offsetX, 85 + offsetY, 0, 0xFF0000);
          drawOutlinedString(g, "按5键倒酒!", 15 + offsetX, 105 + offsetY, 0, 0xFF0000);
          drawOutlinedString(g, "任意键开始", 50 + offsetX, 135 + offsetY, 0, 0xFF0000);
        }
        break;
      case 62: {
        // 目标比例
        g.setColor(0x005100);
        g.fillRect(0, 0, screenWidth, screenHeight);
        g.setColor(0xFFFF00);
        g.drawString("" + cellWidth, 2 + offsetX, 20 + offsetY, 0);
        g.drawString("" + gridRows, 2 + offsetX, 70 + offsetY, 0);
        g.drawString("" + gridCols, 2 + offsetX, 120 + offsetY, 0);
        // 选中的瓶子向左移出
        for (int i = 0; i < 3; i++) {
          // The selected bottle is drawn 21 px further left.
          int dx = (cursor == i ? 21 : 0);
          g.drawImage(cardImages[i], 110 - dx + offsetX, 10 + (50 * i) + offsetY, 0);
        }
        g.drawImage(jhImage, 64 + offsetX, 41 + offsetY + (cursor * 50), 0);
        g.fillRect(53 + offsetX, 86 + offsetY + offsetY + (cursor * 50) - (cursorRow + cursorCol + cursorTier), 5, cursorRow + cursorCol + cursorTier);
        g.drawImage(portraitImageC, 45 + offsetX, 46 + offsetY + 50 + (cursor * 50), 0);

        if (confirmed) {
          g.drawImage(highlightImage, 77 + offsetX, 24 + offsetY + (cursor * 50), 0);
        }
        // 各瓶已倒入的量
        g.setColor(0xFF0000);
        // The bars grow upward from baselines at 43, 93 and 143, with height equal to the amount
        // poured.
        g.fillRect(33 + offsetX, 43 - cursorRow + offsetY, 5, cursorRow);
        g.fillRect(33 + offsetX, 93 - cursorCol + offsetY, 5, cursorCol);
        g.fillRect(33 + offsetX, 143 - cursorTier + offsetY, 5, cursorTier);

        for (int i = 0; i < 3; i++) {
          g.drawImage(portraitImageC, 25 + offsetX, 3 + offsetY + (50 * i), 0);
        }
        break;
      }
      case 63: {
        g.setColor(0x005100);
        g.fillRect(0, 0, screenWidth, screenHeight);
        g.setColor(0xFF0000);
        // 各瓶已倒入的量
        g.fillRect(33 + offsetX, 43 - cursorRow + offsetY, 5, cursorRow);
        g.fillRect(33 + offsetX, 93 - cursorCol + offsetY, 5, cursorCol);
        g.fillRect(33 + offsetX, 143 - cursorTier + offsetY, 5, cursorTier);
        for (int i = 0; i < 3; i++) {
          g.drawImage(portraitImageC, 25 + offsetX, 3 + offsetY + (50 * i), 0);
        }
        g.drawImage(jbImage, 85 + offsetX, 70 + offsetY, 0);
        // Grade thresholds: exactly 200 is the top grade, 100 or more is high, 40 or more is
        // normal, anything lower is unknown.
        if(minBet==200){
        drawOutlinedString(g, "调出极品鸡尾酒", 40 + offsetX, 160 + offsetY, 0, 0xFFFF00);
        }else if(minBet>=100){
        drawOutlinedString(g, "调出高级鸡尾酒", 40 + offsetX, 160 + offsetY, 0, 0xFFFF00);
        }else if(minBet>=40){
        drawOutlinedString(g, "调出普通鸡尾酒", 40 + offsetX, 160 + offsetY, 0, 0xFFFF00);
        }else{
        drawOutlinedString(g, "不知调出什么", 40 + offsetX, 160 + offsetY, 0, 0xFFFF00);
        };
        drawOutlinedString(g, "获得现金" + computePayout(minBet) + "元", 40 + offsetX, 180 + offsetY, 0, 0xFFFF00);
        break;
      }
      case 64: {
        g.setColor(0x005100);
        g.fillRect(0, 0, screenWidth, screenHeight);
        g.setColor(0xFF0000);
        // 各瓶已倒入的量
        g.fillRect(33 + offsetX, 43 - cursorRow + offsetY, 5, cursorRow);
        g.fillRect(33 + offsetX, 93 - cursorCol + offsetY, 5, cursorCol);
        g.fillRect(33 + offsetX, 143 - cursorTier + offsetY, 5, cursorTier);
        for (int i = 0; i < 3; i++) {
          g.drawImage(portraitImageC, 25 + offsetX, 3 + offsetY + (50 * i), 0);
        }
        // The glass is drawn for the first 1.7 s. After 2 s the state moves to the result screen
        // 63 and the score is computed once.
        if (System.currentTimeMillis() - animStartTime < 1700) {
          g.drawImage(jhImage, 90 + offsetX, 70 + offsetY + roundIndex, 0);
        }
        // 上下抖动
        roundIndex += inRound ? 4 : -4;
        inRound = !inRound;
        if (System.currentTimeMillis() - animStartTime > 2000) {
          menuState = 63;
          // 按与目标比例的偏差计算得分，每瓶完全吻合另加10分
          minBet = 170 - (Math.abs(cursorRow - (cellWidth << 2)) << 4) - (Math.abs(cursorCol - (gridRows << 2)) << 3) - (Math.abs(cursorTier - (gridCols << 2)) << 3);
          // A perfect match on each bottle adds 10, so three exact pours reach 200, the only value
          // shown as the top grade.
          if (cursorRow == (cellWidth << 2)) minBet += 10;
          if (cursorCol == (gridRows << 2)) minBet += 10;
          if (cursorTier == (gridCols << 2)) minBet += 10;
          // Large errors can drive the sum negative; clamp so the payout never goes below zero.
          if (minBet < 0) minBet = 0;
        }
        break;
      }
      default: {
        break;
      }
    }
  }

  private void setupMenu() {
    // difficulty2 picks the item list from 1 to 3; 0 or anything above 3 would index outside rr.
    String rr[][] = {basicMenuItems, drinkItems, drinkMenuB};
    int column = 1, cnt = 5;
    screenState = 110;
    activeMenu = new Menu(null, rr[difficulty2 - 1], 0, 30, cnt, column, 100);
    // Starts on the second entry rather than the first.
    activeMenu.selectedIndex = 1;
    activeMenu.init();
    activeMenu.layout();
  }

  private void checkGameOver() {
    // Lowers stat3 once every 64 frames, when the low 6 bits are zero.
    if ((frameTick & 0x003F) == 0) {
      adjustStatF(-1);
    }
    // Matches once every 128 frames, at phase 100 within each 128-frame cycle, so it stays offset
    // from the stat3 drop.
    if ((frameTick & 0x007F) == 100) {
      adjustStatE(-1);
    }
    // stat1 与 stat3 都归零时游戏结束
    if (player.stat1 <= 0 && player.stat3 <= 0) {
      gameTimer = 0;
      screenState = 102;
      repaint();
      // Menu images are released and collected before the game-over image loads, to free memory
      // first.
      releaseMenuImages();
      System.gc();
      gameOverImage = imageLoader.loadImage("/over.png");
    }
  }

  private void decayStats() {
    // 随帧数周期性降低属性
    if ((frameTick & 0x007F) == 0) {
      adjustStatF(-1);
    }
    if ((frameTick & 0x00FF) == 30) {
      adjustStatE(-1);
    }
  }

  // ========== 基础/属性 & 通用UI & 资源控制 ==========
  private void releaseImages() { // 释放大部分图片，回收内存
    backgroundImage3 = null;
    cupFrames = null;
    bottleImage = null;
    buttonSmallImage = null;
    cardBgImage = null;
    arrowImage3 = null;
    barImage2 = null;
    avatarImages = null;
    bottleSprites = null;
    cardBackImage = null;
    boardImage = null;
    chipImages = null;
    portraitImageA = null;
    portraitImageB = null;
    animFrames = null;
    portraitImageD = null;
    cursorIcon = null;
    buttonImage1 = null;
    buttonImage2 = null;
    buttonImage3 = null;
    buttonImage4 = null;
    jbImage = null;

    cardImages = null;
    jhImage = null;
    highlightImage = null;
    portraitImageC = null;
    // Images are nulled before gc so their memory can be reclaimed.
    System.gc();
  }

  private void addMoney(int amt) { // 现金加减，限制在 0~999999
    // money is a long, so adding an int can't overflow before the clamp to 0–999999.
    player.money += (long) amt;
    if (player.money > 999999L) player.money = 999999L;
    if (player.money < 0L) player.money = 0L;
  }

  private void adjustStatD(int v) { // 调整 stat1，限制在 0~100
    player.stat1 += v;
    if (player.stat1 > 100) player.stat1 = 100;
    if (player.stat1 < 0) player.stat1 = 0;
  }

  private void adjustStatE(int v) { // 调整 stat2，限制在 0~100
    player.stat2 += v;
    if (player.stat2 > 100) player.stat2 = 100;
    if (player.stat2 < 0) player.stat2 = 0;
  }

  private void adjustStatF(int v) { // 调整 stat3，限制在 0~100
    player.stat3 += v;
    if (player.stat3 > 100) player.stat3 = 100;
    if (player.stat3 < 0) player.stat3 = 0;
  }

  private void advanceStage() { // 进入下一阶段并加载对应图片
    // The stage counter drives which images are loaded: v2 from stage 2 onward, and from stage 3
    // other resources are dropped before v3 loads.
    extraPoints++;
    screenState = 103;
    barImage = imageLoader.loadImage("/v1.png");
    if (extraPoints > 1) arrowImage2 = imageLoader.loadImage("/v2.png");
    if (extraPoints > 2) {
      releaseStaticResources();
      releaseMenuImages();
      System.gc();
      beautyImage = imageLoader.loadImage("/v3.png");
    }
    // Stage timing restarts from the moment the stage is entered.
    elapsedTime = System.currentTimeMillis();
  }

  private void addStatG(int val) { // 增加 stat4，上限 300，达到上限时置 isHelpShown
    // Returns early once at the cap, so isHelpShown is set only on the call that first reaches it.
    // Negative values are clamped to 0.
    if (player.stat4 == 300) return;
    player.stat4 += val;
    if (player.stat4 >= 300) {
      player.stat4 = 300;
      isHelpShown = true;
    }
    if (player.stat4 < 0) player.stat4 = 0;
  }

  private void addStatH(int val) { // 增加 stat5，上限 500，达到上限时置 isHelpShown
    // Same cap rule as addStatG, with a limit of 500.
    if (player.stat5 == 500) return;
    player.stat5 += val;
    if (player.stat5 >= 500) {
      player.stat5 = 500;
      isHelpShown = true;
    }
    if (player.stat5 < 0) player.stat5 = 0;
  }

  private void addStatI(int val) { // 增加 stat6，上限 800，达到上限时置 isHelpShown
    // Same cap rule as addStatG, with a limit of 800.
    if (player.stat6 == 800) return;
    player.stat6 += val;
    if (player.stat6 >= 800) {
      player.stat6 = 800;
      isHelpShown = true;
    }
    if (player.stat6 < 0) player.stat6 = 0;

  }

  private boolean hasEnoughMoney(int cost) { // 是否拥有足够现金，不足时提示
    if (player.money >= cost) return true;
    // The first shortfall shows the ticket message; every later one shows the generic message.
    if (firstAttempt) {
      firstAttempt = false;
      showPage("现金不足!", "不够买两张门票!", 2);
    } else {
      showPage("对不起!", "您的现金不够!", 2);
    }
    return false;
  }

  private void cacheImage(String filename, int typeIdx, int count) { // 加载图片并缓存，同名图片复用已加载的
    int found = -1;
    // eventIndex counts the filled cache slots. A repeated filename gets its own slot that shares
    // the Image already loaded, so each slot keeps its own width and height values.
    for (int hx = 0; hx < this.eventIndex; hx++)
      if (filename.compareTo(customerTypes[hx]) == 0) {
        found = hx;
        break;
      }
    if (found == -1) {
      customerTypes[this.eventIndex] = filename;
      // No bound check; the caller must keep eventIndex below maxImages and maxCustomerTypes.
      cachedImages[this.eventIndex] = imageCacheLoader.loadImage(filename);
    } else {
      customerTypes[this.eventIndex] = filename;
      cachedImages[this.eventIndex] = cachedImages[found];
    }
    imageCacheWidths[this.eventIndex] = typeIdx;
    imageCacheHeights[this.eventIndex] = count;
    this.eventIndex++;
  }


  private void setPendingStage(int val) { // 切换到状态 117 并记录参数
    screenState = 117;
    insuranceBet = val;
  }

  private MidiPlayer loadMusic(int filename) { // 加载配乐
    // The file name is built from an int, such as "/3.mid".
    return new MidiPlayer("/" + filename + ".mid", 1);
  }

  /**
   * For example, a bet of 100 with stat3 30 drops to 80 before the stat2 scaling.
   */
  private int computePayout(int betAmt) { // 根据属性计算实际获得的现金
    int rate = betAmt;
    // A low stat3 cuts the base to 80%. A high stat3 raises the current rate by 20%; the two
    // branches can't both apply.
    if (player.stat3 < 40) rate = betAmt * 800 / 1000;
    if (player.stat3 > 80) rate = rate * 1200 / 1000;
    // Scales by stat2/16 (<<6 then >>10). With stat2 = 50 and rate 80, 3200*80>>10 gives 250; at
    // 16 or below the rate is left as is.
    if (player.stat2 > 16) rate = (player.stat2 << 6) * rate >> 10;
    return rate;
  }


  public void updateRecordStore(String name) {
    // 从角色列表 RLS2 中删除指定名字的记录，并删除该角色的存档 ROLE2+名字
    int dstCount = 0;
    RecordStore rs1 = null;
    try {
      rs1 = RecordStore.openRecordStore("RLS2", true);
      int recCnt = rs1.getNumRecords();
      if (recCnt <= 0) {
        rs1.closeRecordStore();
        return;
      }
      // The kept list is sized for exactly one record matching the name. Records are read in id
      // order starting at 1.
      savedNames = new String[recCnt - 1];
      ByteArrayInputStream bais = null;
      DataInputStream dis = null;
      for (int hx = 0; hx < recCnt; hx++) {
        byte[] data = rs1.getRecord(hx + 1);
        bais = new ByteArrayInputStream(data);
        dis = new DataInputStream(bais);
        String key = dis.readUTF();
        dis.close();
        bais.close();
        // The name is compared against segment 1 of the space-separated list entry.
        if (!extractSegment(key, 1, " ").equals(name)) {
          savedNames[dstCount] = key;
          dstCount++;
        }
      }
      rs1.closeRecordStore();
      rs1 = null;
      // The list store is deleted and rebuilt from savedNames below, so surviving entries get
      // fresh sequential record ids.
      RecordStore.deleteRecordStore("RLS2");
    } catch (Exception e) {
    }
    try {
      // Opening with create=true before deleting makes the delete call find an existing store even
      // if this role never saved.
      rs1 = RecordStore.openRecordStore("ROLE2" + name, true);
      rs1.closeRecordStore();
      RecordStore.deleteRecordStore("ROLE2" + name);
    } catch (Exception e) {
    }
    // The rebuild is skipped if the first block returned early for an empty list, since the method
    // exits there.
    try {
      rs1 = RecordStore.openRecordStore("RLS2", true);
      for (int hx = 0; hx < savedNames.length; hx++) {
        ByteArrayOutputStream baos2 = new ByteArrayOutputStream();
        DataOutputStream dos2 = new DataOutputStream(baos2);
        dos2.writeUTF(savedNames[hx]);
        byte[] data2 = baos2.toByteArray();
        rs1.addRecord(data2, 0, data2.length);
        dos2.close();
        baos2.close();
      }
      rs1.closeRecordStore();
    } catch (Exception e) {
    }
  }

}
