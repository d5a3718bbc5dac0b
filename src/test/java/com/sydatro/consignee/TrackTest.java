/*
 * Opens the order track screen for order 1001 and waits until its map holds three overlays and its
 * stage list has rows. It then checks the overlays by index: the icons and positions of the
 * markers, and the colour and points of the line. Last, it checks the header texts and the three
 * stage rows.
 */
package com.sydatro.consignee;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.sydatro.consignee.activity.OrderTrackQueryActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TrackTest {
	private AppHost host;

	@After
	public void close() throws Exception {
		host.close();
	}

	/**
	 * Pairs latitude and longitude so that positions can be compared with assertArrayEquals at
	 * zero tolerance.
	 */
	private static double[] at(LatLng p) {
		return new double[] { p.latitude, p.longitude };
	}

	@Test
	public void trackShowsTheMapTrackAndTheReachedStages() throws Exception {
		host = new AppHost(true);
		Activity track = host.start(new Intent(host.app, OrderTrackQueryActivity.class).putExtra("phoneNo", "13800000001")
				.putExtra("ordCode", "SY2026120001").putExtra("ordIdSeq", 1001L).putExtra("sendCompany", "南方纺织公司"));
		// The map hands back its own overlay list, so this reference also sees overlays added
		// after this line, and the wait below can poll it.
		List<OverlayOptions> overlays = ((MapView) track.findViewById(R.id.map)).getMap().getOverlays();
		ListView rows = track.findViewById(R.id.order_node_listview);
		// Waits up to 8000 ms for both conditions, and the assertion fails if they are not met by
		// then.
		assertTrue(host.run(8000, () -> overlays.size() == 3 && rows.getCount() > 0));

		// Index order: 0 is the start marker, 1 is the marker at the last point and 2 is the track
		// line.
		MarkerOptions start = (MarkerOptions) overlays.get(0), last = (MarkerOptions) overlays.get(1);
		assertEquals(R.drawable.icon_nav_start, start.icon.resourceId);
		assertArrayEquals(new double[] { 31.2304, 121.4737 }, at(start.position), 0);
		assertEquals(R.drawable.icon_nav_waypoint, last.icon.resourceId);
		assertArrayEquals(new double[] { 34.7466, 113.6253 }, at(last.position), 0);
		PolylineOptions line = (PolylineOptions) overlays.get(2);
		// ARGB colour: alpha 0xAA over full red.
		assertEquals(0xAAFF0000, line.color);
		assertEquals(3, line.points.size());
		// Point 1 is the middle of the three line points, and it has no marker of its own.
		assertArrayEquals(new double[] { 32.0603, 118.7969 }, at(line.points.get(1)), 0);

		assertEquals("SY2026120001", ((TextView) track.findViewById(R.id.order_node_ordCode)).getText().toString());
		assertEquals("南方纺织公司", ((TextView) track.findViewById(R.id.order_node_client)).getText().toString());
		assertEquals(3, rows.getCount());
		// Rows run newest first (08:40, then 08:10, then 07:30), and each row adds its remark
		// after a CRLF.
		assertEquals("赵司机 于 2026-12-01 08:40:00 在 上海仓库 完成提货\r\n备注：件数无误", rows.getItemAtPosition(0));
		assertEquals("赵司机 于 2026-12-01 08:10:00 在 上海仓库 完成提货签到\r\n备注：已到仓", rows.getItemAtPosition(1));
		assertEquals("王调度 于 2026-12-01 07:30:00创建订单    始发地：上海 目的地的：北京\r\n备注：加急", rows.getItemAtPosition(2));
	}
}
