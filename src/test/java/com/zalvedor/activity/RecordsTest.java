/*
 * These tests cover the attendance calendar, term scores, the weekly timetable, the alarm list and
 * the share button of four record screens. Each test signs in and reaches its screen through the
 * main screen, either with fromHome or with a direct click. It then waits for spinners or text to
 * fill before it asserts. fromHome and loaded are package-visible, and PlacesTest uses them too.
 * checkOnDecember, scoresOfFirstStudent, find, color and icon are private helpers for the tests
 * here.
 */
package com.zalvedor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/** Attendance, scores, timetable and alarms, and the share button of the record screens. */
public class RecordsTest extends AppTestBase {

	/**
	 * Signs in again, taps position `item` of the grid with id `grid` on the main screen, and
	 * returns the activity that tap starts, cast to `type`.
	 */
	static <T extends Activity> T fromHome(int grid, int item, Class<T> type) {
		MainActivity main = signIn();
		tap((AdapterView<?>) main.findViewById(grid), item);
		return follow(main, type);
	}

	/**
	 * Waits until every listed spinner has an adapter with at least one item. With no ids given,
	 * the condition holds at once.
	 */
	static void loaded(Activity a, int... spinners) {
		waitFor("the choices", () -> {
			for (int id : spinners) {
				Spinner s = (Spinner) a.findViewById(id);
				if (s.getAdapter() == null || s.getAdapter().getCount() == 0) {
					return false;
				}
			}
			return true;
		});
		shadowOf(Looper.getMainLooper()).idle(); // the first items get selected on layout
	}

	/**
	 * Opens attendance from the main screen and waits for the spinners and for today's answer. It
	 * then steps the calendar to December 2026 and taps the cell showing `day`, so the day's
	 * answer arrives after today's.
	 */
	private static CheckActivity checkOnDecember(int day) {
		MainActivity main = signIn();
		click(main, R.id.layou3);
		CheckActivity check = follow(main, CheckActivity.class);
		loaded(check, R.id.spinner1, R.id.spinner);
		// today's answer (selecting the first student asks for today) comes before the tap
		waitFor("today's attendance", () -> check.findViewById(R.id.textview).getVisibility() == View.VISIBLE
				|| text(check, R.id.MorningInTime).length() > 0);
		// The 240-click cap ends the loop even if the header never shows the wanted month. The
		// direction is chosen by comparing the header text as strings.
		for (int i = 0; i < 240 && !text(check, R.id.currentMonth).equals("2026年12月"); i++) {
			click(check, text(check, R.id.currentMonth).compareTo("2026年12月") < 0 ? R.id.nextMonth : R.id.prevMonth);
		}
		// The cell is the first TextView, depth-first, whose whole text equals the day number,
		// such as "2" for the 2nd.
		View cell = find((ViewGroup) check.findViewById(R.id.calendarview), String.valueOf(day));
		// performClick returns true only when a click listener is attached, so this also checks
		// that the cell reacts.
		assertTrue(cell.performClick());
		return check;
	}

