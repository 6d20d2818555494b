/*
 * Sends one trimmed comment for a student-video item to the server with the commmentStudentVideo
 * call, using the item id from the intent and the cached loginId. A progress dialog covers the
 * request. A resultCode of "0" closes the screen; any other answer only shows the server's
 * message, and a network failure shows a fixed message.
 */
package com.example.sendcar.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.example.sendcar.R;
import com.example.sendcar.connection.DisposeDataListener;
import com.example.sendcar.connection.RequestCenter;
import com.example.sendcar.tic.GoldMedalCocah;
import com.example.sendcar.utils.CacheProcess;
import com.example.sendcar.utils.UIUtils;
import com.example.sendcar.view.ProgressDialog;
import com.example.sendcar.view.TitleBarView;

/**
 * Writes a comment on one showcase item ("excellenceId") and closes once the server took it.
 */
public class StndentStyleCommentPublishActivity extends AppCompatActivity {
    /**
     * Taken from the intent extra and sent unchanged as the request's id.
     */
    private String mExcellenceId;
    private EditText commentContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_student_style_comment_publish);
        mExcellenceId = getIntent().getStringExtra("excellenceId");
        TitleBarView title = (TitleBarView) findViewById(R.id.title1);
        title.setTitleBar("发表评论", View.VISIBLE, View.GONE, View.GONE, false);
        title.getTitleLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        commentContent = (EditText) findViewById(R.id.comment_content);
        findViewById(R.id.comment_commit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                publishComment();
            }
        });
    }

    private void publishComment() {
        String content = commentContent.getText().toString().trim();
        // Input that is only whitespace counts as empty after trim, so no request goes out.
        if (content.isEmpty()) {
            UIUtils.showToast("请输入评论内容");
            return;
        }
        JSONObject reqJson = new JSONObject();
        reqJson.put("funCode", "commmentStudentVideo");
        reqJson.put("id", mExcellenceId);
        reqJson.put("userId", CacheProcess.getCacheValueInSharedPreferences(this, "loginId"));
        reqJson.put("content", content);
        // Always sent empty, since this screen posts text only.
        reqJson.put("imgContent", "");
        ProgressDialog.show(this);
        RequestCenter.requestRecommandData(GoldMedalCocah.getRequestUrl(), reqJson.toString(), new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                ProgressDialog.colse();
                JSONObject result = JSONObject.parseObject(responseObj.toString());
                UIUtils.showToast(result.getString("resultMessage"));
                // The server message is shown before the code check. On a non-zero code the user
                // sees why and can edit the text and send again.
                if ("0".equals(result.getString("resultCode"))) {
                    finish();
                }
            }

            @Override
            public void onFailure(Object reasonObj) {
                ProgressDialog.colse();
                // The failure reason is dropped and this fixed text is shown instead.
                UIUtils.showToast("网络异常，请稍后再试");
            }
        });
    }
}
