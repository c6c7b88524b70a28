/*
 * Walks alice through the hall. Four RIGHTs bring her to the seat that bob then sees as TID 1, DIR
 * 1, and sitting, raising a hand and standing reach him as SDOWN, SAGREEPLAY and SUP. The menu's
 * first item shows her place while she is seated and, once she stands, asks for a table number
 * instead.
 */
package com.mivaza.games.lord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

/** Arrows move over the seats; sitting, raising a hand and standing reach every client. */
public class HallTest extends LordTestBase {

	@Test
	public void seatsChangeOnEveryClient() throws Exception {
		login("alice");
		Peer bob = new Peer("bob");
		key(RIGHT, RIGHT, RIGHT, RIGHT);
		command("坐下");
		bob.await("id=SDOWN", "<SID>" + LordParameter.SID + "<", "<TID>1<", "<DIR>1<");
		command("举手");
		bob.await("id=SAGREEPLAY", "<SID>" + LordParameter.SID + "<");
		bob.sit(1, 2);
		until("alice sees bob's seat", () -> ((String[]) LordParameter.hTable.get(new Integer(1)))[6].equals("" + bob.sid));

		command("菜单");
		pick(0);
		// Table index 1 is shown to the user as table 2.
		assertTrue(await(Alert.class).getString().startsWith("我的位置：第2桌左上方"));
		command("返回");
		await(menuScreen.class);
		key(UP, FIRE);
		await(hallScreen.class);
		command("起身");
		bob.await("id=SUP", "<SID>" + LordParameter.SID + "<", "<TID>1<");

		command("菜单");
		pick(0);
		Form form = await(Form.class);
		((TextField) form.get(0)).setString("5");
		command("确定");
		await(hallScreen.class);
		assertEquals(2, hallScreen.loc[0]);
		assertEquals(4, hallScreen.iTable);
	}
}
