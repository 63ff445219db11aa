/*
 * Tests the home screen and the profile tab of a signed-in head teacher. Each test first waits for
 * the server to fill the header. The first then checks both grids' sizes and labels, and that
 * tapping a cell starts the matching activity; the second checks the profile fields on the tab.
 */
package com.zalvedor.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.GridView;

import java.util.Map;

import org.junit.Test;

/** The home header and grids, and my profile. */
public class HomeTest extends AppTestBase {
	@Test
	public void theHomeShowsTheHeadTeachersHeaderAndItsGridsOpenTheirScreens() {
		MainActivity main = signIn();
		waitFor("the header", () -> "王丽".equals(text(main, R.id.student_name)));
		assertEquals("示例实验小学", text(main, R.id.school_name));
		GridView grid = (GridView) main.findViewById(R.id.gridview);
		GridView grid1 = (GridView) main.findViewById(R.id.gridview1);
		assertEquals(6, grid.getAdapter().getCount());
		assertEquals(4, grid1.getAdapter().getCount());
		// Each grid item is a map whose "ItemText" entry is the label shown in its cell.
		assertEquals("考勤记录", ((Map<?, ?>) grid.getAdapter().getItem(3)).get("ItemText"));
		assertEquals(CheckActivity.class.getName(), tap(main, grid, 3));
		assertEquals("班级相册", ((Map<?, ?>) grid1.getAdapter().getItem(1)).get("ItemText"));
		assertEquals(AlbumActivity.class.getName(), tap(main, grid1, 1));
	}

	@Test
	public void myProfileShowsTheTeachersDetailsFromTheServer() {
		MainActivity main = signIn();
		waitFor("the header", () -> "王丽".equals(text(main, R.id.student_name)));
		click(main, R.id.tab_address);
		assertEquals("王丽", text(main, R.id.TeacherName));
		assertEquals("示例实验小学", text(main, R.id.SchoolName));
		assertEquals("语文教师", text(main, R.id.TeacherJob));
		assertEquals("一级教师", text(main, R.id.PositionalTitles));
		assertEquals("13800000001", text(main, R.id.TeacherPhone));
		assertEquals("wangli@school.example", text(main, R.id.TeacherEmilAdderss));
	}

	/** Taps a grid cell; answers the class of the activity it started. */
	private static String tap(Activity main, GridView grid, int i) {
		// Passing the cell's view along with its position runs the item click listener as a real
		// tap would.
		grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
		// The started intent is taken from the shadow's queue rather than launched, and taking it
		// removes it from the queue.
		return shadowOf(main).getNextStartedActivity().getComponent().getClassName();
	}
}
