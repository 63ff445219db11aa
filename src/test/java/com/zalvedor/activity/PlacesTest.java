/*
 * These Robolectric tests drive four screens opened from the home grids through
 * RecordsTest.fromHome: the notice list and its detail, the newest student position, the track
 * replay between two dates, and the class album. Each test waits until the adapter or text it
 * reads has filled, and only then asserts on it. The pick and search helpers are used in order.
 * search calls pick for the start field and then for the end field, checks the two date fields,
 * taps search and returns the result list. Callers then wait for that list to fill.
 */
package com.zalvedor.activity;

import static com.zalvedor.activity.RecordsTest.fromHome;
import static com.zalvedor.activity.RecordsTest.loaded;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Notices, student position and track replay, and the class album. */
public class PlacesTest extends AppTestBase {

	@Test
	public void aNoticeOfTheClassOpensWithItsTextAndPictures() {
		NoticeActivity notices = fromHome(R.id.gridview1, 0, NoticeActivity.class);
		ListView list = (ListView) notices.findViewById(R.id.listview_notice);
		// Rows are read only once the adapter holds both notices, so getView below never asks for
		// a position that is not filled yet.
		waitFor("the notices", () -> list.getAdapter().getCount() == 2);
		// Position 0 holds the newest notice, dated 12-09. Position 1 is the one tapped below, and
		// its detail is checked.
		View newest = list.getAdapter().getView(0, null, list);
		assertEquals("家长会通知 2026-12-09 王丽发布", text(newest, R.id.title1) + " " + text(newest, R.id.time1) + " "
				+ text(newest, R.id.people));
		tap(list, 1);
		NoticeDetailsActivity detail = follow(notices, NoticeDetailsActivity.class);
		assertEquals("元旦放假通知", text(detail, R.id.title));
		assertEquals("2027年1月1日至1月3日放假，1月4日正常上课。", text(detail, R.id.content));
		assertEquals("通知人：教务处", text(detail, R.id.people));
		AdapterView<?> pictures = (AdapterView<?>) detail.findViewById(R.id.pic_content);
		assertEquals(2, pictures.getAdapter().getCount());
		// The picture adapter's items are path strings, so item 1 is compared directly with the
		// second path.
		assertEquals("/files/notice2.png", pictures.getAdapter().getItem(1));
	}

	@Test
	public void aRecycledNoticeRowShowsNoPictureOfTheNoticeBefore() {
		NoticeActivity notices = fromHome(R.id.gridview1, 0, NoticeActivity.class);
		ListView list = (ListView) notices.findViewById(R.id.listview_notice);
		waitFor("the notices", () -> list.getAdapter().getCount() == 2);
		// Position 1 is built with no recycled view so that its picture can load first.
		View row = list.getAdapter().getView(1, null, list);
		ImageView picture = (ImageView) row.findViewById(R.id.image_img1);
		waitFor("the picture", () -> picture.getDrawable() != null);
		// The row that shows position 1's picture is handed back as convertView for position 0.
		// Position 0 must clear that ImageView and not keep the old drawable, because `picture`
		// still points into the reused row.
		row = list.getAdapter().getView(0, row, list);
		assertEquals("家长会通知", text(row, R.id.title1));
		assertNull(picture.getDrawable());
	}

	@Test
	public void theNewestPositionOfTheStudentIsShownAndReplayOpens() {
		LocationActivity location = fromHome(R.id.gridview, 0, LocationActivity.class);
		waitFor("the position", () -> text(location, R.id.my_postion).startsWith("位置："));
		// The four values appear on separate lines in this order: place, time, longitude,
		// latitude.
		assertEquals("位置：示例市幸福小区\n时间：2026-12-11 17:15\n经度：113.2601\n纬度：23.1255",
				text(location, R.id.my_postion));
		click(location, R.id.replay);
		follow(location, ReplayActivity.class);
	}

