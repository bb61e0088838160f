/*
 * Receives the wrapped outcome of each HttpRequestWrapper request.
 */
package com.lanlatia.app.api.network;

public interface HTTPRequestListener {
    public void OnRequestDone(HttpResponseWrapper httpResponseWrapper);
}