	/**
	 * Searches depth-first. It descends into every ViewGroup and tests only non-group TextViews
	 * for an exact text match, and returns null when nothing matches.
	 */
	private static View find(ViewGroup group, String text) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View v = group.getChildAt(i);
			View hit = v instanceof ViewGroup ? find((ViewGroup) v, text)
					: v instanceof TextView && ((TextView) v).getText().toString().equals(text) ? v : null;
			if (hit != null) {
				return hit;
			}
		}
		return null;
	}

	@Test
	public void aTappedDayShowsTheFourTimesAndStatesOfTheStudent() {
		CheckActivity check = checkOnDecember(2);
		waitFor("the day's attendance", () -> text(check, R.id.MorningInTime).equals("08:12"));
		assertEquals(View.VISIBLE, check.findViewById(R.id.list_check).getVisibility());
		assertEquals("迟到", text(check, R.id.MorningInState));
		// The late morning arrival is shown in red, while the other three states read as normal.
		assertEquals(Color.RED, ((TextView) check.findViewById(R.id.MorningInState)).getCurrentTextColor());
		assertEquals("11:35 正常 13:48 正常 17:02 正常", text(check, R.id.MorningOutTime) + " "
				+ text(check, R.id.MorningOutState) + " " + text(check, R.id.AfternoonInTime) + " "
				+ text(check, R.id.AfternoonInState) + " " + text(check, R.id.AfternoonOutTime) + " "
				+ text(check, R.id.AfternoonOutState));
	}

	@Test
	public void aDayWithoutAttendanceSaysSo() {
		CheckActivity check = checkOnDecember(1);
		// The 1st has a record and the 5th has none. Waiting for the 1st's time first means the
		// later GONE list comes from the 5th's answer.
		waitFor("the day's attendance", () -> text(check, R.id.MorningInTime).equals("07:42"));
		find((ViewGroup) check.findViewById(R.id.calendarview), "5").performClick();
		waitFor("the empty day", () -> check.findViewById(R.id.list_check).getVisibility() == View.GONE);
		assertEquals(View.VISIBLE, check.findViewById(R.id.textview).getVisibility());
		assertEquals("无考勤记录", text(check, R.id.textview));
	}

	private static ScoreActivity scoresOfFirstStudent() {
		// Position 5 of the first grid opens scores. Its three spinners must all fill before the
		// first term's values arrive.
		ScoreActivity score = fromHome(R.id.gridview, 5, ScoreActivity.class);
		loaded(score, R.id.spinner2, R.id.spinner1, R.id.spinner);
		// first class, first student (张小明), first term
		waitFor("the scores", () -> text(score, R.id.MathScore).equals("88"));
		return score;
	}

	@Test
	public void theScoresOfAStudentInATermAreShown() {
		ScoreActivity score = scoresOfFirstStudent();
		assertEquals("2025-2026学年第二学期", text(score, R.id.tv_term));
		assertEquals("92 88 95 80 85 78 90", text(score, R.id.ChineseScore) + " " + text(score, R.id.MathScore)
				+ " " + text(score, R.id.EnglishScore) + " " + text(score, R.id.GeographyScore) + " "
				+ text(score, R.id.PoliticalScore) + " " + text(score, R.id.HistoryScore) + " "
				+ text(score, R.id.PeScore));
		// Scores of 60 and above are black. The next test shows 58 in red and 89 in black in the
		// other term.
		assertEquals(Color.BLACK, ((TextView) score.findViewById(R.id.MathScore)).getCurrentTextColor());
	}

	@Test
	public void aScoreUnder60IsRed() {
		ScoreActivity score = scoresOfFirstStudent();
		((Spinner) score.findViewById(R.id.spinner)).setSelection(1);
		waitFor("the other term", () -> text(score, R.id.MathScore).equals("58"));
		assertEquals(Color.RED, ((TextView) score.findViewById(R.id.MathScore)).getCurrentTextColor());
		assertEquals("89", text(score, R.id.ChineseScore));
		assertEquals(Color.BLACK, ((TextView) score.findViewById(R.id.ChineseScore)).getCurrentTextColor());
	}

	@Test
	public void aBlankScoreOfTheNextStudentLeavesTheSubjectEmpty() {
		ScoreActivity score = scoresOfFirstStudent();
		((Spinner) score.findViewById(R.id.spinner)).setSelection(1);
		// English reads 91 for the first student in this term, so the empty field after switching
		// student shows that a blank score overwrites the old value.
		waitFor("the other term", () -> text(score, R.id.EnglishScore).equals("91"));
		// 李小红 has no English score in that term
		((Spinner) score.findViewById(R.id.spinner1)).setSelection(1);
		waitFor("the second student", () -> text(score, R.id.MathScore).equals("93"));
		assertEquals("", text(score, R.id.EnglishScore));
	}

	@Test
	public void theTimetableShowsSixDaysOfEightSectionsWithTheTeachersSubjectInGreen() {
		// Position 2 of the first grid opens the timetable, which has one row per day from Monday
		// to Saturday and eight section cells per row.
		CourseActivity course = fromHome(R.id.gridview1, 2, CourseActivity.class);
		AdapterView<?> grid = (AdapterView<?>) course.findViewById(R.id.listview);
		waitFor("the timetable", () -> grid.getAdapter().getCount() == 6);
		View monday = grid.getAdapter().getView(0, null, (ViewGroup) grid);
		int[] cells = { R.id.text1_1, R.id.text1_2, R.id.text1_3, R.id.text1_4, R.id.text1_5, R.id.text1_6,
				R.id.text1_7, R.id.text1_8 };
		StringBuilder shown = new StringBuilder(text(monday, R.id.Week));
		for (int id : cells) {
			shown.append(' ').append(text(monday, id));
		}
		assertEquals("周一 语文 数学 英语 科学 音乐 体育 美术 自习", shown.toString());
		// Monday's first cell uses the lvse color and its second uses feise, both read back as
		// ColorDrawable backgrounds.
		assertEquals(course.getColor(R.color.lvse), color(monday, R.id.text1_1));
		assertEquals(course.getColor(R.color.feise), color(monday, R.id.text1_2));
		assertEquals("周六", text(grid.getAdapter().getView(5, null, (ViewGroup) grid), R.id.Week));
	}

	/**
	 * Assumes the cell background is a ColorDrawable; any other drawable would throw a
	 * ClassCastException here.
	 */
	private static int color(View row, int id) {
		return ((ColorDrawable) row.findViewById(id).getBackground()).getColor();
	}

	@Test
	public void alarmsOfTheTeachersClassesAreListedWithTheirState() {
		MainActivity main = signIn();
		click(main, R.id.layou2);
		AlarmActivity alarm = follow(main, AlarmActivity.class);
		ListView list = (ListView) alarm.findViewById(R.id.list_alarm);
		waitFor("the alarms", () -> list.getAdapter().getCount() == 3);
		View newest = list.getAdapter().getView(0, null, list);
		assertEquals("赵一鸣 示例市火车站南广场 2026-12-11 18:10", text(newest, R.id.StudentName) + " "
				+ text(newest, R.id.position) + " " + text(newest, R.id.time));
		// The newest alarm uses the alarm_formal icon and the third uses alarm_normal. The test
		// name reads these as unhandled and handled.
		assertEquals(R.drawable.alarm_formal, icon(newest));
		View dealt = list.getAdapter().getView(2, null, list);
		assertEquals("李小红", text(dealt, R.id.StudentName));
		assertEquals(R.drawable.alarm_normal, icon(dealt));
	}

	/**
	 * Robolectric's drawable shadow reports the resource id that the background was created from,
	 * so icons are compared by id and not by pixels.
	 */
	private static int icon(View row) {
		return shadowOf(row.findViewById(R.id.img).getBackground()).getCreatedFromResId();
	}

	@Test
	public void shareButtonsSendAPictureOfTheScreen() throws Exception {
		signIn();
		Intent notice = new Intent().putExtra("NoticeTitle", "元旦放假通知").putExtra("NoticeContent", "放假")
				.putExtra("NoticeTime", "2026-12-08 09:00").putExtra("NoticePeople", "教务处");
		// The four screens are started directly and not from home. The notice detail gets its
		// title, content, time and sender through extras.
		Activity[] screens = { start(CheckActivity.class), start(ScoreActivity.class), start(CourseActivity.class),
				start(NoticeDetailsActivity.class, notice) };
		String[] titles = { "考勤记录", "成绩查询", "课程表", "通知公告详情" };
		// The share button writes its screenshot to this path, relative to the working directory.
		File png = new File("sdcard/gh.png");
		// The test records whether the folder existed beforehand, so that the finally block
		// removes the folder only if this test created it.
		boolean hadFolder = png.getParentFile().exists();
		try {
			for (int i = 0; i < screens.length; i++) {
				// The file is deleted before each click, so the read below checks this screen's
				// picture and not the previous screen's.
				png.delete();
				click(screens[i], R.id.share);
				byte[] bytes = Files.readAllBytes(png.toPath());
				// A PNG file starts with byte 0x89 followed by "PNG". Requiring more than 100
				// bytes rules out a nearly empty file. The screen title names the failing screen.
				assertTrue(titles[i], bytes.length > 100 && bytes[1] == 'P' && bytes[2] == 'N' && bytes[3] == 'G');
				Intent chooser = shadowOf(screens[i]).getNextStartedActivity();
				assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
				Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
				assertEquals(Intent.ACTION_SEND, send.getAction());
				assertEquals("image/png", send.getType());
				assertEquals(titles[i], send.getStringExtra(Intent.EXTRA_SUBJECT));
				// Both sides are made absolute, because the stream URI's path can be absolute
				// while `png` is relative.
				assertEquals(png.getAbsoluteFile(), new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM))
						.getPath()).getAbsoluteFile());
			}
		} finally {
			png.delete();
			if (!hadFolder) {
				png.getParentFile().delete();
			}
		}
	}
}
