package com.gartarel.common.utility;

import retrofit.RestAdapter;

/**
 * Retrofit client for one address of the school server. Full logging makes Retrofit read each
 * answer into a byte array, which is what JsonHelper.GetJsonBody reads back out of the Response.
 */
public class RestClient {

    private final ApiService service;

    public RestClient(String url) {
        service = new RestAdapter.Builder().setEndpoint(url).setLogLevel(RestAdapter.LogLevel.FULL).build().create(ApiService.class);
    }

    public ApiService getService() {
        return service;
    }
}
