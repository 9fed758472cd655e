/*
 * Shows one of three course lists, order courses, purchased courses or my orders, chosen by
 * "runInitMethod" and built from the "data" list in the intent. The screen requires a logged-in
 * user and that data. In order mode, the adapter tracks the selected holders and the total, and
 * calculateTotalMoney adjusts the shown total on each selection change. orderButClick checks the
 * preconditions and asks for confirmation with the total, the balance and the amount due.
 * orderProduct then starts CourseThreadService's "orderProduct", which can read the total and the
 * product ids through the getters.
 */
package com.norrotra.sxlxwx.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.norrotra.sxlxwx.R;
import com.norrotra.sxlxwx.adapter.MyOrderListAdapter;
import com.norrotra.sxlxwx.adapter.OrderCourserListAdapter;
import com.norrotra.sxlxwx.adapter.OrderThroughCoursesListAdapter;
import com.norrotra.sxlxwx.service.threads.BaseThreadService;
import com.norrotra.sxlxwx.service.threads.CourseThreadService;
import com.norrotra.sxlxwx.utils.ControlsUtils;
import com.norrotra.sxlxwx.utils.JudgeUtils;
import com.norrotra.sxlxwx.view.handle.CourseHandler;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;

public class CourseActivity extends BaseActivity {
    /**
     * The adapter type depends on the mode; the order getters cast it to OrderCourserListAdapter,
     * so they assume the orderCourse mode.
     */
    private BaseAdapter baseAdapter;

    @Override
    public BaseThreadService getBaseThreadService(String runMethod) {
        if (runnable == null) {
            // One service per activity; later calls only change the run method.
            runnable = new CourseThreadService(runMethod, this);
        } else {
            runnable.setRunMethod(runMethod);
        }
        return runnable;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Login is checked before data; in either error path no handler or content view is set.
        if (!isLogin()) {
            alertError(R.string.notLoginErrorNotUseFunStr);
        } else if (getIntentSerializable("data") == null) {
            alertError();
        } else {
            handler = new CourseHandler(this);
            setContentView(R.layout.course);
            setViewBackground(R.id.wodewangxiaoLayout, R.drawable.tengseback);
            setTextViewText(R.id.meifeitiyanText, R.string.comeBackStr);
            setViewBackground(R.id.meifeitiyanImg1, R.drawable.upper);
            setOnTouchListener(R.id.selectCatalogComeBack, R.drawable.back_2_03, R.drawable.backbutton);
            String runInitMethod = getIntentString("runInitMethod");
            // Any other runInitMethod value, including null, shows the error dialog.
            if ("showOrderThroughCourses".equals(runInitMethod)) {
                showOrderThroughCourses();
            } else if ("orderCourse".equals(runInitMethod)) {
                orderCourse();
            } else if ("myOrders".equals(runInitMethod)) {
                myOrders();
            } else {
                alertError();
            }
        }
    }

    public void orderCourse() {
        baseAdapter = new OrderCourserListAdapter((ArrayList) getIntentSerializable("data"), this);
        setTextViewText(R.id.title, R.string.dinggoukecheng);
        ListView listView = (ListView) findViewById(R.id.courseList);
        // The footer is inflated without a parent and added before setAdapter.
        listView.addFooterView(getLayoutInflater().inflate(R.layout.order_course_footer, null));
        listView.setAdapter(baseAdapter);
    }

    public void showOrderThroughCourses() {
        baseAdapter = new OrderThroughCoursesListAdapter((ArrayList) getIntentSerializable("data"), getLayoutInflater());
        setTextViewText(R.id.title, R.string.purchasedCourseStr);
        ListView listView = (ListView) findViewById(R.id.courseList);
        listView.setAdapter(baseAdapter);
    }

    public void myOrders() {
        baseAdapter = new MyOrderListAdapter((ArrayList) getIntentSerializable("data"), this);
        setTextViewText(R.id.title, R.string.myOrderStr);
        ListView listView = (ListView) findViewById(R.id.courseList);
        listView.setAdapter(baseAdapter);
    }

    /**
     * 返回上一级
     *
     * @param view
     */
    public void comeBack(View view) {
        finish();
        exitBeforeOperating();
    }

    public void myWangXiao() {
        if (!isLogin()) {
            openLogin();
        }
    }

