/*
 * Mutable settings for one manager, covering the network-settings prompt, the progress dialog, and
 * HTTP timeouts and retries. Each setter returns this so calls can be chained, e.g. new
 * ReqConfig().showProgress(true).progressTitle(t). The manager reads these values only when it
 * uses them: timeouts and retries whenever it initialises its clients, dialog flags when it builds
 * a progress dialog, and settings flags at each network check.
 */
package com.elrazo.net.req.config;

import com.elrazo.net.req.BaseNetReqManager;

public class ReqConfig {

    /**
     * These three flags are passed to NetworkUtil.checkNetwork before each request.
     */
    private boolean showSettings;
    private boolean settingsCancelable;
    private boolean settingsTouchOutside;

    private String progressTitle;
    private boolean showProgress;
    private boolean progressCancelable;
    private boolean progressTouchOutside;
    
    /**
     * Passed with retryTimeout to setMaxRetriesAndTimeout; the default of 0 means a failed request
     * is not retried.
     */
    private int retryTimes;

    private int connectTimeout;
    private int respTimeout;
    private int retryTimeout;

    /**
     * Defaults are 15000 ms for connect and response, 2000 ms between retries (read from the
     * manager's static fields at this moment), no retries, a settings prompt that is not
     * cancelable, and progress off.
     */
    public ReqConfig() {
        connectTimeout(BaseNetReqManager.CONN_TIME_OUT);
        respTimeout(BaseNetReqManager.RESP_TIME_OUT);
        retryTimeout(BaseNetReqManager.RETRY_TIME_OUT);
        setRetryTimes(0);

        progressTitle("加载中,请稍等...");
        showSettings(true);
        settingsCancelable(false);
        settingsTouchOutside(false);

        showProgress(false);
        progressCancelable(false);
        progressTouchOutside(false);
    }

    public String getProgressTitle() {
        return progressTitle;
    }

    public ReqConfig progressTitle(String progressTitle) {
        this.progressTitle = progressTitle;
        return this;
    }

    public boolean isShowSettings() {
        return showSettings;
    }

    public ReqConfig showSettings(boolean showSettings) {
        this.showSettings = showSettings;
        return this;
    }

    public boolean isSettingsCancelable() {
        return settingsCancelable;
    }

    public ReqConfig settingsCancelable(boolean settingsCancelable) {
        this.settingsCancelable = settingsCancelable;
        return this;
    }

    public boolean isShowProgress() {
        return showProgress;
    }

    public ReqConfig showProgress(boolean showProgress) {
        this.showProgress = showProgress;
        return this;
    }

    public boolean isProgressCancelable() {
        return progressCancelable;
    }

    public ReqConfig progressCancelable(boolean progressCancelable) {
        this.progressCancelable = progressCancelable;
        return this;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public ReqConfig connectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
        return this;
    }

    public int getRespTimeout() {
        return respTimeout;
    }

    public ReqConfig respTimeout(int respTimeout) {
        this.respTimeout = respTimeout;
        return this;
    }

    public int getRetryTimeout() {
        return retryTimeout;
    }

    public ReqConfig retryTimeout(int retryTimeout) {
        this.retryTimeout = retryTimeout;
        return this;
    }

    public boolean isSettingsTouchOutside() {
        return settingsTouchOutside;
    }

    public ReqConfig settingsTouchOutside(boolean settingsTouchOutside) {
        this.settingsTouchOutside = settingsTouchOutside;
        return this;
    }

    public boolean isProgressTouchOutside() {
        return progressTouchOutside;
    }

    public ReqConfig progressTouchOutside(boolean progressTouchOutside) {
        this.progressTouchOutside = progressTouchOutside;
        return this;
    }

	public int getRetryTimes() {
		return retryTimes;
	}

	/**
	 * Named with "set", unlike the other setters, but it also returns this for chaining.
	 */
	public ReqConfig setRetryTimes(int retryTimes) {
		this.retryTimes = retryTimes;
		return this;
	}
}
