package com.mivaza.games.lord;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Alert;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Job 1: the connection probe decides between the title canvas and the warning that quits. */
public class StartTest extends LordTestBase {

	@Test
	public void titleWhenTheServerAnswersWarningAndQuitWhenNothingListens() throws Exception {
		startMidlet(freePort());
		Alert alert = await(Alert.class);
		assertEquals("网络连接错误", alert.getTitle());
		until("the MIDlet quits", () -> !(MIDletBridge.getCurrentMIDlet() instanceof LordMain));

		startMidlet(port);
		await(LordCanvas.class);
	}
}
