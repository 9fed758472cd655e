/*
 * Base logic for one exam question type: it reads the current question from the
 * ConductExamActivity's Intent extras, renders its text as HTML in a WebView, fills the title and
 * type labels, and grades the user's answer against the "currRinghtAnswer" extra. Subclasses
 * supply getUserAnswer, setUserAnswer and disableSelect, and the static getViewStub and
 * getQuestionTypeInterface pick the layout and the subclass from the type name. The activity must
 * be set through setConductExamActivity before any other call, because every view lookup and extra
 * read goes through it, and destroyAndExit clears it again. The WebView calls back into
 * setQuestionContentSize and openCalculator through a JavaScript bridge, and sizes reach the UI as
 * Handler messages carrying a "runMethod" name and a "height" value.
 */
package com.norrotra.sxlxwx.service.question;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.norrotra.sxlxwx.R;
import com.norrotra.sxlxwx.dao.QuestionInfoDao;
import com.norrotra.sxlxwx.utils.ControlsUtils;
import com.norrotra.sxlxwx.utils.StringUtils;
import com.norrotra.sxlxwx.utils.TypeUtils;
import com.norrotra.sxlxwx.view.ConductExamActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 题类型业务逻辑
 */
@SuppressLint("SetJavaScriptEnabled")
public abstract class QuestionTypeService {

	/**
	 * 选项
	 */
	public static final String OPTION1 = "A"; // A选项
	public static final String OPTION2 = "B"; // B选项
	public static final String OPTION3 = "C"; // C选项
	public static final String OPTION4 = "D"; // D选项

	/**
	 * 用户做当前题目的结果: 
	 * -2: 未选择答案 
	 * 0: 做题成功
	 * -1:做题失败
	 */
	public static final int USER_QUESTION_DO_SUCCESS = 0; // 正确
	public static final int USER_QUESTION_DO_ERROR = -1; // 错误
	public static final int USER_QUESTION_NOT_DO = -2; // 未答

	/**
	 * 回答题目的Activity
	 */
	protected ConductExamActivity conductExamActivity;

	/**
	 * 控件
	 */
	private View questionInformationLinear;
	private TextView questionType;
	private View resolveLinearLayout;

	private TextView conductExamTitleId;

	/**
	 * Looks the view up in the activity on the first call and caches it. A null result is not
	 * cached, so the lookup repeats on later calls until the view exists; the other lazy getters
	 * work the same way.
	 */
	public View getQuestionInformationLinear() {
		if (questionInformationLinear == null) {
			questionInformationLinear = this
					.findViewById(R.id.questionInformationLinear);
		}
		return questionInformationLinear;
	}

	public TextView getQuestionType() {
		if (questionType == null) {
			questionType = (TextView) this.findViewById(R.id.questionType);
		}
		return questionType;
	}

	public View getResolveLinearLayout() {
		if (resolveLinearLayout == null) {
			resolveLinearLayout = this
					.findViewById(R.id.resolveLinearLayout);
		}
		return resolveLinearLayout;
	}

	/**
	 * @return 回答题目的Activity
	 */
	public ConductExamActivity getConductExamActivity() {
		return conductExamActivity;
	}

	/**
	 * @param 回答题目的Activity
	 *            the conductExamActivity to set
	 */
	public void setConductExamActivity(ConductExamActivity conductExamActivity) {
		// The identity check only skips a redundant write; the effect is the same as a plain
		// assignment.
		if (this.conductExamActivity != conductExamActivity)
			this.conductExamActivity = conductExamActivity;
	}

	public TextView getConductExamTitleId() {
		if (conductExamTitleId == null) {
			conductExamTitleId = (TextView) this
					.findViewById(R.id.conductExamTitleId);
		}
		return conductExamTitleId;
	}

