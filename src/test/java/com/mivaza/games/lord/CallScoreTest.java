/*
 * Deals a game to three seated players and checks alice's score call. The peers answer SSTARTPLAY,
 * then her call screen (POSITION 5) takes arrows and fire. Her SENDCALL carries the three bottom
 * cards, and all three must join her hand, making 20.
 */
package com.mivaza.games.lord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Left and right choose the score, fire sends it; the landlord takes the 3 bottom cards. */
public class CallScoreTest extends LordTestBase {

	@Test
	public void callingThreeMakesTheLandlordWithTheBottomCards() throws Exception {
		Peer[] peers = seatThree();
		key(FIRE);
		for (Peer p : peers) {
			p.await("id=SSTARTPLAY", "<SID>" + LordParameter.SID + "<");
			p.send("CSTARTPLAY", "");
		}
		until("alice's turn to call", () -> LordParameter.CurrentUser == LordParameter.SID
				&& LordParameter.POSITION == 5 && gameScreen.start > 0);
		key(LEFT);
		// LEFT from the first choice wraps CARD_CURSOR round to 3, and two RIGHTs then move it on
		// before fire sends the call.
		until("the cursor wraps to 1 point", () -> LordParameter.CARD_CURSOR == 3);
		key(RIGHT, RIGHT, FIRE);
		String bottom = item(peers[0].await("id=SENDCALL", "<SID>" + LordParameter.SID + "<"), "BOTTCARDLIST");
		until("alice holds 20 cards", () -> LordParameter.vCard.size() == 20);
		// BOTTCARDLIST holds three cards of two digits each, read at i = 0, 2 and 4.
		for (int i = 0; i < 6; i += 2) {
			assertTrue(LordParameter.vCard.contains(new Integer(Integer.parseInt(bottom.substring(i, i + 2)))));
		}
		assertEquals(6, LordParameter.POSITION);
	}
}
