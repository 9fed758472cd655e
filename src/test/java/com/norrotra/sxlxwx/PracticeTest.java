/*
 * Drives the practice screens under Robolectric against a test server started before each test,
 * with external storage reported as mounted. Tests open the subject's practice screen or the
 * question screen straight from intents built by practice and questions, pick rows through row,
 * section and choose, enter answers with answer and read the verdict toast through determine.
 * Question-screen controllers are closed through leave, so a later launch on the same extras can
 * find the stored progress and wrong-question records. Assertions check titles, toasts, list
 * contents, local database rows and what the server holds.
 */
package com.norrotra.sxlxwx;

import static com.norrotra.sxlxwx.AppTestSupport.context;
import static com.norrotra.sxlxwx.AppTestSupport.firstRunDone;
import static com.norrotra.sxlxwx.AppTestSupport.follow;
import static com.norrotra.sxlxwx.AppTestSupport.launch;
import static com.norrotra.sxlxwx.AppTestSupport.serverList;
import static com.norrotra.sxlxwx.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.norrotra.sxlxwx.dao.BaseDao;
import com.norrotra.sxlxwx.dao.PaperInfoDao;
import com.norrotra.sxlxwx.dao.QuestionInfoDao;
import com.norrotra.sxlxwx.utils.ControlsUtils;
import com.norrotra.sxlxwx.utils.StringUtils;
import com.norrotra.sxlxwx.view.CalculatorActivity;
import com.norrotra.sxlxwx.view.CatalogListActivity;
import com.norrotra.sxlxwx.view.ConductExamActivity;
import com.norrotra.sxlxwx.view.FreeHomeActivity;
import com.norrotra.sxlxwx.view.OnlinePracticeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** Practice catalogue, chapter and strengthening practice, wrong questions, answer upload, question tools. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h1600dp")
public class PracticeTest {
	/**
	 * Name of the chapter tree's first section, used both to find its row and to check the paper
	 * name the question screen shows.
	 */
	private static final String SECTION1 = "第一节 会计的概念与目标";
	/**
	 * Option radio ids in A to D order; answer indexes it by the letter's offset from 'A', so "B"
	 * checks RADIOS[1].
	 */
	private static final int[] RADIOS = {R.id.optionsRadio1, R.id.optionsRadio2, R.id.optionsRadio3, R.id.optionsRadio4};
	/**
	 * Option check box ids in A to D order, each set on or off by answer for multi-letter answers
	 * such as "A,B,C".
	 */
	private static final int[] CHECKS = {R.id.optionsCheck1, R.id.optionsCheck2, R.id.optionsCheck3, R.id.optionsCheck4};

	/**
	 * Runs before every test, so each one starts with the server up and storage mounted; the
	 * server-fallback test switches storage to removed after this has run.
	 */
	@Before
	public void serverAndMountedStorage() {
		AppTestSupport.startServer();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** OnlinePracticeActivity of 会计基础 as the subject list opens it; userId null for the guest. */
	private static Intent practice(String userId) {
		// Tests pass "1001" as the logged-in user where the upload and strengthening paths need
		// one.
		return new Intent(context(), OnlinePracticeActivity.class).putExtra("operatingType", R.string.onlinePracticeActivity)
				.putExtra("rootCatalogId", "1003").putExtra("rootCatalogName", "会计基础").putExtra("userId", userId);
	}

	/** The question screen of a practice over these questions, as the practice screen starts it (guest). */
	private static Intent questions(String rootCatalogId, String... ids) {
		// paperId is "6" plus the first question id, so questions("1003", "310101", "310102")
		// gives "6310101"; the ids go in an ArrayList so the list travels as a Serializable extra.
		return new Intent(context(), ConductExamActivity.class).putExtra("operatingType", R.string.onlinePracticeActivity)
				.putExtra("currOperatingType", 1).putExtra("rootCatalogId", rootCatalogId).putExtra("paperId", "6" + ids[0])
				.putExtra("paperName", "练习").putExtra("questionIds", new ArrayList<>(Arrays.asList(ids)));
	}

	/**
	 * Runs everything queued on the paused main looper, so posted layouts and handlers finish
	 * before views are read.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String title(ConductExamActivity exam) {
		return text(exam, R.id.conductExamTitleId);
	}

	/**
	 * Waits through waitUntil until the title reads the n-of-total form, e.g. n=2, of=5 gives
	 * "第2题/共5题"; tests use it as the sign that the screen has reached that question.
	 */
	private static void showing(ConductExamActivity exam, int n, int of) {
		waitUntil(() -> ("第" + n + "题/共" + of + "题").equals(title(exam)));
	}

	/** The laid-out row of a list that shows this text in its view textId. */
	private static View row(ViewGroup list, int textId, String text) {
		// Idles first so rows from a just-changed adapter are laid out as children of the list.
		idle();
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView t = list.getChildAt(i).findViewById(textId);
			// The first laid-out child whose text matches wins; a row not laid out is never found.
			if (t != null && text.contentEquals(t.getText())) {
				return list.getChildAt(i);
			}
		}
		// Failing here names the missing text rather than letting a null fail later.
		throw new AssertionError("no row " + text);
	}

