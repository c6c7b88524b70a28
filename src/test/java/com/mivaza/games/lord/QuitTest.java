/*
 * Bob leaves standing and carol leaves seated, and alice's user and table maps drop both, with a
 * chat line for bob. Alice then moves to room 1, where dave waits, and quits through the menu. A
 * restart of the MIDlet logs her back into room 1.
 */
package com.mivaza.games.lord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;

/** Others see a user leave, standing or seated; the next login asks for the last room. */
public class QuitTest extends LordTestBase {

	@Test
	public void othersSeeTheLeaveAndTheNextLoginReturnsToTheLastRoom() throws Exception {
		login("alice");
		Peer bob = new Peer("bob"), carol = new Peer("carol");
		carol.sit(2, 0);
		until("alice sees carol seated", () -> ((String[]) LordParameter.hTable.get(new Integer(2)))[7].equals("" + carol.sid));
		bob.send("CEXIT", "");
		carol.send("CEXIT", "");
		until("both have left", () -> LordParameter.hUser.size() == 1
				&& ((String[]) LordParameter.hTable.get(new Integer(2)))[4].equals("8"));
		assertTrue(LordParameter.vChat.contains("鲍勃[bob]走了"));

		Peer dave = new Peer("dave");
		dave.send("CCHANGEROOM", "<RID>1</RID>");
		changeRoom();
		command("菜单");
		pick(6);
		dave.await("id=SEXIT", "<SID>" + LordParameter.SID + "<");

		// initMIDlet runs on its own thread so that signIn can drive the title screen meanwhile.
		new Thread(() -> ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true)).start();
		signIn("alice");
		assertEquals(1, LordParameter.CURR_ROOM);
	}
}
