/*
 * These tests cover the settings tab after sign-in: push switches saved on and read back from the
 * server, the update popup and its download, the about and feedback screens, and sign-out followed
 * by the back-key exit dialog. settings signs in again on each call, so one test can open the tab
 * twice. pushed asks the server directly for a switch's stored value, and tests wait on it after
 * each toggle.
 */
package com.zalvedor.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import com.zalvedor.util.Common;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.RuntimeEnvironment;

/** The settings tab: push switches, update offer, about, feedback, sign out and exit. */
public class SettingsTest extends AppTestBase {
	@Test
	public void aPushSwitchIsSavedOnTheServer() {
		MainActivity main = settings();
		SharedPreferences user = main.getSharedPreferences("user", 0);
		// The tests wait until the app has stored "false" under "first" in the "user" preferences,
		// and only then read the server.
		waitFor("the first push settings", () -> "false".equals(user.getString("first", "")));
		// The server keeps each switch as a text of yes or no, not as a boolean.
		assertEquals("否", pushed("AlarmIsShock"));
		main.findViewById(R.id.AlarmIsShock).performClick(); // toggles it (a switch has no click listener)
		waitFor("the switch on the server", () -> "是".equals(pushed("AlarmIsShock")));
		// Toggling one switch leaves a neighbouring switch as it was.
		assertEquals("否", pushed("AlarmIsVoice"));
	}

	@Test
	public void aSavedPushSwitchShowsOnWhenTheSettingsOpenAgain() {
		MainActivity main = settings();
		SharedPreferences user = main.getSharedPreferences("user", 0);
		waitFor("the first push settings", () -> "false".equals(user.getString("first", "")));
		main.findViewById(R.id.AttendanceIsMsg).performClick();
		waitFor("the switch on the server", () -> "是".equals(pushed("AttendanceIsMsg")));
		MainActivity again = settings(); // signed in once more: the settings are read back, not sent as defaults
		assertTrue(((ToggleButton) again.findViewById(R.id.AttendanceIsMsg)).isChecked());
		again.findViewById(R.id.AlarmIsMsg).performClick();
		waitFor("the other switch on the server", () -> "是".equals(pushed("AlarmIsMsg")));
		// Sending a second switch does not reset the first one on the server.
		assertEquals("是", pushed("AttendanceIsMsg"));
	}

	@Test
	public void theUpdateOfferShowsTheNewVersionAndDownloadsItsPackage() throws Exception {
		MainActivity main = settings();
		click(main, R.id.check_version);
		waitFor("the update offer", () -> offer() != null);
		PopupWindow offer = offer();
		assertTrue(offer.isShowing());
		View pop = offer.getContentView();
		assertEquals("1.1", ((TextView) pop.findViewById(R.id.new_version)).getText().toString());
		assertEquals("新增相册与轨迹回放，修复已知问题。", ((TextView) pop.findViewById(R.id.descript)).getText().toString());
		// The package is deleted first, so the bytes compared below come from this download.
		File apk = new File(Environment.getExternalStorageDirectory(), "Teacher.apk");
		apk.delete();
		pop.findViewById(R.id.btn_recharge1).performClick();
		// peek leaves the started intent queued, and getNextStartedActivity then takes it.
		waitFor("the install offer", () -> shadowOf(main).peekNextStartedActivity() != null);
		Intent install = shadowOf(main).getNextStartedActivity();
		assertEquals(Uri.fromFile(apk), install.getData());
		// The downloaded package must match the file at this path byte for byte.
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/files/Teacher.apk")), Files.readAllBytes(apk.toPath()));
	}

	@Test
	public void aboutShowsTheAppAndVersionAndFeedbackLoadsTheServersPage() {
		MainActivity main = settings();
		click(main, R.id.about);
		AboutActivity about = follow(main, AboutActivity.class);
		assertEquals("教师端", ((TextView) about.findViewById(R.id.name)).getText().toString());
		assertEquals("版本号：1.0", ((TextView) about.findViewById(R.id.textview)).getText().toString());
		click(main, R.id.feedback);
		FeedbackActivity feedback = follow(main, FeedbackActivity.class);
		WebView page = (WebView) feedback.findViewById(R.id.wb_help);
		assertEquals(Common.URL + "/feedback.html", shadowOf(page).getLastLoadedUrl());
	}

	@Test
	public void theExitRowSignsOutAndTheBackKeyExits() {
		MainActivity main = settings();
		// This row signs out to the login screen, but main stays in place to receive the back key.
		click(main, R.id.ll_server_5);
		follow(main, LoginActivity.class);
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确认退出学园助手(教师版)？", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling runs the work that the positive button posted, so isFinishing reflects the
		// confirmed exit.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.isFinishing());
	}

	private static MainActivity settings() {
		MainActivity main = signIn();
		click(main, R.id.tab_settings);
		return main;
	}

	/**
	 * Returns the popup that the application shadow saw shown last, or null before any popup has
	 * been shown.
	 */
	private static PopupWindow offer() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** A push switch as the server holds it for the head teacher. */
	private static String pushed(String key) {
		try {
			// Asks for the switch details with type "detail" and an empty student_id, then reads
			// `key` from the "entity" object. Any exception is rethrown unchecked, so the call can
			// sit inside waitFor lambdas.
			return ask("SysAdmin/SendMsgConfig.ashx", "type", "detail", "student_id", "").getJSONObject("entity")
					.getString(key);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
