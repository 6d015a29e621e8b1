import com.nokia.mid.ui.DirectGraphics;
import java.util.Random;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Image;

public class GameScreen extends BaseCanvas implements Runnable, GameCallback, CommandListener {
   public String statusText = "";
   public static String[] mainMenuItems = new String[]{"开始游戏", "声音:    ", "游戏帮助", "关于游戏", "退出游戏"};
   public static final String[] soundLevelNames = new String[]{"关", "低", "中", "高"};
   public static final String[] gameOptions = new String[]{"闲谈", "玩骰子", "玩扑克", "玩飞标"};
   public static final String[] dateActions = new String[]{"闲谈", "购买", "跳舞", "观看视频", "开心辞典", "聊天交友"};
   public static final String[] actionMenuD = new String[]{"闲谈", "购买", "工作", "观看视频", "开心辞典", "聊天交友"};
   public static final String[] drinkItems = new String[]{GameScreen.drinkMenuNames[1], GameScreen.drinkMenuNames[2], "比萨－－100元", GameScreen.drinkMenuNames[4], "人头马－300元"};
   public static final String[] drinkMenuB = new String[]{GameScreen.drinkMenuNames[3], drinkItems[2], "牛排－－200元", "玛爹利－350元", "路易13－500元"};
   public static final String[] expensiveGifts = new String[]{"鲜花－90元", "玩具－150元", "服装－210元", "饰品－270元", "珠宝－330元"};
   public static final String[] resultMessages = new String[]{"你赢了!", "你输了!"};
   public String[] dialogTexts;
   public static final String[] girlTypes = new String[]{"拜金女", "格调女", "温柔女"};
   public static final String[] dateOptions = new String[]{"聊天", "请喝酒", "玩游戏", "约会"};
   public static final String[] chatReplies = new String[]{"和你聊天真开心！", "我同意你的观点！", "你的话题我不太感兴趣！"};
   public static final String[] drinkReplies = new String[]{"我好喜欢喝这种酒！", "这酒不错！", "这种酒不适合我！"};
   public static final String[] confirmCancelLabels = new String[]{"确定           ", "           取消"};
   public int ticketCount = 0;
   public Menu dialog;
   public Menu actionMenu;
   public static byte screenState;
   public byte fadeAlpha;
   public static DirectGraphics directGraphics;
   public final String label;
   public static byte[] keyBuffer = new byte[10];
   public byte bottomMargin;
   public byte menuState;
   public static PakArchive imageCacheLoader;
   public static PakArchive imageLoader;
   public static Random random = new Random();
   public static Image backgroundImage;
   public static Image jbImage;
   public static Image[] cardImages;
   public static Image jhImage;
   public static Image highlightImage;
   public static Image boardImage;
   public static Image overlayImage;
   public static Image[] chipImages;
   public static Image cursorImage;
   public static Image chairImage;
   public static Image[] animFrames;
   public static Image baseBarImage;
   public static Image fbImage;
   public static Image g1Image;
   public static Image curtainImage;
   public static Image carpetImage;
   public int stage;
   public int mode;
   public int betAmount2;
   public static int cursor;
   public int[] diceValues;
   public int resultIndex;
   public boolean isDealing;
   public boolean initialized;
   public int dartX;
   public boolean dartInFlight;
   public int choice;
   public boolean dartLaunched;
   public int minBet;
   public int cursorX;
   public int cursorY;
   public int[] playerDice;
   public int[] dealerHand;
   public int handCount;
   public boolean gameStarted;
   public int animStep;
   public int chipCount;
   public int girlIndex;
   public boolean hasWorked;
   public long timerMillis;
   public boolean confirmed;
   public int randomIndex;
   public boolean autoMode;
   public boolean isVisible;
   public boolean actedFlag;
   public boolean isFocused;
   public boolean changedFlag;
   public boolean isHelpShow;
   public static PlayerData player;
   public String[] eventScripts;
   public static int mapColumns;
   public static int mapRows;
   public static int customerIndex;
   public int eventGridPos;
   public int playerLevel;
   public boolean atEventCell;
   public static int happinessStat;
   public int[] attributeScores;
   public int digitIndex;
   public long lastTickMillis;
   public long animStartTime;
   public static int viewMode;
   public int dialogWidth;

