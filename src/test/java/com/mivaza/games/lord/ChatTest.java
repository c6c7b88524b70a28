package com.mivaza.games.lord;

import org.junit.Test;

/**
 * A line said in the hall or in a game reaches the room, in the hall or the game list; a line
 * that comes in leaves what is being typed, and the list that 返回 comes back to goes on showing new
 * lines.
 */
public class ChatTest extends LordTestBase {

	@Test
	public void hallAndGameChatReachTheRoom() throws Exception {
		login("alice");
		Peer bob = new Peer("bob"), carol = new Peer("carol");
		command("菜单");
		pick(4);
		say("hel");
		bob.send("CSTALK", "<TALK>嗨</TALK>");
		until("the editor has taken bob's line", () -> LordParameter.vChat.contains("鲍勃：嗨") && !chatScreen.isRepaint);
		type("lo");
		command("确定");
		bob.await("id=SSTALK", "<TALK>爱丽丝：hello</TALK>");
		until("the hall list shows it", () -> LordParameter.vChat.contains("爱丽丝：hello"));

		say("");
		command("返回");
		until("the list shows again", () -> find("聊天") != null);
		bob.send("CSTALK", "<TALK>再见</TALK>");
		until("the list shows the new line", () -> LordParameter.vChat.contains("鲍勃：再见")
				&& ((chatScreen) current()).size() == LordParameter.vChat.size());
		command("返回");

		sitThree(bob, carol);
		key(STAR);
		pick(1);
		say("go");
		command("确定");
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
	}
}
