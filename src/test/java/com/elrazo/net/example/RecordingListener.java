/*
 * Turns each ProgressNetListener callback into a short text line in events, in arrival order, so
 * tests can compare whole sequences such as start, progress, success, finish; await drives the
 * Robolectric main looper so that callbacks posted there are delivered.
 */
package com.elrazo.net.example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.elrazo.net.req.listener.ProgressNetListener;

import org.apache.http.Header;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Records every callback as a line, "finish" last, and prints it when asked to.
 */
public class RecordingListener implements ProgressNetListener {

    /**
     * Copy-on-write because callbacks and the waiting test thread may touch the list from
     * different threads.
     */
    public final List<String> events = new CopyOnWriteArrayList<>();
    private final boolean print;

    public RecordingListener(boolean print) {
        this.print = print;
    }

    private void record(String event) {
        events.add(event);
        if (print) {
            System.out.println(event);
        }
    }

    /** Idles the main looper until the request has finished or was cancelled. */
    public void await() throws InterruptedException {
        // At most 2000 rounds with a 10 ms sleep each, about 20 seconds, after which it returns
        // quietly even if neither finish nor cancel arrived.
        for (int i = 0; i < 2000 && !events.contains("finish") && !events.contains("cancel"); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Override
    public void onConnectionStart() {
        record("start");
    }

    @Override
    public void onConnectionSuccess(byte[] responseBody, Header[] headers) {
        // Only the header count is kept, so sequences stay comparable whatever the header values
        // are.
        record("success:" + new String(responseBody, StandardCharsets.UTF_8) + " headers:" + headers.length);
    }

    @Override
    public void onConnectionProgress(long current, long total) {
        record("progress:" + current + "/" + total);
    }

    @Override
    public void onConnectionFailure(String msg, Header[] headers) {
        record("failure:" + msg + " headers:" + headers.length);
    }

    @Override
    public void onConnectionError(String e) {
        record("error:" + e);
    }

    @Override
    public void onConnectionRetry(int tryTime) {
        record("retry:" + tryTime);
    }

    @Override
    public void onConnectionCancel() {
        record("cancel");
    }

    @Override
    public void onConnectionFinish() {
        record("finish");
    }
}
