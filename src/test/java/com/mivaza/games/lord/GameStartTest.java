package com.mivaza.games.lord;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Three raised hands start the game and deal 17 cards each, also to a seated player who opened and
 * closed the hall menu.
 */
public class GameStartTest extends LordTestBase {

	@Test
	public void seatKeptAcrossTheHallMenuThreeHandsStartTheGameAndDealSeventeen() throws Exception {
		login("alice");
		Peer bob = new Peer("bob"), carol = new Peer("carol");
		command("坐下");
		bob.sit(0, 1);
		carol.sit(0, 2);
		until("alice is seated", () -> LordParameter.POSITION == 1);
		command("菜单");
		await(menuScreen.class);
		key(UP, FIRE);
		await(hallScreen.class);
		command("举手");
		bob.send("CAGREEPLAY", "");
		carol.send("CAGREEPLAY", "");
		await(gameScreen.class);
		assertEquals(3, LordParameter.POSITION);

		key(FIRE);
		for (Peer p : new Peer[] { bob, carol }) {
			p.await("id=SSTARTPLAY", "<SID>" + LordParameter.SID + "<");
			p.send("CSTARTPLAY", "");
		}
		assertEquals(34, item(bob.await("id=SUSERCARD"), "CARDLIST").length());
		until("alice holds 17 cards", () -> LordParameter.vCard.size() == 17);
	}
}
