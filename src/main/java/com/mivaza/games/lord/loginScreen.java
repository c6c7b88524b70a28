/*
 * Handles login. With no session (SID -1) it shows user name and password fields; otherwise it
 * shows a progress gauge at once. The Login command, offered only while both fields are filled,
 * sends a CLOGIN XML body with escaped credentials and a room id from the record store, then
 * switches to a progress form. A thread started by start() animates the gauge every 400 ms and
 * waits for the static isRepaint flag. It then opens the hall when sysError[0] is empty, or shows
 * the error and returns to the form.
 */
package com.mivaza.games.lord;

import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.Screen;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

class loginScreen extends Form implements CommandListener, Runnable,
		ItemStateListener {
	private LordMain lord;
	private TextField txtUser;
	private TextField txtPwd;
	/**
	 * Raised to tell run that a login reply is in LordParameter; run clears it.
	 */
	public static boolean isRepaint = false;
	private boolean isRun;
	Thread t;
	Form progressForm;
	private Gauge progressGauge;
	Command CMD_CANCEL;
	/**
	 * Non-empty when sending failed; run then only shows it as an alert.
	 */
	String Message = "";

	public loginScreen(LordMain lord) {
		super("游戏登陆");
		this.lord = lord;
		CMD_CANCEL = new Command("取消", Command.CANCEL, 1);
		// SID -1 means no session, so credentials are asked for; otherwise this form is itself the
		// progress form and polling starts at once.
		if (LordParameter.SID == -1) {
			txtUser = new TextField("用户名：", "", 15,
					TextField.ANY);
			txtPwd = new TextField("密　码：", "", 15,
					TextField.PASSWORD);
			this.append(txtUser);
			this.append(txtPwd);
			this.addCommand(LordParameter.CMD_BACK);
			this.setCommandListener(this);
			this.setItemStateListener(this);
		} else {
			this.addCommand(CMD_CANCEL);
			this.setCommandListener(this);
			progressGauge = new Gauge("正在登陆...", false,
					9, 0);
			this.append(progressGauge);
			this.start();
			progressForm = this;
		}
	}

	public void commandAction(Command c, Displayable d) {
		if (c == LordParameter.CMD_PRESS) {
			String strCMD = "";
			String strRID = "";
			// get first RID from RMS
			try {
				// The room id is the first record of the lord_room store, which is created if
				// missing; it stays empty when the store has no records or cannot be read.
				RecordStore rms = RecordStore.openRecordStore("lord_room", true);
				if (rms.getNumRecords() > 0) {
					strRID = new String(rms.getRecord(1));
				}
				rms.closeRecordStore();
				rms = null;
			} catch (Exception e) {
			}
			// Credentials are escaped so characters such as < or & cannot break the XML body.
			strCMD = "<BODY id=CLOGIN><USRCODE>" + escapeXml(txtUser.getString())
					+ "</USRCODE><USRPWD>" + escapeXml(txtPwd.getString())
					+ "</USRPWD><GTYPE>0</GTYPE><RID>" + strRID + "</RID>"
					+ "</BODY>";
			// Cleared before each attempt so an earlier failure is not shown again.
			Message = "";
			try {
				lord.lordThread.sendSocketCommand(strCMD);
				lord.getScreen(genProgress());
			} catch (IOException e) {
				Message = "无法连接到服务器";
				isRepaint = false;
			}
			// The thread starts whether or not sending worked, since run also reports the failure.
			this.start();
		} else if (c == CMD_CANCEL) {
			// Cancel returns to the login fields when no session exists, and otherwise calls
			// getLordScreen.
			if (LordParameter.SID == -1) {
				this.stop();
				lord.getScreen(this);
			} else {
				this.stop();
				lord.getLordScreen();
			}
		} else if (c == LordParameter.CMD_BACK) {
			lord.getLordScreen();
		}
	}

	public void run() {
		if (Message.length() > 0) {
			lord.getAlert("登陆错误", Message, 0);
		} else {
			int i = 0;
			while (isRun) {
				// The gauge cycles 0 to 9 as a busy indicator.
				progressGauge.setValue(i % 10);
				i = (i + 1) % 10;
				if (isRepaint) {
					isRepaint = false;
					// An empty sysError[0] means success: the hall opens and the thread ends.
					if (LordParameter.sysError[0].length() <= 0) {
						lord.getHallScreen();
						return;
					} else {
						lord.getAlert(LordParameter.sysError[0],
								LordParameter.sysError[1], 0);
						// The error alert stays for 2 s before the login form returns. The
						// progress form is then dropped so genProgress builds a new one next time.
						try {
							Thread.sleep(2000);
						} catch (InterruptedException e1) {
						}
						lord.getScreen(this);
						LordParameter.sysError[0] = "";
						LordParameter.sysError[1] = "";
						progressGauge = null;
						progressForm = null;
						this.stop();
					}
				}
				try {
					Thread.sleep(400);
				} catch (InterruptedException e) {
					this.stop();
				}
			}
		}

	}

	private void stop() {
		isRun = false;
		t = null;
	}

	public void start() {
		t = new Thread(this);
		isRun = true;
		t.start();
	}

	public void itemStateChanged(Item item) {
		// Login is offered only while both fields hold text.
		if (item == txtUser || item == txtPwd)
			if (txtUser.getString().length() > 0
					&& txtPwd.getString().length() > 0)
				this.addCommand(LordParameter.CMD_PRESS);
			else
				this.removeCommand(LordParameter.CMD_PRESS);
	}
	
	// encode XML special characters in a text value
	static String escapeXml(String s) {
		// Each of & < > " ' is replaced by its entity; for example a<b becomes a&lt;b.
		StringBuffer sb = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++) {
			char ch = s.charAt(i);
			switch (ch) {
			case '&':
				sb.append("&amp;");
				break;
			case '<':
				sb.append("&lt;");
				break;
			case '>':
				sb.append("&gt;");
				break;
			case '"':
				sb.append("&quot;");
				break;
			case '\'':
				sb.append("&apos;");
				break;
			default:
				sb.append(ch);
			}
		}
		return sb.toString();
	}

	// generate a progress gauge
	private Screen genProgress(){
		// Builds the progress form once and later reuses it, resetting the gauge to 0.
		if (progressForm == null) {
			progressForm = new Form("登陆验证");
			progressForm.addCommand(CMD_CANCEL);
			progressForm.setCommandListener(this);
			progressGauge = new Gauge("正在登陆...", false,
					9, 0);
			progressForm.append(progressGauge);
		} else {
			progressGauge.setValue(0);
		}
		return progressForm;
	}
}
