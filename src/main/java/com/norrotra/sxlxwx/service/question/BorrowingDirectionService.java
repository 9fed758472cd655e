/*
 * Handles the debit/credit direction question: the user fills a list of rows, each with a
 * direction, an account and an amount. init fills the list through BorrowingDirectionAdapter and
 * formats the prompt. getUserAnswer turns the rows into text, setUserAnswer loads them back, and
 * getCurrUserDoQuestionStatus compares that text with the right answer from the activity. The two
 * getDirection overloads convert between the radio-button ids kept in each row and the characters
 * "借" and "贷" used in the text form.
 */
package com.norrotra.sxlxwx.service.question;

import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewStub;
import android.widget.ListView;
import android.widget.TextView;

import com.norrotra.sxlxwx.R;
import com.norrotra.sxlxwx.adapter.BorrowingDirectionAdapter;
import com.norrotra.sxlxwx.entity.BorrowingDirectionEntity;
import com.norrotra.sxlxwx.utils.ControlsUtils;
import com.norrotra.sxlxwx.utils.StringUtils;
import com.norrotra.sxlxwx.utils.TypeUtils;
import com.norrotra.sxlxwx.view.ConductExamActivity;

import java.util.List;
import java.util.Map;

/**
 * 借贷方向 题
 */
public class BorrowingDirectionService extends QuestionTypeService {
	private ListView borrowingDirectionList;
	private TextView borrowingDirectionStrId;

	public static BorrowingDirectionService getBorrowingDirectionService(
			ConductExamActivity conductExamActivity) {
		BorrowingDirectionService questionTypeService = new BorrowingDirectionService();
		questionTypeService.setConductExamActivity(conductExamActivity);
		return questionTypeService;
	}

	/**
	 * @return the borrowingDirectionList
	 */
	public ListView getBorrowingDirectionList() {
		// Views are looked up once and cached, so the getters and every later method use the same
		// widgets.
		if (borrowingDirectionList == null) {
			borrowingDirectionList = (ListView) findViewById(R.id.borrowingDirectionList);
		}
		return borrowingDirectionList;
	}

	/**
	 * @return the borrowingDirectionStrId
	 */
	public TextView getBorrowingDirectionStrId() {
		if (borrowingDirectionStrId == null) {
			borrowingDirectionStrId = (TextView) findViewById(R.id.borrowingDirectionStrId);
		}
		return borrowingDirectionStrId;
	}

	@Override
	public void init(String type, ViewStub viewStub) {
		BorrowingDirectionAdapter borrowingDirectionAdapter = new com.norrotra.sxlxwx.adapter.BorrowingDirectionAdapter(
				conductExamActivity, getBorrowingDirectionList());
		getBorrowingDirectionList().setAdapter(borrowingDirectionAdapter);
		// The list is sized to its children after the adapter is set, so all rows are measured.
		ControlsUtils.setListViewHeightBasedOnChildren(
				getBorrowingDirectionList(), -1);
		StringBuffer str = new StringBuffer(
				conductExamActivity.getString(R.string.borrowingDirectionStr));
		StringUtils.indexSetStrValue(str,
				getStringExtra("currOptioncontent2"));
		getBorrowingDirectionStrId().setText(str.toString());

		super.init(type, viewStub);
	}

	@Override
	public int getCurrUserDoQuestionStatus() {
		// 0 means correct, -1 wrong, and -2 unanswered, which is what getUserAnswer returns as
		// null.
		int score = 0;
		String ringhtAnswer = conductExamActivity
				.getIntentString("currRinghtAnswer");
		String userAnswer = getUserAnswer();
		if (userAnswer == null) {
			score = -2;
		} else if (!ringhtAnswer.equals(userAnswer)) {
			int ringhtAnswerCount = StringUtils.getCharacterAppearCount(
					ringhtAnswer, '|');
			int userAnswerCount = StringUtils.getCharacterAppearCount(
					userAnswer, '|');
			// Row order is ignored: right "借_A_100|贷_B_100" against user "贷_B_100|借_A_100" has one
			// '|' each, and both rows are found, so the score stays 0. A different row count is
			// wrong at once.
			if (ringhtAnswerCount == userAnswerCount) {
				String[] split = StringUtils.strSplie(ringhtAnswer, "|");
				for (int i = 0; i < split.length; i++) {
					// Whole rows are matched, so 借_银行存款_2000 is not found in 借_银行存款_20000.
					if (("|" + userAnswer + "|").indexOf("|" + split[i] + "|") == -1) {
						score = -1;
						break;
					}
				}
			} else {
				score = -1;
			}
		}
		return score;
	}

