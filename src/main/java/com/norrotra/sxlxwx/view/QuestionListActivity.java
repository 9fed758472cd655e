/*
 * Shows a grid of the questions of one exam answer, colouring each cell by the result stored for
 * that question. onCreate needs the question list from the intent, sets the score title, loads the
 * results for answerId into two comma-joined id strings, then installs an adapter that looks up
 * each question id in those strings. onClick reads the tapped cell's holder, stores answer mode
 * and a question index in the intent and opens the exam activity.
 */
package com.norrotra.sxlxwx.view;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.norrotra.sxlxwx.R;
import com.norrotra.sxlxwx.adapter.BaseListAdapter;
import com.norrotra.sxlxwx.adapter.holder.ChildHolder2;
import com.norrotra.sxlxwx.dao.BaseDao;
import com.norrotra.sxlxwx.event.BackgroundCutoverSelected;
import com.norrotra.sxlxwx.utils.ControlsUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 答案列表
 */
public class QuestionListActivity extends BaseActivity implements
		View.OnClickListener {

	GridView questionListGridView;

	BaseDao baseDao;

	/** 本用存储正确的id */
	StringBuffer successQuestionId = new StringBuffer();
	/** 本用存储错误的id */
	StringBuffer errorQuestionId = new StringBuffer();

	/** 正确,或错误生成背景 */
	View.OnTouchListener successOnTouchListener = BackgroundCutoverSelected
			.getBackgroundCutoverSelected("#C0C0C0", "#FBFBE8");
	/**
	 * Success and error cells get the same touch colours; only cells with no stored result use a
	 * different pressed colour.
	 */
	View.OnTouchListener errorOnTouchListener = BackgroundCutoverSelected
			.getBackgroundCutoverSelected("#C0C0C0", "#FBFBE8");
	View.OnTouchListener onTouchListener = BackgroundCutoverSelected
			.getBackgroundCutoverSelected("#C0C0C0", "#DBDBDB");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getIntentSerializable("questionIds") == null) {
			alertError();
		} else {
			setContentView(R.layout.question_list);
			setTextViewText(
					R.id.title,
					getString(R.string.thisVolumeScoreStr,
							getIntentString("answerScore")));
			questionListGridView = (GridView) findViewById(R.id.questionListGridView);
			if (baseDao == null) {
				baseDao = ControlsUtils.getSdBaseDao(this);
			}
			// The id strings must be filled before the adapter renders any cell.
			initData();
			setGridViewAdapter();
		}
	}

	/**
	 * 初始化数据
	 */
	public void initData() {
		// Rows with IsRight equal to 0 go to successQuestionId and all other rows to
		// errorQuestionId, each id followed by a comma, so ids 5 and 12 give "5,12,". The cursor
		// is closed even if a read fails; any exception is printed and leaves the strings as far
		// as they got, so unmatched cells use the neutral colour.
		try {
			baseDao.execute(new BaseDao.CustomExecuteInterface() {
				@Override
				public Object execute(SQLiteDatabase db) {
					Cursor curs = null;
					try {
						curs = db
								.rawQuery(
										"select QuestionId,IsRight from Exam_AnswerDetail where AnswerId=?",
										new String[] { String.valueOf(getIntentString("answerId")) });
						while (curs.moveToNext()) {
							if (curs.getInt(curs.getColumnIndex("IsRight")) == 0)
								successQuestionId
										.append(
												curs.getInt(curs
														.getColumnIndex("QuestionId")))
										.append(",");
							else
								errorQuestionId
										.append(
												curs.getInt(curs
														.getColumnIndex("QuestionId")))
										.append(",");
						}
					} finally {
						if (curs != null)
							curs.close();
					}
					return null;
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 设置适配器
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void setGridViewAdapter() {
		questionListGridView
				.setAdapter(new BaseListAdapter(
						(ArrayList) getIntentSerializable("questionIds")) {
					@Override
					public View getView(int position, View convertView,
							ViewGroup parent) {
						// Each item of the intent list is itself a list whose first element is the
						// question id.
						List<Object> listdata = (List<Object>) data
								.get(position);
						String questionId = listdata.get(0) + "";
						View view = ChildHolder2.initConvertView(convertView,
								getLayoutInflater(), QuestionListActivity.this);
						ChildHolder2 holder = (ChildHolder2) view.getTag();
						// Cells are numbered from 1, so position 0 shows "1".
						holder.textView.setText(position + 1 + "");
						// The leading comma makes every id sit between commas: for "15,5," the
						// search text is ",15,5,", so ",5," matches id 5 at index 3 while ",1,"
						// finds nothing, and 15 never matches 1 or 5.
						if (("," + successQuestionId).indexOf("," + questionId + ",") != -1) {
							view.setBackgroundColor(ChildHolder2.SUCCESS_COLOR);
							view.setOnTouchListener(successOnTouchListener);
							holder.textView.setTextColor(Color
									.parseColor("#9ACD32"));
						} else if (("," + errorQuestionId).indexOf("," + questionId + ",") != -1) {
							view.setBackgroundColor(ChildHolder2.ERROR_COLOR);
							view.setOnTouchListener(errorOnTouchListener);
							holder.textView.setTextColor(Color.RED);
						} else {
							view.setBackgroundColor(ChildHolder2.NES_COLOR);
							view.setOnTouchListener(onTouchListener);
							holder.textView.setTextColor(Color.BLACK);
						}
						return view;
					}
				});
	}

	@Override
	public void onClick(View v) {
		ChildHolder2 holder = (ChildHolder2) v.getTag();
		setIntentInt("currOperatingType", OnlineExamActivity.ANSWER_EXAM);
		// The stored index is the cell's displayed number minus 2, so cell 3 gives 1.
		setIntentInt("currQuestionIndex",
				Integer.parseInt(holder.textView.getText().toString()) - 2);
		startActivity(R.string.conductExamActivity);
	}

}
