package com.cytaria.step.quick;

import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.cytaria.step.quick.ui.MainActivity;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.koin.core.context.ContextFunctionsKt;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.function.BooleanSupplier;

import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/** Starts the server stand-in for a test class and points the app at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static StubServer server;

    /** Records what a page sets WebView's remote debugging to. */
    @Implements(WebView.class)
    public static class DebugSwitch extends ShadowWebView {
        static Boolean on;

        @Implementation
        public static void setWebContentsDebuggingEnabled(boolean enabled) {
            on = enabled;
        }
    }

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubServer.start(0);
        System.setProperty("quick.server.url", server.url());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @After
    public void stopKoin() {
        ContextFunctionsKt.stopKoin();
    }

    /** Signs in as a new user of the server stand-in (a fresh token) and returns that user. */
    protected static StubServer.User signIn(String name) {
        String token = name + "-" + System.nanoTime();
        com.cytaria.step.quick.util.MmkvUtil.INSTANCE.set("token", token);
        return server.user(token);
    }

    /** Opens the main screen and taps the tab whose bar item has this id, as the user reaches it. */
    protected static MainActivity openTab(int tab) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(tab).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** The latest toast's text, also when it shows its text in its own view (utilcode's ToastUtils). */
    protected static String toast() {
        Toast t = ShadowToast.getLatestToast();
        TextView tv = t == null || t.getView() == null ? null : t.getView().findViewById(android.R.id.message);
        return tv != null ? tv.getText().toString() : ShadowToast.getTextOfLatestToast();
    }

    /** Runs the main looper until the condition holds (network replies arrive on other threads). */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
