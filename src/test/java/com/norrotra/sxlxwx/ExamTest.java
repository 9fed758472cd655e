/*
 * End-to-end tests of the exam flow go from a home screen through the subject catalog to a
 * subject's exam list. From there they start the paper, answer and hand in, then check the score
 * toast, the past attempts, the answer sheet and the server's record of an upload. Screens are
 * chained with follow, or kept as an ActivityController when a finished screen must be paused and
 * destroyed as the system would. The helpers depend on the paper layout in PAPER: handIn answers
 * 410101, then goes upward to 410203 and 410103, so each test picks options that yield a known
 * score.
 */
package com.norrotra.sxlxwx;

import static com.norrotra.sxlxwx.AppTestSupport.context;
import static com.norrotra.sxlxwx.AppTestSupport.firstRunDone;
import static com.norrotra.sxlxwx.AppTestSupport.follow;
import static com.norrotra.sxlxwx.AppTestSupport.launch;
import static com.norrotra.sxlxwx.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.norrotra.sxlxwx.adapter.ExamListAdapter;
import com.norrotra.sxlxwx.dao.ExamInfoDao;
import com.norrotra.sxlxwx.dao.QuestionInfoDao;
import com.norrotra.sxlxwx.utils.ControlsUtils;
import com.norrotra.sxlxwx.view.BaseActivity;
import com.norrotra.sxlxwx.view.CatalogListActivity;
import com.norrotra.sxlxwx.view.ChajuanActivity;
import com.norrotra.sxlxwx.view.ConductExamActivity;
import com.norrotra.sxlxwx.view.FreeHomeActivity;
import com.norrotra.sxlxwx.view.HomeActivity;
import com.norrotra.sxlxwx.view.OnlineExamActivity;
import com.norrotra.sxlxwx.view.QuestionListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Exams of a subject, a timed exam, past attempts, the answer sheet, the answer upload. */
@RunWith(RobolectricTestRunner.class)
public class ExamTest {

	/** 初级会计电算化's one paper: 410101, 410201 (单选), 410102, 410202 (多选), 410103, 410203 (判断); right answers A, A, -, -, A, A. */
	private static final String PAPER = "会计电算化模拟试卷";

