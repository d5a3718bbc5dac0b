package com.sydatro.consignee.activity;

import android.os.Bundle;

import com.sydatro.callback.BaseActivity;
import com.sydatro.consignee.R;

public class RegisterActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
	}
}
