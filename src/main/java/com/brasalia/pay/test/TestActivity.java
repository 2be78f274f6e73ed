/*
 * Test screen whose two buttons exercise the MingyouPay native bridge in each direction;
 * MingyouPay.init runs in onCreate before any click can reach it.
 */
package com.brasalia.pay.test;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import com.brasalia.pay.R;
import com.brasalia.pay.jni.MingyouPay;

/**
 * 测试页面
 */
public class TestActivity extends Activity implements OnClickListener{
	Button btnCCallJava;
	Button btnJavaCallC;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.payjni_test_activity);
		
		btnCCallJava = findViewById(R.id.btnCCallJava);
		btnJavaCallC = findViewById(R.id.btnJavaCallC);
		
		btnCCallJava.setOnClickListener(this);
		btnJavaCallC.setOnClickListener(this);
		
		MingyouPay.init(this);
	}

	@Override
	public void onClick(View v) 
	{
		// The first button triggers the native test hook; the second sends a sample pay event and
		// then a sample login string.
		if (v.getId() == R.id.btnCCallJava) {
			MingyouPay.nativeTest();
		}else if (v.getId() == R.id.btnJavaCallC) {
			MingyouPay.nativeOnSDKPayEvent("test");
			MingyouPay.nativeOnSDKLogin("tttttt");
		}
	}
}
