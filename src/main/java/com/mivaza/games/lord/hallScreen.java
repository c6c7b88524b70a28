/*
 * Shows the game hall as a grid of card tables, two per row and two rows at a time, and lets the
 * player move a dotted selection box over the chairs to sit, stand, raise a hand, watch or answer
 * invitations. Key presses update the shared selection state (loc, iTable, SelectArea). paint then
 * picks which commands to offer for the selected chair and draws the hall through drawHall.
 * commandAction turns a chosen command into an XML body sent over the game socket. A thread
 * started by the constructor polls the static isRepaint flag every 400 ms and, depending on
 * LordParameter.CMD_TYPE and sysError, repaints, shows an alert or switches to the game screen.
 */
package com.mivaza.games.lord;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * game hall screen
 * 
 */
class hallScreen extends MainCanvas implements CommandListener, Runnable {
	/**
	 * Selected position: loc[0] is the table row and loc[1] runs 0 to 5 across the row's two
	 * tables, so the table id is loc[0]*2 + loc[1]/3 and the chair direction is loc[1]%3; for
	 * example {2, 4} gives table 5, direction 1. Being static, it survives across new instances of
	 * this screen.
	 */
	public static int[] loc = { 0, 0 };
	/**
	 * Index of the first table drawn; drawHall shows it and the next three.
	 */
	public static int iTable = 0;
	public boolean isRun = true;
	/**
	 * Raised to ask run to react to the latest LordParameter state; run clears it under the
	 * screen's lock before acting on it.
	 */
	public static boolean isRepaint = false;
	String strCMD = "";
	Command CMD_DOWN, CMD_MENU, CMD_UP, CMD_START, CMD_LOOK, CMD_CHAT, CMD_AGREE, CMD_REFUSE;
	LordParameter lPClass;
	Thread thread = null;
	Image image_Chair, image_Table, image_Hand;
	static final int CHAIR_UNIT_W = 20;
	static final int CHAIR_UNIT_H = 29;
	static final int DESK_UNIT_W = 34;
	static final int DESK_UNIT_H = 31;
	static final int DESK_Layer_W = 56;
	static final int DESK_Layer_H = 54;
	/**
	 * Pixel offsets inside one 56 by 54 desk layer, as x,y pairs for direction 0, direction 1,
	 * direction 2 and the table; drawHall and Move both read them.
	 */
	static final int[] MARGIN = { 7, 21, // loc 0
			7, 1, // loc 1
			32, 1, // loc 2
			13, 18 // loc3
	};
	/**
	 * Top-left corner of the dotted selection box; paint draws a 20 by 29 rectangle there.
	 */
	public static int[] SelectArea = { MARGIN[0], MARGIN[1] };

	public hallScreen() {
		// A player with a seat (POSITION 1 and up) keeps it; one back from a game (0) has none.
		if (LordParameter.POSITION < 1) {
			LordParameter.User_Pos[0] = -1;
			LordParameter.User_Pos[1] = -1;
		}
		// Places the box on the direction-0 chair of the top layer.
		SelectArea[0] = MARGIN[0];
		SelectArea[1] = MARGIN[1];

		CMD_DOWN = new Command("坐下", Command.BACK, 1);
		CMD_UP = new Command("起身", Command.ITEM, 1);
		CMD_START = new Command("举手", Command.ITEM, 1);
		CMD_LOOK = new Command("旁观", Command.BACK, 1);
		CMD_REFUSE = new Command("拒绝", Command.BACK, 1);
		CMD_AGREE = new Command("同意", Command.ITEM, 1);

		CMD_MENU = new Command("菜单", Command.ITEM, 1);
		lPClass = new LordParameter(false);

		addCommand(CMD_MENU);
		setCommandListener(this);

		image_Chair = null;
		image_Table = null;
		image_Hand = null;
		// Any image that fails to load stays null, and the error is swallowed.
		try {
			image_Chair = Image.createImage("/Chair.png");
			image_Table = Image.createImage("/table.png");
			image_Hand = Image.createImage("/hand.png");
		} catch (Exception e) {
		}
		// The polling thread starts as soon as the screen is built; reStart is only needed after
		// stop.
		Start();
	}