	/** Taps a chapter's section (or a paper) row and the dialog's item 1 or 2. */
	private static void choose(OnlinePracticeActivity p, View row, boolean item1) {
		// The row click opens the activity's dialog, whose item is then clicked; item 1 starts the
		// questions, and item 2 is the path the upload test waits on for the upload toast.
		row.performClick();
		(item1 ? p.getBaseDialogDecoration1().getTextViewItem1() : p.getBaseDialogDecoration1().getTextViewItem2()).performClick();
	}

	private static View section(OnlinePracticeActivity p, String name) {
		return row(p.getExpandableListView(), R.id.festivalCatalogId, name);
	}

	/** The question screen the practice screen started. */
	private static Intent started(Activity from) {
		// Takes the queued start off the queue only once one is there, and copies it so later
		// launches get their own Intent object with the same extras.
		waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
		return new Intent(shadowOf(from).getNextStartedActivity());
	}

	/** Enters an answer in the bank's RightAnswer form on the shown question. */
	private static void answer(ConductExamActivity exam, String answer) {
		// Idles so the question's views exist, then picks the input by the answer's shape: an
		// underscore means ledger rows, digits only mean a calculated amount, otherwise the
		// question type from the intent chooses radios or check boxes.
		idle();
		String type = exam.getIntentString("currTypeName");
		if (answer.contains("_")) {
			ListView rows = exam.findViewById(R.id.borrowingDirectionList);
			// Ledger answers are rows joined by '|', each direction_account_amount:
			// "借_银行存款_100|贷_实收资本_100" fills row 0 with 借, 银行存款, 100 and row 1 with 贷; entry i goes
			// to the i-th laid-out child, so the list must already hold that many rows.
			String[] entries = answer.split("\\|");
			for (int i = 0; i < entries.length; i++) {
				String[] e = entries[i].split("_");
				View r = rows.getChildAt(i);
				((CompoundButton) r.findViewById("借".equals(e[0]) ? R.id.borrowingDirectionRadioBorrow
						: R.id.borrowingDirectionRadiolend)).setChecked(true);
				((EditText) r.findViewById(R.id.accounts1)).setText(e[1]);
				((EditText) r.findViewById(R.id.borrowingDirectionMoney)).setText(e[2]);
			}
		} else if (answer.matches("\\d+")) {
			((EditText) exam.findViewById(R.id.calculate_Money)).setText(answer);
		} else if ("单选题".equals(type) || "判断题".equals(type)) {
			((CompoundButton) exam.findViewById(RADIOS[answer.charAt(0) - 'A'])).setChecked(true);
		} else {
			// Each box is set to whether its letter occurs in the answer, so "A,B,C" checks A, B
			// and C and clears D.
			for (int i = 0; i < 4; i++) {
				((CheckBox) exam.findViewById(CHECKS[i])).setChecked(answer.indexOf('A' + i) >= 0);
			}
		}
	}

