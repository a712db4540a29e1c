package com.valtavo.client;

import com.valtavo.client.error.ServerUnavailableException;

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
     * delivers ServerUnavailableException
     * @param e ServerUnavailableException
     */
    void onFailure(ServerUnavailableException e);
}
