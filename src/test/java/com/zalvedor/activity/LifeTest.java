/*
 * Tests the class payment screens: listing, showing, a one-time delay, adding and modifying, each
 * checked against the server's project records. life signs in, taps home grid cell 2 and waits
 * until the row "冬季校服费" appears; open taps a named row and follows to its detail. row matches each
 * row's shown user_project text, and progects and progect read class C1's payments from the
 * server.
 */
package com.zalvedor.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class LifeTest extends AppTestBase {
	@Test
	public void aPaymentIsListedShownAndDelayedOnlyOnce() throws Exception {
		LifeActivity life = life();
		ListView list = (ListView) life.findViewById(R.id.listview_life);
		View row = list.getAdapter().getView(row(list, "冬季校服费"), null, list);
		assertEquals("180", text(row, R.id.user_money));
		assertEquals("2026-12-20", text(row, R.id.user_time));
		LifeDetailActivity detail = open(life, "冬季校服费");
		assertEquals("每人一套冬季校服", text(detail, R.id.user_explain));
		// The delay check arrives after the detail opens, so its text is awaited.
		waitFor("the delay check", () -> text(detail, R.id.user_delay).equals("可延期"));

		click(detail, R.id.btu_delay);
		waitFor("the answer", () -> shadowOf(detail).peekNextStartedActivity() != null);
		// The delay moves the end date by 7 days, from 2026-12-20 to 2026-12-27.
		assertEquals("延期成功，截止日期改为2026-12-27", toast());
		assertEquals("2026-12-27", progect("L1").getString("EndTime"));

		LifeActivity again = follow(detail, LifeActivity.class);
		waitFor("the payments", () -> row((ListView) again.findViewById(R.id.listview_life), "冬季校服费") >= 0);
		LifeDetailActivity second = open(again, "冬季校服费");
		// After one delay the same payment is reported as not delayable, and its delay button is
		// hidden.
		waitFor("the delay check", () -> text(second, R.id.user_delay).equals("不可延期"));
		assertEquals(View.GONE, second.findViewById(R.id.btu_delay).getVisibility());
	}

	@Test
	public void aNewPaymentIsHeldByTheServer() throws Exception {
		LifeActivity life = life();
		click(life, R.id.life_record);
		LifeAddActivity add = follow(life, LifeAddActivity.class);
		type(add, R.id.project_name, "春季校服费");
		type(add, R.id.project_introduction, "每人一套春季校服");
		type(add, R.id.project_money, "150");
		click(add, R.id.project_time);
		pickDate(2027, 1, 15);
		click(add, R.id.tj_submit);
		waitFor("the answer", () -> shadowOf(add).peekNextStartedActivity() != null);
		assertEquals("提交成功!", toast());
		JSONObject held = find(progects(), "ProgectName", "春季校服费");
		assertEquals("150", held.getString("ProgectAmount"));
		assertEquals("每人一套春季校服", held.getString("ProgectDescript"));
		assertEquals("2027-01-15", held.getString("EndTime"));
	}

	@Test
	public void aModifiedPaymentIsHeldByTheServer() throws Exception {
		LifeDetailActivity detail = open(life(), "课外读物费");
		click(detail, R.id.btu_modify);
		LifeModifyActivity modify = follow(detail, LifeModifyActivity.class);
		// The modify screen opens filled with the payment's current amount.
		assertEquals("45.5", text(modify, R.id.user_money));
		type(modify, R.id.user_project, "课外读物与文具费");
		type(modify, R.id.user_money, "60");
		click(modify, R.id.user_time);
		pickDate(2027, 1, 10);
		click(modify, R.id.btu_modify);
		waitFor("the answer", () -> shadowOf(modify).peekNextStartedActivity() != null);
		assertEquals("修改成功", toast());
		JSONObject held = progect("L2");
		assertEquals("课外读物与文具费", held.getString("ProgectName"));
		assertEquals("60", held.getString("ProgectAmount"));
		assertEquals("2027-01-10", held.getString("EndTime"));

		// another class's payment, its description changed and no date picked, keeps its own end date
		LifeActivity life = follow(modify, LifeActivity.class);
		waitFor("the payments", () -> row((ListView) life.findViewById(R.id.listview_life), "冬季校服费") >= 0);
		((Spinner) life.findViewById(R.id.spinner1)).setSelection(1);
		// Index 1 selects the second class, C2, whose payment L3 is read below.
		waitFor("the payments", () -> row((ListView) life.findViewById(R.id.listview_life), "春游费用") >= 0);
		LifeDetailActivity other = open(life, "春游费用");
		click(other, R.id.btu_modify);
		LifeModifyActivity again = follow(other, LifeModifyActivity.class);
		type(again, R.id.user_explain, "车费、门票与午餐");
		click(again, R.id.btu_modify);
		waitFor("the answer", () -> shadowOf(again).peekNextStartedActivity() != null);
		// Class C2's list is read directly, since progect only reads C1.
		held = find(ask("SysAdmin/ProgectInfo.ashx", "type", "list", "ClassId", "C2").getJSONArray("list"), "ProgectId", "L3");
		assertEquals("车费、门票与午餐", held.getString("ProgectDescript"));
		// "2027-03-10" is L3's existing end date, kept because no date was picked.
		assertEquals("2027-03-10", held.getString("EndTime"));
	}

	/** Signs in and opens the life payments from the home grid, showing the first class's payments. */
	private static LifeActivity life() {
		MainActivity main = signIn();
		((GridView) main.findViewById(R.id.gridview)).performItemClick(null, 2, 2);
		LifeActivity life = follow(main, LifeActivity.class);
		waitFor("the payments", () -> row((ListView) life.findViewById(R.id.listview_life), "冬季校服费") >= 0);
		return life;
	}

	private static LifeDetailActivity open(Activity life, String name) {
		ListView list = (ListView) life.findViewById(R.id.listview_life);
		int i = row(list, name);
		// Passing the built row view runs the click listener as a tap would.
		list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
		return follow(life, LifeDetailActivity.class);
	}

	private static int row(ListView list, String name) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// A fresh view is built for each row to read its name; -1 when none matches, which the
			// waits rely on.
			if (text(list.getAdapter().getView(i, null, list), R.id.user_project).equals(name)) {
				return i;
			}
		}
		return -1;
	}

	private static JSONArray progects() throws Exception {
		return ask("SysAdmin/ProgectInfo.ashx", "type", "list", "ClassId", "C1").getJSONArray("list");
	}

	private static JSONObject progect(String id) throws Exception {
		return find(progects(), "ProgectId", id);
	}
}