	/**
	 * Clicks the marking button and returns the newest toast, which carries the verdict such as
	 * "回答正确" or the wrong-answer text with the right answer.
	 */
	private static String determine(ConductExamActivity exam) {
		exam.findViewById(R.id.questionLayoutItem2).performClick();
		return ShadowToast.getTextOfLatestToast();
	}

	/**
	 * Exit must finish the activity; the controller then runs pause, stop and destroy so the
	 * lifecycle ends as on a device before stored records are read or the same extras are launched
	 * again.
	 */
	private static void leave(ActivityController<ConductExamActivity> c) {
		c.get().findViewById(R.id.exitButtonId).performClick();
		assertTrue(c.get().isFinishing());
		c.pause().stop().destroy();
	}

	@Test
	public void practiceTileListsSubjectsThenTheChapterTreeWithPractisedSectionsInColour() throws Exception {
		// The only practice record set up here is paper "63102" with one answer at frequency 1;
		// the test expects the second section green and the first black.
		firstRunDone();
		ControlsUtils.getSourceBaseDao(context());
		BaseDao userDb = ControlsUtils.getSdBaseDao(context());
		PaperInfoDao.addPaperInfo(userDb, "63102", "3102");
		// addPaperAnswer's returned id is turned into a String by + "" and handed to
		// updatePaperAnswerFrequency inside the same execute call.
		userDb.execute(db -> PaperInfoDao.updatePaperAnswerFrequency(db, PaperInfoDao.addPaperAnswer(db, "0", "63102") + "", 1));
		FreeHomeActivity home = launch(FreeHomeActivity.class, new Intent(context(), FreeHomeActivity.class));
		GridView grid = home.findViewById(R.id.homeContentGridView);
		for (int i = 0; i < grid.getChildCount(); i++) {
			View tile = grid.getChildAt(i).findViewById(R.id.homeContentItmeLayout);
			// The tile is found by its tag, not its grid position.
			if ("openOnlineClick1".equals(tile.getTag())) {
				tile.performClick();
			}
		}
		CatalogListActivity subjects = follow(home);
		row(subjects.getExpandableListView(), R.id.festivalCatalogId, "会计基础").performClick();
		OnlinePracticeActivity practice = follow(subjects);
		assertTrue(text(practice, R.id.title).startsWith("会计基础"));
		// The tree holds 3 chapter groups.
		assertEquals(3, practice.getExpandableListView().getExpandableListAdapter().getGroupCount());
		TextView practised = section(practice, "第二节 会计要素与会计等式").findViewById(R.id.festivalCatalogId);
		assertEquals(Color.parseColor("#15a230"), practised.getCurrentTextColor());
		TextView fresh = section(practice, SECTION1).findViewById(R.id.festivalCatalogId);
		assertEquals(Color.BLACK, fresh.getCurrentTextColor());
		// The practised row's view, reused for the first section, which has no paper, hands on no paper id.
		ExpandableListView tree = practice.getExpandableListView();
		// The parent of the practised text is its whole row view; passing it as convertView for
		// group 0, child 0 recycles it for the first section.
		tree.getExpandableListAdapter().getChildView(0, 0, false, (View) practised.getParent(), tree).performClick();
		assertNull(practice.getIntentString("paperId"));
	}

