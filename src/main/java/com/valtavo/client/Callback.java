package com.valtavo.client;

/**
 * Callback for delivering the result or the failure of a request
 */
public interface Callback<T> {

    /**
     * delivers result
     * @param response result of type T
     */
    void onSuccess(T response);

    /**
     * delivers ApiException
     * @param e ApiException
     */
    void onFailure(ApiException e);
}
