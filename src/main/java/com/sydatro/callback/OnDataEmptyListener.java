/*
 * Callback interface with one method. Its implementer clears the order list it has received when
 * emptyList is called.
 */
package com.sydatro.callback;

/**
 * 宿主页面清空已收到的订单
 */
public interface OnDataEmptyListener {
	void emptyList();
}