	@Override
	public String getUserAnswer() {
		BorrowingDirectionAdapter borrowingDirectionAdapter = (BorrowingDirectionAdapter) getBorrowingDirectionList()
				.getAdapter();
		// Runs before the entity list is read, so whatever it saves into the entities counts
		// toward the answer.
		borrowingDirectionAdapter.saveMoreBorrowingDirectionHolders();
		List<BorrowingDirectionEntity> borrowingDirectionEntitys = borrowingDirectionAdapter
				.getBorrowingDirectionEntitys();
		StringBuffer str = new StringBuffer();
		BorrowingDirectionEntity borrowingDirectionEntity = null;
		for (int i = 0; i < borrowingDirectionEntitys.size(); i++) {
			borrowingDirectionEntity = borrowingDirectionEntitys.get(i);
			String direction = getDirection(borrowingDirectionEntity
					.getDirection());
			String accounts = borrowingDirectionEntity.getAccounts();
			String money = borrowingDirectionEntity.moneyToString();
			// One row with a blank direction, account or amount makes the whole answer null, which
			// scores as unanswered; an unknown radio id gives the empty direction that triggers
			// this.
			if ("".equals(direction.trim()) || "".equals(accounts.trim())
					|| "".equals(money.trim())) {
				str = null;
				break;
			} else if (!("".equals(str.toString()))) {
				str.append("|");
			}

			str.append(getDirection(borrowingDirectionEntity.getDirection()));
			str.append("_" + borrowingDirectionEntity.getAccounts());
			str.append("_" + money);
		}
		return str == null ? null : str.toString();
	}

	@Override
	public void setUserAnswer(String answer) {
		BorrowingDirectionAdapter borrowingDirectionAdapter = (BorrowingDirectionAdapter) getBorrowingDirectionList()
				.getAdapter();
		List<BorrowingDirectionEntity> borrowingDirectionEntitys = borrowingDirectionAdapter
				.getBorrowingDirectionEntitys();
		BorrowingDirectionEntity borrowingDirectionEntity = null;
		// Row i of the answer fills entity i, so the adapter must already hold at least as many
		// entities as the answer has rows. Loading stops at the first row with fewer than three
		// '_' parts, and the amount must parse as a double.
		String[] entitylists = answer.split("\\|");
		for (int i = 0; i < entitylists.length; i++) {
			borrowingDirectionEntity = borrowingDirectionEntitys.get(i);
			String[] entitylist = entitylists[i].split("_");
			if (entitylist.length < 3) {
				break;
			}
			borrowingDirectionEntity.setDirection(getDirection(entitylist[0]));
			borrowingDirectionEntity.setAccounts(entitylist[1]);
			borrowingDirectionEntity.setMoney(Double.parseDouble(entitylist[2]));
		}
	}

	/**
	 * 根据值 获取方向
	 * 
	 * @return
	 */
	public String getDirection(int direction) {
		// Maps a radio id to its character; any other value, including 0 from the String overload,
		// gives "".
		switch (direction) {
		case R.id.borrowingDirectionRadioBorrow:
			return "借";
		case R.id.borrowingDirectionRadiolend:
			return "贷";
		default:
			return "";
		}
	}

	/**
	 * The reverse mapping; unknown text gives 0, which matches no radio id.
	 */
	public int getDirection(String direction) {
		if ("借".equals(direction)) {
			return R.id.borrowingDirectionRadioBorrow;
		} else if ("贷".equals(direction)) {
			return R.id.borrowingDirectionRadiolend;
		}
		return 0;
	}

	@Override
	public void disableSelect() {
		getBorrowingDirectionList().setVisibility(View.GONE);
	}

	@Override
	public void getQuestionOptions(List<String> questionOptionlist,
			SQLiteDatabase database, String questionOptionId,
			Map<String, String> questionInfo) {
		// The question's Content goes first, and the combo items from getComboNumber follow it.
		questionOptionlist.add(questionInfo.get("Content"));
		int comboId = TypeUtils.findIntbyName(questionInfo, "ComboId");
		getComboNumber(questionOptionlist, database, questionOptionId, comboId);
	}

	@Override
	public String getQuestionContext(Map<String, String> questionInfo) {
		return questionInfo.get("ComboContent");
	}
}
