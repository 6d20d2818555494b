/*
 * Shows the outcome of a payment that arrives as the boolean extra "result", switching the title
 * text and image between success and failure. Leaving through the top-left button or the Back key
 * ends the screen with RESULT_OK and an empty intent, so the caller learns only that the screen
 * closed, not the outcome.
 */
package com.example.sendcar.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.sendcar.R;

/**
 * 支付结果页面
 */
public class PaymentResultActivity extends AppCompatActivity {

    private boolean paymentSuccess;
    private ImageView left_btn;
    private TextView title;
    private ImageView imageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.common));
        }
        setContentView(R.layout.activity_payment_result);

        // Bundle.getBoolean returns false when the key is absent, so a missing flag shows the
        // failure state.
        paymentSuccess = getIntent().getExtras().getBoolean("result");

        init();
    }

    private void init() {
        left_btn = (ImageView) findViewById(R.id.left_btn);
        left_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // The result intent is empty; the payment outcome is not passed back.
                PaymentResultActivity.this.setResult(RESULT_OK, intent);
                PaymentResultActivity.this.finish();
            }
        });

        title = (TextView) findViewById(R.id.title);
        if (paymentSuccess)
            title.setText("支付成功");
        else
            title.setText("支付失败");

        imageView = (ImageView) findViewById(R.id.imageView);
        if (paymentSuccess)
            imageView.setImageResource(R.drawable.pay_success);
        else
            imageView.setImageResource(R.drawable.pay_fail);


    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consuming the Back key-down event here returns the same RESULT_OK as the top-left
        // button, instead of the activity's default cancelled result.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            this.setResult(RESULT_OK, new Intent());
            this.finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