	/**
	 * Opens the date dialog of the given field and sets December of 2026 on the given day.
	 * DatePicker months are zero-based, so 11 is December. It then confirms with the positive
	 * button and idles the main looper, so that work posted by the listener has run before the
	 * caller reads the field.
	 */
	private static void pick(ReplayActivity replay, int field, int day) {
		click(replay, field);
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		dialog.getDatePicker().updateDate(2026, 11, day);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static ListView search(ReplayActivity replay, int from, int to) {
		pick(replay, R.id.start_date, from);
		pick(replay, R.id.end_time, to);
		// The fields show zero-padded days, so from 9 and to 10 the check expects "2026-12-09
		// 2026-12-10".
		assertEquals(String.format("2026-12-%02d 2026-12-%02d", from, to),
				text(replay, R.id.start_date) + " " + text(replay, R.id.end_time));
		click(replay, R.id.search);
		// The list is returned without waiting, and each caller waits for the count it expects.
		return (ListView) replay.findViewById(R.id.listview);
	}

	private static ReplayActivity replayOfFirstStudent() {
		ReplayActivity replay = fromHome(R.id.gridview, 1, ReplayActivity.class);
		loaded(replay, R.id.spinner1, R.id.spinner);
		return replay;
	}

	@Test
	public void theTrackBetweenTwoPickedDatesIsListedOldestFirst() {
		ReplayActivity replay = replayOfFirstStudent();
		ListView list = search(replay, 9, 10);
		// Days 9 to 10 give five entries: the first is the earliest on the 9th and the last is the
		// latest on the 10th.
		waitFor("the track", () -> list.getAdapter().getCount() == 5);
		assertEquals("2026-12-09 07:20  示例市幸福小区", list.getAdapter().getItem(0));
		assertEquals("2026-12-10 15:20  示例市文化路与人民路交叉口", list.getAdapter().getItem(4));
		assertEquals(View.GONE, replay.findViewById(R.id.textview).getVisibility());
	}

	@Test
	public void daysWithoutTrackSaySo() {
		ReplayActivity replay = replayOfFirstStudent();
		// The 9th alone gives three entries. The second search over the 1st to the 8th then has to
		// empty the same ListView that this one filled.
		ListView list = search(replay, 9, 9);
		waitFor("the track", () -> list.getAdapter().getCount() == 3);
		search(replay, 1, 8);
		waitFor("the empty track", () -> list.getAdapter().getCount() == 0);
		assertEquals(View.VISIBLE, replay.findViewById(R.id.textview).getVisibility());
		assertEquals("该时间段内没有轨迹记录", text(replay, R.id.textview));
	}

	@Test
	public void anAlbumShowsItsPhotosAndAPhotoOpensLarge() {
		AlbumActivity album = fromHome(R.id.gridview1, 1, AlbumActivity.class);
		AdapterView<?> albums = (AdapterView<?>) album.findViewById(R.id.gridview);
		waitFor("the albums", () -> albums.getAdapter().getCount() == 3);
		assertEquals("秋季运动会", text(albums.getAdapter().getView(0, null, albums), R.id.title_album));
		tap(albums, 0);
		// Tapping an album replaces the contents of the same gridview in the same activity, so the
		// second lookup returns the view that now shows the album's photos.
		AdapterView<?> photos = (AdapterView<?>) album.findViewById(R.id.gridview);
		waitFor("the photos", () -> photos.getAdapter().getCount() == 2);
		assertEquals("颁奖合影", text(photos.getAdapter().getView(1, null, photos), R.id.title_album));
		tap(photos, 1);
		PictureActivity picture = follow(album, PictureActivity.class);
		// The photo screen receives a full URL under the "path" extra, and the picture test then
		// waits for the image to load from it.
		assertEquals("http://www.school-portal.example/files/photo2.png", picture.getIntent().getStringExtra("path"));
		ImageView im = (ImageView) picture.findViewById(R.id.im_picture);
		waitFor("the photo", () -> im.getDrawable() != null);
	}
}