	public void commandAction(Command c, Displayable d) {
		if (c == CMD_MENU) {
			stop();
			lord.getMenuScreen(this);
		} else if (c == CMD_DOWN) {
			// The sit request names the selected table and direction and also carries the seat
			// currently held (User_Pos, -1 when none) in STIR and SDIR.
			strCMD = "<BODY id=CDown><SID>" + LordParameter.SID + "</SID><TID>"
					+ (loc[0] * 2 + loc[1] / 3) + "</TID><DIR>" + (loc[1] % 3)
					+ "</DIR><TPWD></TPWD><STIR>" + LordParameter.User_Pos[0]
					+ "</STIR><SDIR>" + LordParameter.User_Pos[1]
					+ "</SDIR></BODY>";
			// Removing the command blocks a second send until paint offers it again.
			removeCommand(CMD_DOWN);
		} else if (c == CMD_UP) {
			strCMD = "<BODY id=CUP><SID>" + LordParameter.SID + "</SID><TID>"
					+ (loc[0] * 2 + loc[1] / 3) + "</TID><DIR>" + (loc[1] % 3)
					+ "</DIR></BODY>";
			removeCommand(CMD_UP);
		} else if (c == CMD_LOOK) {
			// Watching first records the watched seat as the player's position, then asks the
			// server for the seated user's id, looked up from hTable.
			int iTID = loc[0] * 2 + loc[1] / 3;
			int iDIR = loc[1] % 3;
			LordParameter.User_Pos[0] = iTID;
			LordParameter.User_Pos[1] = iDIR;
			strCMD = "<BODY id=CDOWNBY><SID>"
					+ LordParameter.SID
					+ "</SID><USRID>"
					+ lPClass.getUIDFromTable(iTID, iDIR,
							LordParameter.hTable) + "</USRID></BODY>";
			removeCommand(CMD_LOOK);
		} else if (c == LordParameter.CMD_BACK) {
			lord.getScreen(this);
			isRun = true;
		} else if (c == CMD_REFUSE) {
			// While an invitation alert is up, sysError[0] holds the inviter's id; the reply uses
			// it, then all three slots are cleared so run does not show the invitation again.
			strCMD = "<BODY id=CAGREEINVITE><RESULT>NO</RESULT><SID>"
					+ LordParameter.SID + "</SID><USRID>"
					+ LordParameter.sysError[0] + "</USRID><SDIR>"
					+ (loc[1] % 3) + "</SDIR></BODY>";
			LordParameter.sysError[0] = LordParameter.sysError[1] = LordParameter.sysError[2] = "";
			lord.getScreen(this);
		} else if (c == CMD_AGREE) {
			strCMD = "<BODY id=CAGREEINVITE><RESULT>YES</RESULT><SID>"
					+ LordParameter.SID + "</SID><USRID>"
					+ LordParameter.sysError[0] + "</USRID><SDIR>"
					+ (loc[1] % 3) + "</SDIR></BODY>";
			LordParameter.sysError[0] = LordParameter.sysError[1] = LordParameter.sysError[2] = "";
			lord.getScreen(this);
		} else if (c == CMD_START) {
			strCMD = "<BODY id=CAGREEPLAY><SID>" + LordParameter.SID
					+ "</SID></BODY>";
			removeCommand(CMD_START);
		}
		// A body is sent only if a command built one; strCMD is then emptied so the next action
		// starts fresh.
		if (strCMD.length() > 0) {
			sendCommand(strCMD);
			strCMD = "";
		}
	}

