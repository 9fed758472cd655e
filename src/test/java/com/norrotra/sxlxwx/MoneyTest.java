/*
 * Drives the member centre's recharge, ordering, order list and purchased-course screens under
 * Robolectric, against the server that AppTestSupport starts before every test. Users and their
 * money are made directly through server calls (registration, card recharge, orders) in newUser
 * and serverList. memberCentre then seeds the prefs and intent a logged-in session holds and
 * builds the screen. Each test reaches a screen by clicking a tagged view and following the
 * started intent. Asynchronous answers are awaited with waitUntil on a toast, a dialog or a view
 * change, and balance checks read both the shown label and the "accountOver" preference.
 */
package com.norrotra.sxlxwx;

import static com.norrotra.sxlxwx.AppTestSupport.context;
import static com.norrotra.sxlxwx.AppTestSupport.follow;
import static com.norrotra.sxlxwx.AppTestSupport.launch;
import static com.norrotra.sxlxwx.AppTestSupport.serverList;
import static com.norrotra.sxlxwx.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.norrotra.sxlxwx.view.AccountRechargeActivity;
import com.norrotra.sxlxwx.view.CourseActivity;
import com.norrotra.sxlxwx.view.MemberCenterActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** The member centre's recharge, course ordering, orders and purchased courses. */
@RunWith(RobolectricTestRunner.class)
public class MoneyTest {

	@Before
	public void setUp() {
		// The server must be up before newUser or any screen sends a request.
		AppTestSupport.startServer();
	}

	/** A freshly registered user, charged with the given cards; returns its id. */
	private static String newUser(String... cards) throws Exception {
		// System.nanoTime keeps every user name distinct, so repeated registrations in one run
		// never collide; the first element of the reply is the new user's id.
		String id = (String) serverList("reg?userName=m" + System.nanoTime() + "&password=1234567&mobile=13800000009&realName=Money").get(0);
		for (String card : cards) {
			// The card password is built from the card number. For "SX2024001", substring(7) is
			// "01", giving "8" + "01" + "5" + "01" = "801501", the pair the refused-card test
			// types. Each recharge must answer "1", or the test fails before any screen opens.
			assertEquals("1", serverList("cardRecharge?userId=" + id + "&cardNo=" + card + "&cardPassword=8" + card.substring(7) + "5"
					+ card.substring(7) + "&sign=s&isLogin=1").get(0));
		}
		return id;
	}

