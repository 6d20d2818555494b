/*
 * Posts JSON text to a given URL with one shared OkHttp client and reports the outcome to a
 * DisposeDataListener on the main thread; it also classifies the device's active connection.
 * Requests run asynchronously. On OkHttp's callback thread the whole reply is read, and then a
 * Runnable posted to the main looper calls onSuccess for a 2xx status or onFailure otherwise.
 * Listeners may therefore touch views directly.
 */
package com.example.sendcar.connection;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.example.sendcar.tic.GoldMedalCocah;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Every server call: the JSON text is posted to the one request URL (the server routes it by its
 * funCode) and the reply text is handed to the listener on the main thread.
 */
public class RequestCenter {

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * One client serves all calls so that connections and threads are pooled; a connect taking
     * over 15 s, or a read gap over 30 s, ends in onFailure.
     */
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS).readTimeout(30, TimeUnit.SECONDS).build();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void requestRecommandData(String url, String json, final DisposeDataListener listener) {
        Request request = new Request.Builder().url(url).post(RequestBody.create(JSON, json)).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                // The IOException arrives on an OkHttp thread, so the message is posted to the
                // main thread rather than delivered from there.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onFailure("网络连接失败：" + e.getMessage());
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final boolean ok = response.isSuccessful();
                // The body is read fully here, off the main thread, because a body can be read
                // only once. A missing body becomes "", and only the text crosses threads, not the
                // Response.
                final String body = response.body() == null ? "" : response.body().string();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A non-2xx reply still hands its body, such as a 500 error page, to
                        // onFailure instead of a built message.
                        if (ok) {
                            listener.onSuccess(body);
                        } else {
                            listener.onFailure(body);
                        }
                    }
                });
            }
        });
    }

    /** The kind of the current connection: "wifi", "2g", "3g", "4g", or "" with none. */
    public static String checkInternetInfo() {
        ConnectivityManager cm = (ConnectivityManager) GoldMedalCocah.getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service or no active network counts as offline and gives "".
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "wifi";
        }
        // Connections other than Wi-Fi and mobile, such as Ethernet, return the platform's type
        // name instead of one of the listed kinds.
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return info.getTypeName();
        }
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return "2g";
            case TelephonyManager.NETWORK_TYPE_LTE:
                return "4g";
            // Every mobile subtype not listed, unknown ones included, is reported as 3g.
            default:
                return "3g";
        }
    }
}
