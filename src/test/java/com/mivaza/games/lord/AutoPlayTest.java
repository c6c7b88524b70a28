/*
 * Plays a game with alice as landlord and bob by hand, then checks alice's auto-play. A timed-out
 * lead plays one card for her and turns auto-play on (POSITION 8). The star menu's third item
 * turns it off (6) and on again. Each timed-out or auto-played turn after a play of bob's goes
 * back to bob as a pass.
 */
package com.mivaza.games.lord;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** A timed-out lead turns auto-play on, the menu turns it off and on, a timed-out turn passes. */
public class AutoPlayTest extends LordTestBase {

	/**
	 * An SPOPCARD with this empty card list is a pass.
	 */
	static final String PASS = "<CARDLIST></CARDLIST>";

	@Test
	public void standInPlaysTheSeatOnAutoPlayAndATimedOutTurnPasses() throws Exception {
		Peer[] peers = seatThree();
		Peer bob = peers[0];
		String hand = aliceLeadsBobByHand(peers);
		String me = "<SID>" + LordParameter.SID + "<";

		// Pushing start back 61 seconds times out alice's lead, and the CARDLIST of two characters
		// is the one card played for her.
		gameScreen.start -= 61000;
		assertEquals(2, item(bob.await("id=SPOPCARD", me), "CARDLIST").length());
		until("auto-play is on", () -> LordParameter.POSITION == 8);
		key(STAR);
		pick(2);
		until("auto-play is off", () -> LordParameter.POSITION == 6);

		bob.send("CPOPCARD", "<CMD>1</CMD><CARDLIST>" + hand.substring(0, 2) + "</CARDLIST>");
		until("alice's turn", () -> find("过牌") != null);
		gameScreen.start -= 61000;
		bob.await("id=SPOPCARD", me, PASS);

		key(STAR);
		pick(2);
		until("auto-play is on", () -> LordParameter.POSITION == 8);
		bob.send("CPOPCARD", "<CMD>1</CMD><CARDLIST>" + hand.substring(2, 4) + "</CARDLIST>");
		bob.await("id=SPOPCARD", me, PASS);
	}
}
