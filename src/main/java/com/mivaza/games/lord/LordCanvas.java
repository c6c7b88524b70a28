/*
 * A startup canvas fills the screen with blue and draws /openlord.png centred along the top edge.
 * It offers login and menu commands. The left soft key (-6) or FIRE opens the menu, and key -7
 * quits. The constructor saves the screen size into LordParameter and quits at once if the display
 * is not colour.
 */
package com.mivaza.games.lord;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class LordCanvas extends MainCanvas implements CommandListener {
	private Command loginCommand, menuCommand;

	Image image;

	public LordCanvas(LordMain lord) {
		loginCommand = new Command("登陆", Command.EXIT, 1);
		menuCommand = new Command("菜单", Command.EXIT, 1);
		// lord is the static field from MainCanvas, so this assignment sets it for every
		// MainCanvas subclass.
		this.lord = lord;
		LordParameter.SCREEN_W = this.getWidth();
		LordParameter.SCREEN_H = this.getHeight();
		initColors();
		this.addCommand(menuCommand);
		this.addCommand(loginCommand);
		this.setCommandListener(this);
	}

	public void init() {

	}

	private void initColors() {
		// On a display without colour the warning shows for 5000 ms and the MIDlet is then shut
		// down.
		if (!LordMain.display.isColor()) {
			lord.getAlert("游戏警告",
					"您的手机不支持256以上的颜色，不符合运行本游戏的颜色要求，不能进入游戏！",
					5000);
			lord.QuitApp();
			lord.getNullScreen();
		}
	}

	public void paint(Graphics g) {

		g.setColor(7, 126, 255);
		g.fillRect(0, 0, getWidth(), getHeight());
		try {
			// The image is loaded again on every paint. If loading throws, image is null and only
			// the blue fill is drawn.
			image = Image.createImage("/openlord.png");
		} catch (Exception e) {
			image = null;
		}
		if (image != null) {
			// x = (canvas width - image width) / 2. For example, a 240-pixel canvas and a
			// 176-pixel image give x = 32.
			g.drawImage(image, (getWidth() - image.getWidth()) / 2, 0, Graphics.LEFT|Graphics.TOP);
		}
		
	}

	public void commandAction(Command c, Displayable s) {
		if (c == loginCommand) {// 登陆
			lord.getLoginScreen();
		} else if (c == menuCommand) {// 菜单
			lord.getMenuScreen(this);
		}
	}

	// 按键
	protected void keyPressed(int keyCode) {
		// Both tests are separate ifs, so a key can match only one of the two actions.
		if (keyCode == -6 || this.getGameAction(keyCode) == Canvas.FIRE) {// 左软键或确认键
			lord.getMenuScreen(this);
		}
		if (keyCode == -7) {// 退出
			lord.QuitApp();
			lord.getNullScreen();
		}
	}
}
