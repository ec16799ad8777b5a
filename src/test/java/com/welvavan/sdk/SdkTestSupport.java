package com.welvavan.sdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import backend.BackendServer;

import com.android.volley.toolbox.ImageLoader;

import com.welvavan.sdk.framework.AppConfig;
import com.welvavan.sdk.framework.base.notification.CallbackHandler;
import com.welvavan.sdk.framework.base.notification.EventNotifyCenter;
import com.welvavan.sdk.framework.base.notification.EventNotifyCenter.MessageHandler;
import com.welvavan.sdk.login.AccountMgr;
import com.welvavan.sdk.login.Session;
import com.welvavan.sdk.login.utils.FindPwdHelper;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** Test support: the stand-in backend, the game's start, waiting on the main looper, and an event recorder. */
public final class SdkTestSupport {
    private SdkTestSupport() {
    }

    /** Starts a fresh stand-in backend and points the JVM's HTTP proxy at it. */
    public static BackendServer startBackend() {
        // The proxy port is read back from the server, not taken from the argument.
        BackendServer server = BackendServer.start(0);
        // Plain-http requests from the JVM go through this proxy whatever their host, so the SDK's
        // calls reach the test backend.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        return server;
    }

    /** The game's start, after clearing the SDK's in-memory state that an earlier test left in its singletons. */
    public static void startSdk() throws Exception {
        // Only fields that are neither static nor final are reset (see clear), so final
        // collections keep their contents.
        clear(AccountMgr.getInstance());
        clear(Session.sharedSession());
        clear(FindPwdHelper.getInstance());
        // Handlers left by an earlier test's screens would still receive this test's events.
        // Events must be created after this call, or it is dropped too.
        Field handlers = EventNotifyCenter.class.getDeclaredField("sHandlers");
        handlers.setAccessible(true);
        ((Map<?, ?>) handlers.get(null)).clear();
        AppConfig.getInstance().setAppContext(RuntimeEnvironment.getApplication());
        // Tests expect "apk_id=1001" in the URLs they check.
        SdkConfig.getInstance().setApkId("1001");
        // Volley's ImageLoader delivers images in a batch posted 100 ms ahead, and posts no other while one
        // waits: a batch dropped with an earlier test's looper would hold back every later image.
        Field batch = ImageLoader.class.getDeclaredField("mRunnable");
        batch.setAccessible(true);
        // Emptying the pending batch lets the loader post a new one on this test's looper.
        batch.set(SdkHttp.getInstance().getImageLoader(), null);
    }

    private static void clear(Object singleton) throws Exception {
        for (Field f : singleton.getClass().getDeclaredFields()) {
            if ((f.getModifiers() & (Modifier.STATIC | Modifier.FINAL)) == 0) {
                f.setAccessible(true);
                // ints become 0, booleans false, everything else null.
                f.set(singleton, f.getType() == int.class ? (Object) 0 : f.getType() == boolean.class ? (Object) false : null);
            }
        }
    }

    /** Runs the main looper until the condition holds; fails after 10 s. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // 200 tries of 50 ms make the 10 s limit; the condition is checked before each idle.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // A last idle before the check, so work posted during the final sleep still counts.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out waiting", condition.getAsBoolean());
    }

    /** Records the SdkEvent messages the screens and AccountMgr send, by id. */
    public static class Events extends CallbackHandler {
        private final Map<Integer, List<Object[]>> mSeen = new HashMap<Integer, List<Object[]>>();

        public Events() {
            EventNotifyCenter.add(SdkEvent.class, this);
        }

        private void put(int id, Object... args) {
            if (!mSeen.containsKey(id)) {
                mSeen.put(id, new ArrayList<Object[]>());
            }
            mSeen.get(id).add(args);
        }

        /** The arguments of the last event id, waiting for it first. */
        public Object[] await(int id) throws InterruptedException {
            // Returns at once if the id was ever seen. To wait for a new one, compare count first,
            // as HlxDialogsTest.notices does.
            waitFor(() -> mSeen.containsKey(id));
            List<Object[]> list = mSeen.get(id);
            return list.get(list.size() - 1);
        }

        public int count(int id) {
            return mSeen.containsKey(id) ? mSeen.get(id).size() : 0;
        }

        /**
         * Each handler stores its arguments in order under its id; 1294 and 1296 carry none.
         */
        @MessageHandler(message = 1024) public void e1024(Object a) { put(1024, a); }
        @MessageHandler(message = 1025) public void e1025(Object a, Object b) { put(1025, a, b); }
        @MessageHandler(message = 1026) public void e1026(Object a, Object b, Object c) { put(1026, a, b, c); }
        @MessageHandler(message = 1027) public void e1027(Object a, Object b) { put(1027, a, b); }
        @MessageHandler(message = 1029) public void e1029(Object a, Object b) { put(1029, a, b); }
        @MessageHandler(message = 1031) public void e1031(Object a, Object b, Object c) { put(1031, a, b, c); }
        @MessageHandler(message = 1032) public void e1032(Object a, Object b) { put(1032, a, b); }
        @MessageHandler(message = 1041) public void e1041(Object a, Object b) { put(1041, a, b); }
        @MessageHandler(message = 1043) public void e1043(Object a, Object b) { put(1043, a, b); }
        @MessageHandler(message = 1044) public void e1044(Object a, Object b) { put(1044, a, b); }
        @MessageHandler(message = 1045) public void e1045(Object a, Object b) { put(1045, a, b); }
        @MessageHandler(message = 1293) public void e1293(Object a, Object b) { put(1293, a, b); }
        @MessageHandler(message = 1294) public void e1294() { put(1294); }
        @MessageHandler(message = 1296) public void e1296() { put(1296); }
        @MessageHandler(message = 1297) public void e1297(Object a, Object b) { put(1297, a, b); }
        @MessageHandler(message = 1298) public void e1298(Object a, Object b) { put(1298, a, b); }
    }
}
