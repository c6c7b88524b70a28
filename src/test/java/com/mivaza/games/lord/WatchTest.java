package com.mivaza.games.lord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 10: 旁观 on a seat of a table in play (second row) shows that hand as it changes; 退出游戏 leaves. */
public class WatchTest extends LordTestBase {

	@Test
	public void watchedHandShowsAndFollowsTheGame() throws Exception {
		login("alice");
		Peer bob = new Peer("bob"), carol = new Peer("carol"), dave = new Peer("dave");
		bob.call = 3;
		Peer[] players = { bob, carol, dave };
		for (int i = 0; i < 3; i++) {
			players[i].sit(2, i);
			players[i].send("CAGREEPLAY", "");
		}
		key(DOWN);
		command("旁观");
		await(gameScreen.class);
		assertEquals(7, LordParameter.POSITION);
		for (Peer p : players) {
			p.send("CSTARTPLAY", "");
		}
		bob.send("CGAMEEXIT", "<CMD>0</CMD>");
		String hand = item(bob.await("id=SUSERCARD"), "CARDLIST");
		until("bob's hand shows", () -> LordParameter.vCard.size() == 17);
		for (Object card : LordParameter.vCard) {
			assertTrue(hand.matches("(..)*" + String.format("%02d", card) + ".*"));
		}
		until("bob takes the bottom and leads", () -> LordParameter.vCard.size() == 19);

		key(STAR);
		await(menuScreen.class);
		key(UP, UP, FIRE);
		await(hallScreen.class);
		bob.await("id=SBYUSEREXIT", "<SID>" + LordParameter.SID + "<");
	}
}
