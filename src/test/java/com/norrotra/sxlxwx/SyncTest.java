/*
 * Robolectric tests that drive the app's screens against a local server and the app's SD-card
 * database. They cover record upload and download through the sync tile, the login checks for
 * guests, the message service with its notification and message screen, the XML list cache round
 * trip, and the feedback form. Each test first seeds data, either through DAO calls inside db or
 * through direct server posts. It then clicks views found by their tags and waits for a toast or a
 * notification, because results arrive asynchronously. Fresh user ids keep one test's server
 * records out of another's.
 */
package com.norrotra.sxlxwx;

import static com.norrotra.sxlxwx.AppTestSupport.context;
import static com.norrotra.sxlxwx.AppTestSupport.firstRunDone;
import static com.norrotra.sxlxwx.AppTestSupport.follow;
import static com.norrotra.sxlxwx.AppTestSupport.launch;
import static com.norrotra.sxlxwx.AppTestSupport.serverList;
import static com.norrotra.sxlxwx.AppTestSupport.serverUrl;
import static com.norrotra.sxlxwx.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.norrotra.sxlxwx.dao.BaseDao;
import com.norrotra.sxlxwx.dao.CourseLogDao;
import com.norrotra.sxlxwx.dao.PaperInfoDao;
import com.norrotra.sxlxwx.dao.QuestionInfoDao;
import com.norrotra.sxlxwx.service.MessageService;
import com.norrotra.sxlxwx.utils.ControlsUtils;
import com.norrotra.sxlxwx.utils.StringUtils;
import com.norrotra.sxlxwx.view.BaseActivity;
import com.norrotra.sxlxwx.view.FreeHomeActivity;
import com.norrotra.sxlxwx.view.HomeActivity;
import com.norrotra.sxlxwx.view.MessageInfoActivity;
import com.norrotra.sxlxwx.view.OpinionFeedbackActivity;
import com.norrotra.sxlxwx.xml.sax.SaxXMLReader;
import com.norrotra.sxlxwx.xml.sax.SaxXmlWrite;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Upload and download all records, messages, feedback. */
@RunWith(RobolectricTestRunner.class)
public class SyncTest {

	/**
	 * Runs before every test: AppTestSupport starts the server and sets the first-run state, then
	 * the data folder is created; mkdirs leaves an existing folder as it is, so repeating this per
	 * test is harmless.
	 */
	@Before
	public void setUp() {
		AppTestSupport.startServer();
		firstRunDone();
		// The first run made the app's data folder (Main copies the question bank into it).
		new File(Environment.getExternalStorageDirectory(), context().getString(R.string.databasePathDirectoryStr)).mkdirs();
	}

	/**
	 * Microseconds of System.nanoTime are kept to their last eight digits and offset by 3,000,000,
	 * so ids fall in 3,000,000..102,999,999 for a non-negative clock; e.g. nanoTime
	 * 1,234,567,890,123,000 gives 1,234,567,890,123 µs, then 67,890,123, then id 70,890,123.
	 */
	private static String freshUserId() {
		return String.valueOf(3000000 + System.nanoTime() / 1000 % 100000000);
	}

	/** The logged-in home of a stored user, with the intent FreeHomeActivity.lastIsLogin gives it. */
	private static HomeActivity home(String userId) {
		// commit writes synchronously, so the stored userId is in place before the activity below
		// starts and reads the preferences.
		context().getSharedPreferences("sxlxwxdata", Context.MODE_PRIVATE).edit().putString("userId", userId).commit();
		return launch(HomeActivity.class, new Intent(context(), HomeActivity.class).putExtra("userId", userId));
	}

	private static FreeHomeActivity guestHome() {
		return launch(FreeHomeActivity.class, new Intent(context(), FreeHomeActivity.class));
	}