	protected void paint(Graphics g) {
		// dir indexes userlist: direction 0 maps to slot 4, and directions 1 and 2 map to slots 1
		// and 2, the same slots drawHall reads for those chairs; slot 3 is the table.
		int dir = 4;

		if (loc[1] % 3 != 0)
			dir = loc[1] % 3;
		if (LordParameter.hTable == null) {
			return;
		}
		String[] userlist = (String[]) LordParameter.hTable.get(new Integer(
				loc[1] / 3 + loc[0] * 2));

		// A chair entry of 8 offers only Sit, and the player's own seat offers Start and Stand.
		// Any other seat offers Watch when the table entry is 1.
		if (Integer.parseInt(userlist[dir]) == 8) {
			removeCommand(CMD_LOOK);
			removeCommand(CMD_START);
			removeCommand(CMD_UP);
			addCommand(CMD_DOWN);
		} else if (LordParameter.User_Pos[0] == loc[0] * 2 + loc[1] / 3
				&& LordParameter.User_Pos[1] == loc[1] % 3) {
			removeCommand(CMD_LOOK);
			removeCommand(CMD_DOWN);

			addCommand(CMD_START);
			addCommand(CMD_UP);
		} else { // add shortcut commands
			removeCommand(CMD_DOWN);
			removeCommand(CMD_START);
			removeCommand(CMD_UP);
			if (Integer.parseInt(userlist[3]) == 1) {
				addCommand(CMD_LOOK);
			}
		}
		// Whatever chair is selected, POSITION 1 re-adds Stand and Start after the branches above,
		// and POSITION 2 re-adds Stand only.
		if (LordParameter.POSITION == 1) {
			removeCommand(CMD_UP);
			removeCommand(CMD_START);
			addCommand(CMD_UP);
			addCommand(CMD_START);
		}
		if (LordParameter.POSITION == 2) {
			removeCommand(CMD_UP);
			removeCommand(CMD_START);
			addCommand(CMD_UP);
		}

		if (iTable <= LordParameter.TABLE_COUNT - 3) {
			drawHall(g, iTable);

			// drawRect covers width+1 by height+1 pixels, so the clip is one pixel larger than a
			// chair cell to keep the box's right and bottom edges visible.
			g.setClip(SelectArea[0], SelectArea[1], CHAIR_UNIT_W + 1,
					CHAIR_UNIT_H + 1);
			g.setColor(0, 0, 0);
			g.setStrokeStyle(Graphics.DOTTED);
			g.drawRect(SelectArea[0], SelectArea[1], CHAIR_UNIT_W,
					CHAIR_UNIT_H);
		}
	}

	protected void keyReleased(int keyCode) {
		switch (getGameAction(keyCode)) {
		case UP:
		case LEFT:
		case RIGHT:
		case DOWN:
			// After any arrow key, the row is clamped to (TABLE_COUNT - 2) / 2; with 10 tables the
			// last allowed row is 4.
			if (loc[0] > (LordParameter.TABLE_COUNT - 2) / 2)
				loc[0] = (LordParameter.TABLE_COUNT - 2) / 2;
			break;
		}
	}

	/**
	 * Moves the selection in the given direction and repaints the screen.
	 * 
	 * @param keyCode
	 */
	protected void keyPressed(int keyCode) {
		switch (getGameAction(keyCode)) {
		case UP:
			// Moving up puts the new row at the top of the view and the box on its direction-0
			// chair in the top layer.
			if (loc[0] - 1 >= 0) {
				loc[1] = 0;
				loc[0]--;
				SelectArea[0] = MARGIN[0];
				SelectArea[1] = MARGIN[1];
				iTable = loc[0] * 2;
				Move(1);
				repaint();
			}
			break;
		case LEFT:
			// Left and right step through 0 to 5 within the row's two tables; Move(0) then
			// recomputes the box's x and layer y.
			if (loc[1] - 1 >= 0) {
				loc[1] -= 1;
				Move(0);
				repaint();
			}
			break;
		case RIGHT:
			if (loc[1] + 1 < 6) {
				loc[1] += 1;
				Move(0);
				repaint();
			}
			break;
		case DOWN:
			// Moving down is allowed while another row exists below, out of TABLE_COUNT / 2 rows.
			if (loc[0] + 1 < LordParameter.TABLE_COUNT / 2) {
				loc[1] = 0;
				// When the box is already in the lower layer, the view scrolls one row. With
				// iTable 0 and loc[0] 1, iTable becomes 2, so rows 1 and 2 show and the new row
				// sits in the lower layer.
				if (SelectArea[1] >= DESK_Layer_H) {
					if ((loc[0] * 2 - iTable) == 4)
						iTable = (loc[0] - 1) * 2;
					else
						iTable = loc[0] * 2;
				}

				loc[0]++;
				SelectArea[0] = MARGIN[0];
				SelectArea[1] = MARGIN[1] + DESK_Layer_H;
				Move(1);
				repaint();
			}
			break;
		}
		if (keyCode == -11) { // exit shortcut key
			destroy();
		}
	}