   /**
    * Routes a key press by mode and by the sub-state held in bottomMargin; mode 3 is the dart
    * round, the other modes share the bet-then-play flow. Every path ends with saveGame, so
    * progress is stored after each key.
    */
   private void handleModeKey(int keyCode) {
      if(this.mode == 3) {
         switch(this.bottomMargin) {
         case 50:
            // Key 5 and key 53 are handled alike throughout, so either key confirms; key 7 always
            // leaves to screenState 11.
            if(keyCode == 5 || keyCode == 53) {
               // Outside autoMode the round needs at least 1000 money to start; with less, the
               // screen closes instead of entering state 56.
               if(player.money < 1000L && !this.autoMode) {
                  screenState = 11;
                  this.releaseImages();
               } else {
                  this.bottomMargin = 56;
               }

               this.saveGame();
            }

            if(keyCode == 7) {
               screenState = 11;
               this.releaseImages();
            }
            break;
         case 53:
            // The result can only be accepted once animStep has passed 15, so a confirm pressed
            // during the animation is ignored.
            if(this.animStep > 15 && (keyCode == 5 || keyCode == 53)) {
               // chipCount is the player's three ring scores minus the dealer's three, e.g. 8+6+5
               // - (7+7+3) = 2, a win by two.
               this.chipCount = this.playerDice[0] + this.playerDice[1] + this.playerDice[2] - this.dealerHand[0] - this.dealerHand[1] - this.dealerHand[2];
               this.bottomMargin = 58;
            }
            break;
         case 54:
            if(keyCode != 5 && keyCode != 53) {
               break;
            }

            // handCount counts the throws still left; while any remain, the aim resets to the
            // origin for the next throw. Only after the last throw are the dealer's three scores
            // rolled.
            if(this.handCount > 0) {
               this.bottomMargin = 56;
               this.gameStarted = true;
               this.cursorX = 0;
               this.cursorY = 0;
               this.animStep = 0;
               break;
            }

            this.dealerHand[0] = this.rollScore();
            this.dealerHand[1] = this.rollScore();
            this.dealerHand[2] = this.rollScore();
            this.bottomMargin = 53;
            this.animStep = 0;
            break;
         case 56:
            if(keyCode != 5 && keyCode != 53) {
               break;
            }

            this.bottomMargin = 57;
            this.gameStarted = true;
            break;
         case 57:
            if(keyCode != 5 && keyCode != 53) {
               break;
            }

            this.bottomMargin = 54;
            // handCount is decremented before it is used as an index, so throws fill playerDice
            // from the top slot down, and the score comes from the cursor position at the moment
            // of confirming.
            --this.handCount;
            this.playerDice[this.handCount] = ringScore(this.cursorX, this.cursorY);
            break;
         case 58:
            if(keyCode == 5 || keyCode == 53) {
               // In autoMode the outcome moves stats only, with the stat chosen by girlIndex 1..3;
               // other index values change nothing. Outside autoMode money changes by 100 per
               // point of chipCount, so a margin of -3 costs 300.
               if(this.autoMode) {
                  if(this.chipCount > 0) {
                     this.adjustStatE(1);
                     this.adjustStatF(2);
                     switch(this.girlIndex) {
                     case 1:
                        this.addStatG(3);
                        break;
                     case 2:
                        this.addStatH(3);
                        break;
                     case 3:
                        this.addStatI(3);
                        break;
                     default:
                        break;
                     }
                  } else if(this.chipCount < 0) {
                     switch(this.girlIndex) {
                     case 1:
                        this.addStatG(-2);
                        break;
                     case 2:
                        this.addStatH(-2);
                        break;
                     case 3:
                        this.addStatI(-2);
                        break;
                     default:
                        break;
                     }
                  }
               } else {
                  if(this.chipCount > 0) {
                     // The unsigned shift clears the sign bit so the remainder is never negative;
                     // values 0..4 give a 3 in 5 chance here, and % 10 == 0 below gives 1 in 10.
                     if((random.nextInt() >>> 1) % 5 < 3) {
                        this.adjustStatF(1);
                     }

                     if((random.nextInt() >>> 1) % 10 == 0) {
                        this.adjustStatE(1);
                     }
                  } else if(this.chipCount < 0) {
                     this.adjustStatF(-2);
                     if((random.nextInt() >>> 1) % 10 == 0) {
                        this.adjustStatE(-1);
                     }
                  }

                  this.addMoney(this.chipCount * 100);
               }

               // autoMode is cleared before leaving, so the next round starts as a normal paid
               // round.
               this.autoMode = false;
               screenState = 11;
               this.releaseImages();
               this.adjustStatD(-5);
            }

            this.saveGame();
            break;
         default:
            break;
         }
      } else {
         switch(this.bottomMargin) {
         case 50:
            if(keyCode == 5 || keyCode == 53) {
               // In autoMode bet entry is skipped and play starts straight away; otherwise all
               // five digits reset to zero before entry.
               if(this.autoMode) {
                  this.bottomMargin = 52;
               } else {
                  this.bottomMargin = 51;

                  for(int index = 0; index < 5; ++index) {
                     this.attributeScores[index] = 0;
                  }
               }
            }

            if(keyCode == 7) {
               screenState = 11;
               this.releaseImages();
            }
            break;
         case 51:
            // bet entry: five digits edited one at a time
            switch(keyCode) {
            case 1:
            case 50:
               // Each digit wraps within 0..9 and the edit position wraps within 0..4, so both are
               // always valid indexes and digit values.
               this.attributeScores[this.digitIndex]++;
               if(this.attributeScores[this.digitIndex] > 9) {
                  this.attributeScores[this.digitIndex] = 0;
               }
               break;
            case 2:
            case 56:
               this.attributeScores[this.digitIndex]--;
               if(this.attributeScores[this.digitIndex] < 0) {
                  this.attributeScores[this.digitIndex] = 9;
               }
               break;
            case 3:
            case 52:
               this.digitIndex--;
               if(this.digitIndex < 0) {
                  this.digitIndex = 4;
               }
               break;
            case 4:
            case 54:
               this.digitIndex++;
               if(this.digitIndex > 4) {
                  this.digitIndex = 0;
               }
               break;
            case 5:
            case 53:
               // The five digits are read most significant first, e.g. digits 0,1,2,5,0 give a bet
               // of 1250.
               this.betAmount2 = this.attributeScores[0] * 10000 + this.attributeScores[1] * 1000 + this.attributeScores[2] * 100 + this.attributeScores[3] * 10 + this.attributeScores[4];
               // A bet of zero, a bet above the player's money, or a player with no money goes to
               // state 55 with a timestamp. Only a valid bet is deducted, and it is deducted up
               // front, before the outcome.
               if(this.betAmount2 <= player.money && this.betAmount2 != 0 && player.money > 0L) {
                  player.money -= (long)this.betAmount2;
                  this.bottomMargin = 52;
                  cursor = 1;
                  break;
               }

               this.bottomMargin = 55;
               this.lastTickMillis = System.currentTimeMillis();
               break;
            case 7:
               screenState = 11;
               this.releaseImages();
               this.adjustStatD(-2);
               break;
            default:
               break;
            }
            break;
         case 52:
            // Mode 1 gives two choices, 1 and 2. Each die is drawn in 0..5 and stored as the face
            // minus one.
            if(this.mode == 1) {
               switch(keyCode) {
               case 3:
               case 52:
                  cursor = 1;
                  break;
               case 4:
               case 54:
                  cursor = 2;
                  break;
               case 5:
               case 53:
                  this.bottomMargin = 53;
                  this.animStartTime = System.currentTimeMillis();
                  this.diceValues[0] = (random.nextInt() >>> 1) % 6;
                  this.diceValues[1] = (random.nextInt() >>> 1) % 6;
                  this.diceValues[2] = (random.nextInt() >>> 1) % 6;
                  break;
               default:
                  break;
               }
               break;
            }

            if(this.mode == 2) {
               switch(keyCode) {
               case 1:
               case 2:
               case 50:
               case 56:
                  // Mode 2 lays out six choices as two rows of three. Up and down swap rows by
                  // adding or subtracting 3, and left and right wrap through 1..6.
                  if(cursor < 4) {
                     cursor += 3;
                     break;
                  }

                  cursor -= 3;
                  break;
               case 3:
               case 52:
                  --cursor;
                  if(cursor < 1) {
                     cursor = 6;
                  }
                  break;
               case 4:
               case 54:
                  ++cursor;
                  if(cursor > 6) {
                     cursor = 1;
                  }
                  break;
               case 5:
               case 53:
                  // A win comes with chance 1 in 3 whichever cursor is chosen. Winning pays
                  // betAmount2 << 2, four times the stake, e.g. 500 returns 2000.
                  this.isDealing = (random.nextInt() >>> 1) % 3 == 0;
                  if(this.isDealing) {
                     this.resultIndex = 0;
                     if(this.autoMode) {
                        this.adjustStatE(1);
                        this.adjustStatF(2);
                        switch(this.girlIndex) {
                        case 1:
                           this.addStatG(4);
                           break;
                        case 2:
                           this.addStatH(4);
                           break;
                        case 3:
                           this.addStatI(4);
                           break;
                        default:
                           break;
                        }
                     } else {
                        this.addMoney(this.betAmount2 << 2);
                        // The parity of the random value gives a 1 in 2 chance of the extra stat
                        // change.
                        if((random.nextInt() >>> 1 & 1) == 0) {
                           this.adjustStatF(1);
                        }
                     }
                  } else {
                     this.resultIndex = 1;
                     if(this.autoMode) {
                        switch(this.girlIndex) {
                        case 1:
                           this.addStatG(-1);
                           break;
                        case 2:
                           this.addStatH(-1);
                           break;
                        case 3:
                           this.addStatI(-1);
                           break;
                        default:
                           break;
                        }
                     } else if((random.nextInt() >>> 1 & 1) == 0) {
                        this.adjustStatF(-2);
                     }

                     // A loss saves at once, since the stake was already taken when the bet was
                     // confirmed.
                     this.saveGame();
                  }

                  this.bottomMargin = 54;
                  break;
               default:
                  break;
               }
            }
            break;
         case 54:
            // In autoMode any key ends the round. If isHelpShow is set, that flag is cleared and
            // the stage advances instead of returning to screenState 11.
            if(this.autoMode) {
               if(this.isHelpShow) {
                  this.isHelpShow = false;
                  this.advanceStage();
               } else {
                  screenState = 11;
               }

               this.autoMode = false;
               this.releaseImages();
               this.adjustStatD(-5);
               break;
            }

            // Any key other than 7 starts a new bet with the digits cleared; key 7 leaves and
            // lowers stat D by 2.
            if(keyCode != 7) {
               this.bottomMargin = 51;

               for(int index = 0; index < 5; ++index) {
                  this.attributeScores[index] = 0;
               }
               break;
            }

            screenState = 11;
            this.releaseImages();
            this.adjustStatD(-2);
            break;
         default:
            break;
         }
      }

      this.saveGame();
   }