	/**
	 * 设置题目内容
	 */
	public void setQuestionContentValue() {
		// The WebView is created and configured only on the first load. Later questions reuse it
		// and only get new markup.
		WebView questionContent = this.conductExamActivity.getQuestionService()
				.getQuestionContent();
		// 第一次加载
		if (questionContent == null) {
			questionContent = this.conductExamActivity.getQuestionService()
					.loadQuestionContent();
			questionContent.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);

			WebSettings ws = questionContent.getSettings();
			ws.setCacheMode(WebSettings.LOAD_NO_CACHE);
			ws.setJavaScriptEnabled(true);
			// The bridge name must match the "questionTypeService." prefix used in the onload and
			// onclick markup built below, or those calls find no object.
			questionContent.addJavascriptInterface(this, "questionTypeService");

			// 显示滚动条
			questionContent.setVerticalScrollBarEnabled(true);
		}
		// The view is shown again here in case it was hidden, so new content is never loaded into
		// an invisible view.
		if (questionContent.getVisibility() == View.GONE) {
			questionContent.setVisibility(View.VISIBLE);
		}
		questionContent.getSettings().setDefaultTextEncodingName("UTF-8"); // 设置编码
		StringBuilder dataStr = new StringBuilder();
		dataStr.append("<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\">");
		dataStr.append("<html xmlns=\"http://www.w3.org/1999/xhtml\">");
		dataStr.append("<body ");
		// 以下方法只能在11版本以上用
		if (Build.VERSION.SDK_INT > 10) {
			// onload reports the rendered body height back through the bridge, so
			// setQuestionContentSize can size the view from real content. Devices at API 10 or
			// below get no callback and use the fixed delayed size further down instead.
			dataStr.append("onload=\"javascript:questionTypeService.setQuestionContentSize(document.body.clientHeight);\"");
		}
		// loadData reads the markup as URL-encoded, where a raw '#' would end it, so the colour's '#'
		// is written %23, as replaceAndroidChar does for the content.
		dataStr.append(" style=\"background:%23FEFBE8;font-size:20px; \">");
		// The question text comes from the "currQuestionContent" extra and passes through
		// replaceAndroidChar before it is embedded in the body.
		dataStr.append(StringUtils.replaceAndroidChar(getStringExtra("currQuestionContent"))); // 赋值题目内容
		// 以下方法只能在11版本以上用
		if (Build.VERSION.SDK_INT > 10) {
			// The link calls openCalculator through the bridge, so it is only added where the
			// bridge markup is also used.
			dataStr.append("<br/><a style=\"cursor:pointer\" onclick=\"questionTypeService.openCalculator()\"><strong style=\"color: red\">计算器</strong></a>");
		}
		dataStr.append("</body></html>");
		questionContent.loadData(dataStr.toString(), "text/html;charset=utf-8",
				null);

		// 以下方法只能在11版本以下用
		if (Build.VERSION.SDK_INT <= 10) {
			// On old devices the height is not measured: a third of the screen is posted 500 ms
			// after loading starts.
			this.setQuestionSize(questionContent, 500);
		}

