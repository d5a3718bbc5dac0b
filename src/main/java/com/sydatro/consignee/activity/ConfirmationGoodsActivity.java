/*
 * Sign-for-receipt page. Tapping confirm builds a ConfirmationGoods request from the intent's
 * phoneNo, ordIdSeq and originalIdSeq plus the remark text, sends it, and shows a progress dialog
 * until a ServerResultBak arrives. Result 1 closes the page. Any other result shows a failure
 * toast and leaves the page open so the user can try again.
 */
package com.sydatro.consignee.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.sydatro.callback.BaseActivity;
import com.sydatro.consignee.R;
import com.sydatro.consignee.service.TCPMessagingTask;
import com.sydatro.consignee.struct.receive.ServerResultBak;
import com.sydatro.consignee.struct.send.ConfirmationGoods;
import com.sydatro.utils.ViewHelper;

/**
 * 确认收货：填写备注后签收
 */
public class ConfirmationGoodsActivity extends BaseActivity {
	@ViewInject(R.id.etxt_remark)
	private EditText etxt_remark;

	/**
	 * Null until the first confirm tap. After that it holds the most recent request, which the 402
	 * handler resends.
	 */
	private byte[] buffer;

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 402) {
				TCPMessagingTask.anewSend(buffer, ConfirmationGoodsActivity.this, this);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_confirmation_goods);
		ViewUtils.inject(this);
		ViewHelper.setTitle(this, "确认收货");
	}

	@OnClick({ R.id.btn_left_back, R.id.btn_confirm })
	public void onClick(View v) {
		if (v.getId() == R.id.btn_confirm) {
			ViewHelper.showDialog();
			// The request is rebuilt on every tap, so an edited remark is included. Missing long
			// extras become 0.
			buffer = new ConfirmationGoods(getIntent().getStringExtra("phoneNo"), getIntent().getLongExtra("ordIdSeq", 0),
					getIntent().getLongExtra("originalIdSeq", 0), etxt_remark.getText().toString()).writeObject();
			TCPMessagingTask.sendMessage(buffer, this, mHandler);
		} else {
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}
	}

	@Override
	protected void doServerResultBak(ServerResultBak serverResultBak) {
		// The dialog is dismissed before the result is checked, so it also closes when signing
		// fails.
		ViewHelper.dismissDialog();
		if (serverResultBak.getResult() == 1) {
			ViewHelper.showToast(this, "签收成功");
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		} else {
			ViewHelper.showToast(this, "签收失败");
		}
	}
}
