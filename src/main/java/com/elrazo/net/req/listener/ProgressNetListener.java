/*
 * Adds success and progress callbacks to the base request lifecycle listener.
 */
package com.elrazo.net.req.listener;

import org.apache.http.Header;

public interface ProgressNetListener extends BaseNetListener {

    void onConnectionSuccess(byte[] responseBody,Header[] headers);
    void onConnectionProgress(long current, long total);
}
