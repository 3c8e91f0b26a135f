/*
 * Runs the library end to end under Robolectric: a real activity supplies the context, a loopback
 * server answers, and the caller's manager sends a form GET, a JSON POST and a GET that answers
 * 404, one at a time, printing each callback.
 */
package com.elrazo.net.example;

import android.app.Activity;
import android.content.Context;

import com.elrazo.net.req.BaseReqEntity;
import com.elrazo.net.req.BaseReqHttpEntity;
import com.elrazo.net.req.BaseReqParamsEntity;
import com.elrazo.net.req.config.ReqConfig;
import com.loopj.android.http.RequestParams;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

/**
 * The library's start: a caller's manager sends three requests to the loopback server and every
 * callback is printed. Run with mvn -B -q test -Dtest=Example
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

    /**
     * Wraps fixed form parameters in an anonymous params entity; null params give a GET with no
     * query or body, as the 404 call uses.
     */
    public static BaseReqEntity paramsEntity(Context ctx, int reqMethod, String url, final RequestParams params) {
        return new BaseReqParamsEntity(ctx, reqMethod, url) {
            @Override
            public RequestParams getReqParams() {
                return params;
            }
        };
    }

    public static BaseReqEntity jsonEntity(Context ctx, int reqMethod, String url, final String json) {
        return new BaseReqHttpEntity(ctx, reqMethod, url) {
            @Override
            public HttpEntity getHttpEntity() {
                // The JSON text goes out as UTF-8 bytes; the tests show it arrives with content
                // type application/json even though none is set here.
                return new ByteArrayEntity(json.getBytes(StandardCharsets.UTF_8));
            }
        };
    }

    @Test
    public void run() throws Exception {
        LoopbackServer server = new LoopbackServer();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ExampleNetReqManager manager = new ExampleNetReqManager();
        manager.setConfig(new ReqConfig().showProgress(true).progressTitle("Example"));

        BaseReqEntity[] requests = {
                paramsEntity(activity, 1, server.url("/echo"), new RequestParams("name", "value")),
                jsonEntity(activity, 2, server.url("/echo"), "{\"name\":\"value\"}"),
                paramsEntity(activity, 1, server.url("/404"), null),
        };
        for (BaseReqEntity request : requests) {
            System.out.println("--- " + request);
            // Waiting on the listener before the next send keeps the printed callbacks of the
            // three requests apart.
            RecordingListener listener = new RecordingListener(true);
            manager.send(request, listener);
            listener.await();
        }
        server.stop();
    }
}
