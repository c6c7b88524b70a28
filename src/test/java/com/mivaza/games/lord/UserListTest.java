/*
 * Peers act through the stub server while alice has two user lists open in turn. The hall's list,
 * opened from menu item 3, changes while it is open. The game's list, opened with STAR, holds the
 * three seated players.
 */
package com.mivaza.games.lord;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Alert;

import org.junit.Test;

/**
 * The hall's and the game's user lists, and 查看 on the highlighted user; the game's list
 * stays its players and watchers when the room changes, and drops a watcher who leaves.
 */
public class UserListTest extends LordTestBase {

	@Test
	public void userListsAndTheHighlightedUsersDetails() throws Exception {
		login("alice");
		Peer bob = new Peer("bob"), carol = new Peer("carol"), dave = new Peer("dave"), erin = new Peer("erin");
		// The five are alice and the four peers.
		until("the room's users are known", () -> LordParameter.hUser.size() == 5);
		command("菜单");
		pick(3);
		userScreen open = await(userScreen.class);
		// The stub server tells the room SEXIT, and the open list must follow it without being
		// reopened.
		dave.send("CEXIT", "");
		until("the open list drops the user who quit", () -> open.iUser.length == 4);
		erin.send("CCHANGEROOM", "<RID>1</RID><SRID>0</SRID>");
		until("the open list drops the user who changed room", () -> open.iUser.length == 3);
		key(DOWN);
		settle();
		command("查看");
		// 查看 shows the highlighted user, whose SID the test reads from userScreen.iSID; fields 0
		// to 2 of that user's hUser entry fill the text.
		String[] user = (String[]) LordParameter.hUser.get(userScreen.iSID + "");
		assertEquals("ID：" + user[0] + "\r\n用 户 名：" + user[1] + "\r\n中 文 名：" + user[2] + "\r\n",
				await(Alert.class).getString());
		command("返回");
		command("退出");
		await(hallScreen.class);

		sitThree(bob, carol);
		key(STAR);
		pick(0);
		userScreen list = await(userScreen.class);
		assertEquals(LordParameter.SID, list.iUser[0]);
		assertEquals(bob.sid, list.iUser[1]);
		assertEquals(carol.sid, list.iUser[2]);
		erin.send("CCHANGEROOM", "<RID>0</RID><SRID>1</SRID>");
		// Erin coming back into the room must not add her to the game's list.
		until("the open list has taken erin's return", () -> LordParameter.hUser.containsKey(erin.sid + "") && !userScreen.isRepaint);
		assertEquals(3, list.iUser.length);

		erin.send("CDOWNBY", "<USRID>" + bob.sid + "</USRID>");
		// Field 6 is the user's state: the stub server sets 4 for a watcher and 0 when the
		// watching ends.
		until("erin watches", () -> ((String[]) LordParameter.hUser.get(erin.sid + ""))[6].equals("4"));
		erin.send("CGAMEEXIT", "<CMD>1</CMD>");
		until("erin has left the table", () -> ((String[]) LordParameter.hUser.get(erin.sid + ""))[6].equals("0"));
		command("退出");
		await(gameScreen.class);
		key(STAR);
		pick(0);
		assertEquals(3, await(userScreen.class).iUser.length);
	}
}
