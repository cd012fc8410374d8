package com.gartarel.common.baseclasses;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Retrofit callback that goes silent once cancel() is called: the request still ends, but
 * neither onSuccess nor onFailure runs.
 */
public abstract class CancelableCallback implements Callback<Object> {

    private boolean canceled = false;

    public void cancel() {
        canceled = true;
    }

    @Override
    public final void success(Object o, Response response) {
        if (!canceled) onSuccess(o, response);
    }

    @Override
    public final void failure(RetrofitError error) {
        if (!canceled) onFailure(error);
    }

    public abstract void onSuccess(Object o, Response response);

    public abstract void onFailure(RetrofitError error);
}
