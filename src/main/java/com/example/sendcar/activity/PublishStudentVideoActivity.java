/*
 * Collects a title and a video picked through the system content chooser. It copies the video into
 * the app cache on a worker thread, then uploads the copy to OSS under a per-user, time-stamped
 * key, with the title as user metadata. The cache copy is deleted after a failed copy, after a
 * successful upload and after a failed one. The progress dialog opened in publish stays up across
 * the copy and the upload, and whichever callback ends the flow closes it.
 */
package com.example.sendcar.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.ObjectMetadata;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.example.sendcar.R;
import com.example.sendcar.tic.oss.OSSUtils;
import com.example.sendcar.utils.CacheProcess;
import com.example.sendcar.utils.UIUtils;
import com.example.sendcar.view.ProgressDialog;
import com.example.sendcar.view.TitleBarView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Sends a performance video for the student showcase: the chosen video is uploaded to OSS with
 * its title; the teachers choose what the showcase shows.
 */
public class PublishStudentVideoActivity extends AppCompatActivity {
    private static final int CHOOSE_VIDEO = 1;
    private EditText titleEdit;
    private TextView chooseVideo;
    /**
     * Set only by onActivityResult; it stays null until a video is chosen, which publish checks
     * for.
     */
    private Uri videoUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_student_video);
        TitleBarView title = (TitleBarView) findViewById(R.id.title1);
        title.setTitleBar("发布作品", View.VISIBLE, View.GONE, View.GONE, false);
        title.getTitleLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleEdit = (EditText) findViewById(R.id.publish_title);
        chooseVideo = (TextView) findViewById(R.id.choose_video);
        chooseVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("video/*"), CHOOSE_VIDEO);
            }
        });
        findViewById(R.id.publish_commit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                publish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelling the picker, or getting no URI back, keeps the previous choice and label.
        if (requestCode == CHOOSE_VIDEO && resultCode == RESULT_OK && data != null && data.getData() != null) {
            videoUri = data.getData();
            chooseVideo.setText(videoUri.getLastPathSegment());
        }
    }

    private void publish() {
        String title = titleEdit.getText().toString().trim();
        if (title.isEmpty()) {
            UIUtils.showToast("请输入作品标题");
            return;
        }
        if (videoUri == null) {
            UIUtils.showToast("请选择视频");
            return;
        }
        // The key has the form android/excellence/<loginId>/<millis>.mp4. The extension is always
        // .mp4, whatever format the picked file has.
        final String objectKey = "android/excellence/" + CacheProcess.getCacheValueInSharedPreferences(this, "loginId")
                + "/" + System.currentTimeMillis() + ".mp4";
        final String videoTitle = title;
        // Final copies for the worker thread, so that picking another video mid-upload does not
        // change what this run sends.
        final Uri uri = videoUri;
        // The cache file is named after the key's last segment, e.g. <millis>.mp4, so each publish
        // writes a fresh file.
        final File video = new File(getCacheDir(), objectKey.substring(objectKey.lastIndexOf('/') + 1));
        ProgressDialog.show(this);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // try-with-resources closes both streams even on error. A null stream or a
                // provider error ends up in the RuntimeException branch below.
                try (InputStream in = getContentResolver().openInputStream(uri);
                     OutputStream out = new FileOutputStream(video)) {
                    byte[] buf = new byte[8192];
                    // read returns -1 at end of stream; the > 0 test also stops on a zero-byte
                    // read.
                    for (int n; (n = in.read(buf)) > 0; ) {
                        out.write(buf, 0, n);
                    }
                } catch (IOException | RuntimeException e) {
                    // Removes any partial copy before reporting the failure on the main thread.
                    video.delete();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ProgressDialog.colse();
                            UIUtils.showToast("视频读取失败");
                        }
                    });
                    return;
                }
                // upload is started from the main thread, while the OSS put itself runs
                // asynchronously.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        upload(videoTitle, objectKey, video);
                    }
                });
            }
        }).start();
    }

    private void upload(String title, String objectKey, final File video) {
        PutObjectRequest put = new PutObjectRequest("example-bucket", objectKey, video.getPath());
        ObjectMetadata metadata = new ObjectMetadata();
        // The title is URI-encoded so that non-ASCII text, such as Chinese titles, fits into the
        // metadata sent with the object.
        metadata.addUserMetadata("title", Uri.encode(title));
        put.setMetadata(metadata);
        // Each callback touches the dialog, the toast or finish only inside runOnUiThread.
        OSSUtils.initOSS(this).mOss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                video.delete();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ProgressDialog.colse();
                        UIUtils.showToast("上传成功，老师审核后将在学生风采中展示");
                        finish();
                    }
                });
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                video.delete();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ProgressDialog.colse();
                        UIUtils.showToast("上传失败，请稍后再试");
                    }
                });
            }
        });
    }
}