	/**
	 * findViewWithTag gives null when no tile carries the tag, so a renamed tag fails here with a
	 * NullPointerException.
	 */
	private static void clickTile(Activity home, String tag) {
		home.findViewById(R.id.homeContentGridView).findViewWithTag(tag).performClick();
	}

	/**
	 * Calling equals on the expected text keeps the check false, rather than throwing, while no
	 * toast has been shown yet.
	 */
	private static void waitForToast(String text) {
		waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/**
	 * Runs the lambda through the SD-card dao's execute; tests use it both to seed rows and to
	 * assert on them inside the lambda.
	 */
	private static Object db(BaseDao.CustomExecuteInterface work) {
		return ControlsUtils.getSdBaseDao(context()).execute(work);
	}

	@Test
	public void uploadAllRecordsSendsEveryLocalAnswerAndCourseLog() throws Exception {
		String userId = freshUserId();
		// One answer sheet for paper 63101 with answers to two questions, plus two course logs for
		// coursewares 501 and 502.
		db(d -> {
			int answerId = PaperInfoDao.addPaperAnswer(d, userId, "63101");
			PaperInfoDao.updateOrAddUserAnswer(d, StringUtils.utf_8Encode("A"), answerId, "63101", "310101", 0);
			PaperInfoDao.updateOrAddUserAnswer(d, StringUtils.utf_8Encode("A,C"), answerId, "63101", "310103", 1);
			CourseLogDao.addCourseLearnLog(d, 2, 100, "501", userId, "5");
			return CourseLogDao.addCourseLearnLog(d, 2, 100, "502", userId, "5");
		});
		HomeActivity home = home(userId);
		clickTile(home, "synchronizedRecordingClick");
		// The first item of the sync dialog starts the upload; the second item, used in the
		// download test, starts the download.
		ShadowDialog.getLatestDialog().findViewById(R.id.textViewItem1).performClick();
		waitForToast(home.getString(R.string.mobileRecordUploadSuccessStr));
		// A progress of 100 shows the dialog ran to its end, not only that the toast appeared.
		assertEquals(100, home.getSynchronizedProgressDialog().getProgress());

		// The user's first uploaded sheet; its fifth field is the key that selects that sheet's
		// answer details in the next call.
		List sheet = (List) serverList("paperAnswers?userId=" + userId + "&sign=s&isLogin=1").get(0);
		assertEquals("3101", sheet.get(1));
		assertEquals("63101", sheet.get(2));
		assertEquals("2", sheet.get(7));
		List answers = serverList("paperAnswerDetail?paperId=63101&answerKey=" + sheet.get(4));
		// Detail rows come back in question order, with the answers as the plain text "A" and
		// "A,C".
		assertEquals(List.of("310101", "63101", "1010", "1", "A"), answers.get(0));
		assertEquals(List.of("310103", "63101", "1020", "0", "A,C"), answers.get(1));
		// Course logs come back as the uploaded courseware ids, in upload order.
		assertEquals(List.of("501", "502"), serverList("courseLogs?userId=" + userId + "&sign=s&isLogin=1"));
	}

	@Test
	public void downloadAllRecordsOnAFreshInstallBringsBackAnswersWrongQuestionsAndCourseLogs() throws Exception {
		// The two posts below put records on the server for this fresh user directly; the question
		// fields are joined with ";" and coursewareId with ",".
		String userId = freshUserId();
		// What another device of this user uploaded before.
		StringUtils.executionRequestPost(serverUrl("uploadPaperAnswer"), Map.of("userId", userId, "paperId", "63101",
				"questionIds", "310101;310103", "userAnswers", "A;A,C", "isRights", "1;0", "sign", "s"));
		StringUtils.executionRequestPost(serverUrl("uploadCourseLog"), Map.of("userId", userId, "coursewareId", "501,502",
				"progress", "100", "ip", "android", "sign", "s"));
		HomeActivity home = home(userId);
		for (int i = 1; i <= 2; i++) { // a second download adds nothing
			clickTile(home, "synchronizedRecordingClick");
			ShadowDialog.getLatestDialog().findViewById(R.id.textViewItem2).performClick();
			// The lambda needs an effectively final copy of i; waiting for the toast count to
			// reach i, rather than for the success text, keeps the second round from passing on
			// the first round's toast.
			int toasts = i;
			waitUntil(() -> ShadowToast.shownToastCount() == toasts);
			assertEquals(home.getString(R.string.mobileRecordDownloadSuccessStr), ShadowToast.getTextOfLatestToast());
		}

		db(d -> {
			// What the chapter catalogue reads to show section 3101 as practised.
			assertEquals(63101, (int) PaperInfoDao.getPaperIdList(d, "3101").get("3101"));
			// A practice count of 1 after two downloads shows the second download did not add the
			// sheet again.
			assertEquals(1, (int) PaperInfoDao.getPracticeFrequency(d, 1, userId).get("63101"));
			// Only 310103 is listed as wrong, matching its isRights value 0 in the upload.
			assertEquals(List.of("310103"), QuestionInfoDao.getQuestionWrongIdList(d, userId, "3101"));
			// The stored answer is in encoded form, so it is decoded before comparing; moveToFirst
			// must come before getString, and the cursor is closed by hand.
			Cursor answer = d.rawQuery("select UserAnswer from Paper_UserAnswer where QuestionId=?", new String[] {"310103"});
			answer.moveToFirst();
			assertEquals("A,C", StringUtils.utf_8URLDecoder(answer.getString(0)));
			answer.close();
			// Both course logs arrived with progress 100.
			assertEquals(2, CourseLogDao.getCourseLogList(d, "501,502", userId, null, 100).size());
			return null;
		});
	}

	@Test
	public void guestIsAskedToLogInBeforeSyncingOrGivingFeedback() {
		// With no stored login the app runs as a guest on FreeHomeActivity.
		BaseActivity guestHome = guestHome();
		clickTile(guestHome, "synchronizedRecordingClick");
		assertEquals(guestHome.getString(R.string.notLoginMess), ShadowToast.getTextOfLatestToast());

		clickTile(guestHome, "openMoreDetailActivity");
		BaseActivity more = follow(guestHome);
		more.findViewById(android.R.id.content).findViewWithTag("openopinionFeedback").performClick();
		assertEquals(more.getString(R.string.notLoginErrorNotUseFunStr), ShadowToast.getTextOfLatestToast());
		// No activity was started, so the refusal happens before the feedback screen opens.
		assertEquals(null, shadowOf(more).getNextStartedActivity());
	}

	@Test
	public void messageServiceFetchesMessagesNotifiesAndTheScreenListsThemByAge() {
		// A message 21 read before: its id starts with 2, but message 2 is still unread.
		context().getSharedPreferences("sxlxwxdata", Context.MODE_PRIVATE).edit().putString("readMessageInfoStr", "/21").commit();
		FreeHomeActivity home = guestHome();
		Intent started;
		// Other services may be started along with the home screen, so started intents are skipped
		// until MessageService's appears.
		do {
			started = shadowOf(home).getNextStartedService();
		} while (!MessageService.class.getName().equals(started.getComponent().getClassName()));
		// Robolectric records a started service without running it, so the test builds it with
		// that intent and calls onStartCommand itself.
		Robolectric.buildService(MessageService.class, started).create().startCommand(0, 1);
		NotificationManager manager = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
		// Exactly one notification is awaited; its ticker is the newest message's title,
		// titles[0].
		waitUntil(() -> shadowOf(manager).getAllNotifications().size() == 1);
		Notification notice = shadowOf(manager).getAllNotifications().get(0);
		assertEquals("会计基础题库更新", notice.tickerText.toString());

		clickTile(home, "tongzhiClick");
		// setup runs create, start and resume on the screen that tongzhiClick asked to start.
		ActivityController<MessageInfoActivity> screen =
				Robolectric.buildActivity(MessageInfoActivity.class, shadowOf(home).getNextStartedActivity()).setup();
		ExpandableListView list = (ExpandableListView) screen.get().findViewById(R.id.selectcourserUpdateMessageListId);
		ExpandableListAdapter groups = list.getExpandableListAdapter();
		String[] ages = {"今天", "昨天", "前天", "更早"};
		String[] titles = {"会计基础题库更新", "财经法规课程更新", "模拟考试开放", "会计电算化题库上线"};
		// Four age groups, newest first, each holding one message whose title matches its group.
		for (int i = 0; i < ages.length; i++) {
			assertEquals(ages[i], ((TextView) groups.getGroupView(i, true, null, list).findViewById(R.id.chapterCatalogId)).getText());
			assertEquals(1, groups.getChildrenCount(i));
			assertEquals(titles[i], ((TextView) groups.getChildView(i, 0, false, null, list)
					.findViewById(R.id.messageInfoItemText)).getText());
		}
		// Opening yesterday's message shows it in an alert and marks it read.
		groups.getChildView(1, 0, false, null, list).performClick();
		assertEquals(titles[1], shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		// The preference is checked after destroy; each read id is stored behind a "/", so "/21"
		// plus message 2 gives "/21/2".
		screen.destroy();
		// Read ones are kept; the screen draws the others bold.
		assertEquals("/21/2", screen.get().getSharedPreferences().getString("readMessageInfoStr", ""));

		// The notification opens the screen on the newest unread message.
		launch(MessageInfoActivity.class, shadowOf(notice.contentIntent).getSavedIntent());
		// The notification's saved intent reopens the screen with titles[0] shown in the alert.
		assertEquals(titles[0], shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
	}

	@Test
	public void cachedListsReadBackAsWritten() throws Exception {
		// Cases that text handling can lose: leading and trailing spaces, a whitespace-only
		// string, an empty list, the "]]>" sequence that ends an XML CDATA section, and a nested
		// list.
		List<Object> written = List.of("  spaced  ", "   ", new ArrayList<>(), "a]]>b", List.of("x"));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// listToXml gets a mutable ArrayList copy; List.equals compares elements only, so the
		// immutable original still equals what is read back.
		SaxXmlWrite.listToXml(new ArrayList<>(written), out);
		assertEquals(written, SaxXMLReader.getObject(new ByteArrayInputStream(out.toByteArray())));
	}

	@Test
	public void feedbackFromTheMoreScreenReachesTheServerAndBadLengthsAreRefused() throws Exception {
		String userId = freshUserId();
		HomeActivity home = home(userId);
		clickTile(home, "openMoreDetailActivity");
		BaseActivity more = follow(home);
		more.findViewById(android.R.id.content).findViewWithTag("openopinionFeedback").performClick();
		OpinionFeedbackActivity feedback = follow(more);
		EditText text = (EditText) feedback.findViewById(R.id.etFeedBack);
		View submit = feedback.findViewById(R.id.btnfeedback);

		// A blank text and a 201-character text are both refused with the same feedbackContent
		// toast.
		for (String refused : new String[] {"   ", "长".repeat(201)}) {
			text.setText(refused);
			submit.performClick();
			assertEquals(feedback.getString(R.string.feedbackContent), ShadowToast.getTextOfLatestToast());
		}
		// nanoTime makes the text unique, so the file check below cannot match a line left by an
		// earlier run.
		String content = "题目解析很清楚 " + System.nanoTime();
		text.setText(content);
		submit.performClick();
		waitForToast(feedback.getString(R.string.feedbackSubmitSuccessStr));
		// MessageCalls.feedback appends "userId TAB content" lines to this file; this content
		// holds no backslash or line break, so it is stored unchanged.
		String kept = Files.readString(Path.of("target", "stub-state", "feedback.txt"), StandardCharsets.UTF_8);
		assertTrue(kept.contains(userId + "\t" + content + "\n"));
	}
}
