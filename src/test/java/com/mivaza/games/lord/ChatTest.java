package com.mivaza.games.lord;

import org.junit.Test;

/** Job 12: a line said in the hall or in a game reaches the room, in the hall or the game list. */
public class ChatTest extends LordTestBase {

	@Test
	public void hallAndGameChatReachTheRoom() throws Exception {
		login("alice");
		Peer bob = new Peer("bob"), carol = new Peer("carol");
		command("菜单");
		pick(4);
		say("hello");
		bob.await("id=SSTALK", "<TALK>爱丽丝：hello</TALK>");
		until("the hall list shows it", () -> LordParameter.vChat.contains("爱丽丝：hello"));
		command("返回");

		sitThree(bob, carol);
		key(STAR);
		pick(1);
		say("go");
		carol.await("id=SSTALK", "<TALK>爱丽丝：go</TALK>");
		bob.send("CSTALK", "<TALK>好</TALK>");
		until("the game list shows both", () -> LordParameter.vChat_Play.contains("爱丽丝：go")
				&& LordParameter.vChat_Play.contains("鲍勃：好"));
		until("the game's chat list shows them", () -> ((chatScreen) current()).size() == 2);
	}

	static void say(String text) {
		await(chatScreen.class);
		command("聊天");
		until("the editor shows", () -> find("确定") != null);
		type(text);
		command("确定");
	}
}
