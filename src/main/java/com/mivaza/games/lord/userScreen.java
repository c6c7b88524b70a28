/*
 * Lists users under a header row, showing each user's name, field 5 and a status text decoded from
 * field 6. Opened from the hall, the rows are every key of LordParameter.hUser, rebuilt whenever
 * isRepaint is set. Opened from a game, they are the three gameScreen.playUser ids followed by the
 * watcher ids from the hTable entry, built once. A thread polling every 500 ms sends any command
 * queued in strCMD and handles repaint requests. 查看 shows the highlighted user's id and names in a
 * timed alert.
 */
package com.mivaza.games.lord;

import java.io.IOException;
import java.util.Enumeration;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

class userScreen
	extends MainCanvas
	implements CommandListener, Runnable {
	private hallScreen hallscreen = null;
	private gameScreen gamescreen = null;
	public static int iLoc = 0;
	public static int iSelect = 0;
	/**
	 * Set by paint to the id of the highlighted row; 查看 and 邀请 act on it.
	 */
	public static int iSID = 0;
	boolean isRun;
	public static boolean isRepaint = false;
	Command CMD_ABOUT = new Command("查看", Command.ITEM, 1);
	Command CMD_INVITE = new Command("邀请", Command.ITEM, 1);
	Command CMD_TALK;
	/**
	 * Queue for one outgoing command; the thread sends it and then empties it.
	 */
	String strCMD = "";
	Thread thread;
	/**
	 * User ids in row order, so the index into this array is the row number.
	 */
	int[] iUser;

	public userScreen(hallScreen hallscreen) {
		this.hallscreen = hallscreen;
		addCommand(LordParameter.CMD_EXIT);
		addCommand(CMD_ABOUT);
		setCommandListener(this);
		Start();
		iUser = getUsers();
	}

	public userScreen(gameScreen g) {
		gamescreen = g;
		addCommand(LordParameter.CMD_EXIT);
		addCommand(CMD_ABOUT);
		setCommandListener(this);
		Start();
		// The table entry is keyed by User_Pos[0]; its field 8 holds comma-separated watcher ids,
		// and an empty field means no watchers.
		String[] aValue = (String[]) LordParameter.hTable.get(new Integer(
			LordParameter.User_Pos[0]));
		String[] watchers = null;
		if (aValue[8].length() > 0) {
			watchers = LordParameter.split(aValue[8], ",");
		}
		int ilen = 0;
		if (watchers != null) {
			ilen = watchers.length;
		}
		// Three player slots come first, then the watchers. For example, field 8 "12,40" gives
		// {p0,p1,p2,12,40}.
		iUser = new int[ilen + 3];
		for (int i = 0; i < 3; i++) {
			iUser[i] = gameScreen.playUser[i];
		}
		for (int j = 0; ilen > 0 && j < ilen; j++) {
			iUser[j + 3] = LordParameter.parseInt(watchers[j]);
		}
	}

	public void commandAction(Command command, Displayable displayable) {
		if (command == LordParameter.CMD_EXIT) {
			stop();
			if (hallscreen != null) {
				lord.getHallScreen();
			} else if (gamescreen != null) {
				lord.getScreen(gamescreen);
			}
		} else if (command == CMD_ABOUT) {
			StringBuffer text = new StringBuffer();
			text.append("ID：");
			text.append(iSID);
			// hUser is keyed by strings, so the id is turned into text for the lookup.
			String[] userinfo = (String[]) LordParameter.hUser.get(iSID + "");
			if (userinfo != null) {
				text.append("\r\n用 户 名：" + userinfo[1] + "\r\n");
				text.append("中 文 名：" + userinfo[2] + "\r\n");
			}
			Alert alert = new Alert("用户介绍", text.toString(), null,
									AlertType.WARNING);
			// The alert's Back reaches this listener and returns to this list; otherwise the alert
			// closes after 5000 ms.
			alert.addCommand(LordParameter.CMD_BACK);
			alert.setCommandListener(this);
			alert.setTimeout(5000);
			lord.getScreen(alert);
		} else if (command == LordParameter.CMD_BACK) {
			lord.getScreen(this);
		} else if (command == CMD_INVITE) {
			// Only queues the invitation; the thread sends it within about 500 ms.
			strCMD = "<BODY id=CINVITE><SID>" + LordParameter.SID +
				"</SID><USRID>" + iSID + "</USRID></BODY>";
		} else if (command == CMD_TALK) {

		}
	}

	public void paint(Graphics graphics) {
		if (LordParameter.hUser == null ||
			iSelect >= LordParameter.hUser.size()) {
			return;
		}
		graphics.setColor(0xffffff);
		graphics.fillRect(0, 0, getWidth(), getHeight());
		graphics.setColor(0xcccccc);
		graphics.fillRect(0, 0, getWidth(), 16);
		graphics.setColor(0x000000);
		graphics.drawString("用户名", 0, 0, Graphics.LEFT | Graphics.TOP);
		graphics.drawString("性别", 75, 0, Graphics.LEFT | Graphics.TOP);
		graphics.drawString("状态", 100, 0, Graphics.LEFT | Graphics.TOP);
		String[] aValue = null;
		// Row j is drawn at (j-iLoc+1)*16 because the header takes row 0. For example, at height
		// 160, 9 user rows fit, since (8+1)*16=144 but 160 is not below 160.
		for (int j = iLoc; (j - iLoc + 1) * 16 < getHeight() &&
			 j < iUser.length &&
			 j < LordParameter.hUser.size(); j++) {
			aValue = (String[]) LordParameter.hUser.get(iUser[j] + "");
			// Ids without an entry in hUser leave their row slot empty.
			if (aValue != null) {
				if (j == iSelect) {
					graphics.setColor(0x001d60); //深蓝色
					graphics.fillRect(0, (j - iLoc + 1) * 16, getWidth(), 16);
					graphics.setColor(0xffffff);
					iSID = iUser[j];
					// Invite is offered only when POSITION is 1 or 2, field 6 compares below "3"
					// as a string, the list came from the hall, and the row is not this user.
					if ( (LordParameter.POSITION == 1 ||
						  LordParameter.POSITION == 2) &&
						aValue[6].compareTo("3") < 0 &&
						hallscreen != null && LordParameter.SID != iUser[j]) {
						addCommand(CMD_INVITE);
					} else {
						removeCommand(CMD_INVITE);
					}
				} else {
					if (LordParameter.SID == iUser[j]) {
						graphics.setColor(0xff0000); //红色
					} else {
						graphics.setColor(0x000000);
					}
				}
				graphics.drawString(aValue[1], 0, (j - iLoc + 1) * 16, Graphics.LEFT | Graphics.TOP); //用户
				graphics.drawString(aValue[5], 75, (j - iLoc + 1) * 16, Graphics.LEFT | Graphics.TOP); //性别
				String strStatus = "站立";
				// Codes 1 to 8 have their own text; any other value keeps 站立.
				switch (LordParameter.parseInt(aValue[6])) {
					case 1:
						strStatus = "坐下";
						break;
					case 2:
						strStatus = "举手"; //意味准备
						break;
					case 3:
						strStatus = "进入游戏";
						break;
					case 4:
						strStatus = "游戏开始";
						break;
					case 5:
						strStatus = "叫分";
						break;
					case 6:
						strStatus = "游戏中";
						break;
					case 7:
						strStatus = "旁观";
						break;
					case 8:
						strStatus = "托管";
						break;
				}
				graphics.drawString(strStatus, 100, (j - iLoc + 1) * 16, Graphics.LEFT | Graphics.TOP);
			}
		}
	}

	protected void keyReleased(int key) {
		switch (getGameAction(key)) {
			case LEFT:
			case UP:
			case DOWN:
			case RIGHT:
				// Pulls the selection back when the id list has shrunk.
				if (iSelect >= iUser.length) {
					iSelect = iUser.length - 1;
					// +2: the header takes the first row
					iLoc = iSelect - getHeight() / 16 + 2;
					if (iLoc < 0) {
						iLoc = 0;
					}
					repaint();
				}
				break;
			default:
		}
	}

	protected void keyPressed(int key) {
		switch (getGameAction(key)) {
			case LEFT:
			case UP:
				if (iSelect < 1) {
					break;
				}
				if (iSelect == iLoc) {
					iLoc--;
				}
				iSelect--;
				repaint();
				break;
			case DOWN:
			case RIGHT:
				if (iSelect < iUser.length - 1) {
					// The +3 allows for the header row. For example, at height 64 with iLoc 0,
					// moving from iSelect 1 gives (1+3)*16=64 and scrolls.
					if ( (iSelect - iLoc + 3) * 16 >= getHeight()) {
						iLoc++;
					}
					iSelect++;
					repaint();
				}
				break;
		}
	}

	private void Start() {
		isRun = true;
		thread = new Thread(this);
		thread.start();
	}

	public void run() {
		while (isRun) {
			if (strCMD.length() > 0) {
				sendCommand(strCMD);
				strCMD = "";
			}

			if (isRepaint) {
				// The hall's id list is rebuilt only when isRepaint is set; the game's list of
				// players and watchers stays as it was built.
				if (hallscreen != null) {
					// The array is replaced with a new one rather than edited in place.
					iUser = getUsers();
				}
				repaint();
				isRepaint = false;
			}
			try {
				Thread.sleep(500);
			} catch (InterruptedException ex) {
				stop();
			}
		}
	}

	private void stop() {
		isRun = false;
		thread = null;
	}

	private boolean sendCommand(String cmd) {
		try {
			lord.lordThread.sendSocketCommand(cmd);
			return true;
		} catch (IOException ex) {
			// On failure an alert is shown, and the caller still empties strCMD, so the command is
			// not retried.
			lord.getAlert("网络连接错误", "网络连接已经断开，无法连接到服务器，请检查网络！", 0);
			return false;
		}
	}

	private int[] getUsers() {
		Enumeration enumeration = LordParameter.hUser.keys();
		int[] users = new int[LordParameter.hUser.size()];
		// Keys are cast to String and parsed, so every key must be numeric text.
		for (int i = 0; enumeration.hasMoreElements(); i++) {
			users[i] = LordParameter.parseInt( (String) enumeration.nextElement());
		}
		return users;
	}

}
