/*
 * Declares an activity whose create and resume steps only call the base Activity, adding no layout
 * or behavior.
 */
package com.example.sendcar.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;

public class DialogActivity extends Activity {
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