	@Test
	public void chapterPracticeMarksAnswersCountsThemKeepsWrongOnesAndResumes() {
		// Guest practice screen: userId null.
		OnlinePracticeActivity practice = launch(OnlinePracticeActivity.class, practice(null));
		choose(practice, section(practice, SECTION1), true);
		Intent toQuestions = started(practice);
		// Built through a controller so leave can take it through destroy.
		ActivityController<ConductExamActivity> c = Robolectric.buildActivity(ConductExamActivity.class,
				new Intent(toQuestions)).setup();
		ConductExamActivity exam = c.get();
		showing(exam, 1, 5);
		assertEquals(SECTION1, text(exam, R.id.paperName));
		answer(exam, "B");
		// The wrong answer "B" makes the toast quote the right one, "A", and opens the explanation
		// panel.
		assertEquals("回答错误，正确答案：A", determine(exam));
		assertEquals(View.VISIBLE, exam.findViewById(R.id.resolveLinearLayout).getVisibility());
		assertTrue(text(exam, R.id.resolveTextView2).contains("会计的基本职能是会计核算和会计监督"));
		// Item 4 moves on to the next question.
		exam.findViewById(R.id.questionLayoutItem4).performClick();
		showing(exam, 2, 5);
		// One answered, none right: 0%.
		assertTrue(text(exam, R.id.questionType).endsWith("共5题 已做1题 正确率0%"));
		answer(exam, "B");
		// A right answer moves on by itself to question 3 without the next button.
		assertEquals("回答正确", determine(exam));
		showing(exam, 3, 5);
		// Two answered, one right: 50%.
		assertTrue(text(exam, R.id.questionType).endsWith("共5题 已做2题 正确率50%"));
		// Item 1 goes back, so the session is left on question 2.
		exam.findViewById(R.id.questionLayoutItem1).performClick();
		showing(exam, 2, 5);
		leave(c);

		// The wrong answer to 310101 is kept under user "0" with Errors "1".
		Map<?, ?> wrong = (Map<?, ?>) ControlsUtils.getSdBaseDao(context())
				.execute(db -> QuestionInfoDao.getQuestionWrong(db, "310101", "0"));
		assertEquals("1", wrong.get("Errors"));

		// A fresh launch on the same extras asks about the earlier session; its negative button
		// returns to question 2, where the session was left.
		ConductExamActivity again = launch(ConductExamActivity.class, new Intent(toQuestions));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		showing(again, 2, 5);
	}

	@Test
	public void everyQuestionTypeOfTheBankIsMarkedWithItsRightAnswer() {
		// Each case is {question id, wrong answer, right answer}, covering option, ledger and
		// amount questions.
		String[][] cases = {{"310101", "B", "A"}, {"310103", "A", "A,B,C"}, {"310104", "A", "B"}, {"310205", "A", "B"},
				{"320204", "A", "A,B,C"}, {"330104", "借_银行存款_100|贷_实收资本_100", "借_银行存款_200000|贷_实收资本_200000"},
				{"330106", "1", "300000"}};
		String[] ids = new String[cases.length];
		for (int i = 0; i < cases.length; i++) {
			ids[i] = cases[i][0];
		}
		ConductExamActivity exam = launch(ConductExamActivity.class, questions("1003", ids));
		for (int i = 0; i < cases.length; i++) {
			showing(exam, i + 1, cases.length);
			answer(exam, cases[i][1]);
			// The toast quotes the right answer in the same notation the bank stores.
			assertEquals("回答错误，正确答案：" + cases[i][2], determine(exam));
			// ledger rows count in any order
			answer(exam, cases[i][2].replaceAll("^(.*)\\|(.*)$", "$2|$1"));
			assertEquals("回答正确", determine(exam));
		}
	}

	@Test
	public void strengtheningTabListsTheServersPapersAndOneOpensItsQuestions() {
		OnlinePracticeActivity practice = launch(OnlinePracticeActivity.class, practice("1001"));
		practice.findViewById(R.id.showStrengtheningPracticeRelative).performClick();
		ListView papers = practice.findViewById(R.id.strengtheningPracticeList);
		// The adapter is set only once the server's paper list has arrived.
		waitUntil(() -> papers.getAdapter() != null);
		assertEquals(2, papers.getAdapter().getCount());
		// Item 1 on a paper row starts its questions, 11 for this paper.
		choose(practice, row(papers, R.id.paperName, "会计基础强化练习（二）"), true);
		ConductExamActivity exam = launch(ConductExamActivity.class, started(practice));
		showing(exam, 1, 11);
		assertEquals("会计基础强化练习（二）", text(exam, R.id.paperName));
	}