	@Before
	public void setUp() {
		// Every test needs the server and skips the first-run guide. External storage is set as
		// mounted because the app's database directory sits under it, as
		// answerSheetMatchesWholeQuestionIds shows when it creates that directory.
		AppTestSupport.startServer();
		firstRunDone();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** The row of a list whose festival_catalog_item text contains the given text, once laid out. */
	private static View row(ViewGroup list, String text) {
		// The one-element array carries the match out of the lambda, which can only capture
		// effectively final locals.
		View[] found = new View[1];
		waitUntil(() -> {
			for (int i = 0; i < list.getChildCount(); i++) {
				// Only laid-out children are searched, so a row that is not laid out is not found;
				// waitUntil keeps retrying until the adapter has filled the list.
				TextView label = (TextView) list.getChildAt(i).findViewById(R.id.festivalCatalogId);
				if (label != null && label.getText().toString().contains(text)) {
					found[0] = list.getChildAt(i);
					return true;
				}
			}
			return false;
		});
		return found[0];
	}

	/**
	 * Exam tile of the guest home, or with a userId of the logged-in home (launched with the intent
	 * FreeHomeActivity.lastIsLogin gives it) → subject → its exam list.
	 */
	private static OnlineExamActivity openExams(String subject, String userId) {
		BaseActivity home = userId == null ? launch(FreeHomeActivity.class, new Intent(context(), FreeHomeActivity.class))
				: launch(HomeActivity.class, new Intent(context(), HomeActivity.class).putExtra("userId", userId)
						.putExtra("realName", "张三"));
		// Both home screens share BaseActivity.openOnlineExam, which starts the catalog screen
		// that follow then picks up.
		home.openOnlineExam();
		CatalogListActivity catalogs = follow(home);
		row(catalogs.getExpandableListView(), subject).performClick();
		return follow(catalogs);
	}

	/** Starts the screen the activity asked for, keeping its controller to close it as the system would. */
	private static <T extends Activity> ActivityController<T> start(Activity from, Class<T> type) {
		// The screen may be started from a result posted later, hence the wait; peek leaves the
		// intent in place for the get below.
		waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
		Intent next = shadowOf(from).getNextStartedActivity();
		// Fails early if the activity started some other screen.
		assertEquals(type.getName(), next.getComponent().getClassName());
		// Unlike follow, this returns the controller, so the test can later pause, stop and
		// destroy the screen.
		return Robolectric.buildActivity(type, new Intent(next)).setup();
	}

	/** The paper's row → dialog 开始考试 → the exam screen, once its question shows. */
	private static ActivityController<ConductExamActivity> beginExam(OnlineExamActivity exams) {
		row(exams.getExpandableListView(), PAPER).performClick();
		((ExamListAdapter) exams.getExpandableListView().getExpandableListAdapter()).getBaseDialogDecoration1()
				.getTextViewItem1().performClick();
		ActivityController<ConductExamActivity> exam = start(exams, ConductExamActivity.class);
		// Questions load asynchronously; until the type line carries an id, shownId returns null
		// and the wait goes on.
		waitUntil(() -> shownId(exam.get()) != null);
		return exam;
	}

	/** The id of the question on screen, from its type line "单选题（编号410101）"; null until one shows. */
	private static String shownId(ConductExamActivity exam) {
		String type = ((TextView) exam.findViewById(R.id.questionType)).getText().toString();
		// Example: "单选题（编号410101）" yields "410101"; a line without 编号 gives null.
		return type.contains("编号") ? type.replaceAll(".*编号(\\d+).*", "$1") : null;
	}

	/** Ticks option 1–4 of the shown choice question (0: none). */
	private static void tick(ConductExamActivity exam, int option) {
		if (option > 0) {
			// Option 1 maps to optionsRadio1 and 4 to optionsRadio4; a value above 4 throws
			// ArrayIndexOutOfBoundsException.
			exam.findViewById(new int[] {R.id.optionsRadio1, R.id.optionsRadio2, R.id.optionsRadio3,
					R.id.optionsRadio4}[option - 1]).performClick();
		}
	}

	/** Ticks an option, then the bottom tag upQuestion (or nextQuestion) until the next question shows. */
	private static void answerAndMove(ConductExamActivity exam, int option, boolean up) {
		// The id is captured before the click so the wait can tell when the question has changed;
		// it must not be null, so call this only once a question shows.
		String before = shownId(exam);
		tick(exam, option);
		// questionLayoutItem1 moves up and questionLayoutItem4 moves to the next question; handIn
		// uses questionLayoutItem2 for 交卷.
		exam.findViewById(up ? R.id.questionLayoutItem1 : R.id.questionLayoutItem4).performClick();
		waitUntil(() -> !before.equals(shownId(exam)));
	}

	/** Clicks the neutral button of the latest dialog, closes the finished screen; returns the toast. */
	private static String confirmAndClose(ActivityController<ConductExamActivity> exam) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		// Idling runs the work posted by the button before the finish check and before the toast
		// is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(exam.get().isFinishing());
		// This completes the lifecycle the system would run after finish, so the screen's clock
		// and threads see the screen destroyed.
		exam.pause().stop().destroy();
		return ShadowToast.getTextOfLatestToast();
	}

	/** Answers 410101, then (going up) 410203 and 410103 with the options given; bottom tag 交卷 → confirm. */
	private static String handIn(ActivityController<ConductExamActivity> exam, int q1, int q6, int q5) {
		// Going up from the first of the six questions reaches the last one, 410203, then 410103;
		// the asserts pin this order.
		answerAndMove(exam.get(), q1, true);
		assertEquals("410203", shownId(exam.get()));
		answerAndMove(exam.get(), q6, true);
		assertEquals("410103", shownId(exam.get()));
		tick(exam.get(), q5);
		// 410103 is ticked but not left; its answer still counts, as the 3.0 of the timed-exam
		// test shows.
		exam.get().findViewById(R.id.questionLayoutItem2).performClick();
		return confirmAndClose(exam);
	}

	/** Paper row → dialog 查卷 → the attempts of the paper. */
	private static ChajuanActivity chajuan(OnlineExamActivity exams) {
		row(exams.getExpandableListView(), PAPER).performClick();
		((ExamListAdapter) exams.getExpandableListView().getExpandableListAdapter()).getBaseDialogDecoration1()
				.getTextViewItem2().performClick();
		return follow(exams);
	}

