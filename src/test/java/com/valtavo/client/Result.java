/*
 * Test callback that records the success value or the failure in package-visible fields, so tests
 * can read them right after the request call returns.
 */
package com.valtavo.client;

/** Keeps what a request answered */
class Result<T> implements Callback<T> {

    T response;
    ApiException error;

    @Override
    public void onSuccess(T response) {
        this.response = response;
    }

    @Override
    public void onFailure(ApiException e) {
        error = e;
    }
}
