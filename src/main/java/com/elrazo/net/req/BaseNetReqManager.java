/*
 * Base class for request managers. It sends one request entity through a pair of loopj HTTP
 * clients held in static fields, so every manager instance shares their timeouts and headers. A
 * send call may first build a progress dialog from the ReqConfig. handleSendRequest then checks
 * the network, picks the async client on the main thread or the sync client elsewhere, and
 * dispatches on the method code and the entity subclass. showDialog, dissmissDialog and
 * getErrorMsg are protected helpers for subclasses.
 */
package com.elrazo.net.req;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.ResponseHandlerInterface;
import com.loopj.android.http.SyncHttpClient;
import com.elrazo.net.req.config.ReqConfig;
import com.elrazo.net.util.NetworkUtil;

import java.net.MalformedURLException;
import java.net.SocketTimeoutException;

import org.apache.http.conn.ConnectTimeoutException;

public abstract class BaseNetReqManager {

    /**
     * Default values in milliseconds that each new ReqConfig copies in its constructor, so
     * changing them affects only configs created afterwards; 15 * 1000 gives 15000 ms.
     */
    public static int CONN_TIME_OUT = 15 * 1000;
    public static int RESP_TIME_OUT = 15 * 1000;
    public static int RETRY_TIME_OUT = 2 * 1000;

    /**
     * Static, so one client of each kind serves all manager instances: the last applied ReqConfig
     * sets their timeouts and retries, and added headers stay on them for later requests.
     */
    protected static AsyncHttpClient mAsyncClient;
    protected static SyncHttpClient mSyncClient;

    /**
     * Read again whenever a client is initialised or a dialog is built, so changes made through
     * getConfig() take effect from the next request.
     */
    private ReqConfig mConfig = new ReqConfig();

    protected Context mContext;
    protected BaseReqEntity mEntity;

    protected Dialog mProgressDialog;

    /**
     * Field initialisers run before this body, so mConfig already holds its defaults when the
     * shared clients are configured.
     */
    protected BaseNetReqManager() {
        initAsyncClient();
        initSyncClient();
    }

    public ReqConfig getConfig() {
        return mConfig;
    }

    /**
     * Reapplies the new timeouts and retries to both shared clients, which changes them for every
     * other manager too.
     */
    public void setConfig(ReqConfig config) {
        mConfig = config;
        initAsyncClient();
        initSyncClient();
    }

    /**
     * Creates the shared client on first use, and on every call overwrites its timeouts, redirect
     * and retry settings from this manager's mConfig.
     */
    protected AsyncHttpClient initAsyncClient() {
        if (mAsyncClient == null) {
            mAsyncClient = new AsyncHttpClient();
        }
        mAsyncClient.setResponseTimeout(mConfig.getRespTimeout());
        mAsyncClient.setConnectTimeout(mConfig.getConnectTimeout());
        mAsyncClient.setEnableRedirects(true, true);
        mAsyncClient.setMaxRetriesAndTimeout(mConfig.getRetryTimes(), mConfig.getRetryTimeout());
        return mAsyncClient;
    }

    /**
     * Same as initAsyncClient for the sync client, which runs each request on the calling thread.
     */
    protected SyncHttpClient initSyncClient() {
        if (mSyncClient == null) {
            mSyncClient = new SyncHttpClient();
        }
        mSyncClient.setResponseTimeout(mConfig.getRespTimeout());
        mSyncClient.setConnectTimeout(mConfig.getConnectTimeout());
        mSyncClient.setEnableRedirects(true, true);
        mSyncClient.setMaxRetriesAndTimeout(mConfig.getRetryTimes(), mConfig.getRetryTimeout());
        return mSyncClient;
    }

    /**
     * Builds a ProgressDialog only when showProgress is set; otherwise mProgressDialog keeps its
     * earlier value. The dialog is not shown here.
     */
    protected RequestHandle sendRequest(BaseReqEntity reqEntity, ResponseHandlerInterface handler) {
        initProgressDialog(reqEntity.getContext());
        return handleSendRequest(reqEntity, handler);
    }

