/*
 * Draws the rooms held in LordParameter.hRoom as 16-pixel rows that the keys scroll through. iLoc
 * is the first visible row, iSelect is the highlighted row and iRoom is the room under the
 * highlight; all three are static, so every instance shares them and they persist across screens.
 * 换房间 sends CCHANGEROOM for iRoom and shows a progress form. A thread polling every 500 ms
 * animates its gauge, and once isRepaint is set it either repaints or, if CMD_TYPE is
 * CMD_SCHANGEROOM, switches to the hall screen and ends.
 */
package com.mivaza.games.lord;

import java.io.IOException;
import java.util.Enumeration;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Screen;

class roomScreen
	extends MainCanvas
	implements CommandListener, Runnable {
	private serverScreen serverscreen;
	public static int iLoc = 0;
	public static int iSelect = 0;
	/**
	 * Set by paint for the highlighted row, so it holds whatever room was last drawn as selected.
	 */
	public static int iRoom = 0;
	public static boolean isRepaint = false;
	Command CMD_CHANGE = new Command("换房间", Command.ITEM, 1);
	String strCMD = "";
	Form progressForm;
	private Gauge progressGauge = null;
	Thread thread;
	/**
	 * Static, so starting or stopping any instance's thread flips the flag for all of them.
	 */
	static boolean isRun;

	/**
	 * Opened without a server screen: 换房间 is offered from the start, and Back leads to the hall.
	 */
	public roomScreen() {
		addCommand(LordParameter.CMD_BACK);
		addCommand(CMD_CHANGE);
		setCommandListener(this);
		Start();
	}

	/**
	 * Opened from a server screen: Back returns to that screen, and 换房间 appears only when paint
	 * adds it.
	 */
	public roomScreen(serverScreen serverscreen) {
		this.serverscreen = serverscreen;
		addCommand(LordParameter.CMD_BACK);
		setCommandListener(this);
		Start();
	}

	public void commandAction(Command command, Displayable displayable) {
		if (command == LordParameter.CMD_BACK) {
			// Clearing the flag ends the polling loop after its current sleep of at most 500 ms.
			stop();
			if (serverscreen == null) {
				lord.getHallScreen();
			} else {
				lord.getScreen(serverscreen);
			}
		}
		if (command == CMD_CHANGE) {
			strCMD = "<BODY id=CCHANGEROOM><SID>" + LordParameter.SID
				+ "</SID><RID>" + iRoom + "</RID></BODY>";
			if (sendCommand(strCMD)) {
				lord.getScreen(genProgress());
			} else {
				lord.getAlert("网络连接错误", "网络连接已经断开，无法连接到服务器，请检查网络！", 0);
			}
		}
	}

	public void paint(Graphics graphics) {
		// Nothing is drawn while the selection is past the end of the list; keyReleased pulls
		// iSelect back inside it and repaints.
		if (LordParameter.hRoom == null || iSelect >= LordParameter.hRoom.size()) {
			return;
		}
		graphics.setColor(0xffffff);
		graphics.fillRect(0, 0, getWidth(), getHeight());
		String[] aValue = null;
		StringBuffer text = new StringBuffer();
		int[] rooms = getRooms();
		// Rows are drawn while their top edge is inside the canvas. For example, at a height of
		// 200 the rows iLoc to iLoc+12 are drawn (12*16=192), and the last one is clipped.
		for (int j = iLoc; (j - iLoc) * 16 < getHeight() && j < rooms.length; j++) {
			aValue = (String[]) LordParameter.hRoom.get(new Integer(rooms[j]));
			text.append(aValue[1]);
			text.append("(" + aValue[3] + "人)");
			if (j == iSelect) {
				iRoom = rooms[j]; // 当前焦点
				graphics.setColor(0x001d60); //深蓝色
				graphics.fillRect(0, (j - iLoc) * 16, getWidth(), 16);
				graphics.setColor(0xffffff);
				// Changing is offered only when the highlighted room is not the current one and
				// POSITION is 0.
				if (LordParameter.CURR_ROOM != rooms[j] &&
					LordParameter.POSITION == 0) {
					addCommand(CMD_CHANGE);
				} else {
					removeCommand(CMD_CHANGE);
				}
			} else {
				if (LordParameter.CURR_ROOM == rooms[j]) {
					graphics.setColor(0xff0000); //红色
				} else {
					graphics.setColor(0x000000);
				}
			}
			graphics.drawString(text.toString(), 0, (j - iLoc) * 16, Graphics.LEFT | Graphics.TOP);
			// The one buffer is reused, so it is emptied after each row.
			text.delete(0, text.length());
		}
	}

	protected void keyReleased(int key) {
		switch (getGameAction(key)) {
			case UP:
			case LEFT:
			case RIGHT:
			case DOWN:
				// Pulls the selection back after the table shrinks. For example, with size 5,
				// iSelect 7 and height 48, iSelect becomes 4 and iLoc becomes 4-3+1=2, showing
				// rows 2 to 4.
				if (iSelect >= LordParameter.hRoom.size()) {
					iSelect = LordParameter.hRoom.size() - 1;
                    iLoc = iSelect - getHeight() / 16 + 1;
					if(iLoc < 0) iLoc =0;
					repaint();
				}
				break;
			default:
		}
	}

	protected void keyPressed(int key) {
		switch (getGameAction(key)) {
			case UP:
			case LEFT:
				if (iSelect < 1) {
					break;
				}
				// Moving up from the first visible row scrolls the window up by one.
				if (iSelect == iLoc) {
					iLoc--;
				}
				iSelect--;
				repaint();
				break;
			case DOWN:
			case RIGHT:
				if (iSelect < LordParameter.hRoom.size() - 1) {
			        // Scrolls once the row after the next one would not fit. For example, at
			        // height 48 with iLoc 0 and iSelect 1, (1+2)*16=48 makes iLoc 1, which keeps
			        // one row visible below the new selection.
			        if ((iSelect - iLoc + 2) * 16 >= getHeight()) {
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
		// A flag left from before this list showed is no answer to its own 换房间.
		isRepaint = false;
		thread = new Thread(this);
		thread.start();
	}

	public void run() {
		int i = 0;
		while (isRun) {
			if (progressGauge != null) {
				// The gauge maximum is 9, so the value cycles 0 to 9, one step per half second.
				progressGauge.setValue(i % 10);
				i = (i + 1) % 10;
			}
			if (isRepaint) {
				// On success the loop exits and the progress form is dropped, so the next
				// genProgress builds a fresh one.
				if (LordParameter.CMD_TYPE == LordParameter.CMD_SCHANGEROOM) { //进房间成功时
					lord.getHallScreen();
					isRepaint = false;
					progressForm = null;
					progressGauge = null;
					thread = null;
					break;
				}
				repaint();
				isRepaint = false;
			}
			try {
				Thread.sleep(500);
			}
			catch (InterruptedException ex) {
				// An interrupt ends the loop.
				stop();
			}
		}
	}

	private void stop() {
		isRun = false;
	}

	private boolean sendCommand(String cmd) {
		try {
			lord.lordThread.sendSocketCommand(cmd);
			return true;
		}
		catch (IOException ex) {
			return false;
		}
	}

	private Screen genProgress() {
		// The form is built once and then reused, with its gauge reset to 0.
		if (this.progressForm == null) {
			this.progressForm = new Form("验证");
			progressGauge = new Gauge("正在登陆...", false, 9, 0);
			this.progressForm.append(progressGauge);
		} else {
			progressGauge.setValue(0);
		}
		return this.progressForm;
	}

	private int[] getRooms() {
		Enumeration enumeration = LordParameter.hRoom.keys();
		int[] rooms = new int[LordParameter.hRoom.size()];
		// The array is filled from the last index down, so rows appear in the reverse of the
		// Hashtable's enumeration order, which the Hashtable does not fix.
		for (int i = rooms.length - 1; enumeration.hasMoreElements(); i--) {
			rooms[i] = LordParameter.parseInt(((Integer) enumeration.nextElement()).toString());
		}
		return rooms;
	}
}