	/** Answers each question wrongly and moves on, then leaves. */
	private static void practiseWrongly(String rootCatalogId, String... ids) {
		// Answers "D" on every question, marks it and moves on; after the last question, next
		// wraps to question 1, which the final wait checks before leaving.
		ActivityController<ConductExamActivity> c = Robolectric.buildActivity(ConductExamActivity.class,
				questions(rootCatalogId, ids)).setup();
		for (int i = 0; i < ids.length; i++) {
			showing(c.get(), i + 1, ids.length);
			answer(c.get(), "D");
			determine(c.get());
			c.get().findViewById(R.id.questionLayoutItem4).performClick();
		}
		showing(c.get(), 1, ids.length);
		leave(c);
	}

	@Test
	public void wrongQuestionDrillHoldsTheSubjectsWrongQuestionsUntilAnsweredRight() {
		// Wrong records are made in two subjects, but the drill opened from the 1003 practice
		// screen holds only that subject's 2 questions.
		practiseWrongly("1003", "310101", "310102");
		practiseWrongly("1002", "210101");
		OnlinePracticeActivity practice = launch(OnlinePracticeActivity.class, practice(null));
		// The drill tab is the third child of the bar that holds the strengthening tab.
		View drillTab = ((ViewGroup) practice.findViewById(R.id.showStrengtheningPracticeRelative).getParent()).getChildAt(2);
		drillTab.performClick();
		ConductExamActivity drill = launch(ConductExamActivity.class, started(practice));
		showing(drill, 1, 2);
		// "A" is right for 310101, so that question leaves the drill and the count drops from 2 to
		// 1.
		answer(drill, "A");
		assertEquals("回答正确", determine(drill));
		showing(drill, 1, 1);
		answer(drill, "B");
		determine(drill);
		// Once the last held question is answered, the drill screen finishes with the all-done
		// toast.
		waitUntil(drill::isFinishing);
		assertEquals("错题已全部做完", ShadowToast.getTextOfLatestToast());

		// Reset so the wait sees a new toast and not the one left from the drill.
		ShadowToast.reset();
		// With nothing held, the tab only repeats the toast and starts no activity.
		drillTab.performClick();
		waitUntil(() -> "错题已全部做完".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(practice).getNextStartedActivity());
	}

	@Test
	public void uploadedChapterAnswersAreKeptByTheServer() throws Exception {
		// Logged in, so item 2 has a user to upload for.
		OnlinePracticeActivity practice = launch(OnlinePracticeActivity.class, practice("1001"));
		choose(practice, section(practice, SECTION1), true);
		ActivityController<ConductExamActivity> c = Robolectric.buildActivity(ConductExamActivity.class,
				started(practice)).setup();
		showing(c.get(), 1, 5);
		// "A" is right for question 1, so the screen moves on to question 2 by itself.
		answer(c.get(), "A");
		determine(c.get());
		showing(c.get(), 2, 5);
		leave(c);
		choose(practice, section(practice, SECTION1), false);
		waitUntil(() -> "练习记录上传成功".equals(ShadowToast.getTextOfLatestToast()));
		List sheet = null;
		// The last answer sheet whose column 2 is paper "63101" is kept; its column 4 is the key
		// the detail query takes.
		for (Object row : serverList("paperAnswers?userId=1001&sign=s&isLogin=1")) {
			if ("63101".equals(((List) row).get(2))) {
				sheet = (List) row;
			}
		}
		// One detail row for the one answer: question id, paper id, "1010", "1" and the answer
		// "A".
		assertEquals(List.of(List.of("310101", "63101", "1010", "1", "A")),
				serverList("paperAnswerDetail?paperId=63101&answerKey=" + sheet.get(4)));
	}

