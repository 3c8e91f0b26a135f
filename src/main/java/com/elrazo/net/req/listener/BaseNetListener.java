/*
 * Callbacks for one network request's lifecycle: start, failure with response headers, error text,
 * retry attempts, cancellation and finish.
 */
package com.elrazo.net.req.listener;

import org.apache.http.Header;

/**
 * 网络请求的回调监听
 */
public interface BaseNetListener {

    void onConnectionStart();
    void onConnectionFailure(String msg,Header[] headers);
    void onConnectionError(String e);
    void onConnectionRetry(int tryTime);
    void onConnectionCancel();
    void onConnectionFinish();
}
