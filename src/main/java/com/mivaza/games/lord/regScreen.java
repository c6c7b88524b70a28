/*
 * Builds a registration form with user, nickname, password, confirmation and sex fields. On 注册 it
 * checks that the two passwords match, sends a CREG XML body over the socket and moves to the
 * login screen. The back command returns to the lord screen instead.
 */
package com.mivaza.games.lord;

import java.io.IOException;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

class regScreen
	extends Form
	implements CommandListener {
	private LordMain lord;
	Command CMD_REG = new Command("注册", Command.OK, 1);
	Image image;

	public regScreen(LordMain lord) {
		super("注册新用户");
		this.lord = lord;
		// Each text field takes at most 12 characters.
		TextField fUser = new TextField("用户：", "", 12, TextField.ANY);
		append(fUser);
		TextField fTitle = new TextField("昵称：", "", 12, TextField.ANY);
		append(fTitle);
		TextField fPasw = new TextField("密码：", "", 12,
									   TextField.ANY | TextField.PASSWORD);
		append(fPasw);
		TextField fVPasw = new TextField("验证：", "", 12,
										TextField.ANY | TextField.PASSWORD);
		append(fVPasw);
		String[] aChoice = new String[] {
			"男", "女"};
		ChoiceGroup sex = new ChoiceGroup("性别：", Choice.EXCLUSIVE,
										   aChoice, null);
		// The five items are appended in order 0 to 4, and commandAction reads them back by that
		// index, so reordering the appends would break its casts.
		append(sex);
		addCommand(CMD_REG);
		addCommand(LordParameter.CMD_BACK);
		setCommandListener(this);
	}

	public void commandAction(Command command, Displayable displayable) {
		if (command == CMD_REG) {
			// Item 2 is the password and item 3 is its confirmation.
			String pwd = ((TextField) get(2)).getString();
			if (pwd.equals(((TextField) get(3)).getString())) {
				try {
					// Each typed value is passed through loginScreen.escapeXml before it is
					// spliced into the body. Choice index 0 (男) becomes "m" and any other index
					// becomes "f".
					lord.lordThread.sendSocketCommand("<BODY id=CREG><USRCODE>"
							+ loginScreen.escapeXml(((TextField) get(0)).getString())
							+ "</USRCODE><USRNAME>" + loginScreen.escapeXml(((TextField) get(1)).getString())
							+ "</USRNAME><USRPWD>" + loginScreen.escapeXml(pwd) + "</USRPWD><SEX>"
							+ (((ChoiceGroup) get(4)).getSelectedIndex() == 0 ? "m" : "f") + "</SEX></BODY>");
				} catch (IOException e) {
				}
				// The login screen is shown after the send attempt whether or not it threw.
				lord.getLoginScreen();
			} else {
				// On a mismatch the form stays as it is, so the user can correct the fields.
				lord.getAlert("注册错误", "两次输入的密码不一致！", 0);
			}
		} else if (command == LordParameter.CMD_BACK) {
			lord.getLordScreen();
		}
	}
}