    @Deprecated
    protected RequestHandle sendRequest(BaseReqEntity reqEntity, String progressTitle, ResponseHandlerInterface handler) {
        return sendRequest(reqEntity, progressTitle, handler, true);
    }

    /**
     * Writes the progress settings into mConfig itself, so they stay in force for later requests
     * on this manager; a null or empty title keeps the configured one.
     */
    @Deprecated
    protected RequestHandle sendRequest(BaseReqEntity reqEntity, String progressTitle, ResponseHandlerInterface handler, boolean cancel) {
        mConfig.showProgress(true);
        mConfig.progressCancelable(cancel);

        if (!TextUtils.isEmpty(progressTitle)) {
            mConfig.progressTitle(progressTitle);
        }
        initProgressDialog(reqEntity.getContext());
        return handleSendRequest(reqEntity, handler);
    }

    private void initProgressDialog(Context context) {
        if (mConfig.isShowProgress()) {
            mProgressDialog = new ProgressDialog(context);
            mProgressDialog.setCanceledOnTouchOutside(mConfig.isProgressTouchOutside());
            mProgressDialog.setCancelable(mConfig.isProgressCancelable());
            mProgressDialog.setTitle(mConfig.getProgressTitle());
        }
    }

    /**
     * Uses the caller's dialog instead of building one, and forces showProgress on so showDialog
     * will display it.
     */
    protected RequestHandle sendRequest(BaseReqEntity reqEntity, Dialog progressDialog, ResponseHandlerInterface handler) {
        mConfig.showProgress(true);
        mProgressDialog = progressDialog;
        return handleSendRequest(reqEntity, handler);
    }

    /**
     * Returns null if the network check fails, if the method code is outside 1 to 4, or if a GET,
     * POST or PUT entity is neither subclass. mContext is stored even when the check fails, but
     * mEntity only after it passes.
     */
    protected RequestHandle handleSendRequest(BaseReqEntity reqEntity, ResponseHandlerInterface handler) {
        mContext = reqEntity.getContext();
        if (!NetworkUtil.checkNetwork(reqEntity.getContext(), mConfig.isShowSettings(), mConfig.isSettingsCancelable(), mConfig.isSettingsTouchOutside())) {
            return null;
        }

        mEntity = reqEntity;
        AsyncHttpClient client = null;

        // On the main thread the non-blocking client is used; on any other thread the sync client
        // (a loopj AsyncHttpClient subclass) blocks until the handler has run.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            LogUtil.i("主线程，使用AsyncClient");
            client = initAsyncClient();
        } else {
            client = initSyncClient();
            LogUtil.i("非主线程，使用SyncClient");
        }

        LogUtil.d("================request start================");
        LogUtil.i("\n" + reqEntity + "\n");
        LogUtil.d("================request end================");

