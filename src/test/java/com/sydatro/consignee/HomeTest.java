/*
 * Robolectric tests for the order home screen and its lists against the stub server run by
 * AppHost. They cover tab contents and row details, the tab underline, search, load-more paging
 * and pull-to-refresh, the screens a row opens, signing an order, the double-back exit and the
 * work-order tab. open saves an account and starts the screen under test. rows waits until a
 * CustomListView holds a given number of data rows plus its header and footer. opened clicks,
 * reads the started screen's intent extras, returns, and waits for the list to reload.
 */
package com.sydatro.consignee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.sydatro.consignee.activity.AnomalyInfoActivity;
import com.sydatro.consignee.activity.ConfirmationGoodsActivity;
import com.sydatro.consignee.activity.HomeActivity;
import com.sydatro.consignee.activity.OrderDetaiInfoActivity;
import com.sydatro.consignee.activity.OrderTrackQueryActivity;
import com.sydatro.consignee.activity.UserCentreActivity;
import com.sydatro.consignee.entity.Account;
import com.sydatro.consignee.main.MainActivity;
import com.sydatro.utils.DataShared;
import com.sydatro.view.CustomListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
	private static final String PHONE = "13800000001";
	private AppHost host;
	/**
	 * The activity started by open; tests look up views through it even while another screen is in
	 * front.
	 */
	private Activity home;

	@After
	public void close() throws Exception {
		host.close();
	}

	/** 已登录并打开 activity */
	private void open(Class<? extends Activity> activity) throws Exception {
		host = new AppHost(true);
		Account account = new Account();
		account.setDriverTel(PHONE);
		account.setPassWord("123456");
		DataShared.setSharedPreferences(host.app, account);
		// start returns the activity pushed on the host stack; its lists fill later as server
		// replies arrive.
		home = host.start(new Intent(host.app, activity));
	}

	/** 已登录、主页打开并列出前 10 条在途订单 */
	private CustomListView home() throws Exception {
		open(HomeActivity.class);
		return rows(R.id.being_rder_listview, 10);
	}

	/** 等列表 listId 收完一批 rows 行（列表的行数含头部与底部，notifyDataSetChanged 时才变） */
	private CustomListView rows(int listId, int rows) throws Exception {
		// The list may not exist yet or may still hold an older batch; 10 data rows show as a
		// count of 12. The wait's result is unused, so a timeout shows up as a wrong count in the
		// assertEquals below.
		host.run(8000, () -> home.findViewById(listId) != null && ((CustomListView) home.findViewById(listId)).getCount() == rows + 2);
		CustomListView list = (CustomListView) home.findViewById(listId);
		assertEquals(rows + 2, list.getCount());
		return list;
	}

	/** 点第 index 个标签（0 在途 … 3 工作单） */
	private CustomListView tab(int index, int listId, int rows) throws Exception {
		((ViewGroup) home.findViewById(R.id.activity_home_radiogroup)).getChildAt(index).performClick();
		// Each tab has its own list view id, and switching tabs loads that tab's list.
		return rows(listId, rows);
	}

	private static ListAdapter adapter(View list) {
		// The header and footer make ListView wrap the adapter in a HeaderViewListAdapter; the
		// wrapped adapter indexes data rows from 0, without the header offset.
		return ((HeaderViewListAdapter) ((CustomListView) list).getAdapter()).getWrappedAdapter();
	}

	private static View row(CustomListView list, int i) {
		// Builds a new row view from the adapter instead of reading an on-screen child, so it also
		// works for rows that are scrolled out of view.
		return adapter(list).getView(i, null, list);
	}

	private static String text(View view, int... ids) {
		StringBuilder s = new StringBuilder();
		for (int id : ids) {
			// Joins the texts of the given ids with | in the order given.
			s.append(s.length() == 0 ? "" : "|").append(((TextView) view.findViewById(id)).getText());
		}
		return s.toString();
	}

	/** 点击后等 type 页面在前台，取其 intent 的 keys；回到主页后等列表重新载入 */
	private String opened(Runnable click, Class<? extends Activity> type, CustomListView list, String... keys) throws Exception {
		// Captures the first item object and the row count before the click, so a reload can be
		// detected later.
		Object first = adapter(list).getItem(0);
		int rows = adapter(list).getCount();
		click.run();
		Intent intent = host.await(type).getIntent();
		// Finishing the opened screen makes AppHost pop it and resume the home screen.
		host.front().finish();
		host.await(home.getClass());
		// A reload is detected by identity: the count is unchanged but item 0 is a different
		// object, so the list was refilled rather than left as it was.
		assertTrue(host.run(5000, () -> adapter(list).getCount() == rows && adapter(list).getItem(0) != first));
		StringBuilder s = new StringBuilder();
		for (String key : keys) {
			// Extras are joined with spaces in key order; a missing key prints null.
			s.append(intent.getExtras().get(key)).append(' ');
		}
		return s.toString().trim();
	}

	/** 滚到底部（代替用户的滑动） */
	private void loadMore(CustomListView list) throws Exception {
		// count - 2 is the last data row; the wait then needs the footer at count - 1 on screen.
		list.setSelection(list.getCount() - 2);
		host.run(3000, () -> list.getLastVisiblePosition() == list.getCount() - 1);
		// No real fling happens, so the idle scroll state is sent by hand, which starts onLoadMore
		// once the footer is visible.
		list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/** 头部（0）或底部的文字 */
	private static String edge(CustomListView list, int position) {
		// Uses the outer adapter, where position 0 is the header and getCount() - 1 is the footer;
		// both are the TextViews CustomListView created.
		return ((TextView) list.getAdapter().getView(position, null, list)).getText().toString();
	}

	private static String codes(CustomListView list) {
		StringBuilder s = new StringBuilder();
		// Walks data rows only, from the wrapped adapter.
		for (int i = 0; i < adapter(list).getCount(); i++) {
			s.append(text(row(list, i), R.id.order_list_ordcode)).append(' ');
		}
		return s.toString().trim();
	}

	@Test
	public void tabsListTheirOwnOrdersWithRowDetails() throws Exception {
		CustomListView list = home();
		// The first page holds 10 orders; the regex pins the first two codes and the last one.
		assertTrue(codes(list).matches("SY2026120001 SY2026120002 .* SY2026120010"));
		// The time text is in the same-day form: the date is shown once and the end keeps only its
		// hour and minute.
		assertEquals("SY2026120001|已提货|南方纺织公司|3件|10.50kg|0.35m³|12-01 08:00-18:00|确认收货",
				text(row(list, 0), R.id.order_list_ordcode, R.id.order_list_ordstatus, R.id.order_list_custname, R.id.order_list_totalpiece,
						R.id.order_list_weight, R.id.order_list_volume, R.id.order_list_time, R.id.order_list_sign_for));
		// The abnormal tab lists only the three YC orders; the all tab again starts with the SY
		// orders.
		list = tab(1, R.id.abnormal_rder_listview, 3);
		assertEquals("YC2026120001 YC2026120002 YC2026120003", codes(list));
		list = tab(2, R.id.all_rder_listview, 10);
		assertTrue(codes(list).matches("SY2026120001 .* SY2026120010"));
	}

	@Test
	public void underlineFollowsTheChosenTab() throws Exception {
		home();
		ViewGroup tabs = (ViewGroup) home.findViewById(R.id.activity_home_radiogroup);
		ViewGroup lines = (ViewGroup) home.findViewById(R.id.radiobutton_line_one).getParent();
		// Tabs are clicked out of order, so each check can pass only if the underline follows the
		// latest click.
		for (int t : new int[] { 3, 1, 2, 0 }) {
			tabs.getChildAt(t).performClick();
			for (int l = 0; l < 4; l++) {
				// The chosen tab's line is VISIBLE and the other three are INVISIBLE; GONE would
				// fail.
				assertEquals(l == t ? View.VISIBLE : View.INVISIBLE, lines.getChildAt(l).getVisibility());
			}
		}
	}

	@Test
	public void searchListsTheMatchingOrdersOfTheCurrentTab() throws Exception {
		home();
		tab(1, R.id.abnormal_rder_listview, 3);
		TextView label = (TextView) home.findViewById(R.id.txt_PopWindow);
		label.performClick();
		assertEquals("收起", label.getText().toString());
		assertEquals(View.VISIBLE, home.findViewById(R.id.rl_popwindow).getVisibility());
		((EditText) home.findViewById(R.id.popw_edittext)).setText("2026120001");
		// The same number also appears in SY2026120001 on the first tab, so a single YC row shows
		// the search is limited to the current tab.
		home.findViewById(R.id.popw_search).performClick();
		assertEquals("YC2026120001", codes(rows(R.id.abnormal_rder_listview, 1)));
		assertEquals("搜索", label.getText().toString());
	}

	@Test
	public void loadMoreAppendsTheNextPageAndPullRefreshesPageOne() throws Exception {
		CustomListView list = home();
		// Twelve rows afterwards means the second page held only two orders.
		loadMore(list);
		rows(R.id.being_rder_listview, 12);
		assertTrue(codes(list).endsWith("SY2026120010 SY2026120011 SY2026120012"));
		// The footer is back to its idle text, so onLoadMoreComplete ran after the page arrived.
		assertEquals("上拉加载更多", edge(list, list.getCount() - 1));
		// Scrolls up in steps until the header row sits flush at the top, as the refresh check in
		// onTouchEvent requires.
		host.run(3000, () -> {
			list.scrollListBy(-list.getHeight() / 2);
			return list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() == 0;
		});
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 5, 0));
		// Down at y 5 and up at y 25 + header height gives a drag of header height + 20, just over
		// the refresh threshold.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, 50, 25 + list.getChildAt(0).getHeight(), 0));
		// The header text changes on release, before any reply arrives.
		assertEquals("正在刷新…", edge(list, 0));
		// A refresh reloads page one only, so the list drops back from 12 to 10 data rows.
		rows(R.id.being_rder_listview, 10);
		assertEquals("下拉刷新", edge(list, 0));
	}

	@Test
	public void rowActionsOpenTheirScreensWithTheOrder() throws Exception {
		CustomListView list = home();
		// performItemClick with position 1 targets the first data row, because the header takes
		// position 0.
		assertEquals("1001 5001 7 " + PHONE, opened(() -> list.performItemClick(list.getChildAt(1), 1, 1), OrderDetaiInfoActivity.class, list,
				"ordIdSeq", "originalIdSeq", "orderSendStatus", "phoneNo"));
		// Row buttons are clicked on a view built by row(), where position 0 is the first data
		// row.
		assertEquals("SY2026120001 1001 南方纺织公司 " + PHONE, opened(() -> row(list, 0).findViewById(R.id.order_list_nodeinfo).performClick(),
				OrderTrackQueryActivity.class, list, "ordCode", "ordIdSeq", "sendCompany", "phoneNo"));
		assertEquals("1001 5001 " + PHONE, opened(() -> row(list, 0).findViewById(R.id.order_list_sign_for).performClick(),
				ConfirmationGoodsActivity.class, list, "ordIdSeq", "originalIdSeq", "phoneNo"));
		// The QR-code button only shows a toast; no screen opens.
		row(list, 0).findViewById(R.id.order_list_two_dimension_code).performClick();
		assertEquals("二维码", ShadowToast.getTextOfLatestToast());
		CustomListView abnormal = tab(1, R.id.abnormal_rder_listview, 3);
		// On the abnormal tab, tapping the status of the second row opens the anomaly screen for
		// order 2002.
		assertEquals("2002 " + PHONE, opened(() -> row(abnormal, 1).findViewById(R.id.order_list_ordstatus).performClick(),
				AnomalyInfoActivity.class, abnormal, "ordIdSeq", "phoneNo"));
	}

	@Test
	public void signingFromARowShowsSignedOnReturnAndTheEvaluationStage() throws Exception {
		CustomListView list = home();
		row(list, 0).findViewById(R.id.order_list_sign_for).performClick();
		((EditText) host.await(ConfirmationGoodsActivity.class).findViewById(R.id.etxt_remark)).setText("包装完好");
		// Confirms with a remark, which later shows up in the evaluation stage.
		host.front().findViewById(R.id.btn_confirm).performClick();
		host.await(HomeActivity.class);
		// Polled because the list refills from the server after the return.
		assertTrue(host.run(5000, () -> "已签收".equals(text(row(list, 0), R.id.order_list_sign_for))));
		row(list, 0).findViewById(R.id.order_list_nodeinfo).performClick();
		host.await(OrderTrackQueryActivity.class);
		// describe joins the visible texts of the front screen; (?s) lets .* cross line breaks,
		// and 20\\d\\d accepts any year in the stage time.
		assertTrue(host.run(5000, () -> host.describe().matches("(?s).* 机床配件、轴承 于 20\\d\\d-.* 完成评价！\r\n备注： 包装完好 .*")));
	}

	@Test
	public void adapterLabelsAndSignForRules() throws Exception {
		home();
		CustomListView list = tab(2, R.id.all_rder_listview, 10);
		loadMore(list);
		// On the all tab, the second page brings the list to 18 rows, which covers every status
		// label checked below.
		rows(R.id.all_rder_listview, 18);
		StringBuilder shown = new StringBuilder();
		for (int i : new int[] { 0, 1, 12, 13, 14, 15, 16, 17 }) {
			View row = row(list, i);
			// A status drawn in 0xffffffff (opaque white) gets a ! after it; the expected string
			// gives that mark only to the three anomaly statuses.
			boolean red = ((TextView) row.findViewById(R.id.order_list_ordstatus)).getCurrentTextColor() == 0xffffffff;
			shown.append(text(row, R.id.order_list_ordstatus, R.id.order_list_sign_for)).append(red ? "! " : " ");
		}
		assertEquals("已提货|确认收货 未提货|确认收货 提货异常|确认收货! 送达异常|确认收货! 在途异常|确认收货! 已送到|确认收货 回单|已签收 作废|确认收货",
				shown.toString().trim());
		// Sign-for on a signed row (16) and a tap on a normal row's status (0) must do nothing: no
		// toast and no new screen.
		row(list, 16).findViewById(R.id.order_list_sign_for).performClick();
		row(list, 0).findViewById(R.id.order_list_ordstatus).performClick();
		// A never-true condition just pumps the looper for 300 ms.
		host.run(300, () -> false);
		assertNull(ShadowToast.getLatestToast());
		assertTrue(host.front() instanceof HomeActivity);
		// Row 1 is 未提货, and its sign-for tap is refused with a toast.
		row(list, 1).findViewById(R.id.order_list_sign_for).performClick();
		assertEquals("订单未调度，不能进行签收", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void backTwiceWithinTwoSecondsGoesHome() throws Exception {
		home();
		// The first back press only warns; nothing is started, so AppHost.others stays empty.
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		host.run(100, () -> false);
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertTrue(host.others.isEmpty());
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		host.run(100, () -> false);
		// The second press starts an intent with no component and the HOME category, which AppHost
		// records in others instead of starting it.
		assertTrue(host.others.get(0).hasCategory(Intent.CATEGORY_HOME));
	}

	@Test
	public void mainActivityListsTheChosenType() throws Exception {
		// MainActivity is started directly, and its views are found through home.
		open(MainActivity.class);
		// The radio buttons reload the single lvw list with the chosen type.
		home.findViewById(R.id.rdo_orderAnomaly).performClick();
		assertEquals("YC2026120001 YC2026120002 YC2026120003", codes(rows(R.id.lvw, 3)));
		home.findViewById(R.id.rdo_orderAll).performClick();
		assertTrue(codes(rows(R.id.lvw, 10)).startsWith("SY2026120001"));
	}

	@Test
	public void workOrderTabListsSheetsPageByPageAndPageOneOnReturn() throws Exception {
		home();
		CustomListView list = tab(3, R.id.work_order_listview, 10);
		// A work-order row shows code, driver name with phone, plate, order count, weight, volume
		// and the status number.
		assertEquals("GZ2026120001|钱司机 13900000002|苏B54321|2单|100kg|2m³|状态 1", text(row(list, 0), R.id.work_order_code, R.id.work_order_driver,
				R.id.work_order_plate, R.id.work_order_count, R.id.work_order_weight, R.id.work_order_volume, R.id.work_order_status));
		loadMore(list);
		rows(R.id.work_order_listview, 12);
		assertEquals("GZ2026120012", text(row(list, 11), R.id.work_order_code));
		// Leaving for the user centre and coming back reloads the work-order list from page one,
		// dropping it from 12 rows back to 10.
		home.findViewById(R.id.img_user_centre).performClick();
		host.await(UserCentreActivity.class).finish();
		host.await(HomeActivity.class);
		rows(R.id.work_order_listview, 10);
	}
}
