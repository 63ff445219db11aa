/*
 * Robolectric tests of the teacher's chat screens, driven through the AppTestBase helpers against
 * a server whose chat records they read back with ask. The first test goes from the contacts tab's
 * expandable list into one parent's chat. It checks that unread counts drop once messages are
 * read, then sends a reply and finds it in the server's record. The second checks that sending
 * empty text changes neither the message list nor the record. The third checks that the class
 * list's background refresh thread stops after its activity is destroyed.
 */
package com.zalvedor.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

public class ChatTest extends AppTestBase {
	@Test
	public void contactsShowUnreadCountsAndAChatIsReadAndAnswered() throws Exception {
		MainActivity main = signIn();
		click(main, R.id.tab_frd);
		ExpandableListView contacts = (ExpandableListView) main.findViewById(R.id.expandlistview);
		ExpandableListAdapter a = contacts.getExpandableListAdapter();
		// Contacts arrive asynchronously, so the adapter is polled until both groups are present.
		waitFor("the contacts", () -> a.getGroupCount() == 2);
		View first = a.getGroupView(0, false, null, contacts);
		assertEquals("三年级一班", text(first, R.id.group_number));
		assertEquals("3", text(first, R.id.unread));
		assertEquals(View.GONE, a.getGroupView(1, false, null, contacts).findViewById(R.id.unread).getVisibility());
		// Clicking flat position 0 expands the first group, so that flat position 1 becomes its
		// first child, the parent clicked below.
		contacts.performItemClick(null, 0, 0);
		View parent = a.getChildView(0, 0, false, null, contacts);
		assertEquals("张伟(张小明家长)孩子", text(parent, R.id.child_name));
		assertEquals("2", text(parent, R.id.child_unread));

		contacts.performItemClick(null, 1, 0);
		ChatUsActivity chat = follow(main, ChatUsActivity.class);
		assertEquals("张伟(张小明家长)", text(chat.findViewById(R.id.name)));
		ListView messages = (ListView) chat.findViewById(R.id.listView);
		waitFor("the messages", () -> messages.getAdapter().getCount() == 4);
		assertEquals("王老师您好，小明今天的作业是什么？", text(messages.getAdapter().getView(0, null, messages), R.id.tv_chatcontent));
		assertEquals("背诵《山行》并默写一遍。", text(messages.getAdapter().getView(1, null, messages), R.id.iv_chatcontent));
		// Reading the parent's 2 unread messages lowers the group's count from 3 to 1.
		waitFor("the read messages to leave the unread count",
				() -> text(a.getGroupView(0, false, null, contacts), R.id.unread).equals("1"));

		type(chat, R.id.content, "好的，祝孩子早日康复。");
		click(chat, R.id.send);
		waitFor("the message sent", () -> messages.getAdapter().getCount() == 5);
		assertEquals("好的，祝孩子早日康复。", text(messages.getAdapter().getView(4, null, messages), R.id.iv_chatcontent));
		// Index 4 is the fifth entry in the record, after the four messages shown before sending.
		JSONObject last = record("P11").getJSONObject(4);
		assertEquals("好的，祝孩子早日康复。", last.getString("message_content"));
		assertEquals("Teacher", last.getString("chat_user_style"));
	}

	@Test
	public void anEmptyChatMessageIsRefused() throws Exception {
		signIn();
		ChatUsActivity chat = start(ChatUsActivity.class,
				new Intent().putExtra("cid", "P21").putExtra("name", "赵磊(赵一鸣家长)"));
		ListView messages = (ListView) chat.findViewById(R.id.listView);
		waitFor("the messages", () -> messages.getAdapter().getCount() == 1);
		click(chat, R.id.send);
		assertEquals("发送内容不能为空", toast());
		assertEquals(1, messages.getAdapter().getCount());
		assertEquals(1, record("P21").length());
	}

	@Test
	public void leavingTheClassListEndsItsRefreshLoop() throws Exception {
		signIn();
		ActivityController<ChatActivity> list = Robolectric.buildActivity(ChatActivity.class).setup();
		// The runnable's class name is what refreshLoops looks for in each thread's stack.
		String loop = list.get().mRunnable.getClass().getName();
		waitFor("the refresh loop", () -> refreshLoops(loop) == 1);
		list.pause().stop().destroy();
		// Polls for at most 100 × 200 ms = 20 s, which is longer than the loop's 15 s sleep,
		// before asserting.
		for (int i = 0; i < 100 && refreshLoops(loop) > 0; i++) {
			Thread.sleep(200); // the loop sees the stop after its 15 s sleep
		}
		assertEquals("refresh loops left running", 0, refreshLoops(loop));
	}

	/**
	 * Counts live threads with any frame in the given class, that is, threads currently running
	 * that runnable.
	 */
	private static long refreshLoops(String runnable) {
		return Thread.getAllStackTraces().values().stream()
				.filter(s -> Arrays.stream(s).anyMatch(e -> e.getClassName().equals(runnable))).count();
	}

	/**
	 * Asks the server for the chat between the given parent and teacher T1; "list" holds the
	 * messages in order.
	 */
	private static JSONArray record(String parent) throws Exception {
		return ask("Handler.Manual/HomeSchoolHandler.ashx", "type", "get_chat_record", "parents_id", parent,
				"teacher_id", "T1", "chat_user_type", "Teacher").getJSONArray("list");
	}

	private static String text(View v) {
		return ((TextView) v).getText().toString();
	}
}
