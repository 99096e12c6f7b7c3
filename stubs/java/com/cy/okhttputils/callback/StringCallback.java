package com.cy.okhttputils.callback;

// Stand-in for com.cy.okhttputils' StringCallback: the response body as text.

import okhttp3.Response;

public abstract class StringCallback extends Callback<String> {
    @Override
    public String parseNetworkResponse(Response response, int id) throws Exception {
        return response.body().string();
    }
}
