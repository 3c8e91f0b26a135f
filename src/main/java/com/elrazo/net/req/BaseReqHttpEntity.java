/*
 * Request entity whose body is a raw HttpEntity supplied by a subclass; toString shows the URL and
 * the body, or "null", for request logging.
 */
package com.elrazo.net.req;

import android.content.Context;

import org.apache.http.HttpEntity;

public abstract class BaseReqHttpEntity extends BaseReqEntity {

	public BaseReqHttpEntity(Context ctx, int reqMethod, String url) {
		super(ctx, reqMethod, url);
	}

	public abstract HttpEntity getHttpEntity();

	@Override
	public String toString() {
		HttpEntity httpEntity = getHttpEntity();
		return String.format("[url:%s\n body:%s]", url,	(httpEntity == null) ? "null" : httpEntity.toString());
	}
}