   /**
    * Three-phase screen driven by menuState. 61 loads the images on the first confirm and moves to
    * 62 on the next key, 62 picks among three options, and 63 settles the result and leaves.
    */
   private void handleMenuKey(int keyCode) {
      switch(this.menuState) {
      case 61:
         if(!this.initialized) {
            if(keyCode != 5 && keyCode != 53) {
               if(keyCode == 7) {
                  screenState = 11;
               }
               break;
            }

            this.initialized = true;
            // These images are loaded only once, guarded by the initialized flag, and are dropped
            // later through releaseImages.
            jbImage = imageLoader.loadImage("/jb.png");
            cardImages = splitImage(imageLoader.loadImage("/jp.png"), 87, 33);
            jhImage = imageLoader.loadImage("/jh.png");
            highlightImage = imageLoader.loadImage("/jj.png");
            baseBarImage = imageLoader.loadImage("/k.png");
            break;
         }

         this.hasWorked = true;
         this.menuState = 62;
         break;
      case 62:
         switch(keyCode) {
         case 1:
         case 50:
            // The cursor wraps within 0..2.
            --cursor;
            if(cursor < 0) {
               cursor = 2;
            }
            return;
         case 2:
         case 56:
            ++cursor;
            if(cursor > 2) {
               cursor = 0;
            }
            return;
         case 5:
         case 53:
            this.confirmed = true;
            return;
         default:
            return;
         }
      case 63:
         // The settlement uses minBet thresholds. At 100 or more a stat-F gain has chance 2 in 4
         // and a stat-E gain 1 in 4; below 40 the same odds apply to losses.
         if(this.minBet >= 100) {
            // Masking with & 3 after the unsigned shift gives a value in 0..3.
            if((random.nextInt() >>> 1 & 3) < 2) {
               this.adjustStatF(1);
            }

            if((random.nextInt() >>> 1 & 3) == 0) {
               this.adjustStatE(1);
            }
         } else if(this.minBet < 40) {
            if((random.nextInt() >>> 1 & 3) < 2) {
               this.adjustStatF(-1);
            }

            if((random.nextInt() >>> 1 & 3) == 0) {
               this.adjustStatE(-1);
            }
         }

         // The money added is computePayout of minBet, not minBet itself, unlike the settlement in
         // handleGameKey.
         this.addMoney(this.computePayout(this.minBet));
         screenState = 11;
         this.releaseImages();
         this.adjustStatD(-15);
         break;
      default:
         break;
      }
   }

