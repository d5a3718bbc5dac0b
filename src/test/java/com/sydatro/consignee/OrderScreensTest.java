/*
 * Opens the order detail, signing and anomaly screens directly with intents built by order(),
 * against a fresh AppHost that is created with its flag true before each test and closed after it.
 * Screens that load data are read through shows(), which waits for a known row and then returns
 * the whole describe() text. The signing test reads the toast raised by the confirm button. It
 * relies on state kept between its two calls, because the same order is expected to succeed once
 * and then fail.
 */
package com.sydatro.consignee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.sydatro.consignee.activity.AnomalyInfoActivity;
import com.sydatro.consignee.activity.ConfirmationGoodsActivity;
import com.sydatro.consignee.activity.OrderDetaiInfoActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OrderScreensTest {
	private AppHost host;

	@Before
	public void open() throws Exception {
		host = new AppHost(true);
	}

	@After
	public void close() throws Exception {
		host.close();
	}

	/**
	 * Every screen gets the same phone plus the order's ordIdSeq and originalIdSeq as long extras;
	 * the tests pair 1001 with 5001 and 2001 with 6001.
	 */
	private Intent order(Class<? extends Activity> screen, long ordIdSeq, long originalIdSeq) {
		return new Intent(host.app, screen).putExtra("phoneNo", "13800000001").putExtra("ordIdSeq", ordIdSeq)
				.putExtra("originalIdSeq", originalIdSeq);
	}

	/** runs until the front screen shows text, and returns what it shows */
	private String shows(String text) throws Exception {
		// The result of run is not checked: describe() is returned either way, so a timeout shows
		// up in the caller's assertEquals as the screen's actual text.
		host.run(5000, () -> host.describe().contains(text));
		return host.describe();
	}

	@Test
	public void detailShowsTheOrderAndItsGoods() throws Exception {
		// The expected text lists the header rows and then each goods row as name, code and piece
		// count.
		host.start(order(OrderDetaiInfoActivity.class, 1001, 5001).putExtra("orderSendStatus", 7));
		assertEquals("OrderDetaiInfoActivity | 返回 | 订单详情 | 订单编号：SY2026120001 | 发货单位：南方纺织公司 | 上海 → 北京"
				+ " | 订单状态：已提货 | 3件  10.5kg  0.35m³ | 机床配件 | HW001 | 2件 | 轴承 | HW002 | 1件", shows("轴承"));
	}

	/** types a remark, taps 确认收货 and runs until a toast shows */
	private String sign(long ordIdSeq, long originalIdSeq) throws Exception {
		host.start(order(ConfirmationGoodsActivity.class, ordIdSeq, originalIdSeq));
		((EditText) host.front().findViewById(R.id.etxt_remark)).setText("包装完好");
		// Reset so that the wait below only ends on a toast from this click.
		ShadowToast.reset();
		host.front().findViewById(R.id.btn_confirm).performClick();
		host.run(5000, () -> ShadowToast.getLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void signingClosesTheScreenAndASignedOrderFails() throws Exception {
		assertEquals("签收成功", sign(1001, 5001));
		// front() still returns the signed screen, which is now finishing; after the failed second
		// attempt that screen stays open.
		assertTrue(host.front().isFinishing());
		assertEquals("签收失败", sign(1001, 5001));
		assertFalse(host.front().isFinishing());
	}

	@Test
	public void anomalyListsDamagedAndLostGoods() throws Exception {
		host.start(order(AnomalyInfoActivity.class, 2001, 6001));
		assertEquals("AnomalyInfoActivity | 返回 | 异常信息 | 破损货物（2） | 棉布 | HW101 | 4 | 2 | 麻布 | HW103 | 5 | 1"
				+ " | 丢失货物（2） | 丝绸 | HW102 | 3 | 1 | 麻布 | HW103 | 5 | 2", shows("丝绸"));
	}
}
