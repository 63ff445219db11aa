/*
 * Tests sign-in. A successful one stores the user id, system types and school id in the "userinfo"
 * preferences. Empty fields and a wrong password show toasts and start no activity.
 */
package com.zalvedor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTestBase {
	@Test
	public void signInSavesTheAccountAndOpensTheMainScreen() {
		MainActivity main = signIn();
		SharedPreferences sp = main.getSharedPreferences("userinfo", 0);
		assertEquals("T1", sp.getString("UserId", ""));
		assertEquals("HeadTeacher,Teacher", sp.getString("SysType", ""));
		assertEquals("SCH1", sp.getString("CorpId", ""));
	}

	@Test
	public void emptyFieldsAndAWrongPasswordAreRefused() {
		LoginActivity login = start(LoginActivity.class);
		type(login, R.id.edt_account, HEAD);
		click(login, R.id.login);
		assertEquals("账号和密码均不能为空", toast());
		type(login, R.id.edt_account, "");
		type(login, R.id.edt_pwd, HEAD_PWD);
		click(login, R.id.login);
		// Counting toasts proves the second empty-field case was refused too, not just that the
		// first toast is still the latest.
		assertEquals(2, ShadowToast.shownToastCount());
		type(login, R.id.edt_account, HEAD);
		type(login, R.id.edt_pwd, "bad");
		click(login, R.id.login);
		// The server judges the wrong password, so its refusal arrives asynchronously and is
		// polled for.
		waitFor("the refusal", () -> "用户名或密码错误".equals(toast()));
		assertNull(shadowOf(login).getNextStartedActivity());
	}
}