   /**
    * Same three-phase structure as handleMenuKey, but phase 62 is a timing game: a direction key
    * only counts while dartX lies strictly between 70 and 100.
    */
   private void handleGameKey(int keyCode) {
      switch(this.menuState) {
      case 61:
         if(!this.initialized) {
            if(keyCode != 5 && keyCode != 53) {
               if(keyCode == 7) {
                  screenState = 11;
               }
               break;
            }

            this.initialized = true;
            overlayImage = imageLoader.loadImage("/db.png");
            chipImages = splitImage(imageLoader.loadImage("/step.png"), 19, 19);
            cursorImage = imageLoader.loadImage("/rim.png");
            chairImage = imageLoader.loadImage("/rim2.png");
            animFrames = splitImage(imageLoader.loadImage("/dance.png"), 39, 57);
            break;
         }

         this.hasWorked = true;
         this.menuState = 62;
         break;
      case 62:
         // a step only counts while the arrow is inside the hit window
         if(this.dartX > 70 && this.dartLaunched && this.dartX < 100) {
            switch(keyCode) {
            case 1:
            case 50:
               // Each direction maps to one expected choice: up 1, down 3, left 0, right 2. A
               // wrong key costs computePayout(5), and minBet is clamped so it never goes below
               // zero.
               if(this.choice != 1) {
                  this.minBet -= this.computePayout(5);
                  if(this.minBet < 0) {
                     this.minBet = 0;
                  }
                  break;
               }

               this.scoreDartLanding();
               break;
            case 2:
            case 56:
               if(this.choice != 3) {
                  this.minBet -= this.computePayout(5);
                  if(this.minBet < 0) {
                     this.minBet = 0;
                  }
                  break;
               }

               this.scoreDartLanding();
               break;
            case 3:
            case 52:
               if(this.choice != 0) {
                  this.minBet -= this.computePayout(5);
                  if(this.minBet < 0) {
                     this.minBet = 0;
                  }
                  break;
               }

               this.scoreDartLanding();
               break;
            case 4:
            case 54:
               if(this.choice != 2) {
                  this.minBet -= this.computePayout(5);
                  if(this.minBet < 0) {
                     this.minBet = 0;
                  }
                  break;
               }

               this.scoreDartLanding();
               break;
            default:
               break;
            }

            // Any key pressed inside the window, right or wrong, ends the current arrow, so each
            // arrow is judged only once.
            this.dartLaunched = false;
            this.dartInFlight = false;
         }
         break;
      case 63:
         // The thresholds are payout-scaled values of 100 and 20, so they follow the same scale as
         // the score in minBet.
         if(this.minBet > this.computePayout(100)) {
            if((random.nextInt() >>> 1) % 5 < 2) {
               this.adjustStatF(1);
            }

            if((random.nextInt() >>> 1) % 5 == 0) {
               this.adjustStatE(1);
            }
         } else if(this.minBet < this.computePayout(20)) {
            if((random.nextInt() >>> 1) % 5 < 3) {
               this.adjustStatF(-1);
            }

            if((random.nextInt() >>> 1) % 10 < 3) {
               this.adjustStatE(-1);
            }
         }

         // The accumulated minBet is paid directly as money.
         this.addMoney(this.minBet);
         screenState = 11;
         this.releaseImages();
         this.adjustStatD(-10);
         break;
      default:
         break;
      }
   }

