/*
 * Drives the login form. 确定 is offered only once both fields hold text, and a wrong password
 * brings the 登陆失败 alert and then the form back. The right password opens the hall, with 10 tables.
 */
package com.mivaza.games.lord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import javax.microedition.lcdui.Alert;

import org.junit.Test;

/** 确定 only while both fields are filled; a wrong password is refused; then the hall. */
public class LoginTest extends LordTestBase {

	@Test
	public void wrongPasswordAlertsAndReturnsToTheFormRightOneShowsTheHall() throws Exception {
		startMidlet(port);
		await(LordCanvas.class);
		command("登陆");
		loginScreen form = await(loginScreen.class);
		// With one field filled, fill still calls itemStateChanged, and 确定 must stay hidden.
		fill(form, "alice");
		assertNull(find("确定"));
		fill(form, "alice", "wrong");
		assertNotNull(find("确定"));
		command("确定");
		Alert alert = await(Alert.class);
		assertEquals("登陆失败", alert.getTitle());
		assertEquals("密码错误", alert.getString());
		await(loginScreen.class);
		fill(form, "alice", "123");
		command("确定");
		await(hallScreen.class);
		assertEquals(10, LordParameter.TABLE_COUNT);
	}
}
