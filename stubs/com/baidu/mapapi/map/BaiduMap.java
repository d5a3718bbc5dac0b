// Stand-in for the Baidu map SDK (com.baidu.mapapi): not served by any registry.
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {

	private MapStatus status = new MapStatus.Builder().build();
	private final List<OverlayOptions> overlays = new ArrayList<OverlayOptions>();

	BaiduMap() {
	}

	public void setMapStatus(MapStatusUpdate update) {
		if (update.status != null) {
			status = update.status;
		} else {
			status = new MapStatus.Builder().target(status.target).zoom(update.zoom).build();
		}
	}

	/**
	 * Only records the options and returns nothing, whereas the SDK draws the overlay and returns
	 * an Overlay.
	 */
	public void addOverlay(OverlayOptions options) {
		overlays.add(options);
	}

	public MapStatus getMapStatus() {
		return status;
	}

	public List<OverlayOptions> getOverlays() {
		return overlays;
	}
}