   /**
    * Directions only set pressed flags here; movement is handled elsewhere.
    */
   private void handleTicketKey(int keyCode) {
      switch(keyCode) {
      case 1:
      case 50:
         this.upPressed = true;
         break;
      case 2:
      case 56:
         this.downPressed = true;
         break;
      case 3:
      case 52:
         this.leftPressed = true;
         break;
      case 4:
      case 54:
         this.rightPressed = true;
         break;
      case 5:
      case 53:
         // Confirm does nothing on stage 0, and on stage 1 it reloads the scene.
         if(this.stage == 0) {
            return;
         }

         if(this.stage == 1) {
            releaseSceneImages();
            this.loadStage();
         } else if(keyBuffer[this.stage] == 0) {
            if(this.ticketCount >= 1) {
               if(this.stage == 8) {
                  this.playerLevel = 0;

                  for(int index = 0; index < keyBuffer.length; ++index) {
                     this.playerLevel += keyBuffer[index];
                  }

                  if(this.playerLevel == 6) {
                     screenState = 86;
                     // The dialog is centred with a height of 100; the out-of-tickets notice below
                     // is placed assuming a height of 180.
                     this.dialog = new Menu("剩余门票数量：" + this.ticketCount + "张，确定使用门票么?", confirmCancelLabels, (screenWidth - this.dialogWidth) / 2, (screenHeight - 100) / 2, 1, 2, this.dialogWidth);
                     this.dialog.layout();
                     this.dialog.show();
                  } else {
                     screenState = 90;
                  }
               } else {
                  screenState = 86;
                  this.dialog = new Menu("剩余门票数量：" + this.ticketCount + "张，确定使用门票么？", confirmCancelLabels, (screenWidth - this.dialogWidth) / 2, (screenHeight - 100) / 2, 1, 2, this.dialogWidth);
                  this.dialog.layout();
                  this.dialog.show();
               }
            } else {
               screenState = 87;
               this.actionMenu = new Menu("当前门票剩余量为0，无法进入！门票大酬宾活动正在进行中…", null, (screenWidth - this.dialogWidth) / 2, (screenHeight - 180) / 2, 1, 1, screenWidth - 25);
               this.actionMenu.layout();
               this.actionMenu.show();
            }
         } else {
            this.loadStage();
         }

         // A lower mood widens the random range: under 40 gives 0..7, under 70 gives 0..3,
         // otherwise 0..1.
         if(player.mood < 40) {
            this.randomIndex = random.nextInt() >>> 1 & 7;
         } else if(player.mood < 70) {
            this.randomIndex = random.nextInt() >>> 1 & 3;
         } else {
            this.randomIndex = random.nextInt() >>> 1 & 1;
         }

         this.actedFlag = false;
         this.isVisible = false;
         this.isFocused = false;
         this.changedFlag = false;
         // Being short of money lowers stat F on entry: under 400 by 2, and from 400 to 999 by 1.
         // The two checks are exclusive, so the total drop is never more than 2.
         if(player.money < 400L) {
            this.adjustStatF(-2);
            break;
         }

         if(player.money < 1000L) {
            this.adjustStatF(-1);
         }
         break;
      case 6:
         // fadeAlpha records which screen to return to from settings or the menu, 105 here and 11
         // from the main view.
         this.fadeAlpha = 105;
         this.showSettings();
         break;
      case 7:
         this.fadeAlpha = 105;
         initMainMenu();
         break;
      default:
         break;
      }
   }

