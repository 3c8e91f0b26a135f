/*
 * Request entity carrying loopj RequestParams supplied by a subclass; toString shows the URL and
 * the params, or "null", for request logging.
 */
package com.elrazo.net.req;

import android.content.Context;

import com.loopj.android.http.RequestParams;

public abstract class BaseReqParamsEntity extends BaseReqEntity {

	public BaseReqParamsEntity(Context ctx, int reqMethod, String url) {
		super(ctx, reqMethod, url);
	}

	public abstract RequestParams getReqParams();

	@Override
	public String toString() {
		RequestParams params = getReqParams();
		return String.format("[url:%s\n body:%s]", url,
				(params == null) ? "null" : params.toString());
	}
}
