// Stand-in for the Baidu map SDK (com.baidu.mapapi): not served by any registry.
package com.baidu.mapapi.map;

public class MapStatusUpdate {

	final float zoom;
	final MapStatus status;

	MapStatusUpdate(float zoom, MapStatus status) {
		this.zoom = zoom;
		this.status = status;
	}
}
