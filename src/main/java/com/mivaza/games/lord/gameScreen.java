/*
 * Runs the play screen of a three-player card game: a background thread reacts to server commands,
 * key presses build the hand to play, and paint draws whichever view the current mode selects. run
 * polls every 200 ms. When isRepaint is set it handles LordParameter.CMD_TYPE, sets iAction and
 * the soft commands, and repaints. paint then dispatches on iAction to LordParameter's drawing
 * methods. Key handlers edit the selection vectors, check them with getCanPop, and send XML-like
 * commands through sendCommand. The static fields, LordParameter.POSITION and CurrentUser carry
 * the state shared between these paths.
 */
package com.mivaza.games.lord;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class gameScreen extends MainCanvas implements CommandListener, Runnable {

	LordParameter lPClass;							// 定义游戏参数类

	/**
	 * paint reads this value on every redraw, so whoever sets it chooses the next full view.
	 * Releasing any arrow key sets it back to -1.
	 */
	public static int iAction = -1;					// 记录画面操作 -1 开始界面， 0发牌，1上键选牌，2下键放下牌，3左右选牌，4叫分，5出牌，6游戏结束，10倒计时，31叫分选择
	public boolean isRun = true;					// 是否继续循环
	/**
	 * run handles LordParameter.CMD_TYPE only while this is true, and clears it first, so each
	 * time it is set one command is processed.
	 */
	public static boolean isRepaint = false;		// 是否进行画面刷新

	/**
	 * getCanPop compares the selected hand against this one. A null vector lets any non-empty
	 * selection pass.
	 */
	public static Vector vPlay = null;				// 存储被选择出牌的牌（字符串）
	/**
	 * Entries 0 to 2 are matched against entry 3 to give that player three extra cards. Entry 5 is
	 * compared with SID to decide whether passing is offered. Entries 3 to 5 go back to -1 when a
	 * game ends.
	 */
	public static int[] playUser = {-1, -1, -1, -1, -1, -1};	// 初始化游戏玩家 GateID
	/**
	 * The UP handler keeps these positions in ascending order, while vPlayTmp holds the card
	 * values in the order they were picked.
	 */
	public static Vector vPlayPos = null;			// 存放被选择出牌的牌在vCard中的位置信息（Integer格式）

	Thread thread = null;

	Vector vPlayTmp = null;							// 存储被选择出牌的牌（字符串）
	Vector vPlayRecord = null;						// 存储上一次 被选择出牌的牌（字符串）

	Integer[] iPlay = null;

	String strCMD = "";

	//按键控制参数
	int[] clearArea = {-1,-1,-1,-1};				// 初始化

	/**
	 * Set back to 17 on each deal, and raised by 3 for one player when calling ends.
	 */
	public static int[] iCardsNum = {17, 17, 17};	// 保存各玩家手中的牌数
	static boolean bIn = true; 						// 进入
	/**
	 * Start time in milliseconds of the current turn's 60-second countdown; 0 means no countdown
	 * is running.
	 */
	static long start = 0;

	Command CMD_PASS = new Command("过牌", Command.EXIT, 1);		//过牌
	Command CMD_POP = new Command("出牌", Command.EXIT, 1);	//出牌
	Command CMD_START = new Command("重新开始", Command.EXIT, 1);	// 重新开始游戏
	Command CMD_EXIT = new Command("退出", Command.EXIT, 1);		// 退出游戏

	// 定义各种图片
	Image image_Pic = null;
	Image image_PlayStart = null;
	Image image_Card = null;
	Image image_Score = null;

	// 定义构造
	public gameScreen () {

		// 实例化大厅参数及参数变量
		lPClass = new LordParameter(false);
		vPlay = new Vector(0, 1);

		vPlayPos = new Vector(0, 1);

		vPlayTmp = new Vector(0, 1);
		vPlayRecord = new Vector(0, 1);
		LordParameter.vChat_Play = new Vector(0, 1);

		// 设置commandListener 监听事件
		this.setCommandListener(this);

		// All images load in one try block, so one failure leaves that image and those after it
		// null.
		try {
			image_Pic = Image.createImage("/people.png");         //玩家头像
			image_PlayStart =Image.createImage("/playStart.png"); //游戏开始界面
			image_Card =Image.createImage("/card.png");           //牌的图片
			image_Score = Image.createImage("/Score.png");        //叫分图片
		} catch (Exception e) {
		}

		// 启动Thread
		this.Start();

	}

	// 重画函数
	public void paint(Graphics g) {
		// 装载大厅图片
		Image[] images = {image_Pic, image_PlayStart, image_Card, image_Score};

		// Modes 1 and 2 share a drawer that gets a flag telling whether the card was lifted. Mode
		// 10 redraws only the countdown corner.
		switch (iAction) {
		// 显示开始游戏Panel 开始界面显示
		case -1:
		    g.setColor(LordParameter.BGCOLOR);
            g.fillRect(0, 0, getWidth(), getHeight()); // 显示背景
			lPClass.drawStartGame(g, images);
			break;
		case 0:	//发牌;
			lPClass.drawDealCard(g, images);
			break;
		case 1:     //选中牌;
		case 2:     //放下牌;
			lPClass.drawSelectCard(g, iAction == 1, image_Card);
			break;
		case 3:	//选牌;
			//画选牌游标
			lPClass.drawCardCursor(g, true);
			break;
		case 4:	//叫分;
			lPClass.drawCallCard(g, images);
			break;
		case 5:	//出牌,出牌阶段;
			lPClass.drawPopCard(g, images);
			break;
		case 6:	//显示成绩;
			lPClass.drawShowCard(g, images);
			break;
		case 10:
			// A countdown that has already been stopped leaves the corner untouched.
			if(start > 0)
				countDown(g);
			break;
		case 31: //等待时叫分。
			lPClass.drawScore(g, LordParameter.CARD_CURSOR, images);
		}
		g = null;
	}

   // 定义命令
	public void commandAction(Command com, Displayable dis) {
	   // A pass is a pop command with CMD 0 and an empty card list.
	   if(com == CMD_PASS) {
	       strCMD = "<BODY id=CPOPCARD><SID>" + LordParameter.SID + "</SID><CMD>" +
	       		0 + "</CMD><CARDLIST></CARDLIST></BODY>";
	       removeCommand(CMD_PASS);
           removeCommand(CMD_POP);
	   }
	   else if(com == CMD_POP) {
		   // the same check as the confirm key: only a hand lordCard allows and that beats the last
		   if (getCanPop(vPlayTmp, vPlay))
			   pop();
	   }
	   else if (com == CMD_START) {
	       strCMD = "<BODY id=CSTARTPLAY><SID>" + LordParameter.SID + "</SID></BODY>";
	       removeCommand(CMD_START);
	       removeCommand(CMD_EXIT);
	   } else if (com == CMD_EXIT) {
	       strCMD = "<BODY id=CGAMEEXIT><SID>" + LordParameter.SID + "</SID><CMD>" +
	       		1 + "</CMD></BODY>";
	      removeCommand(CMD_START);
	      removeCommand(CMD_EXIT);
	   }
	   // strCMD is a shared field, so it is cleared after sending to keep a later handler from
	   // resending it.
	   if (strCMD.length() > 0) {
	     	sendCommand(strCMD);
	        strCMD = "";
	   }
	}

	protected void keyReleased(int keyCode) {
		switch (this.getGameAction(keyCode)) {
		case UP:	//上键抬起
		case LEFT:	//左键抬起
		case RIGHT:	//右键抬起
		case DOWN:	//下键抬起
			iAction = -1;
			break;
		}
	}

	/**
	 * 定义按键处理函数,按左右键向里移动选牌游标,按上键选牌，按下键放下选择的牌
	 * 根据箭头改变牌的位置。
	 */
	protected void keyPressed(int keyCode) {

	    int iTemp = 0;
		// Arrow keys and confirm act only when a hand exists, it is this player's turn, and
		// POSITION is 5 (calling) or 6 (playing). The menu, start and -11 checks below still run
		// outside this guard.
		if (LordParameter.vCard == null || LordParameter.SID != LordParameter.CurrentUser
		 || (LordParameter.POSITION > 6) || (LordParameter.POSITION < 5))
		 ;

		else {
			switch (this.getGameAction(keyCode)) {
			case UP:	//上键：选牌
				// A card can be lifted only while playing, and only if its position is not already
				// selected.
				if (LordParameter.vCard.size() > 0
						&& vPlayPos.indexOf(new Integer(LordParameter.CARD_CURSOR)) == -1
						&& (LordParameter.POSITION == 6) ) {
					iAction = 1;
					boolean b = false;

					if (vPlayPos.size() > 0){
						// Inserting before the first larger position keeps the order ascending.
						// For example, with {2,7} selected and the cursor on 5, it goes in at
						// index 1, giving {2,5,7]; a cursor of 9 finds nothing larger and is
						// appended.
						for (int i = 0; i < vPlayPos.size(); i++) {
							int lp = ((Integer) vPlayPos.elementAt(i)).intValue();
							//根据牌在字符串的位置，将vPlayPos从小到大排列。
							if (lp > LordParameter.CARD_CURSOR) {
								vPlayPos.insertElementAt(new Integer(LordParameter.CARD_CURSOR), i);
								vPlayTmp.addElement(LordParameter.vCard.elementAt(LordParameter.CARD_CURSOR));
								b = true;
								break;
							}
						}
					}
					if (!b) {
						vPlayPos.addElement(new Integer(LordParameter.CARD_CURSOR));
						vPlayTmp.addElement(LordParameter.vCard.elementAt(LordParameter.CARD_CURSOR));
					}

					// The hand is centred as (width - (n-1)*offset - cardWidth)/2, and the cursor
					// is stepped back one offset from that margin. With width 176, 13 cards,
					// offset 10 and card width 30, the margin is 13 and cursor 4 gives 43.
					// Negative results are clamped to 0.
					iTemp = (LordParameter.CARD_CURSOR - 1) * LordParameter.CARD_OFFSET + (getWidth() - (LordParameter.vCard.size() -1) * LordParameter.CARD_OFFSET - LordParameter.CARD_UNIT_W) / 2;   //将牌选中，更新画面

					if (iTemp < 0)
						iTemp = 0;

					repaint(iTemp, LordParameter.CARD_MARGIN_TOP - 11, 36, 33); //3*n

						if (vPlayPos.size() > 0) getCanPop(vPlayTmp, vPlay);
				}
				break;
			case LEFT:	//左键按下
				//向左移动游标
				if (LordParameter.vCard.size() > 0
						&& (LordParameter.POSITION == 6)) {
					iAction = 3;
					// Moving left past the first card wraps to the last card.
					LordParameter.CARD_CURSOR--;
					if (LordParameter.CARD_CURSOR == -1)
						LordParameter.CARD_CURSOR = LordParameter.vCard.size() - 1;

					//更新画面位置
					iTemp = 0;
					// The centring margin is added only when positive; the 10-pixel strip just
					// under the cards is where the cursor is redrawn.
					if (getWidth() - (LordParameter.vCard.size() -1) * LordParameter.CARD_OFFSET - LordParameter.CARD_UNIT_W > 0)
						iTemp += (getWidth() - (LordParameter.vCard.size() -1) * LordParameter.CARD_OFFSET - LordParameter.CARD_UNIT_W) / 2;

					//清除原来光标
					repaint(iTemp, LordParameter.CARD_MARGIN_TOP + LordParameter.CARD_UNIT_H + 2, LordParameter.CARD_OFFSET * LordParameter.vCard.size(), 10);
				}else if(LordParameter.POSITION == 5){
                    // During calling, the cursor picks one of four score slots, 0 to 3, bounded by
                    // MaxCallScore when that is positive.
                    iAction = 31;

                    LordParameter.CARD_CURSOR--;

                    // Wrapping left from slot 0 lands on MaxCallScore-1, or on slot 3 when no
                    // maximum is set. For example, MaxCallScore 2 sends cursor 0 to 1.
                    if (LordParameter.CARD_CURSOR < 0) {
                        if(LordParameter.MaxCallScore > 0){
                                LordParameter.CARD_CURSOR = LordParameter.MaxCallScore-1;
                        }else{
                            LordParameter.CARD_CURSOR = 3;
                        }
                    }

                    repaint((getWidth()-92)/2, LordParameter.CARD_MARGIN_TOP - 14, 92, 13);
                }
				break;
			case RIGHT:	//右键按下
				//向右移动游标
				if (LordParameter.vCard.size() > 0
						&& (LordParameter.POSITION == 6)) {
					iAction = 3;
					LordParameter.CARD_CURSOR++;
					if (LordParameter.CARD_CURSOR == LordParameter.vCard.size())
						LordParameter.CARD_CURSOR = 0;
					//更新画面位置
					iTemp = 0;
					if (getWidth() - (LordParameter.vCard.size() -1) * LordParameter.CARD_OFFSET - LordParameter.CARD_UNIT_W > 0)
						iTemp += (getWidth() - (LordParameter.vCard.size() -1) * LordParameter.CARD_OFFSET - LordParameter.CARD_UNIT_W) / 2;
					repaint(iTemp, LordParameter.CARD_MARGIN_TOP + LordParameter.CARD_UNIT_H + 2, LordParameter.CARD_OFFSET * LordParameter.vCard.size(), 10);
				}else if(LordParameter.POSITION == 5){
                    iAction = 31;

                    LordParameter.CARD_CURSOR++;

                    // Moving right wraps to 0 on reaching MaxCallScore, so with MaxCallScore 2 the
                    // cursor goes 0, 1, 0.
                    if (LordParameter.CARD_CURSOR >= LordParameter.MaxCallScore&&LordParameter.MaxCallScore>0) {
                        LordParameter.CARD_CURSOR = 0;
                    }

                    // Without a maximum, the cursor wraps after slot 3.
                    if (LordParameter.CARD_CURSOR > 3) {
                        LordParameter.CARD_CURSOR = 0;
                    }

                    repaint((getWidth()-92)/2, LordParameter.CARD_MARGIN_TOP - 14, 92, 13);
                }
				break;
			case DOWN:	//下键：放下选择的牌
				if (vPlayPos.size() > 0
						&& vPlayPos.contains(new Integer(LordParameter.CARD_CURSOR))
						&& (LordParameter.POSITION == 6) ) {
					// Vector matches by equals, so a new Integer with the same value removes the
					// stored position. The card value at the cursor is taken out of vPlayTmp.
					vPlayPos.removeElement(new Integer(LordParameter.CARD_CURSOR));
					vPlayTmp.removeElement(LordParameter.vCard.elementAt(LordParameter.CARD_CURSOR));
					iAction = 2;
					iTemp = (LordParameter.CARD_CURSOR - 1) * LordParameter.CARD_OFFSET + (getWidth() - (LordParameter.vCard.size() - 1) * LordParameter.CARD_OFFSET - LordParameter.CARD_UNIT_W) / 2;
					if (iTemp < 0)
						iTemp = 0;
					repaint(iTemp, LordParameter.CARD_MARGIN_TOP - 11, 36, 33);
					    if (vPlayPos.size() > 0) getCanPop(vPlayTmp, vPlay);
				}
				break;
		}

			// Key codes -5 and -6 both act as confirm.
			if (keyCode == -5 || keyCode == -6 ) {
				/*叫分*/
				if (LordParameter.POSITION == 5 && LordParameter.CARD_CURSOR > -1) {
					// Cursor 0 sends score 0, and cursors 1, 2, 3 send 3, 2, 1. A call already sent
					// left the cursor at -1, so a second press sends nothing.
					int score = LordParameter.CARD_CURSOR;
					if(score != 0)
						score = 4 - score;

					strCMD = "<BODY id=CCALLSCORE><SID>" + LordParameter.SID + "</SID><SCORE>"
						+ score + "</SCORE></BODY>";
					sendCommand(strCMD);
					strCMD = "";
					LordParameter.CARD_CURSOR = -1;
					repaint((getWidth()-96)/2, LordParameter.CARD_MARGIN_TOP-14, 96, 13);
				}
				/*出牌*/
				 if (LordParameter.POSITION == 6) {
				     // Confirm plays only a selection that getCanPop accepts.
				     if (getCanPop(vPlayTmp, vPlay))
				         pop();
				}
			 }
		}
		if(keyCode == KEY_STAR || keyCode == -7){
			// 显示菜单
			if(!(LordParameter.CurrentUser == LordParameter.SID && LordParameter.POSITION == 6)) {
			    lord.getMenuScreen(this);
			}
		}
		if((keyCode == -5 || keyCode == -6)) {
			/**
			 * 开始游戏按OK键
			 */
			if (LordParameter.POSITION == 3 ) {
				strCMD = "<BODY id=CSTARTPLAY><SID>" + LordParameter.SID + "</SID></BODY>";
				sendCommand(strCMD);
				strCMD = "";
			}
		}
		if (keyCode == -11) {
			this.destroy();
		}
	}

	/**
	 * 初始化并执行线程
	 */
	private void Start() {
		// A Thread can be started only once, so Start is called only from the constructor.
		if (thread == null) {
			thread = new Thread(this);
		}
		thread.start();
	}


	/**
	 * 重写运行函数，根据收到的命令类型处理发牌、叫分和出牌事件
	 */
	public void run() {

		while (isRun) {
			// Handling one command and the countdown repaint both hold this object's monitor.
			synchronized (this) {
				if (isRepaint) {
					isRepaint = false;
					switch (LordParameter.CMD_TYPE) {
					case LordParameter.CMD_SSTARTPLAY:
						iAction = -1;
						// The start view is redrawn only when POSITION is 4.
						if (LordParameter.POSITION == 4) {
							repaint();
						}
						break;
					case LordParameter.CMD_SUSERCARD:		// 发牌
					case LordParameter.CMD_SBYUSERCARD:		// 发牌

						// Each deal resets all three hand sizes to 17.
						iCardsNum[0] = iCardsNum[1] = iCardsNum[2] = 17;
						iAction = 0;
						repaint();

						break;
					case LordParameter.CMD_SSTARTCALL:		// 叫分
						// Calling starts with the cursor on slot 0 and no maximum; only the player
						// whose turn it is gets the call view and a countdown.
						LordParameter.CARD_CURSOR = 0;
						LordParameter.MaxCallScore = 0;  // 将MaxCallScore归零。
						if (LordParameter.CurrentUser == LordParameter.SID) {
							iAction = 4;
							repaint();
							start = System.currentTimeMillis();
						}
						break;
					case LordParameter.CMD_SCALLSCORE:
						iAction = 4;

						LordParameter.CARD_CURSOR=0;
						repaint();
					if (LordParameter.CurrentUser == LordParameter.SID) {
					start = System.currentTimeMillis();
					}
						break;
					case LordParameter.CMD_SENDCALL:		// 出牌
						// The first player whose id equals playUser[3] gets three more cards, for
						// example 17 becomes 20.
						for (int i = 0; i < iCardsNum.length; i++) {
							if (playUser[3] == playUser[i]) {
								iCardsNum[i] += 3;
								break;
							}
						}
						LordParameter.CARD_CURSOR = 0;
						iAction = 5;
						repaint();
						if (LordParameter.CurrentUser == LordParameter.SID) {
							this.addCommand(CMD_POP);
							this.removeCommand(CMD_PASS);
							start = System.currentTimeMillis();
						}
						break;
					case LordParameter.CMD_SPOPCARD:
						LordParameter.CARD_CURSOR = 0;
						iAction = 5;
						repaint();
						// On this player's playing turn, Play is always offered and Pass is
						// offered unless SID equals playUser[5]. Other players lose both commands
						// and their countdown.
						if (LordParameter.CurrentUser == LordParameter.SID && LordParameter.POSITION == 6) {
							this.addCommand(CMD_POP);
							if (LordParameter.SID != playUser[5])
								this.addCommand(CMD_PASS);

							else {
								this.removeCommand(CMD_PASS);
							}
							start = System.currentTimeMillis();
						} else {
							this.removeCommand(CMD_POP);
							this.removeCommand(CMD_PASS);
							start = 0;
						}
						break;
					case LordParameter.CMD_SENDPLAY:		// 游戏结束
						// 处理结果信息
						if (LordParameter.CurrentUser != -1) {
							iAction = 6;
							repaint();
						} else {
							this.destroy();
							lord.getHallScreen();
							break;
						}

						playUser[3] = -1;
						playUser[4] = -1;
						playUser[5] = -1;
						// the countdown of the turn that was open when the hand ran out stops too
						start = 0;

						// The hand and all selections are emptied so that a new game starts with
						// no leftover cards.
						if (LordParameter.vCard != null) LordParameter.vCard.removeAllElements();
						if (vPlay != null) vPlay.removeAllElements();
						if (vPlayPos != null) vPlayPos.removeAllElements();
						if (vPlayTmp != null) vPlayTmp.removeAllElements();

						this.removeCommand(CMD_PASS);
						this.removeCommand(CMD_POP);
						this.addCommand(CMD_START);
						this.addCommand(CMD_EXIT);

						break;
					// This command redraws the play view.
					case LordParameter.CMD_SGAMEEXIT:		// 超时操作处理
						iAction = 5;
						repaint();
						break;
					}
				}
				// While the countdown runs on this player's turn, only the 15x15 corner is
				// repainted each pass, through iAction 10, once a paint still pending has run in
				// its own mode.
				if (LordParameter.CurrentUser == LordParameter.SID) {
					if(start > 0) {
						try {
							Thread.sleep(50);
						} catch (InterruptedException ex) {
						}
						serviceRepaints();
						iAction = 10;
						repaint(getWidth() - 15, getHeight() - 15, 15, 15);
					}
				}
			}
			try {
				Thread.sleep(200);
			} catch (InterruptedException ex1) {
				// Interruption during the sleep stops the loop.
				this.stop();
			}
		}
	}


	// 停止thread
    private void stop() {
		if (thread != null) {
			if (thread.isAlive()) {
				Thread.yield();
			}
		}
		// The loop checks isRun only at the top, so the current pass finishes first.
		this.isRun = false;
	}

	/**
	 * 执行发送Socket命令
	 */
	private void sendCommand(String strCMD) {
		try {
			// Any exception from sending is shown to the user as a network error alert instead of
			// being thrown.
			lord.lordThread.sendSocketCommand(strCMD);
		} catch (Exception e) {
			lord.getAlert("网络连接错误", "网络连接已经断开，无法连接到服务器，请检查网络！", 0);
		}
	}




	/**
	 * 更新出牌信息，判断能否出牌
	 */
	private boolean getCanPop(Vector vTest, Vector vSource) {
		boolean result = false;
		// An empty selection, or a check made outside this player's turn, never passes.
		if (vTest == null || vTest.size() == 0) {
			return false;
		}
		if (LordParameter.CurrentUser != LordParameter.SID) {
			return false;
		}
		if (vSource == null)
			return true;

		lordCard lc = new lordCard();
		lc.CardOrder(vTest); /* 排序 */

		Integer[] iTest = new Integer[vTest.size()];
		vTest.copyInto(iTest);
		int iTestType = lc.getType(iTest);
		// The hand is checked only for having a type above 0 when nothing was played before, or
		// when SID equals playUser[5]. Otherwise it must beat vSource.
		if (!((vSource.size() != 0 && playUser[5] != LordParameter.SID) || iTestType <= 0)) {
			return true;
		}

		Integer[] iSource = new Integer[vSource.size()];
		vSource.copyInto(iSource);
		int iSourceType = lc.getType(iSource);

		// The same type with a higher first card wins, for example type 1 leading with 7 over type
		// 1 leading with 5. A type of 1000 or more wins over any lower type. A type of 0 or below
		// never wins.
		if (((iTestType == iSourceType || iTestType >= 1000) && iTestType > 0)) {
			if (iTestType == iSourceType && (iTest[0].intValue() > iSource[0].intValue())) {
				result = true;
			} else if (iTestType >= 1000 && (iTestType > iSourceType)) {
				result = true;
			}
		}

		lc = null;
		iTest = null;
		iSource = null;
		return result;
	}

	// 出牌
	protected void pop() {

		int i = 0;
		StringBuffer sb = new StringBuffer();
		int type;
		if (vPlayTmp != null) {
			// When SID equals playUser[5], an empty selection sends nothing.
			if (LordParameter.SID == playUser[5] && vPlayTmp.size() == 0) {
		        return;
			}
			for (i = 0; i < vPlayTmp.size(); i++) {
				String strTmp = vPlayTmp.elementAt(i).toString();
				// Single-character values are padded to two characters, so "5" becomes "05" and
				// each card fills two places in CARDLIST.
				if (strTmp.length() == 1) {
					strTmp = new StringBuffer().append("0").append(strTmp).toString();
				}
				sb.append(strTmp);
			}
			// CMD is 1 when cards are sent and 0 for a pass.
			type = ((sb.length() > 0)) ? 1 : 0;
			strCMD = new StringBuffer().append("<BODY id=CPOPCARD><SID>").append(LordParameter.SID)
			.append("</SID><CMD>").append(type).append("</CMD><CARDLIST>")
			.append(sb.toString()).append("</CARDLIST></BODY>").toString();


			vPlayTmp.removeAllElements();
		} else {
			strCMD = new StringBuffer().append("<BODY id=CPOPCARD><SID>").append(LordParameter.SID)
			.append("</SID><CMD>").append(0).append("</CMD><CARDLIST></CARDLIST></BODY>").toString();
		}

		if (vPlayPos != null) {
			vPlayPos.removeAllElements();
		}

		this.removeCommand(CMD_PASS);
		this.removeCommand(CMD_POP);
		this.sendCommand(strCMD);
		strCMD = "";
		// Playing ends this player's countdown.
		start = 0;
	}

	// 倒计时
	protected void countDown(Graphics g) {
		// The remaining time is 60 minus the whole seconds elapsed. After 12.7 s it shows 48, and
		// after 60.9 s it shows 0. At 61 s the time has run out.
		long temp = System.currentTimeMillis();

		g.setClip( getWidth() - 15, getHeight() - 15, 15, 15);
		g.setColor(LordParameter.BGCOLOR);
		g.fillRect(getWidth() - 15, getHeight() - 15, 15, 15);
		if ( (60 - (temp - start) /1000 ) >= 0) {
			g.setColor(255, 0, 0);
			g.drawString(new StringBuffer().append(60 - (temp - start) / 1000).toString()
					, getWidth(), getHeight() - 15, Graphics.TOP | Graphics.RIGHT);
		}else {
			// Setting start to 0 first makes the timeout action run only once.
			start = 0;
			if(LordParameter.POSITION == 6) {
				strCMD = "<BODY id=CPOPCARD><SID>" + LordParameter.SID + "</SID><CMD>"
				+ 0 + "</CMD><CARDLIST></CARDLIST></BODY>";
				// When SID equals playUser[5], timing out sends a game-exit command instead of a
				// pass.
				if (LordParameter.SID == playUser[5]) {
					strCMD = "<BODY id=CGAMEEXIT><SID>" + LordParameter.SID + "</SID><CMD>"
					+ 0 + "</CMD></BODY>";
				}
				this.sendCommand(strCMD);
				strCMD = "";

				this.removeCommand(CMD_PASS);
				this.removeCommand(CMD_POP);
			} else if(LordParameter.POSITION == 5) {
				strCMD = "<BODY id=CCALLSCORE><SID>" + LordParameter.SID + "</SID><SCORE>"
					+ 0 + "</SCORE></BODY>";
				this.sendCommand(strCMD);
				strCMD = "";
				// A cursor of -1 blocks a second call from the confirm key after the automatic
				// score of 0.
				LordParameter.CARD_CURSOR = -1;
			}
		}
		g.setClip( getWidth() - 15, getHeight() - 15, 15, 15);
	}


	/**
	 * Releases the images, stops the loop, and empties the shared hand, selection and chat state.
	 * playUser gets a fresh all -1 array.
	 */
	void destroy() {
	    image_Pic = null;
        image_PlayStart = null;
        image_Card = null;
        image_Score = null;


		this.stop();


		playUser = new int[]{ -1, -1, -1, -1, -1, -1};

		if (LordParameter.vCard != null) LordParameter.vCard.removeAllElements();
		if (vPlay != null) vPlay.removeAllElements();
		if (vPlayPos != null) vPlayPos.removeAllElements();
		if (vPlayTmp != null) vPlayTmp.removeAllElements();

		if (LordParameter.vChat_Play != null) LordParameter.vChat_Play.removeAllElements();
		LordParameter.vChat_Play = null;

		thread = null;
	}
}
