/*
 * Checks the manager against a fresh loopback server and activity per test, comparing the lines
 * the server recorded or the listener heard. Several tests reach the static shared clients and
 * switches directly, and restore the ones they change right after use or in finally blocks.
 */
package com.elrazo.net.req;

import static com.elrazo.net.example.Example.jsonEntity;
import static com.elrazo.net.example.Example.paramsEntity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;

import com.elrazo.net.example.ExampleNetReqManager;
import com.elrazo.net.example.LoopbackServer;
import com.elrazo.net.example.RecordingListener;
import com.elrazo.net.req.config.ReqConfig;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

import org.apache.http.conn.ConnectTimeoutException;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BaseNetReqManagerTest {

    private LoopbackServer server;
    private Activity activity;
    private ExampleNetReqManager manager;

    @Before
    public void setUp() throws Exception {
        server = new LoopbackServer();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        manager = new ExampleNetReqManager();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Sends and waits until finish or cancel, so the next request starts only after this one's
     * callbacks are in.
     */
    private RecordingListener send(ExampleNetReqManager manager, BaseReqEntity entity) throws InterruptedException {
        RecordingListener listener = new RecordingListener(false);
        manager.send(entity, listener);
        listener.await();
        return listener;
    }

    /**
     * Method code 1 with null params: a bare GET, recorded as "GET path|null|null|".
     */
    private BaseReqEntity get(String path) {
        return paramsEntity(activity, 1, server.url(path), null);
    }

    @Test
    public void sendsEachMethodAsItsEntitySays() throws Exception {
        RequestParams params = new RequestParams("k", "v");
        String form = "application/x-www-form-urlencoded; charset=UTF-8";
        BaseReqEntity[] entities = {
                paramsEntity(activity, 1, server.url("/a"), params),
                paramsEntity(activity, 2, server.url("/a"), params),
                paramsEntity(activity, 3, server.url("/a"), params),
                jsonEntity(activity, 1, server.url("/a"), "{}"),
                jsonEntity(activity, 2, server.url("/a"), "{}"),
                jsonEntity(activity, 3, server.url("/a"), "{}"),
                paramsEntity(activity, 4, server.url("/a"), params),
        };
        for (BaseReqEntity entity : entities) {
            send(manager, entity);
        }
        // Form params go in the query for GET and in a form-encoded body for POST and PUT; a JSON
        // entity keeps its body and application/json type even on GET; DELETE drops the params
        // entirely.
        assertEquals(Arrays.asList(
                "GET /a?k=v|null|null|",
                "POST /a|" + form + "|null|k=v",
                "PUT /a|" + form + "|null|k=v",
                "GET /a|application/json|null|{}",
                "POST /a|application/json|null|{}",
                "PUT /a|application/json|null|{}",
                "DELETE /a|null|null|"), server.received);

        // Method code 5 is outside 1 to 4, so send returns null and the server still holds seven
        // lines.
        assertNull(manager.send(paramsEntity(activity, 5, server.url("/a"), params), new RecordingListener(false)));
        assertEquals(7, server.received.size());
    }

    @Test
    public void mainThreadReturnsAtOnceOtherThreadsBlock() throws Exception {
        RecordingListener listener = new RecordingListener(false);
        manager.send(get("/a"), listener);
        // On the main thread send returns before any callback has run; they only arrive while
        // await idles the main looper.
        assertTrue(listener.events.isEmpty());
        listener.await();
        assertEquals("finish", listener.events.get(listener.events.size() - 1));

        RecordingListener syncListener = new RecordingListener(false);
        List<String> heardBeforeReturn = new ArrayList<>();
        // Off the main thread send blocks: every callback, finish included, has been heard by the
        // time it returns.
        Thread thread = new Thread(() -> {
            manager.send(get("/a"), syncListener);
            heardBeforeReturn.addAll(syncListener.events);
        });
        thread.start();
        thread.join(20000);
        assertEquals("finish", heardBeforeReturn.get(heardBeforeReturn.size() - 1));
    }

    @Test
    public void noNetworkSendsNothingAndPromptsForSettings() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);

        // Changed on the current config in place; no setConfig is needed for the next send to see
        // it.
        manager.getConfig().showSettings(false);
        assertNull(manager.send(get("/a"), new RecordingListener(false)));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // A fresh config keeps the default of showing the prompt but not closing it on an outside
        // touch; only cancelable is switched on here.
        manager.setConfig(new ReqConfig().settingsCancelable(true));
        assertNull(manager.send(get("/a"), new RecordingListener(false)));
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(prompt.isShowing());
        assertTrue(shadowOf(prompt).isCancelable());
        assertFalse(shadowOf(prompt).isCancelableOnTouchOutside());
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        assertTrue(server.received.isEmpty());

        shadowOf(cm).setActiveNetworkInfo(network);
        send(manager, get("/a"));
        assertEquals(1, server.received.size());
    }

    @Test
    public void configReachesSharedClientsOnSetConfigAndOnEachRequest() throws Exception {
        int defaultTimeout = BaseNetReqManager.RESP_TIME_OUT;
        // RESP_TIME_OUT is read when a manager is built and written into the static async client,
        // so setting it around one constructor leaves that shared client with a one-second
        // response timeout; the static field is restored at once.
        BaseNetReqManager.RESP_TIME_OUT = 1000;
        ExampleNetReqManager slowFails = new ExampleNetReqManager();
        BaseNetReqManager.RESP_TIME_OUT = defaultTimeout;
        assertEquals(1000, BaseNetReqManager.mAsyncClient.getResponseTimeout());

        // setConfig pushes the connect timeout into both shared clients but leaves the sync
        // client's response timeout at the default.
        manager.setConfig(new ReqConfig().connectTimeout(3000));
        assertEquals(3000, BaseNetReqManager.mAsyncClient.getConnectTimeout());
        assertEquals(3000, BaseNetReqManager.mSyncClient.getConnectTimeout());
        assertEquals(defaultTimeout, BaseNetReqManager.mSyncClient.getResponseTimeout());

        // /slow answers after two seconds, past the one-second limit, so the listener hears a
        // status-0 timeout error instead of a success.
        assertEquals(Arrays.asList("start", "error:0,访问超时", "finish"), send(slowFails, get("/slow")).events);
    }

    @Test
    public void progressDialogFollowsConfigAndRequest() throws Exception {
        manager.setConfig(new ReqConfig().showProgress(true).progressTitle("T").progressCancelable(true));
        send(manager, get("/a"));
        // The manager keeps the dialog it built; after finish it has been shown once and
        // dismissed, carrying the configured title and cancel flags.
        ProgressDialog dialog = (ProgressDialog) manager.mProgressDialog;
        assertTrue(ShadowDialog.getShownDialogs().contains(dialog));
        assertFalse(dialog.isShowing());
        assertEquals("T", shadowOf(dialog).getTitle());
        assertTrue(shadowOf(dialog).isCancelable());
        assertFalse(shadowOf(dialog).isCancelableOnTouchOutside());
    }

    @Test
    public void deprecatedAndDialogOverloadsTurnTheDialogOn() {
        BaseReqEntity unsent = paramsEntity(activity, 0, server.url("/a"), null);
        // Passing a title turns the progress dialog on with that title.
        manager.sendRequest(unsent, "Title", null);
        assertEquals("Title", shadowOf((AlertDialog) manager.mProgressDialog).getTitle());
        // An empty title leaves the earlier one in the config, while the boolean sets progress
        // cancelable to false.
        manager.sendRequest(unsent, "", null, false);
        assertEquals("Title", manager.getConfig().getProgressTitle());
        assertFalse(manager.getConfig().isProgressCancelable());

        manager.setConfig(new ReqConfig());
        Dialog own = new Dialog(activity);
        // A caller's own dialog replaces the built one: showDialog and dissmissDialog act on it
        // directly.
        manager.sendRequest(unsent, own, null);
        manager.showDialog();
        assertTrue(own.isShowing());
        manager.dissmissDialog();
        assertFalse(own.isShowing());
    }

    @Test
    public void cancelRequestCancelsOtherManagersRequests() throws Exception {
        RecordingListener listener = new RecordingListener(false);
        RequestHandle handle = manager.send(get("/slow"), listener);
        // A different manager cancels it, since the clients are static and shared; the listener
        // then waits for cancel or finish.
        new ExampleNetReqManager().cancelRequest();
        assertTrue(handle.isCancelled());
        listener.await();
        assertFalse(listener.events.toString().contains("success"));
    }

    @Test
    public void headerGoesOnlyOnTheCallingThreadsClient() throws Exception {
        // addHeader from the main thread reaches only the async client; the request from the other
        // thread goes through the sync client and arrives without it.
        manager.addHeader("X-Test", "v");
        try {
            send(manager, get("/a"));
            Thread thread = new Thread(() -> manager.send(get("/b"), new RecordingListener(false)));
            thread.start();
            thread.join(20000);
        } finally {
            // Removed in finally because mAsyncClient is static and would carry the header into
            // later tests.
            BaseNetReqManager.mAsyncClient.removeHeader("X-Test");
        }
        assertEquals(Arrays.asList("GET /a|null|v|", "GET /b|null|null|"), server.received);
    }

    @Test
    public void errorMsgGivesCodeAndReason() {
        // Messages read as code, comma, reason; at status 0 the reason comes from the exception
        // type, both timeout exceptions share one text, and a null error or an unlisted code such
        // as 502 gets the generic reason.
        assertEquals("0,URL格式出错", manager.getErrorMsg(0, new MalformedURLException()));
        assertEquals("0,访问超时", manager.getErrorMsg(0, new SocketTimeoutException()));
        assertEquals("0,访问超时", manager.getErrorMsg(0, new ConnectTimeoutException()));
        assertEquals("0,访问出错,原因未知", manager.getErrorMsg(0, null));
        assertEquals("403,服务器拒绝请求", manager.getErrorMsg(403, null));
        assertEquals("404,访问地址不存在", manager.getErrorMsg(404, null));
        assertEquals("405,请求方法禁用", manager.getErrorMsg(405, null));
        assertEquals("500,服务器内部错误", manager.getErrorMsg(500, null));
        assertEquals("502,访问出错,原因未知", manager.getErrorMsg(502, null));
    }

    @Test
    public void requestsAreLoggedOnlyWhenEnabled() {
        BaseReqEntity unsent = paramsEntity(activity, 0, server.url("/a"), new RequestParams("k", "v"));
        manager.sendRequest(unsent, null);
        // Logging is off by default, so nothing is written under LogUtil.TAG.
        assertTrue(ShadowLog.getLogsForTag(LogUtil.TAG).isEmpty());
        LogUtil.LOG_ENABLED = true;
        try {
            manager.sendRequest(unsent, null);
        } finally {
            // Reset in finally since LOG_ENABLED is a static switch shared by every test.
            LogUtil.LOG_ENABLED = false;
        }
        String dump = "\n[url:" + server.url("/a") + "\n body:k=v]\n";
        assertTrue(ShadowLog.getLogsForTag(LogUtil.TAG).stream().anyMatch(log -> log.msg.equals(dump)));
    }

    @Test
    public void listenerHearsEachCallback() throws Exception {
        // The echoed body "GET /a|null|null|" is 17 bytes, hence progress 17/17; "GET
        // /404|null|null|" is 19 bytes.
        assertEquals(Arrays.asList("start", "progress:17/17", "success:GET /a|null|null| headers:2", "finish"),
                send(manager, get("/a")).events);
        // A 404 still carries a body and headers, so it reaches onConnectionFailure rather than
        // the error path.
        assertEquals(Arrays.asList("start", "progress:19/19", "failure:404,访问地址不存在 headers:2", "finish"),
                send(manager, get("/404")).events);

        server.stop();
        // With the server stopped, one retry at a 10 ms timeout is heard before the final status-0
        // error with the generic reason.
        manager.setConfig(new ReqConfig().setRetryTimes(1).retryTimeout(10));
        assertEquals(Arrays.asList("start", "retry:1", "error:0,访问出错,原因未知", "finish"),
                send(manager, get("/a")).events);
    }
}
