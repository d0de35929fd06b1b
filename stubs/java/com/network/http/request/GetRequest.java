// Stand-in for the OkGo network library: a GET request.
package com.network.http.request;

import com.network.http.request.base.Request;

public class GetRequest<T> extends Request<T, GetRequest<T>> {

    public GetRequest(String url) {
        super(url);
    }

    @Override
    protected okhttp3.Request generateRequest(okhttp3.Request.Builder builder) {
        return builder.get().build();
    }
}
