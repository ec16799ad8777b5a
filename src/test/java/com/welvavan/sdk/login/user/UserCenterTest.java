/*
 * Logs in as player1 against a BackendServer started once for the class, then checks UserCenter's
 * asynchronous lookups. A getter returns null while its request is pending, and the answer arrives
 * as event 1032 for the own user or 1031 for another user. The private mUserCache map is cleared
 * by reflection first, so no entry from an earlier test answers a lookup.
 */
package com.welvavan.sdk.login.user;

import static com.welvavan.sdk.SdkTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import backend.BackendServer;

import com.welvavan.sdk.framework.base.utils.UtilsMD5;
import com.welvavan.sdk.login.AccountMgr;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class UserCenterTest {
    private static BackendServer server;

    @BeforeClass
    public static void up() {
        server = startBackend();
    }

    @AfterClass
    public static void down() {
        server.stop();
    }

    // Own info (1032), another user's (1031) then from the cache, an unknown user (1031 failure)
    @Test
    public void userInfo() throws Exception {
        startSdk();
        UserCenter uc = UserCenter.get();
        Field f = UserCenter.class.getDeclaredField("mUserCache");
        f.setAccessible(true);
        ((Map<?, ?>) f.get(uc)).clear();
        Events ev = new Events();
        AccountMgr.getInstance().login("player1", UtilsMD5.getMD5String("abc12345"), null, "", 0);
        ev.await(1026);
        assertNull(uc.getMyUserInfo(true));
        Object[] a = ev.await(1032);
        UserDetailInfo me = (UserDetailInfo) a[1];
        assertEquals(true, a[0]);
        // These values come from the test server's player1 record.
        assertEquals("player1 1001 3", me.account + " " + me.uid + " " + me.vipLevel);
        assertNull(uc.getUserInfo(1003L));
        a = ev.await(1031);
        assertEquals(true, a[0]);
        assertEquals(1003L, a[1]);
        assertEquals("player3", ((UserDetailInfo) a[2]).account);
        assertNull(uc.getUserInfo(9999L));
        waitFor(() -> ev.count(1031) == 2);
        // An unknown uid reports false, the uid and a null info object.
        assertArrayEquals(new Object[]{false, 9999L, null}, ev.await(1031));
        // The cached object itself is returned, and the overload with false reads the cache as
        // well.
        assertSame(a[2], uc.getUserInfo(1003L));
        assertSame(a[2], uc.getUserInfo(1003L, false));
        // Idles and sleeps about half a second, so any extra request would have time to deliver an
        // event. The unchanged counts show the cache hits sent none.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals(2, ev.count(1031));
        assertEquals(1, ev.count(1032));
    }
}
