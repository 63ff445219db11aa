/*
 * Tests the forgotten-password reset reached from the sign-in screen and the password change
 * reached from settings. Both successful paths sign in through the server with the new password,
 * then set it back to HEAD_PWD so later tests can still sign in as the head teacher. textedCode
 * asks the password handler for a code directly and reads it from the server's answer, so the
 * tests can type a valid code.
 */
package com.zalvedor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

/** Forgotten password (sign-in screen's link) and password change (settings' user row). */
public class PasswordTest extends AppTestBase {
	/**
	 * PWD is the password handler's path, not a password; PHONE is the number codes are requested
	 * for.
	 */
	static final String PHONE = "13800000001", PWD = "/WebHandler/m_handler/Handler.Manual/UserPwdHandler.ashx";

	@Test
	public void aForgottenPasswordIsResetWithTheTextedCode() throws Exception {
		PasswordActivity reset = openReset();
		type(reset, R.id.username, HEAD);
		type(reset, R.id.edt_code, textedCode());
		type(reset, R.id.edt_pwd, "reset77");
		click(reset, R.id.confirm);
		// The screen finishing is the sign that the server's answer was handled.
		waitFor("the reset", reset::isFinishing);
		assertEquals("密码已重置，请重新登录", toast());
		assertEquals(LoginActivity.class.getName(), shadowOf(reset).getNextStartedActivity().getComponent().getClassName());
		assertSignsInWithThenRestore("reset77");
	}

	@Test
	public void thePasswordIsChangedFromTheSettingsUserRow() throws Exception {
		MainActivity main = signIn();
		click(main, R.id.tab_settings);
		click(main, R.id.user);
		Modify_pwdActivity modify = follow(main, Modify_pwdActivity.class);
		type(modify, R.id.old_pwd, HEAD_PWD);
		type(modify, R.id.new_pwd, "changed9");
		click(modify, R.id.submit);
		waitFor("the change", modify::isFinishing);
		assertEquals("密码修改成功", toast());
		assertSignsInWithThenRestore("changed9");
	}

	@Test
	public void emptyFieldsAndAStaleResetCodeAreRefused() throws Exception {
		Modify_pwdActivity modify = start(Modify_pwdActivity.class);
		type(modify, R.id.old_pwd, HEAD_PWD);
		click(modify, R.id.submit);
		assertEquals("原密码和新密码均不能为空", toast());

		PasswordActivity reset = openReset();
		click(reset, R.id.submit);
		assertEquals("电话号码不能为空", toast());
		type(reset, R.id.username, HEAD);
		click(reset, R.id.confirm);
		assertEquals("验证码、用户名、新密码均不能为空", toast());

		// Requested here, then replaced when the app asks for its own code, so using it must be
		// refused.
		String stale = textedCode();
		type(reset, R.id.edt_account, PHONE);
		click(reset, R.id.submit); // the app asks a new code: the one texted before no longer holds
		waitFor("the app's code request", () -> ShadowLog.getLogsForTag("AsyncHttpResponseHandler").stream()
				.anyMatch(l -> l.msg.startsWith("Progress"))); // the answer is arriving
		type(reset, R.id.edt_code, stale);
		type(reset, R.id.edt_pwd, "stale88");
		click(reset, R.id.confirm);
		waitFor("the refusal", () -> "验证码错误".equals(toast()));
		assertNull(shadowOf(reset).getNextStartedActivity());
		// The refused reset leaves the original password in force on the server.
		assertTrue(login(HEAD_PWD).getBoolean("result_state"));
	}

	@Test
	public void aCodeAskedForAnUnknownPhoneIsRefused() {
		PasswordActivity reset = openReset();
		type(reset, R.id.edt_account, "13900000009");
		click(reset, R.id.submit);
		waitFor("the refusal", () -> "该手机号未注册".equals(toast()));
		// After the refusal the submit button still carries its initial label.
		assertEquals("获取验证码", text(reset, R.id.submit));
	}

	private static PasswordActivity openReset() {
		LoginActivity login = start(LoginActivity.class);
		click(login, R.id.r_pwd);
		return follow(login, PasswordActivity.class);
	}

	/** The server's answer to a code request carries the code that stands in for the SMS (the app drops it). */
	private static String textedCode() throws Exception {
		return get(PWD, "type", "send_msg", "telphone", PHONE).getString("code");
	}

	private static JSONObject login(String pwd) throws Exception {
		return get("/WebHandler/m_handler/Handler.Manual/UserLogin.ashx", "type", "login", "user_name", HEAD, "pwd", pwd);
	}

	/** The server now signs the head teacher in with pwd; then the first password is put back for the other tests. */
	private static void assertSignsInWithThenRestore(String pwd) throws Exception {
		JSONObject in = login(pwd);
		// The server's answer is the failure message, so a failed sign-in shows why.
		assertTrue(in.toString(), in.getBoolean("result_state"));
		get(PWD, "type", "edit_password", "old_pwd", pwd, "new_pwd", HEAD_PWD, "user",
				in.getJSONObject("entity").getString("user"));
	}
}