	@Test
	public void examTileListsTheExamsOfASubjectWithTheirPapers() {
		OnlineExamActivity exams = openExams("会计基础", null);
		assertEquals("会计基础", ((TextView) exams.findViewById(R.id.title)).getText().toString());
		assertTrue(row(exams.getExpandableListView(), "会计基础模拟试卷（一）").isShown());
		assertTrue(row(exams.getExpandableListView(), "会计基础模拟试卷（二）").isShown());
		// The exam list has a single group, which holds both papers.
		assertEquals(1, exams.getExpandableListView().getExpandableListAdapter().getGroupCount());
	}

	@Test
	public void timedExamCountsDownAndHandsInTheScoreOfTheAnswers() {
		ActivityController<ConductExamActivity> exam = beginExam(openExams("初级会计电算化", null));
		assertEquals("410101", shownId(exam.get()));
		TextView clock = (TextView) exam.get().findViewById(R.id.questionTextItem3);
		// The clock starts at 30:00 (see the 30 * 60000 bound in the resume test) and reads 29:5x
		// only after it has counted down, so this wait proves that it runs.
		waitUntil(() -> clock.getText().toString().startsWith("29:5"));
		// 1 + 1 + 1; every judged (1070) answer is right, so nothing is taken off.
		assertEquals("交卷了,分数为3.0", handIn(exam, 1, 1, 1));
	}

	@Test
	public void leftExamIsResumedWithItsAnswersAndTheClockStopsWithTheScreen() {
		List<Throwable> crashes = new ArrayList<>();
		// Crashes on any thread, including a timer left behind by the destroyed screen, are
		// collected rather than lost; finally restores the previous handler for later tests.
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> crashes.add(e));
		try {
			OnlineExamActivity exams = openExams("初级会计电算化", null);
			ActivityController<ConductExamActivity> exam = beginExam(exams);
			// Answers 410101 with A and moves forward to 410201.
			answerAndMove(exam.get(), 1, false);
			assertEquals("410201", shownId(exam.get()));
			// Leaving through exitButtonId finishes the screen without handing in, so the attempt
			// can be resumed.
			exam.get().findViewById(R.id.exitButtonId).performClick();
			assertTrue(exam.get().isFinishing());
			exam.pause().stop().destroy();
			long left = System.currentTimeMillis();
			// Waiting 1.5 s after destroy gives a clock that still ticks the chance to hit the
			// destroyed screen and land in crashes.
			waitUntil(() -> System.currentTimeMillis() - left > 1500);
			assertEquals(new ArrayList<>(), crashes);

			ActivityController<ConductExamActivity> again = beginExam(exams);
			// Starting the same paper again resumes at the question that was left.
			assertEquals("410201", shownId(again.get()));
			// examTime holds the remaining milliseconds: it must be below 1800000 - 1500 =
			// 1798500, so the earlier run's time has been taken off.
			assertTrue(again.get().getIntentInt("examTime") < 30 * 60000 - 1500);
			// Option 0 moves up without ticking, so the check below sees the stored answer to
			// 410101, not a new click.
			answerAndMove(again.get(), 0, true);
			assertEquals("410101", shownId(again.get()));
			assertTrue(((RadioButton) again.get().findViewById(R.id.optionsRadio1)).isChecked());
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
	}