	/**
	 * Only direction 0 (horizontal) moves the box; vertical moves set SelectArea themselves before
	 * calling. The layer top is kept by rounding y down to a multiple of 54, and x is the
	 * direction's margin plus 56 for the right-hand table. For loc[1] = 4 in the top layer, the
	 * box goes to (63, 0).
	 */
	private void Move(int iDirection) {
		if (iDirection == 0) {
			int iX = 0, iY = SelectArea[1] / DESK_Layer_H
					* DESK_Layer_H;
			switch (loc[1] % 3) {
			case 0:
				iX = MARGIN[0] + DESK_Layer_W * (loc[1] / 3);
				iY += MARGIN[1];
				break;
			case 1:
				iX = MARGIN[2] + DESK_Layer_W * (loc[1] / 3);
				break;
			case 2:
				iX = MARGIN[4] + DESK_Layer_W * (loc[1] / 3);
				break;
			}
			SelectArea[0] = iX;
			SelectArea[1] = iY;
		}
	}

	private void Start() {
		thread = new Thread(this);
		thread.start();
	}

	/**
	 * Resumes the polling loop after stop, which the Menu command triggers.
	 */
	public void reStart() {
		isRun = true;
		Start();

	}

	public void run() {
		while (isRun) {
			synchronized (this) {
				if (isRepaint) {
					isRepaint = false;
					if (LordParameter.sysError[0] != null
							&& LordParameter.sysError[0].length() > 0) {
						// error or invitation message
						Alert errorAlert = null;
						// An invitation shows sysError[2] with Refuse and Agree and leaves
						// sysError intact for the reply. Any other message uses sysError[0] as
						// title and sysError[1] as text, then clears them.
						if (LordParameter.CMD_TYPE == LordParameter.CMD_SINVITE) {
							errorAlert = new Alert("邀请：",
									LordParameter.sysError[2], null,
									AlertType.WARNING);
							errorAlert.addCommand(CMD_REFUSE);
							errorAlert.addCommand(CMD_AGREE);
						} else {
							errorAlert = new Alert(
									LordParameter.sysError[0]
											+ "：",
									LordParameter.sysError[1], null,
									AlertType.WARNING);
							errorAlert.addCommand(LordParameter.CMD_BACK);
							LordParameter.sysError[0] = LordParameter.sysError[1] = "";
						}
						// The alert closes after 5000 ms, and this screen handles its commands.
						errorAlert.setTimeout(5000);
						errorAlert.setCommandListener(this);
						LordMain.display.setCurrent(errorAlert);
					} else {
						switch (LordParameter.CMD_TYPE) {
						case LordParameter.CMD_SDOWN:
							// After a sit or stand update, CurrentUser is reset to -1 when it
							// equals this player's SID.
							if (LordParameter.SID == LordParameter.CurrentUser)
								LordParameter.CurrentUser = -1;
							repaint();
							break;
						case LordParameter.CMD_SUP:
							if (LordParameter.SID == LordParameter.CurrentUser)
								LordParameter.CurrentUser = -1;
							repaint();
							break;
						case LordParameter.CMD_SAGREEPLAY:
						case LordParameter.CMD_SAGREEINVITE:
						case LordParameter.CMD_SEXIT:
						case LordParameter.CMD_SENDPLAY:
							repaint();
							break;
						case LordParameter.CMD_SPLAY:
							// POSITION 3 on a play message, or 7 on a watch reply, switches to the
							// game screen and tears this one down, which also ends this loop.
							if (LordParameter.POSITION == 3) {
								gameScreen.iAction = -1;
								lord.getGameScreen();
								destroy();
							} else {
								repaint();
							}
							break;
						case LordParameter.CMD_SDOWNBY:
							if (LordParameter.POSITION == 7) {
								lord.getGameScreen();
								destroy();
							} else {
								repaint();
							}
							break;
						}
					}
				}
			}
			try {
				// Polls every 400 ms; an interrupt stops the loop.
				Thread.sleep(400);
			} catch (InterruptedException ie) {
				stop();
			}
		}
	}

	/**
	 * Clearing isRun ends run after its current pass; the thread is not joined.
	 */
	private void stop() {
		if (thread != null && thread.isAlive()) {
			Thread.yield();
		}
		isRun = false;
	}

