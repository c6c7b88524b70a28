package com.mivaza.games.lord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

/** Selecting and playing, passing, the scores of a hand played out, 重新开始 and 退出. */
public class PlayTest extends LordTestBase {

	@Test
	public void onlyAllowedHandsGoOutScoresShowRestartDealsAgainExitReturnsEveryone() throws Exception {
		Peer[] peers = seatThree();
		Peer bob = peers[0];
		String hand = aliceLeadsBobByHand(peers);

		// two cards of different rank are no hand: neither fire nor 出牌 sends them; down drops
		key(UP, LEFT, UP, FIRE);
		command("出牌");
		settle();
		assertEquals(2, gameScreen.vPlayPos.size());
		key(DOWN, RIGHT, DOWN);
		settle();
		assertEquals(0, gameScreen.vPlayPos.size());

		assertTrue(playOut(bob, hand));
		int score = Integer.parseInt(LordParameter.sScore[0]);
		assertEquals(6, Math.abs(score));
		assertEquals(-score / 2, Integer.parseInt(LordParameter.sScore[1]));

		command("重新开始");
		bob.auto = true;
		dealAndCall(peers);
		playOut(null, null);
		command("退出");
		await(hallScreen.class);
		for (Peer p : peers) {
			p.await("id=SENDPLAY", "<EXIT>");
		}
	}

	/**
	 * Alice leads with her first group, beats a single with her highest card, else passes (she
	 * passes at her first turn that is not a lead), until a hand is out. Bob, when given, answers
	 * her first play with his highest card and then goes on auto-play. True once alice has passed.
	 */
	static boolean playOut(Peer bob, String bobHand) throws Exception {
		boolean passed = false;
		while (true) {
			until("alice's turn or the end", () -> find("出牌") != null || find("重新开始") != null);
			if (find("重新开始") != null) {
				return passed;
			}
			Vector cards = LordParameter.vCard, last = gameScreen.vPlay;
			int max = 0;
			for (int i = 0; i < cards.size(); i++) {
				max = ((Integer) cards.elementAt(i)).intValue() > ((Integer) cards.elementAt(max)).intValue() ? i : max;
			}
			if (gameScreen.playUser[5] == LordParameter.SID) {
				int n = 1;
				while (n < cards.size() && ((Integer) cards.elementAt(n)).intValue() / 4 == ((Integer) cards.elementAt(0)).intValue() / 4) {
					n++;
				}
				for (int i = 0; i < n; i++) {
					select(i);
				}
			} else if (passed && last.size() == 1 && ((Integer) cards.elementAt(max)).intValue() > ((Integer) last.elementAt(0)).intValue()) {
				select(max);
			} else {
				command("过牌");
				passed = true;
				until("the pass goes out", () -> find("过牌") == null);
				continue;
			}
			key(FIRE);
			until("the play goes out", () -> find("出牌") == null);
			if (bob != null) {
				String highest = bobHand.substring(0, 2);
				for (int i = 2; i < bobHand.length(); i += 2) {
					highest = bobHand.substring(i, i + 2).compareTo(highest) > 0 ? bobHand.substring(i, i + 2) : highest;
				}
				bob.await("id=SPOPCARD", "<NSID>" + bob.sid + "<");
				bob.send("CPOPCARD", "<CMD>1</CMD><CARDLIST>" + highest + "</CARDLIST>");
				bob.send("CGAMEEXIT", "<CMD>0</CMD>");
				bob = null;
			}
		}
	}
}
