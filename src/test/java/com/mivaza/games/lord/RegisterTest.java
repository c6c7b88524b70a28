/*
 * Registers an account. Passwords that differ give an alert and return to the form. Matching ones
 * lead to the login form, and after logging in, the new account's display name shows in hUser.
 */
package com.mivaza.games.lord;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Alert;

import org.junit.Test;

/** The two passwords must agree; the new account can then log in. */
public class RegisterTest extends LordTestBase {

	@Test
	public void registeredAccountLogsIn() throws Exception {
		startMidlet(port);
		await(LordCanvas.class);
		key(FIRE);
		// Fire opens the title menu, whose item 1 leads to registration.
		pick(1);
		regScreen form = await(regScreen.class);
		fill(form, "zoe", "佐伊", "secret", "other");
		command("注册");
		assertEquals("两次输入的密码不一致！", await(Alert.class).getString());
		command("OK");
		await(regScreen.class);
		fill(form, "zoe", "佐伊", "secret", "secret");
		command("注册");
		fill(await(loginScreen.class), "zoe", "secret");
		command("确定");
		await(hallScreen.class);
		assertEquals("佐伊", ((String[]) LordParameter.hUser.get(LordParameter.SID + ""))[2]);
	}
}
