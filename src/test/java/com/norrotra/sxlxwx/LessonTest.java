/*
 * Tests of the course side cover the lecture catalog of a user, a course's courseware list, and
 * the actions of a row's dialog: download with pause, resume and cancel, delete, play,
 * study-record upload and practice. Screens are chained with follow or built from a recorded
 * intent. The row dialog comes from the courseware adapter's decoration, whose item labels change
 * with the courseware's state. A download writes a .tmp file in the lesson's video directory,
 * which is gone once the final file holds the served bytes, and progress percents are kept in
 * per-user preferences. Tests therefore seed those files and preferences to check resuming. The
 * h1000dp qualifier gives a tall screen, so more rows are laid out and can be found.
 */
package com.norrotra.sxlxwx;

import static com.norrotra.sxlxwx.AppTestSupport.context;
import static com.norrotra.sxlxwx.AppTestSupport.firstRunDone;
import static com.norrotra.sxlxwx.AppTestSupport.follow;
import static com.norrotra.sxlxwx.AppTestSupport.launch;
import static com.norrotra.sxlxwx.AppTestSupport.serverList;
import static com.norrotra.sxlxwx.AppTestSupport.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import com.norrotra.sxlxwx.event.CustomVideoView;
import com.norrotra.sxlxwx.event.LectureUpdateDataLayoutView;
import com.norrotra.sxlxwx.view.CatalogListActivity;
import com.norrotra.sxlxwx.view.ConductExamActivity;
import com.norrotra.sxlxwx.view.HomeActivity;
import com.norrotra.sxlxwx.view.LessonActivity;
import com.norrotra.sxlxwx.view.PlayVideoActivity;
import com.norrotra.sxlxwx.view.decoration.CoursewareSelectDialogDecoration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** My courses, courseware list, download, delete, play, study record, courseware practice. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class LessonTest {

	@Before
	public void setUp() {
		// The same setup as the exam tests, with mounted external storage for the video directory.
		AppTestSupport.startServer();
		firstRunDone();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	private static TextView findText(View view, String text) {
		// A depth-first search for a TextView whose whole text equals the given one; it returns
		// the first in child order, or null.
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return (TextView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				TextView found = findText(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The list row showing this text (the text's parent, the row that takes the click). */
	private static View row(android.app.Activity activity, String text) {
		waitUntil(() -> findText(activity.getWindow().getDecorView(), text) != null);
		// The search runs again after the wait; the row is the label's parent, so the label must
		// sit directly in the clickable row layout.
		return (View) findText(activity.getWindow().getDecorView(), text).getParent();
	}

	private static String status(View row) {
		return ((TextView) row.findViewById(R.id.festivalStatus)).getText().toString();
	}

	private static void setOffline(boolean offline) {
		ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network means offline; online is a connected mobile network, which is also
		// why the Wi-Fi-only download is refused.
		shadowOf(cm).setActiveNetworkInfo(offline ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
	}

	private static Intent lectures(String userId) {
		return new Intent(context(), CatalogListActivity.class).putExtra("userId", userId)
				.putExtra("operatingType", R.string.courseActivity);
	}

	/** From the lecture list of this user, the course's courseware screen. */
	private static LessonActivity openCourse(String userId, String courseName) {
		CatalogListActivity list = launch(CatalogListActivity.class, lectures(userId));
		row(list, courseName).performClick();
		return follow(list);
	}

	private static CoursewareSelectDialogDecoration dialog(LessonActivity lesson) {
		return lesson.getCoursewareListAdapter().getCoursewareSelectDialogDecoration();
	}

	private static File videoFile(LessonActivity lesson, String name) {
		return new File(lesson.getVideoStorageDirectory(), name);
	}

	private static byte[] served(String videoId) throws Exception {
		// These are the bytes the server sends for a video id, read from the stubs data folder,
		// and the saved files are compared with them.
		return Files.readAllBytes(Path.of("stubs", "data", "videos", videoId + ".mp4"));
	}

	/** Every text the row's status shows from now on. */
	private static List<String> statusTexts(View row) {
		List<String> texts = new ArrayList<>();
		((TextView) row.findViewById(R.id.festivalStatus)).addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void afterTextChanged(Editable s) {
				texts.add(s.toString());
			}
		});
		return texts;
	}

	private static void download(LessonActivity lesson, View row) {
		row.performClick();
		dialog(lesson).getTextViewItem2().performClick();
		// The download runs off the main thread, so the test waits for the final status.
		waitUntil(() -> "已下载".equals(status(row)));
	}

	/** Row → 播放视频: decrypts, then the player the lesson screen started, running. */
	private static ActivityController<PlayVideoActivity> play(LessonActivity lesson, View row) {
		row.performClick();
		// The label 播放视频 confirms that the row is downloaded before playing.
		assertEquals("播放视频", dialog(lesson).getTextViewItem1().getText().toString());
		dialog(lesson).getTextViewItem1().performClick();
		// Robolectric lists every start here, the course list's start of this screen too: wait for the player's own.
		waitUntil(() -> shadowOf(lesson).peekNextStartedActivityForResult().requestCode == LessonActivity.VIDWO_REQUEST_CODE);
		// This takes the entry that peek showed to carry the player's request code.
		Intent intent = shadowOf(lesson).getNextStartedActivityForResult().intent;
		return Robolectric.buildActivity(PlayVideoActivity.class, new Intent(intent)).setup();
	}

	private static ShadowVideoView video(PlayVideoActivity player) {
		return shadowOf((CustomVideoView) player.findViewById(R.id.playVideoViewId));
	}

	/** Plays to the end; the lesson screen gets the player's result. */
	private static void playToEnd(LessonActivity lesson, ActivityController<PlayVideoActivity> player) {
		// The completion listener is called directly because the shadow video view does not play;
		// the player finishes itself on completion.
		video(player.get()).getOnCompletionListener().onCompletion(null);
		assertTrue(player.get().isFinishing());
		player.pause().stop().destroy();
		// The result is handed to the lesson screen by hand, since the player was built separately
		// and its result is not routed back.
		shadowOf(lesson).receiveResult(player.getIntent(), LessonActivity.VIDWO_PLAY_END_RETURN_CODE, null);
	}

	@Test
	public void lectureTileListsMyCoursesCachesThemAndPullRefreshes() {
		context().getSharedPreferences("sxlxwxdata", Context.MODE_PRIVATE).edit().putString("userId", "1001").commit();
		HomeActivity home = launch(HomeActivity.class, new Intent(context(), HomeActivity.class).putExtra("userId", "1001"));
		GridView grid = (GridView) home.findViewById(R.id.homeContentGridView);
		for (int i = 0; i < grid.getChildCount(); i++) {
			View tile = grid.getChildAt(i).findViewById(R.id.homeContentItmeLayout);
			// Tiles are found by tag; openOnlinelisten is the lecture tile.
			if ("openOnlinelisten".equals(tile.getTag())) {
				tile.performClick();
			}
		}
		// The tile's intent is copied before follow consumes it, so the same list can be
		// relaunched offline later.
		Intent tileIntent = new Intent(shadowOf(home).peekNextStartedActivity());
		CatalogListActivity list = follow(home);
		for (String name : Arrays.asList("免费试听", "会计基础", "财经法规", "会计基础试听课", "会计基础精讲班", "会计基础串讲班", "财经法规精讲班")) {
			row(list, name);
		}
		// The user's lesson list and course 301's config are both cached in app storage, which is
		// what the offline launch reads.
		assertTrue(list.getFileStreamPath("lesson_1001.xml").exists());
		assertTrue(new File(list.getDir("lessonConfig", Context.MODE_PRIVATE), "301.xml").exists());
		list.finish();

		setOffline(true);
		// Offline, the list comes from that cache and the header shows loadlocalSuccessStr.
		CatalogListActivity again = launch(CatalogListActivity.class, tileIntent);
		row(again, "财经法规精讲班");
		TextView header = (TextView) again.findViewById(R.id.alertExplainText);
		assertEquals(again.getString(R.string.loadlocalSuccessStr), header.getText().toString());

		setOffline(false);
		((LectureUpdateDataLayoutView) again.findViewById(R.id.catalogLayoutViewId)).updateLectureData();
		assertEquals(again.getString(R.string.refreshStr), header.getText().toString());
		waitUntil(() -> again.getString(R.string.refreshSuccessStr).equals(header.getText().toString()));
	}

	@Test
	public void courseOpensItsCoursewareListAndAnEndedCourseIsRefused() {
		CatalogListActivity list = launch(CatalogListActivity.class, lectures("1001"));
		row(list, "会计基础串讲班").performClick();
		// The ended course 会计基础串讲班 only gets a toast and starts nothing.
		assertEquals("您没有此课程的听课权限", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(list).peekNextStartedActivity());

		row(list, "会计基础精讲班").performClick();
		LessonActivity lesson = follow(list);
		assertEquals("会计基础精讲班", ((TextView) lesson.findViewById(R.id.courserName)).getText().toString());
		row(lesson, "第一章 总论");
		row(lesson, "第二章 会计科目与账户");
		View first = row(lesson, "第一讲 会计的概念与目标");
		// Duration and size are shown as 时长m:ss and 约nMB.
		assertEquals("时长12:34", ((TextView) first.findViewById(R.id.coursewareTimeExplain)).getText().toString());
		assertEquals("约9MB", ((TextView) first.findViewById(R.id.coursewareSizeExplain)).getText().toString());
		assertEquals("未下载", status(first));
	}

	@Test
	public void downloadShowsPercentPausesContinuesAndEndsDownloaded() throws Exception {
		LessonActivity lesson = openCourse("1001", "会计基础精讲班");
		View row = row(lesson, "第一讲 会计的概念与目标");
		List<String> texts = statusTexts(row);
		row.performClick();
		assertEquals("下载视频", dialog(lesson).getTextViewItem2().getText().toString());
		dialog(lesson).getTextViewItem2().performClick();
		// Item 2 starts the download and item 1 then pauses it, its label turning to 继续下载.
		dialog(lesson).getTextViewItem1().performClick();
		assertEquals("继续下载", dialog(lesson).getTextViewItem1().getText().toString());
		File part = videoFile(lesson, "kj30101.mp4.tmp");
		waitUntil(part::exists);
		// The pause is checked by waiting 300 ms and idling once (a condition that is already true
		// idles once and returns); the part file must still be empty.
		Thread.sleep(300);
		waitUntil(() -> true);
		assertEquals(0, part.length());

		// Item 1 now continues the download.
		dialog(lesson).getTextViewItem1().performClick();
		waitUntil(() -> "已下载".equals(status(row)));
		assertTrue(texts.contains("100%"));
		assertArrayEquals(served("v1"), Files.readAllBytes(videoFile(lesson, "kj30101.mp4").toPath()));
		assertFalse(part.exists());
		assertEquals("删除课件", dialog(lesson).getTextViewItem2().getText().toString());
	}

	@Test
	public void leftPartResumesWithRangeRequest() throws Exception {
		CatalogListActivity list = launch(CatalogListActivity.class, lectures("1001"));
		row(list, "会计基础精讲班").performClick();
		// The test seeds a 1000-byte part file in the lesson's video directory and 33 under this
		// courseware's key in user 1001's preferences.
		File part = new File(Environment.getExternalStorageDirectory(), "sxlxwx/videos/kj30101.mp4.tmp");
		part.getParentFile().mkdirs();
		Files.write(part.toPath(), new byte[1000]);
		context().getSharedPreferences("sxlxwxdata_1001", Context.MODE_PRIVATE).edit().putInt("30130101", 33).commit();
		LessonActivity lesson = follow(list);
		View row = row(lesson, "第一讲 会计的概念与目标");
		// Before any download, the status shows the stored percent.
		assertEquals("33%", status(row));
		List<String> texts = statusTexts(row);
		download(lesson, row);
		// The second status text is 34%, so progress went on from the stored part and not from 0.
		assertEquals("34%", texts.get(1));
		byte[] expected = served("v1");
		// The first 1000 bytes come from the seeded zero-filled part and the rest from a request
		// starting at offset 1000; a full download would hold the served bytes there instead.
		Arrays.fill(expected, 0, 1000, (byte) 0);
		assertArrayEquals(expected, Files.readAllBytes(videoFile(lesson, "kj30101.mp4").toPath()));
	}

	@Test
	public void cancelRemovesPartFileAndARefusedRequestShowsItsError() {
		LessonActivity lesson = openCourse("1001", "会计基础精讲班");
		View row = row(lesson, "第二讲 会计要素与会计等式");
		row.performClick();
		dialog(lesson).getTextViewItem2().performClick();
		dialog(lesson).getTextViewItem1().performClick();
		File part = videoFile(lesson, "kj30102.mp4.tmp");
		waitUntil(part::exists);
		// While the download runs, item 2 reads 取消下载.
		assertEquals("取消下载", dialog(lesson).getTextViewItem2().getText().toString());
		dialog(lesson).getTextViewItem2().performClick();
		waitUntil(() -> !part.exists() && "未下载".equals(status(row)));
		assertEquals("下载视频", dialog(lesson).getTextViewItem2().getText().toString());
		assertFalse(videoFile(lesson, "kj30102.mp4").exists());

		// The course ended: the list refuses it, and so does the server when the screen is open anyway.
		LessonActivity ended = launch(LessonActivity.class, lectures("1001").setClass(context(), LessonActivity.class)
				.putExtra("courseid", "302").putExtra("courseName", "会计基础串讲班"));
		View endedRow = row(ended, "串讲第一讲");
		endedRow.performClick();
		dialog(ended).getTextViewItem2().performClick();
		// The server refuses the download; the app shows the network failure toast and the row
		// stays undownloaded.
		waitUntil(() -> "网络连接失败".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("未下载", status(endedRow));
		assertEquals("下载视频", dialog(ended).getTextViewItem2().getText().toString());
	}

	@Test
	public void deleteRemovesDownloadedCoursewareAfterConfirming() {
		// An interrupted download had left its percent, and a later one finished.
		context().getSharedPreferences("sxlxwxdata_1002", Context.MODE_PRIVATE).edit().putInt("20120101", 0).commit();
		LessonActivity lesson = openCourse("1002", "财经法规精讲班");
		View row = row(lesson, "第一讲 会计法律制度的构成");
		// A stored 0 shows as 0%, not as 未下载.
		assertEquals("0%", status(row));
		download(lesson, row);
		row.performClick();
		assertEquals("删除课件", dialog(lesson).getTextViewItem2().getText().toString());
		dialog(lesson).getTextViewItem2().performClick();
		AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// The confirming button is the negative one, labelled 确定.
		assertEquals("确定", confirm.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
		confirm.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// The deletion is waited for, since the file may go only after the click has been handled.
		waitUntil(() -> !videoFile(lesson, "kj20101.mp4").exists());
		assertEquals("未下载", status(row));
		assertEquals("下载视频", dialog(lesson).getTextViewItem2().getText().toString());
	}

	@Test
	public void playDecryptsResumesAndMarksCoursewarePlayed() throws Exception {
		LessonActivity lesson = openCourse("1001", "会计基础精讲班");
		View row = row(lesson, "第一讲 会计的概念与目标");
		download(lesson, row);
		ActivityController<PlayVideoActivity> player = play(lesson, row);
		File plain = new File(player.getIntent().getStringExtra("videoPath"));
		byte[] bytes = Files.readAllBytes(plain.toPath());
		assertEquals(served("v1").length, bytes.length);
		// The length equal to the served file and an MP4 ftyp box at offset 4 show that the player
		// got a plain copy.
		assertEquals("ftyp", new String(bytes, 4, 4, StandardCharsets.US_ASCII));
		ShadowVideoView video = video(player.get());
		assertEquals(plain.getPath(), video.getVideoPath());
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());

		// Watched 30 s of 12:34, then Back and leave unfinished.
		video.setDuration(754000);
		((CustomVideoView) player.get().findViewById(R.id.playVideoViewId)).seekTo(30000);
		// Back opens a leave dialog instead of closing the player.
		player.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog leave = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("退出", leave.getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());
		leave.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		waitUntil(player.get()::isFinishing);
		player.pause().stop().destroy();
		// Leaving deletes the plain copy.
		assertFalse(plain.exists());

		player = play(lesson, row);
		// The second play resumes at the 30000 ms position saved on leaving.
		assertEquals(30000, ((CustomVideoView) player.get().findViewById(R.id.playVideoViewId)).getCurrentPosition());
		playToEnd(lesson, player);
		assertEquals("已学完", status(row));
		assertEquals("重新播放", dialog(lesson).getTextViewItem1().getText().toString());
		// A fresh LessonActivity reads the played state back from storage.
		LessonActivity again = launch(LessonActivity.class, lectures("1001").setClass(context(), LessonActivity.class)
				.putExtra("courseid", "301").putExtra("courseName", "会计基础精讲班"));
		assertEquals("已学完", status(row(again, "第一讲 会计的概念与目标")));
	}

	@Test
	public void playerStartedWithoutAVideoOnlyShowsTheError() {
		// The intent carries no videoPath.
		PlayVideoActivity player = launch(PlayVideoActivity.class, lectures("1001").setClass(context(), PlayVideoActivity.class));
		assertEquals(player.getString(R.string.appUnableStart),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void uploadStudyRecordOnlyOfCompletedCourseware() throws Exception {
		LessonActivity lesson = openCourse("1002", "会计基础试听课");
		View row = row(lesson, "会计的概念与目标（试听）");
		assertEquals("时长1:30", ((TextView) row.findViewById(R.id.coursewareTimeExplain)).getText().toString());
		row.performClick();
		// Item 4 uploads the study record; with nothing completed yet, there is nothing to upload.
		dialog(lesson).getTextViewItem4().performClick();
		waitUntil(() -> "没有可上传的听课记录".equals(ShadowToast.getTextOfLatestToast()));

		download(lesson, row);
		playToEnd(lesson, play(lesson, row));
		// The server's log for user 1002 is read as the app reads it; it can be null when the user
		// has none.
		List before = serverList("courseLogs?userId=1002&sign=s&isLogin=1");
		assertTrue(before == null || !before.contains("10001"));
		row.performClick();
		dialog(lesson).getTextViewItem4().performClick();
		waitUntil(() -> "听课记录上传成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(serverList("courseLogs?userId=1002&sign=s&isLogin=1").contains("10001"));
	}

	@Test
	public void practiceAsksForTheCoursewaresCatalogAndPaper() {
		LessonActivity lesson = openCourse("1001", "会计基础精讲班");
		row(lesson, "第三讲 会计科目").performClick();
		// Item 3 starts practice, and this courseware has none.
		dialog(lesson).getTextViewItem3().performClick();
		assertEquals("此课件没有练习题", ShadowToast.getTextOfLatestToast());

		row(lesson, "第一讲 会计的概念与目标").performClick();
		dialog(lesson).getTextViewItem3().performClick();
		// The progress dialog shows while the catalog and paper are fetched.
		assertTrue(lesson.getProgressDialog().isShowing());
		waitUntil(() -> !lesson.getProgressDialog().isShowing());
		// The practice extras are checked on the lesson's own intent, where the screen puts them
		// before starting the exam.
		Intent intent = lesson.getIntent();
		assertEquals("3101", intent.getStringExtra("catalogId"));
		assertEquals("63101", intent.getStringExtra("paperId"));
		assertEquals("第一讲 会计的概念与目标", intent.getStringExtra("paperName"));
		assertEquals(1, intent.getIntExtra("currOperatingType", -1));
		ConductExamActivity exam = follow(lesson);
		// The exam screen loads the five questions and shows the first one's content in a WebView.
		waitUntil(() -> "第1题/共5题".equals(((TextView) exam.findViewById(R.id.conductExamTitleId)).getText().toString()));
		assertEquals("第一讲 会计的概念与目标", ((TextView) exam.findViewById(R.id.paperName)).getText().toString());
		assertTrue(shadowOf((WebView) exam.findViewById(R.id.questionContent)).getLastLoadData().data.contains("会计的基本职能是"));
	}

	@Test
	public void noNetworkAndWifiOnlyDownloadAreRefused() {
		setOffline(true);
		CatalogListActivity list = launch(CatalogListActivity.class, lectures("1002"));
		// Offline, the list shows a toast and never creates its progress dialog.
		assertEquals("网络不可用", ShadowToast.getTextOfLatestToast());
		assertNull(list.getProgressDialog());

		setOffline(false);
		// isOpenWFDownload limits downloads to Wi-Fi; on the mobile network set by
		// setOffline(false), a dialog refuses the download.
		context().getSharedPreferences("sxlxwxdata", Context.MODE_PRIVATE).edit().putBoolean("isOpenWFDownload", true).commit();
		LessonActivity lesson = openCourse("1002", "财经法规精讲班");
		row(lesson, "第一讲 会计法律制度的构成").performClick();
		dialog(lesson).getTextViewItem2().performClick();
		assertEquals(lesson.getString(R.string.notWIFIErrorDownloadStr),
				shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString());
		// No download task was created under 20101.
		assertNull(lesson.getDownloadTaskManagement("20101"));
	}
}
