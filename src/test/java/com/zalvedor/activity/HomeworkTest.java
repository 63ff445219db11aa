/*
 * Tests listing, showing, adding, modifying and deleting homework, each checked against what the
 * server's list holds afterwards. The helpers chain together: list signs in and opens homework
 * from home grid cell 4, pick selects a class and waits until the wanted id has a row, and open
 * taps that row and follows to the details screen. row finds an id by the HomeWork bean behind
 * each item, and homework reads a class's list from the server.
 */
package com.zalvedor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;

import com.zalvedor.bean.HomeWork;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class HomeworkTest extends AppTestBase {
	@Test
	public void aHomeworkIsListedAndShowsItsTextPicturesAndAttachmentsAndOpensThem() throws Exception {
		HomeWorkSeeActivity see = list(0, "H1");
		ListView list = (ListView) see.findViewById(R.id.list_homework);
		View row = list.getAdapter().getView(row(list, "H1"), null, list);
		assertEquals("背诵《山行》并默写一遍", text(row, R.id.subject_name));
		assertEquals("2026-12-10", text(row, R.id.assign_time));
		HomeWorkDetailsActivity detail = open(see, "H1");
		assertEquals("背诵《山行》并默写一遍", text(detail, R.id.subject_name));
		assertEquals("王丽", text(detail, R.id.ArrangementPeople));
		assertEquals("2026-12-10", text(detail, R.id.assign_time));
		assertEquals("2026-12-14", text(detail, R.id.complete_time));
		GridView pictures = (GridView) detail.findViewById(R.id.pic_content);
		ListView files = (ListView) detail.findViewById(R.id.fj_content);
		assertEquals(2, pictures.getAdapter().getCount());
		assertEquals(2, files.getAdapter().getCount());
		assertEquals("lesson.doc", text(files.getAdapter().getView(0, null, files), R.id.fj));

		// a device whose browser is not the old stock one
		ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browser");
		IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
		web.addCategory(Intent.CATEGORY_DEFAULT);
		web.addDataScheme("http");
		shadowOf(detail.getPackageManager()).addActivityIfNotPresent(browser);
		shadowOf(detail.getPackageManager()).addIntentFilterForActivity(browser, web);
		// With activity checking on, starting an intent that no registered activity resolves
		// fails, so the http filter added above is what lets the attachment open.
		shadowOf(detail.getApplication()).checkActivities(true);
		tap(files, 0);
		Intent doc = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, doc.getAction());
		assertEquals(Uri.parse("http://www.school-portal.example/files/lesson.doc"), doc.getData());
		// A null component means the intent is implicit, left to whichever activity handles http.
		assertNull(doc.getComponent());
		tap(pictures, 1);
		Intent picture = shadowOf(detail).getNextStartedActivity();
		assertEquals(PictureActivity.class.getName(), picture.getComponent().getClassName());
		// The picture screen receives the image's address in the "path" extra.
		assertEquals("http://www.school-portal.example/files/homework2.png", picture.getStringExtra("path"));
	}

	@Test
	public void anAttachmentOfAnUnknownKindIsRefused() {
		HomeWorkDetailsActivity detail = open(0, "H1");
		ListView files = (ListView) detail.findViewById(R.id.fj_content);
		assertEquals("notes.xyz", text(files.getAdapter().getView(1, null, files), R.id.fj));
		tap(files, 1);
		assertEquals("文件格式有误！", toast());
		// No intent was started: an attachment with an unrecognized extension only produces the
		// toast.
		assertNull(shadowOf(detail).getNextStartedActivity());
	}

	@Test
	public void aNewHomeworkIsSentAndTheServerHoldsIt() throws Exception {
		HomeWorkActivity add = addScreen();
		Spinner classes = (Spinner) add.findViewById(R.id.spinner);
		waitFor("the classes", () -> classes.getCount() == 2);
		// Index 1 is the second of the two classes, C2, whose list is searched below.
		classes.setSelection(1);
		// Idling the main looper delivers the spinner's selection before the task text is typed.
		shadowOf(Looper.getMainLooper()).idle();
		type(add, R.id.task, "预习第八课生字");
		click(add, R.id.complete_time);
		// Month 1 comes back from the server as "2027-01-08", so this month argument is 1-based.
		pickDate(2027, 1, 8);
		click(add, R.id.submit);
		// peek leaves the intent queued, so getNextStartedActivity can still read it below.
		waitFor("the answer", () -> shadowOf(add).peekNextStartedActivity() != null);
		assertEquals("作业发布成功", toast());
		assertEquals(HomeWorkSeeActivity.class.getName(),
				shadowOf(add).getNextStartedActivity().getComponent().getClassName());
		JSONObject held = find(homework("C2"), "Homework", "预习第八课生字");
		assertEquals("2027-01-08", held.getString("SubmitTime"));
	}

	@Test
	public void anEmptyHomeworkTextIsRefused() throws Exception {
		HomeWorkActivity add = addScreen();
		// The count is taken first so the test can prove the refused submit added nothing on the
		// server.
		int before = homework("C1").length();
		click(add, R.id.submit);
		assertEquals("作业内容不能为空", toast());
		assertNull(shadowOf(add).getNextStartedActivity());
		assertEquals(before, homework("C1").length());
	}

	@Test
	public void aModifiedHomeworkIsHeldByTheServer() throws Exception {
		HomeWorkDetailsActivity detail = open(0, "H2");
		click(detail, R.id.but_modify);
		HomeWorkModifyActivity modify = follow(detail, HomeWorkModifyActivity.class);
		assertEquals("完成练习册第35页", text(modify, R.id.task));
		type(modify, R.id.task, "完成练习册第36页");
		click(modify, R.id.complete_time);
		pickDate(2026, 12, 18);
		click(modify, R.id.submit);
		waitFor("the answer", () -> shadowOf(modify).peekNextStartedActivity() != null);
		assertEquals("修改成功", toast());
		JSONObject held = find(homework("C1"), "HomeworkId", "H2");
		assertEquals("完成练习册第36页", held.getString("Homework"));
		assertEquals("2026-12-18", held.getString("SubmitTime"));

		// another homework, its text changed and no date picked, keeps its own date
		HomeWorkDetailsActivity other = open(pick(follow(modify, HomeWorkSeeActivity.class), 1, "H3"), "H3");
		click(other, R.id.but_modify);
		HomeWorkModifyActivity again = follow(other, HomeWorkModifyActivity.class);
		type(again, R.id.task, "写一篇观察日记，不少于三百字");
		click(again, R.id.submit);
		waitFor("the answer", () -> shadowOf(again).peekNextStartedActivity() != null);
		held = find(homework("C2"), "HomeworkId", "H3");
		assertEquals("写一篇观察日记，不少于三百字", held.getString("Homework"));
		// "2026-12-15" is H3's existing date, kept because no date was picked.
		assertEquals("2026-12-15", held.getString("SubmitTime"));
	}

	@Test
	public void aRecycledRowShowsNoFieldOfTheHomeworkBefore() throws Exception {
		// Created straight on the server with no completion date, so its row can be drawn into
		// H3's recycled view.
		ask("SysAdmin/HomeworkInfo.ashx", "type", "create", "entity", "{\"ClassId\":\"C2\",\"HomeWork\":\"整理错题本\"}");
		String id = find(homework("C2"), "Homework", "整理错题本").getString("HomeworkId");
		ListView list = (ListView) list(1, "H3").findViewById(R.id.list_homework);
		View row = list.getAdapter().getView(row(list, "H3"), null, list);
		// H3's row is passed as the convertView; the empty complete_time shows H3's date did not
		// carry over.
		row = list.getAdapter().getView(row(list, id), row, list);
		assertEquals("整理错题本", text(row, R.id.subject_name));
		assertEquals("", text(row, R.id.complete_time));
	}

	@Test
	public void aDeletedHomeworkIsGoneFromTheServer() throws Exception {
		ask("SysAdmin/HomeworkInfo.ashx", "type", "create", "entity", "{\"ClassId\":\"C2\",\"HomeWork\":\"待删除的作业\"}");
		String id = find(homework("C2"), "Homework", "待删除的作业").getString("HomeworkId");
		HomeWorkDetailsActivity detail = open(1, id);
		click(detail, R.id.but_delete);
		waitFor("the answer", () -> shadowOf(detail).peekNextStartedActivity() != null);
		assertEquals("删除成功", toast());
		// The assertion expects find to answer null once the id is gone from the class's list.
		assertNull(find(homework("C2"), "HomeworkId", id));
	}

	/** Signs in, opens homework from the home grid and picks the class, until that homework is listed. */
	private static HomeWorkSeeActivity list(int classAt, String id) {
		MainActivity main = signIn();
		((GridView) main.findViewById(R.id.gridview)).performItemClick(null, 4, 4);
		return pick(follow(main, HomeWorkSeeActivity.class), classAt, id);
	}

	private static HomeWorkSeeActivity pick(HomeWorkSeeActivity see, int classAt, String id) {
		ListView list = (ListView) see.findViewById(R.id.list_homework);
		// Waits for the first class's rows, which shows the list has loaded, before selecting
		// classAt.
		waitFor("the first class's homework", () -> list.getAdapter().getCount() > 0);
		((Spinner) see.findViewById(R.id.spinner)).setSelection(classAt);
		waitFor("homework " + id, () -> row(list, id) >= 0);
		return see;
	}

	private static HomeWorkDetailsActivity open(HomeWorkSeeActivity see, String id) {
		ListView list = (ListView) see.findViewById(R.id.list_homework);
		tap(list, row(list, id));
		return follow(see, HomeWorkDetailsActivity.class);
	}

	private static HomeWorkDetailsActivity open(int classAt, String id) {
		return open(list(classAt, id), id);
	}

	private static HomeWorkActivity addScreen() {
		signIn();
		HomeWorkSeeActivity see = start(HomeWorkSeeActivity.class);
		click(see, R.id.text_add);
		return follow(see, HomeWorkActivity.class);
	}

	/**
	 * Linear search by HomeworkId over the adapter's HomeWork items; -1 when absent, which pick's
	 * wait relies on.
	 */
	private static int row(ListView list, String id) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (id.equals(((HomeWork) list.getAdapter().getItem(i)).getHomeworkId())) {
				return i;
			}
		}
		return -1;
	}

	private static JSONArray homework(String classId) throws Exception {
		return ask("SysAdmin/HomeworkInfo.ashx", "type", "list", "ClassId", classId).getJSONArray("list");
	}
}