	@Test
	public void ledgerAccountFieldTakesThePickedAccountAndTheCalculatorComputes() {
		ConductExamActivity exam = launch(ConductExamActivity.class, questions("1003", "330204"));
		showing(exam, 1, 1);
		// The label numbers the ledger entry the question asks for.
		assertEquals("请编制会计分录：1", text(exam, R.id.borrowingDirectionStrId));
		EditText account = ((ListView) exam.findViewById(R.id.borrowingDirectionList)).getChildAt(0)
				.findViewById(R.id.accounts1);
		// A touch down and up on the account field opens the account picker instead of typing.
		long t = SystemClock.uptimeMillis();
		account.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		account.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
		idle();
		Dialog picker = ShadowDialog.getLatestDialog();
		// Tapping a first-grade row shows its second-grade list inside that row; picking 银行存款
		// fills the field and closes the picker.
		View assets = row(picker.findViewById(R.id.selectAccountsListId), R.id.firstGradeAccountsId, "资产类");
		assets.performClick();
		row(assets.findViewById(R.id.festivalAccountsListId), R.id.twoAccountsId, "银行存款").performClick();
		waitUntil(() -> "银行存款".contentEquals(account.getText()));
		assertFalse(picker.isShowing());

		// The calculator is opened through the question type service, and follow takes the
		// activity that call started.
		exam.getQuestionService().getQuestionTypeService().openCalculator();
		CalculatorActivity calculator = follow(exam);
		// Keys 12 + 30 = give 42; × 2 then ÷ applies the pending 42 × 2 = 84; ÷ 8 = gives 10.5.
		int[] keys = {R.id.num1, R.id.num2, R.id.plus, R.id.num3, R.id.num0, R.id.equ, R.id.multiply, R.id.num2,
				R.id.division, R.id.num8, R.id.equ};
		for (int key : keys) {
			calculator.findViewById(key).performClick();
		}
		assertEquals("10.5", text(calculator, R.id.rsText));
		// The clear key resets the display to "0".
		calculator.findViewById(R.id.tonone).performClick();
		assertEquals("0", text(calculator, R.id.rsText));
	}

	@Test
	public void ledgerRowsLeftAfterMinusOnAnEarlierRowAreReadAsEdited() {
		OnlinePracticeActivity practice = launch(OnlinePracticeActivity.class, practice("1001"));
		choose(practice, section(practice, "第一节 资金筹集与材料采购业务"), true);
		ConductExamActivity exam = launch(ConductExamActivity.class, started(practice));
		// Three clicks on next reach question 4 of 6, the ledger question 330104.
		for (int n = 1; n < 4; n++) {
			showing(exam, n, 6);
			exam.findViewById(R.id.questionLayoutItem4).performClick();
		}
		showing(exam, 4, 6);
		ListView rows = exam.findViewById(R.id.borrowingDirectionList);
		// Plus on row 0 adds a third row so three entries can be filled.
		rows.getChildAt(0).findViewById(R.id.borrowingDirectionPlusbt1).performClick();
		answer(exam, "贷_实收资本_100000|贷_实收资本_100000|借_银行存款_200000");
		// Minus on row 0 removes that row; the two rows left must keep their own edited values, so
		// the second child shows 银行存款.
		rows.getChildAt(0).findViewById(R.id.borrowingDirectionMinusbt1).performClick();
		idle();
		assertEquals(2, rows.getChildCount());
		assertEquals("银行存款", ((EditText) rows.getChildAt(1).findViewById(R.id.accounts1)).getText().toString());
		answer(exam, "借_银行存款_200000|贷_实收资本_200000");
		assertEquals("回答正确", determine(exam));
		// The answer read is also the one stored for upload when the practice moves on.
		exam.findViewById(R.id.questionLayoutItem4).performClick();
		showing(exam, 5, 6);
		ControlsUtils.getSdBaseDao(context()).execute(d -> {
			// moveToLast reads the newest stored answer for 330104, decoded with utf_8URLDecoder
			// before comparing.
			Cursor stored = d.rawQuery("select UserAnswer from Paper_UserAnswer where QuestionId=?", new String[] {"330104"});
			assertTrue(stored.moveToLast());
			assertEquals("借_银行存款_200000|贷_实收资本_200000", StringUtils.utf_8URLDecoder(stored.getString(0)));
			stored.close();
			return null;
		});
	}