   private void handleMainKey(int keyCode) {
      switch(keyCode) {
      case 1:
      case 50:
         this.upPressed = true;
         player.direction = 1;
         break;
      case 2:
      case 56:
         this.downPressed = true;
         player.direction = 6;
         break;
      case 3:
      case 52:
         this.leftPressed = true;
         player.direction = 2;
         break;
      case 4:
      case 54:
         this.rightPressed = true;
         player.direction = 5;
         break;
      case 5:
      case 53:
         // Interaction needs the player to be standing still in view mode 5. Off an event cell it
         // talks to the customer actor, if one exists.
         if(!this.isMoving(player) && viewMode == 5) {
            if(!this.atEventCell) {
               if(this.getActor(customerIndex) != null) {
                  this.getActor(customerIndex).turnTo(player.facing);
                  loadScript(imageCacheLoader, this.getActor(customerIndex).scriptName);
                  this.setViewMode(3);
               }
               break;
            }

            // The grid position is bounds-checked against mapColumns * mapRows before lookup, and
            // an event index of -1 means no event.
            if(this.eventGridPos >= 0 && this.eventGridPos < mapColumns * mapRows) {
               int eventIndex = eventAt(this.eventGridPos);
               if(eventIndex > -1) {
                  loadScript(imageCacheLoader, "/" + this.eventScripts[eventIndex]);
                  this.setViewMode(3);
               }
            }
         }
         break;
      case 6:
         this.fadeAlpha = 11;
         this.showSettings();
         break;
      case 7:
         this.fadeAlpha = 11;
         initMainMenu();
         break;
      case 42:
         this.fadeAlpha = 11;
         screenState = 115;
         g1Image = imageLoader.loadImage("/g1.png");
         curtainImage = imageLoader.loadImage("/g2.png");
         carpetImage = imageLoader.loadImage("/g3.png");
         break;
      default:
         break;
      }

      // The player state is checked after every key, and happinessStat is then reset to zero.
      checkPlayerState();
      happinessStat = 0;
   }

