package com.cy.okhttputils;

// Stand-in for the maker's HTTP helper com.cy.okhttputils: a singleton around an OkHttp client that
// hands every request on to OkHttp. initClient lets the start and the tests redirect requests.

import com.cy.okhttputils.builder.GetBuilder;
import com.cy.okhttputils.builder.PostFormBuilder;

import okhttp3.Call;
import okhttp3.OkHttpClient;

public class OkHttpUtils {
    private static OkHttpUtils instance;
    private OkHttpClient client;

    private OkHttpUtils(OkHttpClient client) {
        this.client = client;
    }

    public static synchronized OkHttpUtils getInstance() {
        if (instance == null) {
            instance = new OkHttpUtils(new OkHttpClient());
        }
        return instance;
    }

    public static OkHttpUtils initClient(OkHttpClient client) {
        getInstance().client = client;
        return instance;
    }

    public OkHttpClient getOkHttpClient() {
        return client;
    }

    public static GetBuilder get() {
        return new GetBuilder();
    }

    public static PostFormBuilder post() {
        return new PostFormBuilder();
    }

    public void cancelTag(Object tag) {
        for (Call call : client.dispatcher().queuedCalls()) {
            if (tag.equals(call.request().tag())) call.cancel();
        }
        for (Call call : client.dispatcher().runningCalls()) {
            if (tag.equals(call.request().tag())) call.cancel();
        }
    }
}
