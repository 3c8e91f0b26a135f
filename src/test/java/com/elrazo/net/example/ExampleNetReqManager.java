/*
 * Adapts the library's response handler to a ProgressNetListener by forwarding each handler
 * callback one to one. The manager's progress dialog is shown on start and dismissed on finish.
 * Failures are split by status code, and getErrorMsg builds the text in both cases.
 */
package com.elrazo.net.example;

import com.elrazo.net.req.BaseNetReqManager;
import com.elrazo.net.req.BaseReqEntity;
import com.elrazo.net.req.listener.ProgressNetListener;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;

import org.apache.http.Header;

/**
 * A caller's manager: sends a request and hands its response handler's callbacks on to a listener.
 */
public class ExampleNetReqManager extends BaseNetReqManager {

    public RequestHandle send(BaseReqEntity reqEntity, final ProgressNetListener listener) {
        return sendRequest(reqEntity, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                // Paired with dissmissDialog in onFinish, which the tests show is called after a
                // success, a failure or an error alike, so the dialog comes down in each case.
                showDialog();
                listener.onConnectionStart();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                listener.onConnectionSuccess(responseBody, headers);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Status 0: no HTTP response came back
                if (statusCode == 0) {
                    listener.onConnectionError(getErrorMsg(statusCode, error));
                } else {
                    // A real status such as 404 gives the code-and-reason text plus the response
                    // headers; the no-response branch above passes no headers.
                    listener.onConnectionFailure(getErrorMsg(statusCode, error), headers);
                }
            }

            @Override
            public void onProgress(long current, long total) {
                listener.onConnectionProgress(current, total);
            }

            @Override
            public void onRetry(int retryNo) {
                listener.onConnectionRetry(retryNo);
            }

            @Override
            public void onCancel() {
                listener.onConnectionCancel();
            }

            @Override
            public void onFinish() {
                dissmissDialog();
                listener.onConnectionFinish();
            }
        });
    }
}
