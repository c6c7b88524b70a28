package com.mivaza.games.lord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * A user who comes into the room after a game has started gets 旁观 on a seat of that table
 * (second row), and the watched hand shows as it changes; 退出游戏 leaves.
 */
public class WatchTest extends LordTestBase {

	@Test
	public void lateComerWatchesTheHandAsItChanges() throws Exception {
		login("alice");
		Peer bob = new Peer("bob"), carol = new Peer("carol"), dave = new Peer("dave");
		bob.call = 3;
		Peer[] players = { bob, carol, dave };
		for (int i = 0; i < 3; i++) {
			players[i].send("CCHANGEROOM", "<RID>1</RID><SRID>0</SRID>");
			players[i].sit(2, i);
			players[i].send("CAGREEPLAY", "");
		}
		bob.await("id=SPLAY");
		for (Peer p : players) {
			p.send("CSTARTPLAY", "");
		}
		String hand = item(bob.await("id=SUSERCARD"), "CARDLIST") + item(bob.await("id=SENDCALL"), "BOTTCARDLIST");

		changeRoom();
		key(DOWN);
		command("旁观");
		await(gameScreen.class);
		assertEquals(7, LordParameter.POSITION);
		until("bob's hand shows", () -> LordParameter.vCard.size() == 20);
		for (Object card : LordParameter.vCard) {
			assertTrue(hand.matches("(..)*" + String.format("%02d", card) + ".*"));
		}
		bob.send("CGAMEEXIT", "<CMD>0</CMD>");
		until("bob leads and his hand follows", () -> LordParameter.vCard.size() == 19);

		key(STAR);
		await(menuScreen.class);
		key(UP, UP, FIRE);
		await(hallScreen.class);
		bob.await("id=SBYUSEREXIT", "<SID>" + LordParameter.SID + "<");
	}
}
