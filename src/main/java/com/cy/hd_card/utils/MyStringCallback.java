/*
 * Adapts the OkHttp utils StringCallback to the two-method OnStringCallBack listener. On an error
 * or a response, it first stops the shared LoadNetDialog spinner, sleeps briefly, and then
 * forwards the same arguments to the listener. onBefore, onAfter and inProgress do nothing.
 */
package com.cy.hd_card.utils;

import com.cy.hd_card.widget.LoadNetDialog;
import com.cy.okhttputils.callback.StringCallback;

import okhttp3.Call;
import okhttp3.Request;

public class MyStringCallback extends StringCallback {
    public MyStringCallback.OnStringCallBack strinCallBack;

    public MyStringCallback(MyStringCallback.OnStringCallBack s){
        strinCallBack = s;
    }
    @Override
    public void onBefore(Request request, int id) {

    }

    @Override
    public void onAfter(int id) {

    }

    @Override
    public void onError(Call call, Exception e, int id) {
        e.printStackTrace();
        LoadNetDialog.getInstance().stopLoadNetProcess();
        try {
            // Blocks the callback thread for 150 ms before forwarding errors (100 ms for
            // responses); the listener given to the constructor must be non-null or forwarding
            // throws.
            Thread.sleep(150);
        } catch (InterruptedException e1) {
            e1.printStackTrace();
        }
        strinCallBack.onError(call,e,id);
    }

    @Override
    public void onResponse(String response, int id) {
        LoadNetDialog.getInstance().stopLoadNetProcess();
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        strinCallBack.onResponse(response,id);
    }

    @Override
    public void inProgress(float progress, long total, int id) {

    }
    /**
     * Receives the unchanged call, exception, response body and request id from the overrides
     * above.
     */
    public interface OnStringCallBack{
        void onError(Call call, Exception e, int id);
        void onResponse(String response, int id);
    }
}
