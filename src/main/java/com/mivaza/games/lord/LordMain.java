/*
 * Runs the MIDlet and moves the user between screens. startApp can override the server host and
 * port from application properties. It then probes the server and, if that works, starts the
 * socket reader and shows LordCanvas; if not, it shows an alert and quits. destroyApp sends an
 * exit message while a session is open, clears the shared LordParameter and hallScreen state, and
 * stops the reader. The getXxx methods build a new screen and make it current, while the getScreen
 * overloads show a screen that already exists.
 */
package com.mivaza.games.lord;

import java.io.IOException;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Screen;
import javax.microedition.midlet.MIDlet;

public class LordMain extends MIDlet implements CommandListener {

	/**
	 * This is static so screens can reach it as LordMain.display. It is set in the constructor,
	 * before startApp runs.
	 */
	public static Display display;

	/**
	 * This is null until startApp runs and is set back to null by destroyApp.
	 */
	public LordThread lordThread = null;

	public static boolean openVoice = false;

	public LordMain() {
		display = Display.getDisplay(this);
	}

	/**
	 * @see javax.microedition.midlet.MIDlet#startApp()
	 */
	public void startApp() {

		// The JAD may point the game at another server; without it the built-in address stays.
		if (getAppProperty("Lord-Server-Host") != null) {
			LordParameter.SOCKET_URL = getAppProperty("Lord-Server-Host");
		}
		if (getAppProperty("Lord-Server-Port") != null) {
			// The port is kept as a string and joined straight into the socket URL.
			LordParameter.SOCKET_PORT = getAppProperty("Lord-Server-Port");
		}
		// A resume after pauseApp finds the reader running and leaves the user's screen in place.
		if (lordThread != null) {
			return;
		}
		lordThread = new LordThread(this);
		// isConnection only opens and closes a probe socket. Start then opens the connection that
		// stays open.
		if (lordThread.isConnection()) {
			lordThread.Start();
			getLordScreen();
		} else {
			// A time of 0 keeps the alert's default timeout. The three-second sleep blocks
			// startApp so the alert can be seen before QuitApp.
			getAlert("网络连接错误", "无法连接到服务器！", 0);
			try {
				Thread.sleep(3000);
			} catch (java.lang.InterruptedException ie) {
			}
			QuitApp();
		}
	}

	/**
	 * @see javax.microedition.midlet.MIDlet#pauseApp()
	 */
	public void pauseApp() {
	}

	/**
	 * @see javax.microedition.midlet.MIDlet#destroyApp(boolean)
	 */
	protected void destroyApp(boolean unconditional) {
		// The exit message is sent only when both POSITION and SID are above -1. SID is reset to
		// -1 below, so a second destroyApp sends nothing. The result of the send is ignored.
		if (LordParameter.POSITION > -1 && LordParameter.SID > -1) {
			sendCommand(new StringBuffer(
					"<BODY id=CEXIT><SID>")
					.append(LordParameter.SID)
					.append("</SID></BODY>").toString());
		}
		hallScreen.loc[0] = 0;
		hallScreen.loc[1] = 0;
		hallScreen.iTable = 0;
		LordParameter.SID = -1;
		LordParameter.vChat = null;
		LordParameter.vCard = null;
		LordParameter.vCard_lord = null;
		LordParameter.vChat_Play = null;
		LordParameter.hUser = null;
		LordParameter.hRoom = null;
		LordParameter.hServer = null;
		LordParameter.hTable = null;
		if (lordThread != null) {
			lordThread.stop();
		}
		lordThread = null;
		// Clearing the current displayable leaves no screen of this MIDlet shown.
		display.setCurrent(null);
	}

	/**
	 * Cleanup must run before notifyDestroyed, because the platform does not call destroyApp after
	 * a notifyDestroyed.
	 */
	public void QuitApp() {
		this.destroyApp(false);
		this.notifyDestroyed();
	}

	/**
	 * @see javax.microedition.lcdui.CommandListener#commandAction(javax.microedition.lcdui.Command,
	 *      javax.microedition.lcdui.Displayable)
	 */
	public void commandAction(Command c, Displayable d) {
		// Commands are matched by identity, so only the shared LordParameter.CMD_EXIT instance
		// quits.
		if (c == LordParameter.CMD_EXIT) {
			this.QuitApp();
			display.setCurrent(null);
		}
	}

	/**
	 * Returns false on an IOException without any alert, unlike the chat screen's own sender.
	 */
	private boolean sendCommand(String command) {
		try {
			lordThread.sendSocketCommand(command);
			return true;
		} catch (IOException ie) {
		}
		return false;
	}

	public void getNullScreen() {
		display.setCurrent(null);
	}

	public void getScreen(Screen screen) {
		display.setCurrent(screen);
	}

	public void getScreen(gameScreen screen) {
		display.setCurrent(screen);
	}

	public void getScreen(serverScreen screen) {
		display.setCurrent(screen);
	}

	public void getScreen(userScreen screen) {
		display.setCurrent(screen);
	}

	public void getScreen(LordCanvas screen) {
		display.setCurrent(screen);
	}

	public void getScreen(menuScreen screen) {
		display.setCurrent(screen);
	}

	public void getScreen(hallScreen screen) {
		display.setCurrent(screen);
	}

	/**
	 * Each call builds a new hallScreen, so only state held in its static fields, such as loc and
	 * iTable, carries over.
	 */
	public void getHallScreen() {
		display.setCurrent(new hallScreen());
	}

	public void getLordScreen() {
		display.setCurrent(new LordCanvas(this));
	}

	public void getGameScreen() {
		display.setCurrent(new gameScreen());
	}

	public void getLoginScreen() {
		display.setCurrent(new loginScreen(this));
	}

	public void getRegScreen() {
		display.setCurrent(new regScreen(this));
	}

	public void getRoomScreen() {
		display.setCurrent(new roomScreen());
	}

	public void getRoomScreen(serverScreen server) {
		display.setCurrent(new roomScreen(server));
	}

	public void getServerScreen(hallScreen hall) {
		display.setCurrent(new serverScreen(this, hall));
	}

	public void getUserScreen(hallScreen screen) {
		display.setCurrent(new userScreen(screen));
	}

	public void getUserScreen(gameScreen game) {
		display.setCurrent(new userScreen(game));
	}

	public void getChatScreen(hallScreen screen) {
		display.setCurrent(new chatScreen(this, screen));
	}

	public void getChatScreen(menuScreen screen) {
		display.setCurrent(new chatScreen(this, screen));
	}

	public void getMenuScreen(hallScreen screen) {
		display.setCurrent(new menuScreen(screen));
	}

	public void getMenuScreen(gameScreen screen) {
		display.setCurrent(new menuScreen(screen));
	}

	public void getMenuScreen(LordCanvas canvas) {
		display.setCurrent(new menuScreen(canvas));
	}

	public void getAlert(String title, String text, int time) {
		Alert alert = new Alert(title, text, null, AlertType.WARNING);
		// A positive time sets the alert timeout in milliseconds. A time of 0 or less keeps the
		// default.
		if (time > 0){
			alert.setTimeout(time);
		}
		display.setCurrent(alert);
	}
}