	/** The member centre of a logged-in user, with prefs and extras as the login and later starts leave them. */
	private static ActivityController<MemberCenterActivity> memberCentre(String userId, String balance) {
		// commit() writes synchronously, so the prefs are in place before the activity reads them
		// during setup().
		context().getSharedPreferences("sxlxwxdata", Context.MODE_PRIVATE).edit().putString("userId", userId)
				.putString("realName", "Money").putString("accountOver", balance).commit();
		Intent intent = new Intent(context(), MemberCenterActivity.class).putExtra("userId", userId)
				.putExtra("state", "5").putExtra("realName", "Money").putExtra("avatar", "images/default.png")
				.putExtra("accountOver", balance).putExtra("beginLoginTime", Long.MAX_VALUE);
		// setup() runs create, start and resume, so the returned activity is already showing its
		// views.
		return Robolectric.buildActivity(MemberCenterActivity.class, intent).setup();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void click(Activity a, String tag) {
		// The tag is looked up across the whole window, so it must equal the tag the layout sets,
		// or findViewWithTag returns null and the click throws.
		a.getWindow().getDecorView().findViewWithTag(tag).performClick();
	}

	private static <T extends Activity> T openList(MemberCenterActivity mc, String tag) {
		click(mc, tag);
		// The click may start the next screen only after background work, so this waits until a
		// start is queued before follow takes it.
		waitUntil(() -> shadowOf(mc).peekNextStartedActivity() != null);
		return follow(mc);
	}

	private static AlertDialog dialogSaying(String message) {
		// Matches on the exact message, because an earlier dialog may still be the latest one when
		// this is called.
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& message.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void waitForToast(String text) {
		waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	private static AccountRechargeActivity openRecharge(MemberCenterActivity mc, int item) {
		click(mc, "openAccountRecharge");
		// The recharge button shows a chooser; item 0 opens the card form and item 1 the online
		// form, as the tests use them.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		return follow(mc);
	}

	private static void setEdit(Activity a, int id, String value) {
		((EditText) a.findViewById(id)).setText(value);
	}

	private static String balancePref() {
		return context().getSharedPreferences("sxlxwxdata", Context.MODE_PRIVATE).getString("accountOver", null);
	}

	/** Ticks the course rows with these names. */
	private static void tick(CourseActivity course, String... names) {
		ListView list = (ListView) course.findViewById(R.id.courseList);
		for (String name : names) {
			// Only rows currently laid out as children are searched, so a name that is not on
			// screen is silently skipped, and a name given twice clicks its row twice and unticks
			// it.
			for (int i = 0; i < list.getChildCount(); i++) {
				TextView check = (TextView) list.getChildAt(i).findViewById(R.id.courseItemNameCheckId);
				if (check != null && name.equals(check.getText().toString())) {
					list.getChildAt(i).performClick();
				}
			}
		}
	}

	@Test
	public void cardRechargeShowsNewBalanceInMemberCentre() throws Exception {
		ActivityController<MemberCenterActivity> controller = memberCentre(newUser(), "0");
		MemberCenterActivity mc = controller.get();
		assertEquals("0元", text(mc, R.id.accountOverMoneyId));
		click(mc, "openAccountRecharge");
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		// The request is peeked before follow consumes it, so it can be handed back to
		// receiveResult after the recharge screen closes.
		Intent request = shadowOf(mc).peekNextStartedActivityForResult().intent;
		AccountRechargeActivity recharge = follow(mc);
		setEdit(recharge, R.id.inputCardEditId, "SX2024006");
		setEdit(recharge, R.id.inputPassWordEditId, "806506");
		click(recharge, "cardConfirmRecharge");
		// The card field vanishing is the sign that the request has finished and the screen has
		// switched its view.
		waitUntil(() -> recharge.findViewById(R.id.inputCardEditId) == null);
		assertEquals("充值成功，充值100元，余额100元", ShadowToast.getTextOfLatestToast());
		click(recharge, "exit");
		assertTrue(recharge.isFinishing());

		// The result is delivered between pause and resume, the order used when returning from a
		// child screen, so the new balance is read on resume.
		controller.pause();
		shadowOf(mc).receiveResult(request, shadowOf(recharge).getResultCode(), shadowOf(recharge).getResultIntent());
		controller.resume();
		assertEquals("100元", text(mc, R.id.accountOverMoneyId));
		assertEquals("100", balancePref());
	}

	@Test
	public void cardRechargeRefusesEmptyWrongAndUsedCards() throws Exception {
		String id = newUser("SX2024001");
		AccountRechargeActivity recharge = openRecharge(memberCentre(id, "50").get(), 0);
		click(recharge, "cardConfirmRecharge");
		// With both fields empty the check happens at once, so the toast is asserted without
		// waiting.
		assertEquals(recharge.getString(R.string.memberUserLoginNameErrorStr), ShadowToast.getTextOfLatestToast());
		setEdit(recharge, R.id.inputCardEditId, "SX2024002");
		setEdit(recharge, R.id.inputPassWordEditId, "000000");
		click(recharge, "cardConfirmRecharge");
		waitForToast("卡号或密码错误");
		setEdit(recharge, R.id.inputCardEditId, "SX2024001");
		// "801501" is the right password for SX2024001, but newUser already spent that card.
		setEdit(recharge, R.id.inputPassWordEditId, "801501");
		click(recharge, "cardConfirmRecharge");
		waitForToast("此卡已使用");
		// With no successful recharge the result stays RESULT_CANCELED and the stored balance
		// keeps the seeded "50".
		assertEquals(Activity.RESULT_CANCELED, shadowOf(recharge).getResultCode());
		assertEquals("50", balancePref());
	}

	@Test
	public void onlineRechargeStandInAnswersUnpaidAndCreditsNothing() throws Exception {
		AccountRechargeActivity recharge = openRecharge(memberCentre(newUser(), "0").get(), 1);
		setEdit(recharge, R.id.inputMoneyEditId, "30");
		click(recharge, "alipayConfirmRechargeclick");
		// The online form answers with an error toast; neither the intent extra nor the pref moves
		// from "0".
		waitForToast(recharge.getString(R.string.alipayErrorStr));
		assertEquals(Activity.RESULT_CANCELED, shadowOf(recharge).getResultCode());
		assertEquals("0", recharge.getIntent().getStringExtra("accountOver"));
		assertEquals("0", balancePref());
	}

	@Test
	public void buyCoursesFromBalance() throws Exception {
		String id = newUser("SX2024007", "SX2024008");
		CourseActivity course = openList(memberCentre(id, "200").get(), "openOrderCourser");
		assertEquals(course.getString(R.string.dinggoukecheng), text(course, R.id.title));
		tick(course, "财经法规与会计职业道德 直通车", "初级会计电算化 直通车");
		// The two ticked prices are 100 and 80, as the purchased list below confirms, so 100 + 80
		// = 180.
		assertEquals("180", text(course, R.id.costTotalId));
		// A ticked row bound again, as scrolling it back into view does, stays ticked and is counted once.
		ListView list = (ListView) course.findViewById(R.id.courseList);
		// A null convertView makes the adapter build a fresh row for position 1, so its tick must
		// come from the adapter's own state. Clicking it drops the total to 180 - 100 = 80, and
		// clicking again brings it back to 180, not 280.
		View again = list.getAdapter().getView(1, null, list);
		assertEquals("财经法规与会计职业道德 直通车", ((CheckBox) again.findViewById(R.id.courseItemNameCheckId)).getText().toString());
		assertTrue(((CheckBox) again.findViewById(R.id.courseItemNameCheckId)).isChecked());
		again.performClick();
		assertEquals("80", text(course, R.id.costTotalId));
		again.performClick();
		assertEquals("180", text(course, R.id.costTotalId));
		click(course, "orderButClick");
		// The seeded balance of 200 covers 180, so 0 is left to pay; in this dialog the negative
		// button is the one that confirms.
		dialogSaying("所选课程共180元，账户余额200元，还需支付0元。确定订购吗？").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		dialogSaying("订购成功");
		// 200 - 180 = 20 remains in the stored balance.
		assertEquals("20", balancePref());
		// Compared as sets, so the server's order does not matter; each entry is product id, name
		// and price.
		assertEquals(Set.of(List.of("102", "财经法规与会计职业道德 直通车", "100"), List.of("103", "初级会计电算化 直通车", "80")),
				new HashSet<>(serverList("throughCourses?userId=" + id + "&sign=s&isLogin=1")));
	}

	@Test
	public void orderBeyondBalanceStaysUnpaidAndKeepsBalance() throws Exception {
		String id = newUser("SX2024002");
		CourseActivity course = openList(memberCentre(id, "50").get(), "openOrderCourser");
		tick(course, "会计基础 直通车", "会计从业资格 全科直通车");
		assertEquals("260", text(course, R.id.costTotalId));
		click(course, "orderButClick");
		// 260 against a balance of 50 leaves 210 to pay; confirming is refused and the stored
		// balance stays at 50.
		dialogSaying("所选课程共260元，账户余额50元，还需支付210元。确定订购吗？").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitForToast(course.getString(R.string.orderCourseErrorStr));
		assertEquals("50", balancePref());
	}

	@Test
	public void myOrdersListsOrdersAndUnpaidOneOffersPayment() throws Exception {
		String id = newUser("SX2024009");
		// Orders are placed straight on the server, and the first reply element is the order
		// number. Product 103 ends up paid and 201, priced 260, unpaid, as the row checks below
		// expect.
		String paid = (String) serverList("orderProduct?userId=" + id + "&productIds=103&sign=s&isLogin=1").get(0);
		String unpaid = (String) serverList("orderProduct?userId=" + id + "&productIds=201&sign=s&isLogin=1").get(0);
		CourseActivity course = openList(memberCentre(id, "20").get(), "openMyOrders");
		assertEquals(course.getString(R.string.myOrderStr), text(course, R.id.title));
		ListView list = (ListView) course.findViewById(R.id.courseList);
		assertEquals(2, list.getChildCount());
		View first = list.getChildAt(0);
		View second = list.getChildAt(1);
		assertEquals("订单号：" + paid, ((TextView) first.findViewById(R.id.myorders_orderTextId)).getText().toString());
		assertEquals("状态：已付款", ((TextView) first.findViewById(R.id.myorders_orderStatusText)).getText().toString());
		// The pay button is hidden on a paid row and used on the unpaid one below.
		assertEquals(View.GONE, first.findViewById(R.id.myordersPayment).getVisibility());
		assertEquals("订单号：" + unpaid, ((TextView) second.findViewById(R.id.myorders_orderTextId)).getText().toString());
		assertEquals("金额：260", ((TextView) second.findViewById(R.id.myorders_orderPriceText)).getText().toString());
		assertEquals("状态：未付款", ((TextView) second.findViewById(R.id.myorders_orderStatusText)).getText().toString());
		assertTrue(((TextView) second.findViewById(R.id.myorders_orderOrderdateText)).getText().toString().startsWith("日期：20"));
		second.findViewById(R.id.myordersPayment).performClick();
		// Paying the unpaid order from its row meets the same refusal as ordering beyond the
		// balance.
		waitForToast(course.getString(R.string.orderCourseErrorStr));
	}

	@Test
	public void purchasedCoursesListsWhatTheUserBought() throws Exception {
		String id = newUser("SX2024010");
		// The reply is ignored; only the resulting purchase of product 102 matters.
		serverList("orderProduct?userId=" + id + "&productIds=102&sign=s&isLogin=1");
		CourseActivity course = openList(memberCentre(id, "0").get(), "openOrderThroughCourses");
		assertEquals(course.getString(R.string.purchasedCourseStr), text(course, R.id.title));
		ListView list = (ListView) course.findViewById(R.id.courseList);
		assertEquals(1, list.getChildCount());
		assertEquals("财经法规与会计职业道德 直通车", ((TextView) list.getChildAt(0).findViewById(R.id.courseItemNameTextId)).getText().toString());
		assertEquals("100", ((TextView) list.getChildAt(0).findViewById(R.id.courseItemPriceTextId)).getText().toString());
	}

	@Test
	public void ordersAndPurchasedCoursesOpenEmptyForAUserWithNone() throws Exception {
		MemberCenterActivity mc = memberCentre(newUser(), "0").get();
		CourseActivity orders = openList(mc, "openMyOrders");
		assertEquals(orders.getString(R.string.myOrderStr), text(orders, R.id.title));
		// Both list screens are CourseActivity, told apart only by their title; the adapter count
		// is 0 for a user with no orders or purchases.
		assertEquals(0, ((ListView) orders.findViewById(R.id.courseList)).getAdapter().getCount());
		CourseActivity bought = openList(mc, "openOrderThroughCourses");
		assertEquals(bought.getString(R.string.purchasedCourseStr), text(bought, R.id.title));
		assertEquals(0, ((ListView) bought.findViewById(R.id.courseList)).getAdapter().getCount());
	}

	@Test
	public void guestIsRefusedCourseScreensAndRecharge() {
		// "0" is the guest user id; each launch copies this intent with new Intent(guest), then
		// setClass points the copy at its target screen.
		Intent guest = new Intent().putExtra("userId", "0").putExtra("data", new ArrayList<String>());
		launch(CourseActivity.class, new Intent(guest).setClass(context(), CourseActivity.class));
		assertEquals(context().getString(R.string.notLoginErrorNotUseFunStr),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		AccountRechargeActivity recharge = launch(AccountRechargeActivity.class,
				new Intent(guest).setClass(context(), AccountRechargeActivity.class));
		setEdit(recharge, R.id.inputCardEditId, "SX2024003");
		setEdit(recharge, R.id.inputPassWordEditId, "803503");
		click(recharge, "cardConfirmRecharge");
		assertEquals(context().getString(R.string.notLoginErrorNotUseFunStr), ShadowToast.getTextOfLatestToast());
	}
}
