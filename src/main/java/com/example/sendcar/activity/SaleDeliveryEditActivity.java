/*
 * Reports the current connection type from RequestCenter.checkInternetInfo in a label and, for 2g,
 * 3g or 4g, shows a toast about speed or data use; wifi and any other value show no toast.
 */
package com.example.sendcar.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.TextView;

import com.example.sendcar.R;
import com.example.sendcar.connection.RequestCenter;
import com.example.sendcar.utils.UIUtils;

public class SaleDeliveryEditActivity extends Activity {


    private TextView netword_style;

    @Override
    protected void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dialog_network);
        netword_style=findViewById(R.id.netword_style);

        // checkInternetInfo is called again for each comparison and once more for the label.
        if ("wifi".equals(RequestCenter.checkInternetInfo())){
            //wifi下不提示
        }else if ("2g".equals(RequestCenter.checkInternetInfo())){
            UIUtils.showToast("当前使用2G流量，网速很差哦！");
        }else if ("3g".equals(RequestCenter.checkInternetInfo())){
            UIUtils.showToast("当前使用3G流量，网速不是很好哦！");
        }else if ("4g".equals(RequestCenter.checkInternetInfo())){
            UIUtils.showToast("当前使用4G流量，确认流量足够多哟！");
        }
        netword_style.setText("当前连接："+RequestCenter.checkInternetInfo());

    }
}
