// Stand-in for OkGo 3.x (com.lzy.okgo.request.GetRequest): an HTTP GET with the params in the query string.
package com.lzy.okgo.request;

import com.lzy.okgo.request.base.Request;

public class GetRequest<T> extends Request<T, GetRequest<T>> {

    public GetRequest(String url) {
        super(url);
    }

    @Override
    protected okhttp3.Request generateRequest() {
        okhttp3.Request.Builder builder = new okhttp3.Request.Builder().url(urlWithQuery()).get();
        if (tag != null) builder.tag(tag);
        return builder.build();
    }
}