	@Test
	public void whenTheTimeIsUpTheExamMustBeHandedIn() {
		ActivityController<ConductExamActivity> exam = beginExam(openExams("初级会计电算化", null));
		tick(exam.get(), 1);
		// Cutting examTime to 2000 ms lets the clock reach zero well within the default 15 s wait.
		exam.get().setIntentInt("examTime", 2000);
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing());
		AlertDialog timeUp = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(exam.get().getString(R.string.timeToStr), shadowOf(timeUp).getMessage().toString());
		// The dialog can't be cancelled, so the only way out is to hand in.
		assertFalse(shadowOf(timeUp).isCancelable());
		// Only 410101 was ticked, with its right answer A, giving 1.0.
		assertEquals("交卷了,分数为1.0", confirmAndClose(exam));
	}

	@Test
	public void judgedAnswersCostHalfAPointEachWrongOneUpToThePointsTheRightOnesWon() {
		OnlineExamActivity exams = openExams("初级会计电算化", null);
		// 1 + 1 - 0.5: one judged answer right (1 point), one wrong.
		assertEquals("交卷了,分数为1.5", handIn(beginExam(exams), 1, 2, 1));
		// Both judged answers wrong: no right ones to take the 1.0 from.
		assertEquals("交卷了,分数为1.0", handIn(beginExam(exams), 1, 2, 2));
		// 财经法规's four judged questions, one right and three wrong: the 1.5 deduction takes only the 1 point won.
		float deduction = (Float) ControlsUtils.getSdBaseDao(context()).execute(db -> {
			// Builds an attempt directly in the database; addExamAnswer returns the id the answers
			// are stored under.
			int answerId = ExamInfoDao.addExamAnswer(db, "1001", "8201", "902");
			String[] wrong = {"210202", "220103", "220202"};
			// 210104 is written with the flags 1, 0 and the other three with 0, 1, giving the one
			// right and three wrong answers described above.
			ExamInfoDao.updateOrInsertUserAnswer(db, "A", answerId, "210104", 1, 0, "1070");
			for (String id : wrong) {
				ExamInfoDao.updateOrInsertUserAnswer(db, "A", answerId, id, 0, 1, "1070");
			}
			return QuestionInfoDao.getPaperInfoBuckleScore(db, answerId);
		});
		assertEquals(1.0f, deduction, 0);
	}

	@Test
	public void pastAttemptsListHandInTimeAndScore() {
		OnlineExamActivity exams = openExams("初级会计电算化", null);
		// The options 1, 2, 1 give the 1.5 of the previous test.
		handIn(beginExam(exams), 1, 2, 1);
		ChajuanActivity attempts = chajuan(exams);
		String text = ((TextView) row(attempts.findViewById(R.id.examinationPaperListView), "本卷得分")
				.findViewById(R.id.festivalCatalogId)).getText().toString();
		// The pattern needs a yyyy-MM-dd HH:mm:ss hand-in time and the score 1.5; the message
		// argument prints the actual text on failure.
		assertTrue(text, text.matches("交卷时间:\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d。本卷得分: 1.5"));
	}

	@Test
	public void answerSheetColoursEachQuestionAndOpensItReadOnlyWithItsAnswers() {
		handIn(beginExam(openExams("初级会计电算化", null)), 1, 2, 1);
		// A later visit: the paper's question ids are fetched again for the sheet.
		ChajuanActivity attempts = chajuan(openExams("初级会计电算化", null));
		row(attempts.findViewById(R.id.examinationPaperListView), "本卷得分").performClick();
		// The first item of the attempt's dialog opens the answer sheet.
		attempts.getBaseDialogDecoration1().getTextViewItem1().performClick();
		waitUntil(() -> shadowOf(attempts).peekNextStartedActivity() != null);
		QuestionListActivity sheet = follow(attempts);
		GridView grid = (GridView) sheet.findViewById(R.id.questionListGridView);
		// Six cells, one per question of the paper.
		waitUntil(() -> grid.getChildCount() == 6);
		int[] colours = new int[6];
		for (int i = 0; i < 6; i++) {
			colours[i] = ((TextView) grid.getChildAt(i).findViewById(R.id.questionTextId)).getCurrentTextColor();
		}
		// In paper order 410101, 410201, 410102, 410202, 410103, 410203: the answers A, B, A on
		// 410101, 410203, 410103 make the right ones green, the wrong one red and the unanswered
		// ones black.
		int green = Color.parseColor("#9ACD32");
		assertEquals(Arrays.toString(new int[] {green, Color.BLACK, Color.BLACK, Color.BLACK, green, Color.RED}),
				Arrays.toString(colours));

		// The sixth cell is 410203, which opens in the read-only review.
		grid.getChildAt(5).performClick();
		ActivityController<ConductExamActivity> review = start(sheet, ConductExamActivity.class);
		waitUntil(() -> "410203".equals(shownId(review.get())));
		String answers = ((TextView) review.get().findViewById(R.id.resolveTextView)).getText().toString();
		// 410203 was answered B against the right A, so it scores 0.0 of its 1 point.
		assertEquals("正确答案：A　你的答案：B　本题1分\n你的得分：0.0分", answers);
		assertTrue(((TextView) review.get().findViewById(R.id.resolveTextView2)).getText().toString()
				.startsWith("通用会计软件针对性不强"));
		// 6/6 shows that the sheet passed on the position of the tapped question.
		assertEquals("6/6", ((TextView) review.get().findViewById(R.id.questionTextItem3)).getText().toString());
		// The options can't be changed: a tap on one leaves it as it was, for judged and multiple-choice questions.
		assertFalse(tap(review.get().findViewById(R.id.optionsRadio1)).isChecked());
		// Two steps up from 410203 reach 410202, a multiple-choice question with check boxes.
		answerAndMove(review.get(), 0, true);
		answerAndMove(review.get(), 0, true);
		assertEquals("410202", shownId(review.get()));
		assertFalse(tap(review.get().findViewById(R.id.optionsCheck1)).isChecked());
	}

	/**
	 * Sends a real down/up touch pair rather than performClick, so a touch listener that blocks
	 * changes is exercised; the 50 ms gap stays a tap, not a long press.
	 */
	private static CompoundButton tap(View option) {
		long t = SystemClock.uptimeMillis();
		option.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		option.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
		// View posts its click on ACTION_UP, so the looper is idled before the state is read.
		shadowOf(Looper.getMainLooper()).idle();
		return (CompoundButton) option;
	}

	@Test
	public void answerSheetMatchesWholeQuestionIds() {
		// The database directory is created on external storage because the test writes to the
		// database before any screen has run.
		new File(Environment.getExternalStorageDirectory(), context().getString(R.string.databasePathDirectoryStr)).mkdirs();
		ControlsUtils.getSdBaseDao(context()).execute(db -> {
			// The ids are chosen so that substring matching would confuse them: 1 lies inside 12
			// and 112, and 12 inside 112.
			for (String[] r : new String[][] {{"112", "0"}, {"12", "1"}}) {
				ContentValues v = new ContentValues();
				v.put("AnswerId", 77);
				v.put("QuestionId", r[0]);
				v.put("IsRight", r[1]);
				db.insert("Exam_AnswerDetail", null, v);
			}
			return null;
		});
		ArrayList<Object> ids = new ArrayList<>();
		for (String id : new String[] {"12", "112", "1"}) {
			// Each entry is a list of a question id and "1", the shape the sheet reads from
			// questionIds.
			ids.add(new ArrayList<>(Arrays.asList(id, "1")));
		}
		Intent intent = new Intent(context(), QuestionListActivity.class).putExtra("questionIds", ids)
				.putExtra("answerId", "77").putExtra("answerScore", "1");
		GridView grid = (GridView) launch(QuestionListActivity.class, intent).findViewById(R.id.questionListGridView);
		waitUntil(() -> grid.getChildCount() == 3);
		assertEquals(Color.RED, ((TextView) grid.getChildAt(0).findViewById(R.id.questionTextId)).getCurrentTextColor());
		// 1 has no row in answer 77 and must stay black; 12 must take the colour of its own row,
		// not that of 112.
		assertEquals(Color.BLACK, ((TextView) grid.getChildAt(2).findViewById(R.id.questionTextId)).getCurrentTextColor());
	}

	/** Hands in an attempt, then 查卷 → its row → dialog 上传考试记录. */
	private static void uploadAttempt(String userId) {
		OnlineExamActivity exams = openExams("初级会计电算化", userId);
		handIn(beginExam(exams), 1, 2, 1);
		ChajuanActivity attempts = chajuan(exams);
		row(attempts.findViewById(R.id.examinationPaperListView), "本卷得分").performClick();
		// The second item of the attempt's dialog uploads the record.
		attempts.getBaseDialogDecoration1().getTextViewItem2().performClick();
	}

	@Test
	public void uploadedAttemptIsKeptByTheServerForItsUser() throws Exception {
		// The server appends one tab-separated line per uploaded attempt to this file, which can
		// hold lines from earlier runs, so the count is taken first.
		Path kept = Path.of("target", "stub-state", "exam-answers", "1001.tsv");
		int before = Files.exists(kept) ? Files.readAllLines(kept).size() : 0;
		uploadAttempt("1001");
		waitUntil(() -> context().getString(R.string.uploadExamAnswerSuccessStr).equals(ShadowToast.getTextOfLatestToast()));
		List<String> sheets = Files.readAllLines(kept, StandardCharsets.UTF_8);
		assertEquals(before + 1, sheets.size());
		// Expects the three answered questions in hand-in order with answers A, B, A, then two
		// per-question columns, both 1;0;1, where 410203, the wrong one, holds 0.
		assertEquals("903\t8101\t410101;410203;410103\tA;B;A\t1;0;1\t1;0;1", sheets.get(before));
	}
}
