/*
 * Each round starts on the title canvas, where FIRE and a pick open one item, and 返回 or OK brings
 * the user back before the next round.
 */
package com.mivaza.games.lord;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Alert;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Each item of the title menu does what it says. */
public class TitleMenuTest extends LordTestBase {

	@Test
	public void titleMenuItems() throws Exception {
		startMidlet(port);
		await(LordCanvas.class);
		key(FIRE);
		pick(0);
		await(loginScreen.class);
		command("返回");
		await(LordCanvas.class);
		key(FIRE);
		pick(1);
		await(regScreen.class);
		command("返回");
		await(LordCanvas.class);

		key(FIRE);
		pick(2);
		assertEquals("音效已经起用：\r\n", await(Alert.class).getString());
		command("OK");
		await(menuScreen.class);
		// FIRE on the menu screen that the alert returns to toggles the sound again, this time to
		// off.
		key(FIRE);
		assertEquals("音效已经关闭：\r\n", await(Alert.class).getString());
		command("OK");
		await(menuScreen.class);
		key(DOWN, FIRE);
		assertEquals("斗地主介绍：", await(Alert.class).getTitle());
		command("OK");
		await(menuScreen.class);
		// Two steps down from the item that toggled the sound is the way back to the title canvas.
		key(DOWN, DOWN, FIRE);
		await(LordCanvas.class);
		key(FIRE);
		// Item 4 quits, after which the current MIDlet is no longer a LordMain.
		pick(4);
		until("the MIDlet quits", () -> !(MIDletBridge.getCurrentMIDlet() instanceof LordMain));
	}
}