        RequestHandle reqHandle = null;
        // 1:GET 2:POST 3:PUT 4:DELETE
        switch (reqEntity.getReqMethod()) {
            case 1:
                if (reqEntity instanceof BaseReqParamsEntity) {
                    BaseReqParamsEntity reqParamsEntity = (BaseReqParamsEntity) reqEntity;
                    reqHandle = client.get(reqEntity.getContext(), reqEntity.getUrl(), reqParamsEntity.getReqParams(), handler);
                } else if (reqEntity instanceof BaseReqHttpEntity) {
                    BaseReqHttpEntity reqHttpEntity = (BaseReqHttpEntity) reqEntity;
                    // Raw bodies always go out with the fixed application/json content type.
                    reqHandle = client.get(reqEntity.getContext(), reqEntity.getUrl(), reqHttpEntity.getHttpEntity(), "application/json", handler);
                }
                break;
            case 2:

                if (reqEntity instanceof BaseReqParamsEntity) {
                    BaseReqParamsEntity reqParamsEntity = (BaseReqParamsEntity) reqEntity;
                    reqHandle = client.post(reqEntity.getContext(), reqEntity.getUrl(), reqParamsEntity.getReqParams(), handler);
                } else if (reqEntity instanceof BaseReqHttpEntity) {
                    BaseReqHttpEntity reqHttpEntity = (BaseReqHttpEntity) reqEntity;
                    reqHandle = client.post(reqEntity.getContext(), reqEntity.getUrl(), reqHttpEntity.getHttpEntity(), "application/json", handler);
                }
                break;
            case 3:
                if (reqEntity instanceof BaseReqParamsEntity) {
                    BaseReqParamsEntity reqParamsEntity = (BaseReqParamsEntity) reqEntity;
                    reqHandle = client.put(reqEntity.getContext(), reqEntity.getUrl(), reqParamsEntity.getReqParams(), handler);
                } else if (reqEntity instanceof BaseReqHttpEntity) {
                    BaseReqHttpEntity reqHttpEntity = (BaseReqHttpEntity) reqEntity;
                    reqHandle = client.put(reqEntity.getContext(), reqEntity.getUrl(), reqHttpEntity.getHttpEntity(), "application/json", handler);
                }
                break;
            case 4:
                // DELETE sends neither params nor a body for either entity kind.
                reqHandle = client.delete(reqEntity.getContext(), reqEntity.getUrl(), handler);
                break;

            default:
                break;
        }

        return reqHandle;
    }

    /**
     * Cancels pending requests on both shared clients, including those started by other managers;
     * false means running requests are not interrupted.
     */
    public void cancelRequest() {
        if (mAsyncClient != null) {
            mAsyncClient.cancelAllRequests(false);
        }
        if (mSyncClient != null) {
            mSyncClient.cancelAllRequests(false);
        }
    }

    /**
     * Chooses the client by thread, as handleSendRequest does, so a header added on the main
     * thread reaches only async requests. The header stays on that shared client for all later
     * requests.
     */
    public BaseNetReqManager addHeader(String header, String value) {
        AsyncHttpClient client = null;
        if (Looper.myLooper() == Looper.getMainLooper()) {
            client = initAsyncClient();
        } else {
            client = initSyncClient();
        }
        client.addHeader(header, value);
        return this;
    }

    /**
     * Exceptions from show() are printed and swallowed so they do not reach the caller.
     */
    protected void showDialog() {
        try {
            if (mConfig.isShowProgress() && (mProgressDialog != null) && (!mProgressDialog.isShowing())) {
                mProgressDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does not check mConfig, so a dialog that is already showing is closed even after progress
     * has been turned off.
     */
    protected void dissmissDialog() {
        try {
            if ((mProgressDialog != null) && (mProgressDialog.isShowing())) {
                mProgressDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns "status,reason" and logs it. Status 0 means no HTTP response was received, so the
     * reason comes from the exception type; codes outside the table keep the generic reason. For
     * example, 404 gives "404," plus the not-found text.
     */
    protected String getErrorMsg(int statusCode, Throwable error) {
        String errReason = "访问出错,原因未知";
        // 没有收到HTTP响应
        if (statusCode == 0) {
            if (error instanceof MalformedURLException) {
                errReason = "URL格式出错";
            } else if (error instanceof SocketTimeoutException) {
                errReason = "访问超时";
            } else if (error instanceof ConnectTimeoutException) {
                errReason = "访问超时";
            }
        } else if (statusCode == 403) {
            errReason = "服务器拒绝请求";
        } else if (statusCode == 404) {
            errReason = "访问地址不存在";
        } else if (statusCode == 405) {
            errReason = "请求方法禁用";
        } else if (statusCode == 500) {
            errReason = "服务器内部错误";
        }
        LogUtil.e(statusCode + "," + errReason);
        return statusCode + "," + errReason;
    }
}
