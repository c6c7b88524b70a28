package com.mivaza.games.lord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import javax.microedition.lcdui.Alert;

import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

/**
 * The connection probe decides between the title canvas and the warning that quits; a resume
 * after a pause leaves the user where they were.
 */
public class StartTest extends LordTestBase {

	@Test
	public void titleWhenTheServerAnswersWarningAndQuitWhenNothingListensAResumeKeepsTheScreen() throws Exception {
		startMidlet(freePort());
		Alert alert = await(Alert.class);
		assertEquals("网络连接错误", alert.getTitle());
		until("the MIDlet quits", () -> !(MIDletBridge.getCurrentMIDlet() instanceof LordMain));

		startMidlet(port);
		await(LordCanvas.class);

		command("菜单");
		menuScreen menu = await(menuScreen.class);
		MIDletAccess app = MIDletBridge.getMIDletAccess();
		app.pauseApp();
		app.startApp();
		settle();
		assertSame(menu, current());
	}
}
