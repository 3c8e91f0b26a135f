/*
 * Carries what every request needs, a context, a method code and a URL, all set by the constructor
 * and read back by getters; subclasses supply the body.
 */
package com.elrazo.net.req;

import android.content.Context;

/**
 * A request: its context, method (1:GET 2:POST 3:PUT 4:DELETE) and URL.
 */
public abstract class BaseReqEntity {

	protected Context ctx;
	protected int reqMethod;
	protected String url;

	public BaseReqEntity(Context ctx, int reqMethod, String url) {
		this.ctx = ctx;
		this.reqMethod = reqMethod;
		this.url = url;
	}

	public Context getContext() {
		return ctx;
	}

	public int getReqMethod() {
		return reqMethod;
	}

	public String getUrl() {
		return url;
	}
}