	@Test
	public void ledgerRowsAreMatchedWholeKeepTheirCentsAndAReusedRowViewShowsItsOwnRow() {
		ConductExamActivity exam = launch(ConductExamActivity.class, questions("1003", "330104"));
		showing(exam, 1, 1);
		// 2000000 against 200000 is wrong: a row amount must match whole, not by prefix.
		answer(exam, "借_银行存款_2000000|贷_实收资本_2000000");
		assertEquals("回答错误，正确答案：借_银行存款_200000|贷_实收资本_200000", determine(exam));
		// Two decimal places and eight integer digits are kept in the answer the service reads
		// back.
		answer(exam, "借_银行存款_12345678.12|贷_实收资本_12345678.12");
		assertEquals("借_银行存款_12345678.12|贷_实收资本_12345678.12",
				exam.getQuestionService().getQuestionTypeService().getUserAnswer());
		// + adds an empty row; the first row's view, recycled for it, shows it empty.
		ListView rows = exam.findViewById(R.id.borrowingDirectionList);
		rows.getChildAt(0).findViewById(R.id.borrowingDirectionPlusbt1).performClick();
		// Position 2 is the new empty row, drawn into row 0's view; an unchecked RadioGroup
		// reports -1.
		View reused = rows.getAdapter().getView(2, rows.getChildAt(0), rows);
		assertEquals("", ((EditText) reused.findViewById(R.id.accounts1)).getText().toString());
		assertEquals(-1, ((RadioGroup) reused.findViewById(R.id.borrowingDirectionRadioId)).getCheckedRadioButtonId());
	}

	@Test
	public void allQuestionsDialogJumpsToAQuestionAndSetsTheBrightness() {
		// System brightness 128 is the value the brightness tab's seek bar should show.
		Settings.System.putInt(context().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 128);
		List<Object> ids = new ArrayList<>();
		for (String id : new String[] {"310101", "310102", "310103"}) {
			// In this review mode each questionIds entry is a two-item list, [id, "1"], not a
			// plain id.
			ids.add(new ArrayList<>(Arrays.asList(id, "1")));
		}
		ConductExamActivity review = launch(ConductExamActivity.class, new Intent(context(), ConductExamActivity.class)
				.putExtra("operatingType", R.string.onlineExamActivity).putExtra("currOperatingType", 5)
				.putExtra("answerId", "1").putExtra("paperId", "8301").putExtra("questionIds", (ArrayList<Object>) ids));
		showing(review, 1, 3);
		// Item 3 opens the all-questions dialog.
		review.findViewById(R.id.questionLayoutItem3).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		SeekBar bar = dialog.findViewById(R.id.baseDialogSeekBarItem1);
		// The listener is taken from the shadow because setProgress alone does not call
		// onStopTrackingTouch; progress is zero-based, so 2 means question 3.
		SeekBar.OnSeekBarChangeListener events = shadowOf(bar).getOnSeekBarChangeListener();
		bar.setProgress(2);
		events.onStopTrackingTouch(bar);
		showing(review, 3, 3);
		// cancel goes back and, the brightness tab not opened, leaves the brightness alone
		dialog.findViewById(R.id.baseDialogButItem2).performClick();
		showing(review, 1, 3);
		// -1f is the window default, no brightness override.
		assertEquals(-1f, review.getWindow().getAttributes().screenBrightness, 0);

		review.findViewById(R.id.questionLayoutItem3).performClick();
		// Progress 1 points at question 2 before the brightness tab is opened.
		bar.setProgress(1);
		events.onStopTrackingTouch(bar);
		// Opening the brightness tab loads the system value 128 into the bar.
		dialog.findViewById(R.id.baseDilogView1Item1).performClick();
		assertEquals(128, bar.getProgress());
		// 51 of 255 gives 51 / 255 = 0.2 as the window brightness.
		events.onProgressChanged(bar, 51, true);
		// Confirm applies both the jump to question 2 and the brightness, then closes the dialog.
		dialog.findViewById(R.id.baseDialogButItem1).performClick();
		showing(review, 2, 3);
		assertEquals(0.2f, review.getWindow().getAttributes().screenBrightness, 1e-6);
		assertFalse(dialog.isShowing());

		// Opened again on a later question, on the brightness tab it was left on: cancel stays there.
		review.findViewById(R.id.questionLayoutItem4).performClick();
		showing(review, 3, 3);
		review.findViewById(R.id.questionLayoutItem3).performClick();
		dialog.findViewById(R.id.baseDialogButItem2).performClick();
		// The index is zero-based: 2 means question 3 is still shown.
		assertEquals(2, review.getCurrQuestionIndex());
	}

