package com.zalvedor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;

import org.junit.Test;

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
	public void wrongPasswordIsRefusedWithTheServersMessage() {
		LoginActivity login = start(LoginActivity.class);
		type(login, R.id.edt_account, HEAD);
		type(login, R.id.edt_pwd, "bad");
		click(login, R.id.login);
		waitFor("the refusal", () -> toast() != null);
		assertNull(shadowOf(login).getNextStartedActivity());
	}
}
