/*
 * Checks the hand rules without a game. Hands are built as Vectors of card values, sorted with
 * CardOrder and typed with getType. gameScreen's private getCanPop is reached by reflection, and
 * cmdDeal takes raw answers. Values come four to a rank, so value / 4 is the rank: 4 to 7 make a
 * bomb, and 52 and 53 the missile.
 */
package com.mivaza.games.lord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

/** The rules the jobs rest on: hand types, hand order, which hand beats which, error answers. */
public class RulesTest extends LordTestBase {

	@BeforeClass
	public static void title() throws Exception {
		startMidlet(port); // the screens' commands need the emulator's device
		await(LordCanvas.class);
	}

	static Vector cards(int... values) {
		Vector v = new Vector();
		for (int c : values) {
			v.addElement(new Integer(c));
		}
		return v;
	}

	/**
	 * getType gets the hand as CardOrder leaves it: type(9, 4, 5, 6) passes 6, 5, 4, 9, the triple
	 * before the single.
	 */
	static int type(int... values) {
		Vector v = cards(values);
		new lordCard().CardOrder(v);
		Integer[] hand = new Integer[v.size()];
		v.copyInto(hand);
		return new lordCard().getType(hand);
	}

	@Test
	public void handTypes() {
		assertEquals(lordCard.LORD_TYPE_ONECARD, type(5));
		assertEquals(lordCard.LORD_TYPE_TWOCARD, type(4, 5));
		assertEquals(lordCard.LORD_TYPE_MISSILE, type(52, 53));
		assertEquals(lordCard.LORD_TYPE_THREECARD, type(4, 5, 6));
		assertEquals(lordCard.LORD_TYPE_THREEANDONE, type(9, 4, 5, 6));
		assertEquals(lordCard.LORD_TYPE_THREEANDONE, type(8, 9, 4, 5, 6));
		assertEquals(lordCard.LORD_TYPE_BOMB, type(4, 5, 6, 7));
		assertEquals(lordCard.LORD_TYPE_ONEARRANGE, type(0, 4, 8, 12, 16));
		assertEquals(lordCard.LORD_TYPE_TWOARRANGE, type(0, 1, 4, 5, 8, 9));
		assertEquals(lordCard.LORD_TYPE_THREEARRANGE, type(0, 1, 2, 4, 5, 6));
		// Triples of ranks 1 and 2 with two singles are expected as LORD_TYPE_PLANE + 1.
		assertEquals(lordCard.LORD_TYPE_PLANE + 1, type(4, 5, 6, 8, 9, 10, 20, 30));
		assertEquals(lordCard.LORD_TYPE_FOURANDTWO, type(4, 5, 6, 7, 20, 30));
	}

	@Test
	public void handsLordCardRefuses() {
		// Ranks 1 and 2 make no pair.
		assertEquals(0, type(4, 9));
		assertEquals(0, type(0, 4, 8));
		assertEquals(0, type(4, 5, 8, 9)); // two pairs
		assertEquals(0, type(32, 36, 40, 44, 48)); // a run may not hold a 2
		assertEquals(0, type(0, 1, 4, 5, 12, 13)); // pairs that do not follow each other
	}

	@Test
	public void cardOrderPutsJokersFoursThreesPairsSinglesEachDescending() {
		Vector hand = cards(20, 5, 53, 6, 52, 4, 40, 41, 0);
		new lordCard().CardOrder(hand);
		// The missile leads, then the triple 6, 5, 4, the pair 41, 40 and the singles 20 and 0.
		assertEquals(cards(53, 52, 6, 5, 4, 41, 40, 20, 0), hand);
	}

	@Test
	public void canPopLeadsAnyHandElseOnlyAHigherOneOfTheSameTypeOrABomb() throws Exception {
		// The first Vector is the hand played, and the second is the hand on the table to beat.
		Method canPop = gameScreen.class.getDeclaredMethod("getCanPop", Vector.class, Vector.class);
		canPop.setAccessible(true);
		gameScreen game = new gameScreen();
		// With playUser[5] equal to SID alice leads, so any hand goes, even a pair against the
		// single 44.
		LordParameter.SID = LordParameter.CurrentUser = 1;
		gameScreen.playUser[5] = 1;
		assertTrue((Boolean) canPop.invoke(game, cards(8, 9), cards(44)));
		// Another seat led, so a hand must be the same type and higher, or a bomb.
		gameScreen.playUser[5] = 2;
		assertTrue((Boolean) canPop.invoke(game, cards(8), cards(4)));
		assertFalse((Boolean) canPop.invoke(game, cards(4), cards(8)));
		assertTrue((Boolean) canPop.invoke(game, cards(12, 13, 14, 15), cards(40, 41)));
		assertFalse((Boolean) canPop.invoke(game, cards(8, 9), cards(4)));
		// 8 and 20 are no pair, so they fail even against the pair 4, 5.
		assertFalse((Boolean) canPop.invoke(game, cards(8, 20), cards(4, 5)));
	}

	@Test
	public void errorAnswersReachTheUser() {
		// cmdDeal puts a title and the server's text into sysError, taken from SLOGIN's Reason,
		// SDOWN's Result or SPOPCARD's ERR.
		LordParameter p = new LordParameter(false);
		p.cmdDeal("<BODY id=SLOGIN><SID>-1</SID><Result>FAIL</Result><Reason>密码错误</Reason></BODY>");
		assertEquals("登陆失败", LordParameter.sysError[0]);
		assertEquals("密码错误", LordParameter.sysError[1]);
		p.cmdDeal("<BODY id=SDOWN><Result>座位已经有人了</Result></BODY>");
		assertEquals("命令执行失败", LordParameter.sysError[0]);
		assertEquals("座位已经有人了", LordParameter.sysError[1]);
		p.cmdDeal("<BODY id=SPOPCARD><NSID>-1</NSID><ERR>您没有这些牌</ERR></BODY>");
		assertEquals("出牌错误", LordParameter.sysError[0]);
		assertEquals("您没有这些牌", LordParameter.sysError[1]);
	}
}
