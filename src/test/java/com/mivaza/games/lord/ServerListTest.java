/*
 * Menu item 1 opens the server screen and 房间列表 opens the room list; each 返回 then goes one screen
 * back, ending in the hall.
 */
package com.mivaza.games.lord;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The server list, its room list, and back to the hall. */
public class ServerListTest extends LordTestBase {

	@Test
	public void serverListThenRoomListAndBack() throws Exception {
		login("alice");
		command("菜单");
		pick(1);
		await(serverScreen.class);
		// 本机 is the name the stub server gives its one server entry.
		assertEquals("本机", ((String[]) LordParameter.hServer.get(new Integer(0)))[1]);
		command("房间列表");
		await(roomScreen.class);
		assertEquals(2, LordParameter.hRoom.size());
		command("返回");
		await(serverScreen.class);
		command("返回");
		await(hallScreen.class);
	}
}