	/**
	 * Any send failure shows a connection-lost alert instead of propagating.
	 */
	private void sendCommand(String strCMD) {
		try {
			lord.lordThread.sendSocketCommand(strCMD);
		} catch (Exception e) {
			lord.getAlert("网络连接错误", "网络连接已经断开，无法连接到服务器，请检查网络！", 0);
		}
	}

	/**
	 * Clears the screen and draws up to four tables from iLoc, two per layer: column i % 2 shifts
	 * x by 56, and layer (i - iLoc) / 2 shifts y by 54.
	 */
	public void drawHall(Graphics g, int iLoc) {
		g.setColor(LordParameter.BGCOLOR);
		g.fillRect(0, 0, LordParameter.SCREEN_W, LordParameter.SCREEN_H);

		if (LordParameter.hTable != null)
			for (int i = iLoc; i < iLoc + 4
					&& i < LordParameter.TABLE_COUNT; i++) {
				String[] strUser = (String[]) LordParameter.hTable
						.get(new Integer(i));
				if (strUser != null) {
					int arrgX = 0, arrgY = 0, j = 0;
					// Slots 1, 2 and 4 of strUser are chair frames and slot 3 is the table frame;
					// each frame index picks a cell of a horizontal sprite strip.
					for (j = 1; j <= 4; j++) {
						// compute each layer
						switch (j) {
						case 1:
							arrgX = i % 2 * DESK_Layer_W + MARGIN[2];
							arrgY = (i - iLoc) / 2 * DESK_Layer_H;
							break;
						case 2:
							arrgX = i % 2 * DESK_Layer_W + MARGIN[4];
							arrgY = (i - iLoc) / 2 * DESK_Layer_H;
							break;
						case 3:
							arrgX = i % 2 * DESK_Layer_W + MARGIN[6];
							arrgY = (i - iLoc) / 2 * DESK_Layer_H + MARGIN[7];
							break;
						case 4:
							arrgX = i % 2 * DESK_Layer_W + MARGIN[0];
							arrgY = (i - iLoc) / 2 * DESK_Layer_H + MARGIN[1];
							break;
						default:
							break;
						}
						if (j == 3) { // table position
							// The strip is shifted left by the frame index times the cell width
							// and clipped to one cell. For frame 2 of a chair at x 7, the strip is
							// drawn at -33 and only its third 20-pixel cell shows.
							int tPos = arrgX
									- (Integer.parseInt(strUser[j]) * DESK_UNIT_W);
							g.setClip(arrgX, arrgY, DESK_UNIT_W,
									DESK_UNIT_H);
							g.drawImage(image_Table, tPos, arrgY, Graphics.LEFT | Graphics.TOP);
							g.setClip(arrgX, arrgY, DESK_UNIT_W,
									DESK_UNIT_H);
						} else {
							// chair position
							int cPos = arrgX
									- (Integer.parseInt(strUser[j]) * CHAIR_UNIT_W);
							g.setClip(arrgX, arrgY, CHAIR_UNIT_W,
									CHAIR_UNIT_H);
							g.drawImage(image_Chair, cPos, arrgY, Graphics.LEFT | Graphics.TOP);
							g.setClip(0, 0, getWidth(), getHeight());
						}
					}
					// Table number i + 1 is drawn in blue at offset 40,40 within its layer.
					arrgX = i % 2 * DESK_Layer_W + 40;
					arrgY = (i - iLoc) / 2 * DESK_Layer_H + 40;
					g.setClip(arrgX, arrgY, 30, 15);
					g.setColor(0, 0, 255);
					g.drawString((i + 1) + "", arrgX, arrgY, Graphics.LEFT | Graphics.TOP);
					g.setClip(0, 0, getWidth(), getHeight());
					strUser = null;
				}
			}
		// Garbage collection is requested after each redraw.
		Runtime.getRuntime().gc();
	}

	/**
	 * Stops the polling loop and drops the images, commands and LordParameter helper.
	 */
	public void destroy() {
		stop();
		image_Chair = null;
		image_Table = null;
		image_Hand = null;
		CMD_DOWN = null;
		CMD_MENU = null;
		CMD_UP = null;
		CMD_START = null;
		CMD_LOOK = null;
		CMD_CHAT = null;
		CMD_AGREE = null;
		CMD_REFUSE = null;
		lPClass = null;
	}
}
