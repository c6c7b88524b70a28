/*
 * Checks both sides of an invitation. Bob, seated at table 1, invites alice, and her 同意 seats her
 * there. Alice then invites carol from the user list, and carol's NO comes back as an alert naming
 * her.
 */
package com.mivaza.games.lord;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Alert;

import org.junit.Test;

/** An invitation agreed seats alice at the inviter's table; one refused tells the inviter. */
public class InviteTest extends LordTestBase {

	@Test
	public void agreeingSeatsAndRefusingTellsTheInviter() throws Exception {
		login("alice");
		Peer bob = new Peer("bob"), carol = new Peer("carol");
		bob.sit(1, 0);
		bob.send("CINVITE", "<USRID>" + LordParameter.SID + "</USRID>");
		assertEquals("邀请：", await(Alert.class).getTitle());
		command("同意");
		bob.await("id=SAGREEINVITE", "<SID>" + LordParameter.SID + "<", "<TID>1<");
		until("alice sits at bob's table", () -> LordParameter.User_Pos[0] == 1 && LordParameter.POSITION == 1);

		command("菜单");
		pick(3);
		await(userScreen.class);
		// Each pass settles first, then moves DOWN once if carol is not yet highlighted, so the
		// loop stops on her whatever row she is on.
		until("carol is highlighted", () -> {
			settle();
			if (userScreen.iSID != carol.sid) {
				key(DOWN);
			}
			return userScreen.iSID == carol.sid;
		});
		command("邀请");
		carol.await("id=SINVITE", "<USRID>" + LordParameter.SID + "<", "<TID>1<");
		command("退出");
		await(hallScreen.class);
		// RESULT NO refuses, and USRID names alice as the one to be told.
		carol.send("<BODY id=CAGREEINVITE><RESULT>NO</RESULT><SID>" + carol.sid + "</SID><USRID>"
				+ LordParameter.SID + "</USRID><SDIR>0</SDIR></BODY>");
		assertEquals("carol[卡罗尔]拒绝了您的邀请！", await(Alert.class).getString());
	}
}
