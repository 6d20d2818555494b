/*
 * Runs a timed network check screen. With a connection, getLoadSpeed downloads a web page while
 * the bandwidth sampler measures it, and the resulting quality is posted to handler as message 4,
 * which fills in the verdict text and starts the staged animation. startTimer schedules one
 * 1.5-second tick at a time; each tick picks message 1, 2 or 3 from numflag, and the handler
 * advances the stage labels. About 4.5 seconds after the verdict, the result panel replaces the
 * progress panel. Without a connection, the ticks start at once over a no-network verdict.
 */
package com.example.sendcar.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.example.sendcar.R;
import com.example.sendcar.connection.RequestCenter;
import com.example.sendcar.network.ConnectionClassManager;
import com.example.sendcar.network.ConnectionQuality;
import com.example.sendcar.network.DeviceBandwidthSampler;
import com.example.sendcar.utils.UIUtils;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 网络测试
 */
public class NetworkTestActivity extends Activity{
    private TextView network_router_test,network_line_test,network_analog_test,network_detection_result_one,network_detection_result_two,network_result_ok;
    private LinearLayout my_network_one,my_network_two;
    private ImageView my_network_rotate_img;
    private ConnectionQuality connectionQuality;
    private double downloadKBitsPerSecond;
    /**
     * Number of stages finished, read by the timer tick to pick the next message. It goes 0, 1, 2
     * and then stays at 2.
     */
    private int numflag = 0;
    private boolean ifNetwork = true;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_network);
        initView();
    }

    private void initView(){
        my_network_one = (LinearLayout) findViewById(R.id.my_network_one);
        network_router_test = (TextView) findViewById(R.id.network_router_test);
        network_line_test = (TextView) findViewById(R.id.network_line_test);
        network_analog_test = (TextView) findViewById(R.id.network_analog_test);
        my_network_rotate_img = (ImageView) findViewById(R.id.my_network_rotate_img);
        my_network_two = (LinearLayout) findViewById(R.id.my_network_two);
        network_detection_result_one = (TextView) findViewById(R.id.network_detection_result_one);
        network_detection_result_two = (TextView) findViewById(R.id.network_detection_result_two);
        network_result_ok = (TextView) findViewById(R.id.network_result_ok);
        network_result_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        Glide.with(getApplicationContext()).load(R.drawable.network_test_img).into(my_network_rotate_img);
        network_router_test.setText("路由环境检测中...");
        network_line_test.setText("线路检测开始");
        network_analog_test.setText("模拟测试开始");
        // checkInternetInfo is called once per branch until one matches. Each connected type runs
        // the same probe, and on 4g a toast also warns about mobile data use.
        if ("wifi".equals(RequestCenter.checkInternetInfo())) {
            Log.d("==================","wifi");
            ifNetwork = true;
            getLoadSpeed();
        }else if ("2g".equals(RequestCenter.checkInternetInfo())) {
            Log.d("==================","2g");
            ifNetwork = true;
            getLoadSpeed();
        }else if ("3g".equals(RequestCenter.checkInternetInfo())) {
            Log.d("==================","3g");
            ifNetwork = true;
            getLoadSpeed();
        }else if ("4g".equals(RequestCenter.checkInternetInfo())) {
            Log.d("==================","4g");
            getLoadSpeed();
            ifNetwork = true;
            UIUtils.showToast("当前使用4G流量，确认流量足够多哟！");
        }else {
            // No probe runs here, so the timer starts directly and message 4 never arrives.
            startTimer();
            network_detection_result_one.setText("暂无网络");
            network_detection_result_two.setText("请检查网络设置");
            ifNetwork = false;
        }
    }

    /**
     * This handler is created as an activity field with the main thread's looper, so handleMessage
     * touches views on the UI thread. The timer thread and OkHttp callbacks only post messages to
     * it.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                // Stage one moves numflag from 0 to 1 and schedules the next tick; case 2 does the
                // same for numflag 2.
                case 1:
                    network_router_test.setText("路由环境检测完成");
                    network_router_test.setTextColor(Color.parseColor("#91bd1b"));
                    network_line_test.setText("线路检测中...");
                    network_analog_test.setText("模拟测试开始");
                    numflag ++;
                    startTimer();
                    break;
                case 2:
                    network_router_test.setText("路由环境检测完成");
                    network_router_test.setTextColor(Color.parseColor("#91bd1b"));
                    network_line_test.setText("线路检测完成");
                    network_line_test.setTextColor(Color.parseColor("#91bd1b"));
                    network_analog_test.setText("模拟测试中...");
                    numflag ++;
                    startTimer();
                    break;
                case 3:
                    network_router_test.setText("路由环境检测完成");
                    network_router_test.setTextColor(Color.parseColor("#91bd1b"));
                    network_line_test.setText("线路检测完成");
                    network_line_test.setTextColor(Color.parseColor("#91bd1b"));
                    // The last stage schedules no further tick, so the sequence stops with the
                    // result panel shown.
                    network_analog_test.setText("模拟测试完成");
                    network_analog_test.setTextColor(Color.parseColor("#91bd1b"));
                    my_network_one.setVisibility(View.GONE);
                    my_network_two.setVisibility(View.VISIBLE);
                    break;
                case 4:
                    // The quality constant is matched by name, and any constant not named here
                    // gets the worst label.
                    if ("EXCELLENT".equals(connectionQuality.name())) {
                        network_detection_result_one.setText("优质");
                        network_detection_result_two.setText("恭喜您！网络十分流畅进行视频连接也毫无压力！");
                    }else if ("MODERATE".equals(connectionQuality.name())) {
                        network_detection_result_one.setText("不稳定");
                        network_detection_result_two.setText("当前的网络不是很稳定,视频连接稍微不流畅！");
                    }else if ("GOOD".equals(connectionQuality.name())) {
                        network_detection_result_one.setText("良好");
                        network_detection_result_two.setText("当前网络比较流畅，可以进行视频连接！");
                    }else if ("UNKNOWN".equals(connectionQuality.name())) {
                        network_detection_result_one.setText("未知");
                        network_detection_result_two.setText("您当前的网络不可用,请检查网络连接！");
                    }else {
                        network_detection_result_one.setText("极差");
                        network_detection_result_two.setText("您当前的网络极差，建议切换网络！");
                    }
                    // With a network the staged animation starts only from this message, so it
                    // begins after the probe answers or fails.
                    startTimer();
                    break;
            }
            super.handleMessage(msg);
        }
    };


    /**
     * Makes a single HTTPS GET to a public page, and the bandwidth of that download is what gets
     * measured.
     */
    private void getLoadSpeed(){
        OkHttpClient okHttpClient = new OkHttpClient();
        Request request = new Request.Builder()
                .url("https://www.baidu.com")
                .build();
        // Sampling must start before the call is queued so that the bytes of this download are
        // counted.
        DeviceBandwidthSampler.getInstance().startSampling();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Runs on an OkHttp worker thread, hence the message instead of direct view
                // updates.
                DeviceBandwidthSampler.getInstance().stopSampling();
                Log.e("TAG", "onFailure:" + e);
                // An unreachable probe ends on the unknown result.
                connectionQuality = ConnectionQuality.UNKNOWN;
                handler.sendEmptyMessage(4);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // Reading the whole body lets the sampler see the full transfer. The finally
                    // block closes the body and stops sampling even if the read fails.
                    response.body().bytes();
                } catch (IOException e) {
                    Log.e("TAG", "onResponse:" + e);
                } finally {
                    response.body().close();
                    DeviceBandwidthSampler.getInstance().stopSampling();
                }
                // Quality and speed are read only after sampling has stopped.
                connectionQuality = ConnectionClassManager.getInstance().getCurrentBandwidthQuality();
                downloadKBitsPerSecond = ConnectionClassManager.getInstance().getDownloadKBitsPerSecond();
                Message message = new Message();
                    message.what = 4;
                    handler.sendMessage(message);
            }
        });
    }


    /** 定时器变量 */
    private Timer mTimeoutTimer;
    /** 开启定时器 */
    private void startTimer() {
        // Only one tick may be pending: cancelling the previous Timer discards its scheduled task
        // before a new one is queued. A probe reply that arrives after onDestroy starts none.
        cancelTimer();
        if (isDestroyed()) {
            return;
        }
        mTimeoutTimer = new Timer();
        mTimeoutTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                Message message = new Message();
                // numflag 1 sends 2, 2 sends 3, and any other value, such as the starting 0, sends
                // 1. Because the handler increments numflag after 1 and 2, the messages run 1, 2,
                // 3.
                if (numflag == 1) {
                    message.what = 2;
                    handler.sendMessage(message);
                }else if (numflag == 2) {
                    message.what = 3;
                    handler.sendMessage(message);
                }else {
                    message.what = 1;
                    handler.sendMessage(message);
                }
            }
        }, 1500L);
    }
    /**
     * Cancelling the timer and clearing queued messages stops ticks and probe results from
     * updating views after the screen is gone.
     */
    @Override
    protected void onDestroy() {
        cancelTimer();
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /** 关闭计时器 */
    private void cancelTimer() {
        // A cancelled Timer cannot schedule again, so the field is cleared and startTimer builds a
        // new one.
        if (mTimeoutTimer != null) {
            mTimeoutTimer.cancel();
            mTimeoutTimer = null;
        }
    }
}