	@Test
	public void withoutAccessOrNetworkNoQuestionsOpen() {
		OnlinePracticeActivity practice = launch(OnlinePracticeActivity.class, practice(null));
		// This section belongs to a chapter the guest may not practise, so only a permission toast
		// appears.
		choose(practice, section(practice, "第一节 会计科目与账户"), true);
		waitUntil(() -> "您没有会计基础的练习权限，请先订购课程".equals(ShadowToast.getTextOfLatestToast()));
		practice.findViewById(R.id.showStrengtheningPracticeRelative).performClick();
		ListView papers = practice.findViewById(R.id.strengtheningPracticeList);
		waitUntil(() -> papers.getAdapter() != null);
		choose(practice, row(papers, R.id.paperName, "会计基础强化练习（一）"), true);
		waitUntil(() -> "您没有此科目的练习权限".equals(ShadowToast.getTextOfLatestToast()));
		// Neither refusal started an activity.
		assertNull(shadowOf(practice).getNextStartedActivity());

		// Wi-Fi only set while on mobile data: a warning, no request
		practice.getSharedPreferences().edit().putBoolean("isOpenWF", true).commit();
		// Back to the chapter tab so its section rows are found again.
		practice.findViewById(R.id.showCatalogPracticeRelative).performClick();
		choose(practice, section(practice, SECTION1), true);
		assertEquals(practice.getString(R.string.notWIFIErrorStr),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// The warning comes before any request, so no progress dialog is showing.
		assertFalse(practice.getProgressDialog() != null && practice.getProgressDialog().isShowing());

		ConnectivityManager network = (ConnectivityManager) context().getSystemService(ConnectivityManager.class);
		// With no active network the practice screen sets no adapter on its tree.
		shadowOf(network).setActiveNetworkInfo(null);
		OnlinePracticeActivity offline = launch(OnlinePracticeActivity.class, practice(null));
		assertNull(offline.getExpandableListView().getExpandableListAdapter());
	}

	@Test
	public void questionsComeFromTheServerWhenTheLocalBankCannotBeRead() {
		// Removed storage makes the local bank unreadable, so questions must come from the server.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		// "999999" fails on the server and shows the connection toast; 330104 after it still
		// loads.
		ConductExamActivity exam = launch(ConductExamActivity.class, questions("1003", "999999", "330104"));
		waitUntil(() -> "连接服务器失败，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
		exam.findViewById(R.id.questionLayoutItem4).performClick();
		showing(exam, 2, 2);
		assertEquals("请编制会计分录：1", text(exam, R.id.borrowingDirectionStrId));
		WebView content = exam.findViewById(R.id.questionContent);
		assertTrue(shadowOf(content).getLastLoadData().data.contains("甲公司2024年3月发生下列经济业务"));
		// loadData reads its markup as URL-encoded: a raw '#' would cut it there.
		assertFalse(shadowOf(content).getLastLoadData().data.contains("#"));
		answer(exam, "借_银行存款_200000|贷_实收资本_200000");
		assertEquals("回答正确", determine(exam));
	}
}
