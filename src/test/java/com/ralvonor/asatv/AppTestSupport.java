/*
 * A JUnit rule run around each test. before starts one server shared by the whole JVM, saves every
 * public AppConfig field, repoints address strings and makes AsyncTasks run inline; after writes
 * the saved values back, so tests may change AppConfig freely. Work posted to the main looper
 * still waits for idle.
 */
package com.ralvonor.asatv;

import android.os.Looper;

import org.junit.rules.ExternalResource;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;

import dataserver.DataServer;
import unnamed.AppConfig;

import static org.robolectric.Shadows.shadowOf;

/**
 * The tests' shared set-up: the stand-in data server of stubs/ on a free port with AppConfig's URLs
 * pointed at it, AsyncTasks run in order as they are started, and AppConfig restored after each test.
 */
public class AppTestSupport extends ExternalResource {
    static DataServer server;
    private final Map<Field, Object> saved = new HashMap<Field, Object>();

    @Override
    protected void before() throws Exception {
        if (server == null) {
            // Port 0 lets the server take a free port, which baseUrl reports; the server is never
            // stopped and serves later tests too.
            server = new DataServer(0, new File("stubs"));
        }
        for (Field field : AppConfig.class.getFields()) {
            Object value = field.get(null);
            saved.put(field, value);
            if (value instanceof String) {
                // Only the data server prefix is swapped, after the original value was saved, so
                // other strings are untouched.
                field.set(null, ((String) value).replace("http://localhost:8080", server.baseUrl()));
            }
        }
        runTasksInline();
    }

    @Override
    protected void after() {
        try {
            for (Map.Entry<Field, Object> entry : saved.entrySet()) {
                entry.getKey().set(null, entry.getValue());
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs each AsyncTask's background work as soon as it is started, so no test waits on a thread. */
    static void runTasksInline() {
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            @Override
            public void execute(Runnable command) {
                // The command runs on the calling thread before execute returns, so a task's
                // result is already queued on the main looper when its start call returns.
                command.run();
            }
        });
    }

    /** Runs what the tasks posted back to the main thread. */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
