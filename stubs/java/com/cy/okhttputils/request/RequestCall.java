package com.cy.okhttputils.request;

// Stand-in for com.cy.okhttputils' RequestCall: enqueues the request on OkHttpUtils' client and
// delivers the callback on the main thread; a non-2xx status goes to onError.

import android.os.Handler;
import android.os.Looper;

import com.cy.okhttputils.OkHttpUtils;
import com.cy.okhttputils.callback.Callback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public class RequestCall {
    private final Request request;

    public RequestCall(Request request) {
        this.request = request;
    }

    public <T> void execute(final Callback<T> callback) {
        final int id = 0;
        final Handler main = new Handler(Looper.getMainLooper());
        main.post(() -> callback.onBefore(request, id));
        OkHttpUtils.getInstance().getOkHttpClient().newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                fail(call, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (Response r = response) {
                    if (!r.isSuccessful()) {
                        throw new IOException("请求失败，状态码：" + r.code());
                    }
                    final T result = callback.parseNetworkResponse(r, id);
                    main.post(() -> {
                        callback.onResponse(result, id);
                        callback.onAfter(id);
                    });
                } catch (Exception e) {
                    fail(call, e);
                }
            }

            private void fail(final Call call, final Exception e) {
                if (call.isCanceled()) return;
                main.post(() -> {
                    callback.onError(call, e, id);
                    callback.onAfter(id);
                });
            }
        });
    }
}
