package com.mivaza.games.lord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Alert;

import org.junit.Test;

/**
 * 换房间 shows the hall of the new room; both rooms see the move. With the server gone, 换房间
 * shows the network alert, not a progress that waits for ever.
 */
public class RoomTest extends LordTestBase {

	@Test
	public void changingRoomShowsTheNewHallAndBothRoomsSeeTheMove() throws Exception {
		login("alice");
		Peer bob = new Peer("bob"), carol = new Peer("carol");
		carol.send("CCHANGEROOM", "<RID>1</RID>");
		carol.await("id=SCHANGEROOM", "<TCount>");
		// the room list opens right after a login and a move: neither is an answer to its 换房间
		until("alice hears of carol's move", () -> !LordParameter.hUser.containsKey(carol.sid + ""));
		changeRoom();
		assertEquals(1, LordParameter.CURR_ROOM);
		bob.await("id=SCHANGEROOM", "<SID>" + LordParameter.SID + "<", "<SRID>0<");
		carol.await("id=SCHANGEROOM", "<SID>" + LordParameter.SID + "<", "<RID>1<");
		assertTrue(LordParameter.hUser.containsKey(carol.sid + ""));
		assertFalse(LordParameter.hUser.containsKey(bob.sid + ""));

		server.destroy();
		server.waitFor();
		command("坐下"); // the first write after the server has gone still leaves; the next fails
		sleep(500);
		otherRoom();
		command("换房间");
		assertEquals("网络连接错误", await(Alert.class).getTitle());
	}
}
