package com.mivaza.games.lord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Alert;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** An SSHOWERROR from the server shows as an alert in the hall. */
public class ServerErrorTest extends LordTestBase {

	@Test
	public void serverErrorShowsInTheHall() throws Exception {
		login("alice");
		((LordMain) MIDletBridge.getCurrentMIDlet()).lordThread.sendSocketCommand("<BODY id=CHELLO></BODY>");
		Alert alert = await(Alert.class);
		assertEquals("服务器错误：", alert.getTitle());
		assertTrue(alert.getString().contains("CHELLO"));
	}
}
