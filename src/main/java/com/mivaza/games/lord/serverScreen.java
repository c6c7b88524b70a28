/*
 * Draws the servers in LordParameter.hServer as 16-pixel rows showing name, field 2 and user
 * count, with the same static iLoc and iSelect scrolling scheme as the room list. A thread
 * repaints every 500 ms while isRepaint is set. Back stops the thread, sets the hall screen's
 * isRun and shows the hall. CMD_ROOM stops it and opens the room list with this screen as parent.
 * showNotify restarts the thread when this screen returns.
 */
package com.mivaza.games.lord;

import java.util.Enumeration;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

class serverScreen
	extends Canvas
	implements CommandListener, Runnable {
	private LordMain lord;
	private hallScreen hallscreen;	
	public static int iLoc = 0;
	public static int iSelect = 0;
	public static int iServer = 0;
	/**
	 * This is a per-instance flag, unlike the static flag of the room list.
	 */
	boolean isRun = true;
	public static boolean isRepaint = false;
	/**
	 * Rebuilt on every paint; the key handlers bound the selection by the last copy.
	 */
	int[] iServers;
	Thread thread;

	public serverScreen(LordMain lord, hallScreen hall) {
		this.lord = lord;
		this.hallscreen = hall;
		addCommand(LordParameter.CMD_BACK);
		addCommand(LordParameter.CMD_ROOM);
		setCommandListener(this);
		Start();
	}

	public void commandAction(Command command, Displayable displayable) {
		if (command == LordParameter.CMD_BACK) {
			stop();
			// The hall's flag is set before the hall is shown again.
			hallscreen.isRun = true;
			lord.getHallScreen();
		} else if (command == LordParameter.CMD_ROOM) {
			stop();
			// Passing this lets the room list's Back return here.
			lord.getRoomScreen(this);
		}
	}

	public void paint(Graphics graphics) {
		// Nothing is drawn while the selection lies past the end; keyReleased clamps it.
		if (iSelect >= LordParameter.hServer.size()) {
			return;
		}
		graphics.setColor(0xffffff);
		graphics.fillRect(0, 0, getWidth(), getHeight());
		String[] aValue = null;
		StringBuffer text = new StringBuffer();
		iServers = getServers();
		for (int j = iLoc; (j - iLoc) * 16 < getHeight() && j < iServers.length; j++) {
			aValue = (String[]) LordParameter.hServer.get(new Integer(iServers
				[j]));
			text.append(aValue[1]);
			text.append("(" + aValue[2] + ")");
			text.append("(" + aValue[3] + "人)");
			if (j == iSelect) {
				graphics.setColor(0x001d60); //深蓝色背景
				graphics.fillRect(0, (j - iLoc) * 16, getWidth(), 16);
				graphics.setColor(0xffffff);
			} else {
				// The current server is drawn in red unless it is highlighted.
				if (LordParameter.CURR_SERVER == iServers[j]) {
					graphics.setColor(0xff0000); //红色字体
				} else {
					graphics.setColor(0x000000);
				}
			}
			graphics.drawString(text.toString(), 0, (j - iLoc) * 16, Graphics.LEFT | Graphics.TOP);
			text.delete(0, text.length());
		}
	}

	protected void keyReleased(int key) {
		switch (getGameAction(key)) {
			case UP:
			case LEFT:
			case RIGHT:
			case DOWN:
				// Clamps after the table shrinks. For example, with 3 servers, iSelect 5 and
				// height 32, iSelect becomes 2 and iLoc becomes 2-2+1=1; the list redraws on the
				// next repaint.
				if (iSelect >= iServers.length) {
					iSelect = iServers.length - 1;
					iLoc = iSelect - getHeight() / 16 + 1;
					if (iLoc < 0) {
						iLoc = 0;
					}

				}
				break;
			default:
		}
	}

	protected void keyPressed(int key) {
		switch (getGameAction(key)) {
			case UP:
			case LEFT:
				if ( (iSelect - 1) < 0) {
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
				if (iSelect < iServers.length - 1) {
					// Scrolls one row early, so the row below the new selection stays visible.
					if ( (iSelect - iLoc + 2) * 16 >= getHeight()) {
						iLoc++;
					}
					iSelect++;
					repaint();
				}
				break;
		}
	}

	protected void showNotify() {
		// Shown again after the room list: the refresh thread that 房间列表 stopped runs again.
		if (!isRun) {
			isRun = true;
			Start();
		}
	}

	private void Start() {
		thread = new Thread(this);
		thread.start();
	}

	public void run() {
		while (isRun) {
            if (isRepaint) {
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
		// The loop notices the cleared flag after its current sleep.
		thread = null;
	}

	private int[] getServers() {
		Enumeration enumeration = LordParameter.hServer.keys();
		int[] servers = new int[LordParameter.hServer.size()];
		// Fills from the last index down, reversing the Hashtable's enumeration order.
		for (int i = servers.length - 1; enumeration.hasMoreElements(); i--) {
			servers[i] = LordParameter.parseInt(((Integer) enumeration.nextElement()).toString());
		}
		return servers;
	}

}