		// 刷新
		questionContent.reload();
	}

	/**
	 * 设置高度
	 */
	@JavascriptInterface
	public void setQuestionContentSize(int contentHeight) {
		// 1/3屏幕的高
		int maxHeight = ControlsUtils
				.getCurrScreenSize(this.conductExamActivity)[0] / 3;
		// 实际的
		int height = ControlsUtils.dip2px(this.conductExamActivity,
				contentHeight + 5);
		// 如果实际高度大于1/3屏幕的高。给予1/3屏幕的高
		if (height > maxHeight) {
			// Cap at a third of the first value from getCurrScreenSize. For example, 1200 gives a
			// cap of 400; 100 dip at density 2 gives 210 px and is kept, while 300 dip gives 610
			// px and is cut to 400.
			height = maxHeight;
		}
		// The height goes to the activity's Handler instead of being applied here, because bridge
		// methods run on a WebView background thread and not on the UI thread. The message names
		// "setQuestionSizeHandler" and carries the pixel height as a long.
		Handler myHandler = this.conductExamActivity.getHandler();
		Message msg = myHandler.obtainMessage();
		msg.getData()
				.putString("runMethod", "setQuestionSizeHandler");
		msg.getData().putLong("height", height);
		myHandler.sendMessage(msg);
		System.out.println("高度" + height);
	}

	/**
	 * Posts a "setQuestionSizeHandler10" message after delay milliseconds, with one third of the
	 * first value from getCurrScreenSize as the height; for example, 1200 gives 400. The content
	 * is not measured, and the view argument is not read.
	 */
	public void setQuestionSize(View view, long delay) {
		int[] screenSize = ControlsUtils
				.getCurrScreenSize(this.conductExamActivity);
		Handler myHandler = this.conductExamActivity.getHandler();
		Message msg = myHandler.obtainMessage();
		msg.getData().putString("runMethod",
				"setQuestionSizeHandler10");
		msg.getData().putLong("height", screenSize[0] / 3);
		myHandler.sendMessageDelayed(msg, delay);
	}

	/**
	 * 初始化
	 */
	public void init(String currTimuLeiXing, ViewStub contentViewStub) {
		// 隐藏解答控件
		this.getResolveLinearLayout().setVisibility(View.GONE);

		// 赋值题目内容
		this.setQuestionContentValue();
		// 赋值标题
		this.getConductExamTitleId().setText(
				this.conductExamActivity.getString(
						R.string.conductExamTitleStr, this.conductExamActivity
								.getCurrQuestionIndex() + 1,
						this.conductExamActivity.getQuestionIds().size()));

		// 赋值题型信息
		this.getQuestionType().setText(
				this.conductExamActivity.getString(
						R.string.questionType,
						this.getStringExtra("currTypeName"),
						this.conductExamActivity.getQuestionService()
								.getQuestionId()));

		// 显示打开题的动画
		this.showAnimation(contentViewStub);
		// 题型业务逻辑初始化
		this.conductExamActivity.getQuestionService().initQuestioTypeService(
				this);
	}

	/**
	 * 获取试卷ID
	 * 
	 * @return
	 */
	public String getPaperId() {
		return this.conductExamActivity.getIntentString("paperId");
	}

	/**
	 * Making a ViewStub visible inflates it the first time. The animation resource id comes from
	 * the "animation" Intent extra and defaults to question_next_anim when that extra is absent.
	 */
	public void showAnimation(ViewStub contentViewStub) {
		// 显示题控件
		contentViewStub.setVisibility(View.VISIBLE);
		// 显示动画
		Animation myAnimation = AnimationUtils.loadAnimation(
				conductExamActivity,
				this.getIntent().getIntExtra("animation",
						R.anim.question_next_anim));
		this.getQuestionInformationLinear().startAnimation(myAnimation);
	}

	/**
	 * Subclasses make their answer controls read-only, for example when an answered paper is being
	 * viewed.
	 */
	public abstract void disableSelect();

	/**
	 * 返回当前用户答题结果：0为正确，-1为错误，-2为未答
	 * 
	 * @return
	 */
	public int getCurrUserDoQuestionStatus() {
		// 当前正确答案
		String answer = this.conductExamActivity
				.getIntentString("currRinghtAnswer");
		// 当前用户的答案
		String userAnswer = getUserAnswer();
		// A null user answer is checked first and counts as unanswered. Otherwise an exact string
		// match decides: "A" against "A" gives 0, and "B" against "A" gives -1.
		if (userAnswer == null) {
			return USER_QUESTION_NOT_DO;
		} else if (answer.equals(userAnswer)) {
			return USER_QUESTION_DO_SUCCESS;
		} else {
			return USER_QUESTION_DO_ERROR;
		}
	}

	/**
	 * 返回用户的答案
	 * 
	 * @return
	 */
	public abstract String getUserAnswer();

	/**
	 * 设置用户的答案
	 */
	public abstract void setUserAnswer(String userAnswer);

	/**
	 * 按了确定按钮
	 */
	public void pressDetermine() {
		// 查看解答
		this.conductExamActivity.getQuestionService().resolve();

		// 获取当前用户做这道题的结果
		int status = this.getCurrUserDoQuestionStatus();

		// 设置已确定
		this.conductExamActivity.setIntentInt("isPressDetermine", ConductExamActivity.PRESSDETERMINE);

		// Only a correct answer moves to the next question. An unanswered question shows only a
		// prompt, and a wrong one shows the message followed by the correct answer read again from
		// "currRinghtAnswer". The answer is resolved and "isPressDetermine" is set before this
		// switch, whatever the status is.
		switch (status) {
		case USER_QUESTION_DO_SUCCESS:
			// 显示消息
			this.conductExamActivity.showMess(this.conductExamActivity
					.getString(R.string.correctStr));
			// 下一道题
			this.conductExamActivity.getQuestionService().nextQuestion();
			break;
		case USER_QUESTION_NOT_DO:
			this.conductExamActivity.showMess(this.conductExamActivity
					.getString(R.string.notSelectAnswerStr));
			break;
		default:
			this.conductExamActivity.showMess(this.conductExamActivity
					.getString(R.string.wrongAnswerStr)
					+ this.conductExamActivity
							.getIntentString("currRinghtAnswer"));
			break;
		}
	}

	/**
	 * 返回用户的成绩
	 * @param isRight
	 * @param errordo
	 * @return
	 */
	public String getUserScore(int isRight,int errordo) {
		String currSocre = this.conductExamActivity
				.getIntentString("currSocre");
		String score = "0";
		// The score is the "currSocre" extra only when errordo is 0; any other value, such as 1,
		// gives "0".
		if(errordo==0){
			score = currSocre;
		}
		return score;
	}

	/**
	 * 摧毁此当前题类型业务逻辑
	 * 
	 * @param currTimuLeiXing
	 * @param contentViewStub
	 */
	public void destroy(String currTimuLeiXing, ViewStub contentViewStub) {
	}

	/**
	 * Every view lookup goes through the activity, so it needs conductExamActivity to be set.
	 */
	protected View findViewById(int id) {
		return this.conductExamActivity.findViewById(id);
	}

	/**
	 * The id must belong to a TextView, or the cast throws.
	 */
	protected void setTextViewText(int id, String textValue) {
		TextView textView = (TextView) findViewById(id);
		textView.setText(textValue);
	}

	protected Intent getIntent() {
		return this.conductExamActivity.getIntent();
	}

	protected String getStringExtra(String name) {
		Intent mIntent = this.getIntent();
		return mIntent.getStringExtra(name);
	}

	/**
	 * Writes into the activity's own Intent, so later getStringExtra calls in this class see the
	 * new value.
	 */
	protected void putExtra(String name, String value) {
		Intent mIntent = this.getIntent();
		mIntent.putExtra(name, value);
	}

	/**
	 * 根据题型返回对应的ViewStub
	 * 
	 * @param currTimuLeiXing
	 * @return
	 */
	public static int getViewStub(ConductExamActivity conductExamActivity,
			String currTimuLeiXing) {
		// 多选题、案例分析题、不定项选择题
		if ("多选题".equals(currTimuLeiXing)
				|| "案例分析题".equals(currTimuLeiXing)
				|| "不定项选择题".equals(currTimuLeiXing)) {
			// The three multi-answer types share one layout, while getQuestionTypeInterface gives
			// each of them its own service class.
			return R.id.multiplechoiceViewStub;
		}
		// 借贷书写方向题
		else if ("计算分析题".equals(currTimuLeiXing)
				&& conductExamActivity.getIntentString("currOptioncontent1").indexOf(
				"分录") != -1) {
			// "分录" is tested before "计算", so option content containing both selects the
			// debit/credit layout. getQuestionTypeInterface follows the same order, and the two
			// must stay in step.
			return R.id.borrowingDirectionViewStub;
		}
		// 计算相关
		else if ("计算分析题".equals(currTimuLeiXing)
				&& conductExamActivity.getIntentString("currOptioncontent1").indexOf(
				"计算") != -1) {
			return R.id.calculateMoneyQuestionViewStub;
		}
		// 单选题、判断题
		else if ("单选题".equals(currTimuLeiXing) || "判断题".equals(currTimuLeiXing)) {
			// True/false questions reuse the single-choice layout; SingleChoiceService.hideView
			// hides options C and D for them.
			return R.id.singlechoiceViewStub;
		}
		// 0 means that no stub matched. This happens for a "计算分析题" whose first option contains
		// neither keyword and for any other type name, even though getQuestionTypeInterface gives
		// those types the single-choice service.
		return 0;
	}

	/**
	 * 返回题型接口
	 * 
	 * @param conductExamActivity
	 * @param currTimuLeiXing
	 * @return
	 */
	public static QuestionTypeService getQuestionTypeInterface(
			ConductExamActivity conductExamActivity, String currTimuLeiXing) {
		// The checks run in order, and the first match wins, so the two "计算分析题" branches are only
		// reached after the named choice types.
		QuestionTypeService questionTypeService = null;
		// 多选题
		if ("多选题".equals(currTimuLeiXing)) {
			questionTypeService = MultipleChoiceService
					.getQuestionTypeInterface(conductExamActivity);
		}
		// 不定项选择题
		else if ("不定项选择题".equals(currTimuLeiXing)) {
			questionTypeService = IndefiniteTermService
					.getQuestionTypeInterface(conductExamActivity);
		}
		// 案例分析题
		else if ("案例分析题".equals(currTimuLeiXing)) {
			questionTypeService = CaseAnalysisQuestionService
					.getQuestionTypeInterface(conductExamActivity);
		}
		// 单选题
		else if ("单选题".equals(currTimuLeiXing) || "判断题".equals(currTimuLeiXing)) {
			questionTypeService = SingleChoiceService
					.getQuestionTypeInterface(conductExamActivity);
		}
		// 借贷书写方向题
		else if ("计算分析题".equals(currTimuLeiXing)
				&& conductExamActivity.getIntentString("currOptioncontent1").indexOf(
				"分录") != -1) {
			questionTypeService = BorrowingDirectionService
					.getBorrowingDirectionService(conductExamActivity);
		}
		// 计算相关
		else if ("计算分析题".equals(currTimuLeiXing)
				&& conductExamActivity.getIntentString("currOptioncontent1").indexOf(
				"计算") != -1) {
			questionTypeService = CalculateMoneyQuestionService
					.getCalculateMoneyQuestionService(conductExamActivity);
		}
		// 其他题
		else {
			// Every type name that is not matched, null included, falls back to the single-choice
			// service.
			questionTypeService = SingleChoiceService
					.getQuestionTypeInterface(conductExamActivity);
		}

		return questionTypeService;
	}

	/**
	 * 返回int已经存在Intent当中的数据
	 * 
	 * @param name
	 * @return
	 */
	public int getIntentInt(String name) {
		Intent viewIntent = this.conductExamActivity.getIntent();
		// Returns -1 when the extra is missing.
		return viewIntent.getIntExtra(name, -1);
	}

	/**
	 * 退出
	 */
	public static void destroyResources() {

	}

	/**
	 * 退出
	 */
	public void destroyAndExit() {
		// After this, every method that reaches the activity throws a NullPointerException until
		// setConductExamActivity is called again.
		conductExamActivity = null;
	}

	/**
	 * 打开计算器
	 */
	@JavascriptInterface
	public void openCalculator() {
		// Runs when the calculator link in the WebView markup is tapped, through the JavaScript
		// bridge.
		this.conductExamActivity.openCalculate();
	}

	/**
	 * 求解题目信息
	 * 
	 * @param sdb
	 * @param map
	 * @param currQuestionId
	 * @return
	 */
	public List bindingQuestionInfo(SQLiteDatabase sdb, Map<String, String> map,
			String currQuestionId) {
		// Entries are added at fixed positions: TypeId, TypeName, content, RightAnswer, ComboId
		// and Analysis. The option texts and a number entry from getQuestionOptions follow them,
		// and sdb and map are passed on for that step.
		List<String> questionInfo = new ArrayList<String>();

		// 实际类型
		questionInfo.add(map.get("TypeId"));
		// 题类型
		questionInfo.add(map.get("TypeName"));
		// 题内容
		questionInfo.add(this.getQuestionContext(map));
		// 正确答案
		questionInfo.add(map.get("RightAnswer"));
		// 组合ID
		questionInfo.add(map.get("ComboId"));
		// 题解析
		questionInfo.add(map.get("Analysis"));

		// 查询题的所有选项
		this.getQuestionOptions(questionInfo, sdb, currQuestionId, map);

		return questionInfo;
	}

	/**
	 * 返回题内容，子类可重写
	 * 
	 * @param map
	 * @return
	 */
	public String getQuestionContext(Map<String, String> map) {
		// The default content is the raw "Content" column. Subclasses can override this to build
		// the text another way.
		return map.get("Content");
	}

	/**
	 * 查询题的所有选项
	 * 
	 * @param questionInfo
	 * @param sdb
	 * @param currQuestionId
	 * @param map
	 */
	public void getQuestionOptions(List<String> questionInfo,
			SQLiteDatabase sdb, String currQuestionId, Map<String, String> map) {
		// 题的选项内容
		List<String> optionContents = QuestionInfoDao
				.getQuestionOptionContents(sdb, currQuestionId);
		// The options follow the six fixed entries, in the order the DAO returns them.
		for (int i = 0; i < TypeUtils.getListSize(optionContents); i++) {
			questionInfo.add(optionContents.get(i));
		}

		// 初始化左边的数字为0
		questionInfo.add("0");
	}

	/**
	 * 查询题的数字
	 * 
	 * @param questionInfo
	 * @param sdb
	 * @param currQuestionId
	 * @param comboId
	 */
	public void getComboNumber(List<String> questionInfo, SQLiteDatabase sdb,
			String currQuestionId, int comboId) {
		// 相同题干id集合
		List<String> comboQuestionIds = QuestionInfoDao.getComboQuestionIdList(
				sdb, comboId);

		// 题干id
		if (currQuestionId != null) {
			// showNum counts from 1, so the added entry is the question's 1-based position in its
			// combo list. For example, ids [a, b, c] with current id b add "2". An id missing from
			// the list adds nothing, and a null id adds "0".
			int showNum = 0;
			for (int i = 0; i < TypeUtils.getListSize(comboQuestionIds); i++) {
				showNum++;

				if (currQuestionId.equals(comboQuestionIds.get(i))) {
					questionInfo.add(showNum + "");
					break;
				}
			}

		} else {
			questionInfo.add("0");
		}
	}

}