   private void handleCommand(int keyCode) {
      // Left and right are folded into up and down, so the vertical menu can be driven with either
      // pair of keys.
      if(keyCode == 3 || keyCode == 52) {
         keyCode = 1;
      }

      if(keyCode == 4 || keyCode == 54) {
         keyCode = 2;
      }

      this.menu.handleKey(keyCode);
      if(isConfirmKey(keyCode)) {
         switch(this.menu.getSelectedIndex()) {
         case 0:
            backgroundImage = null;
            System.gc();
            loadCharacterList();
            screenState = 38;
            break;
         case 1:
            // cycles the sound level: off, low, medium, high
            soundLevel++;
            // Wrapping past level 3 stops the music. Level 1 creates the player if needed and
            // starts looping playback, and levels 2 and 3 only change the volume, which relies on
            // the music having been created at level 1.
            if(soundLevel > 3) {
               soundLevel = 0;
               if(music != null) {
                  music.stop();
               }
            } else if(soundLevel == 1) {
               gameFlags[0] = soundLevel;
               if(music == null) {
                  music = new MidiPlayer("/0.mid", 1);
               }

               music.play(true);
            } else {
               music.updateVolume();
            }

            gameFlags[0] = soundLevel;
            saveStats();
            break;
         case 2:
         case 3:
            // Items 2 and 3 open InfoForm with index 0 or 1.
            new InfoForm(this.menu.getSelectedIndex() - 2);
            break;
         case 4:
            if(GameConfig.customExit) {
               AppMain.instance.showExit(GameConfig.exitTarget);
               break;
            }

            screenState = -1;
            AppMain.quit();
            break;
         case 5:
            screenState = -1;
            AppMain.quit();
            break;
         default:
            break;
         }

         // A repaint is skipped once the app has started quitting, as marked by screenState -1.
         if(screenState != -1) {
            this.repaint();
         }
      }
   }

   public void keyReleased(int keyCode) {
      // The value returned here is discarded.
      Math.abs(keyCode);
      if(screenState == -1) {
         return;
      }

      // Releasing any key clears every pressed flag and the confirm flag, so held state never
      // outlasts a single key.
      this.confirmed = false;
      this.menuPressed = false;
      this.rightPressed = false;
      this.leftPressed = false;
      this.downPressed = false;
      this.upPressed = false;
      this.firePressed = false;
   }
}