    public void freeExperienceClick() {
        exit();
    }

    /**
     * 计算总价
     *
     * @return
     */
    public int calculateTotalMoney(OrderCourserListAdapter.OrderCourseListHolder courseListHolder, int totalMoney) {
        // 判断 选择与否，处理总价
        if (courseListHolder.isSelected == 0) {
            // isSelected 0 means the course was just deselected. For example, a total of 300 with
            // a price of 100 becomes 200, or 400 when the course is selected.
            totalMoney = totalMoney - courseListHolder.price;
        } else {
            totalMoney = totalMoney + courseListHolder.price;
        }
        // The new total is both shown and returned; the caller must keep the returned value.
        setTextViewText(R.id.costTotalId, totalMoney + "");
        return totalMoney;
    }

    /**
     * 订购产品环境是否运行
     */
    public boolean orderEnvironmentIsRun(OrderCourserListAdapter orderCourserListAdapter) {
        boolean result = false;
        Set<OrderCourserListAdapter.OrderCourseListHolder> courseListHolders = orderCourserListAdapter.getCourseListHolders();
        // Checks run in order: login, network, a non-empty selection, a positive total. The first
        // failure shows its message and the method returns false.
        if (!isLogin()) {
            showMess(getString(R.string.notLoginErrorNotUseFunStr));
        } else if (!JudgeUtils.isNetworkAvailable(this)) {
            ControlsUtils.openNetworkConnect(this);
        } else if (courseListHolders == null || courseListHolders.size() <= 0) {
            showMess(getString(R.string.selectOrderCourserErrorStr));
        } else if (orderCourserListAdapter.getTotalMoney() <= 0) {
            showMess(getString(R.string.alipayMoneyErrorStr));
        } else {
            result = true;
        }
        return result;
    }

    /**
     * 订购处理
     */
    public void orderButClick() {
        OrderCourserListAdapter orderCourserListAdapter = (OrderCourserListAdapter) baseAdapter;
        if (orderEnvironmentIsRun(orderCourserListAdapter)) {
            // The amount due is the total minus "accountOver" from the intent; parseInt throws if
            // that value is missing or not numeric. For example, 500 - 120 = 380, while a balance
            // of 600 gives -100, which is shown as 0.
            final int total_fee = orderCourserListAdapter.getTotalMoney() - Integer.parseInt(getIntentString("accountOver"));
            AlertDialog.Builder showBuilder = getBuilder(getString(R.string.orderProductAlertStr, orderCourserListAdapter.getTotalMoney(), getIntentString("accountOver"), total_fee < 0 ? 0 : total_fee));
            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The confirm text sits on the negative button, so only BUTTON_NEGATIVE places
                    // the order; both buttons close the dialog.
                    if (which == DialogInterface.BUTTON_NEGATIVE) {
                        orderProduct();
                    }
                    dialog.cancel();
                }
            };
            showBuilder.setNegativeButton(R.string.determineStr, listener);
            showBuilder.setNeutralButton(R.string.cancel, listener);
            showBuilder.show();
        }
    }

    public void orderProduct() {
        showProgressDialog(getString(R.string.orderProductStr));
        startCurrTask(getBaseThreadService("orderProduct"));
    }

    public int getOrderTotalMoney() {
        return ((OrderCourserListAdapter) baseAdapter).getTotalMoney();
    }

    public String getOrderProductIds() {
        OrderCourserListAdapter orderCourserListAdapter = (OrderCourserListAdapter) baseAdapter;
        Iterator<OrderCourserListAdapter.OrderCourseListHolder> orderCourseit = orderCourserListAdapter.getCourseListHolders().iterator();
        StringBuilder productIds = new StringBuilder("");
        OrderCourserListAdapter.OrderCourseListHolder orderCourseListHolder = null;
        // The first id is appended bare and each later id gets a leading comma, so ids 3, 7 and 9
        // give "3,7,9"; an empty selection gives "".
        while (orderCourseit.hasNext()) {
            if (orderCourseListHolder == null) {
                orderCourseListHolder = orderCourseit.next();
            } else {
                orderCourseListHolder = orderCourseit.next();
                productIds.append(",");
            }
            if (orderCourseListHolder != null) {
                productIds.append(orderCourseListHolder.productId);
            }
        }
        return productIds.toString();
    }
}
