package com.zalvedor.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import com.zalvedor.util.Common;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Starts the server replacement of stubs/ fresh for each test class, and drives the app's screens. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	/**
	 * Must match a user the stub server accepts.
	 */
	static final String HEAD = "wangli", HEAD_PWD = "123456";
	private static Process server;
	private static final List<ActivityController<?>> started = new ArrayList<>();

	@BeforeClass
	public static void startServer() throws Exception {
		// Waits up to 1800 × 100 ms = 3 minutes for port 80 to be released.
		for (int i = 0; i < 1800 && listening(); i++) {
			Thread.sleep(100); // another run's server: wait for it to stop
		}
		assertTrue("port 80 is already taken", !listening());
		// Paths are relative to the working directory, and each start overwrites the log.
		server = new ProcessBuilder("python3", "stubs/server.py").redirectErrorStream(true)
				.redirectOutput(new File("target/server.log")).start();
		// Up to 100 × 100 ms = 10 s for the new server to accept connections.
		for (int i = 0; i < 100 && !listening(); i++) {
			Thread.sleep(100);
		}
		assertTrue("server did not start, see target/server.log", listening());
	}

	@AfterClass
	public static void stopServer() throws Exception {
		server.destroy();
		// Waiting for the exit frees port 80 before the next class checks it.
		server.waitFor();
	}

	private static boolean listening() {
		// Any failure to connect, refused or otherwise, counts as not listening.
		try (Socket s = new Socket("127.0.0.1", 80)) {
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/** Ends the screens a test started, so that their refresh loops stop with it. */
	@After
	public void destroyStarted() {
		for (ActivityController<?> c : started) {
			try {
				// Follows the lifecycle order: pause, then stop, then destroy.
				c.pause().stop().destroy();
			} catch (RuntimeException e) {
				// already finished or destroyed by the app itself
			}
		}
		started.clear();
	}

	/** Runs the main looper, where the app's answers arrive, until the condition holds (10 s at most). */
	static void waitFor(String what, BooleanSupplier condition) {
		// 200 × 50 ms = 10 s. Answers arrive from other threads and are posted to the main looper,
		// so idle() is what runs them.
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		throw new AssertionError("timed out waiting for " + what);
	}

	static <T extends Activity> T start(Class<T> type, Intent intent) {
		// setup() takes the activity through create, start and resume, and makes it visible.
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		started.add(controller);
		T activity = controller.get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	static <T extends Activity> T start(Class<T> type) {
		return start(type, null);
	}

	/** Starts the activity that the given one started last, with its intent, as the system would. */
	static <T extends Activity> T follow(Activity from, Class<T> type) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertTrue("no activity started", next != null);
		assertTrue("started " + next.getComponent(), next.getComponent().getClassName().equals(type.getName()));
		return start(type, next);
	}

	/** Taps an item of a grid or list. */
	static void tap(AdapterView<?> list, int i) {
		// A fresh row view is built for the click, and the position is also passed as the id.
		list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	/** Answers the date dialog shown last with that day (month 1-12). */
	static void pickDate(int year, int month, int day) {
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months are 0-based.
		dialog.getDatePicker().updateDate(year, month - 1, day);
		// The positive button is what calls the dialog's OnDateSetListener.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The row of a server list whose key has that value, or null. */
	static JSONObject find(JSONArray rows, String key, String value) throws Exception {
		for (int i = 0; i < rows.length(); i++) {
			if (rows.getJSONObject(i).getString(key).equals(value)) {
				return rows.getJSONObject(i);
			}
		}
		return null;
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	static void click(Activity a, int id) {
		View v = a.findViewById(id);
		// performClick() returns false when the view has no click listener, which fails the test.
		assertTrue("no view to click", v.performClick());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Signs in through the launcher as the head teacher, and opens the main screen it starts. */
	static MainActivity signIn() {
		LoginActivity login = start(LoginActivity.class);
		type(login, R.id.edt_account, HEAD);
		type(login, R.id.edt_pwd, HEAD_PWD);
		click(login, R.id.login);
		// Waits until the login screen has started another activity; follow() then checks it is
		// MainActivity.
		waitFor("sign-in", () -> shadowOf(login).peekNextStartedActivity() != null);
		return follow(login, MainActivity.class);
	}

	/** Asks the server directly (for what it now holds), signed in as the head teacher. */
	static JSONObject ask(String path, String... params) throws Exception {
		// Signs in anew on each call and appends the token from entity.user as the last "user"
		// parameter.
		JSONObject login = get("/WebHandler/m_handler/Handler.Manual/UserLogin.ashx", "type", "login",
				"user_name", HEAD, "pwd", HEAD_PWD);
		// For example, ("type", "list") becomes ("type", "list", "user", token).
		String[] all = new String[params.length + 2];
		System.arraycopy(params, 0, all, 0, params.length);
		all[params.length] = "user";
		all[params.length + 1] = login.getJSONObject("entity").getString("user");
		return get("/WebHandler/m_handler/" + path, all);
	}

	static JSONObject get(String path, String... params) throws Exception {
		StringBuilder query = new StringBuilder();
		// Params come as name, value pairs. Values are URL-encoded as UTF-8 and names are sent as
		// given; an odd count throws.
		for (int i = 0; i < params.length; i += 2) {
			query.append(i == 0 ? "?" : "&").append(params[i]).append('=')
					.append(URLEncoder.encode(params[i + 1], "UTF-8"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL(Common.URL + path + query).openConnection();
		try (InputStream in = c.getInputStream()) {
			// Reads the whole body and parses it as one JSON object.
			return new JSONObject(new String(in.readAllBytes(), "UTF-8"));
		}
	}
}
