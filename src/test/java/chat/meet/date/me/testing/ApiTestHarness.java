package chat.meet.date.me.testing;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;

import chat.meet.date.me.stubserver.ApiServer;

import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;

import pelmelin.core.VLCoreSDK;

/**
 * JUnit rule: starts the stand-in API server on 127.0.0.1 (free port) and points
 * VLCoreSDK.apiBaseUrl at it for the test; stops it and restores the default afterwards.
 */
public class ApiTestHarness extends ExternalResource {

    private ApiServer server;
    private String defaultBaseUrl;

    public ApiServer server() {
        return server;
    }

    @Override
    protected void before() throws Throwable {
        server = ApiServer.createWithAllEndpoints();
        server.start(0);
        defaultBaseUrl = VLCoreSDK.apiBaseUrl;
        VLCoreSDK.apiBaseUrl = server.getBaseUrl();
    }

    @Override
    protected void after() {
        VLCoreSDK.apiBaseUrl = defaultBaseUrl;
        server.stop();
    }

    /** Runs the main looper's tasks until done holds; fails after timeoutMs. */
    public static void awaitMainLooper(BooleanSupplier done, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("not done within " + timeoutMs + " ms");
            }
            Thread.sleep(10);
        }
    }
}
