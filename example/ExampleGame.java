/*
 * Drives the SDK's login screen end to end under Robolectric. It starts a local BackendServer and
 * points the JVM's HTTP proxy at the port it reports, then sets the SDK's app context and apk id.
 * It registers a handler for event 1025 on the SdkEvent channel, fills and clicks the login form,
 * and pumps the main looper until the handler stores a result or about ten seconds pass. It prints
 * the result and AccountMgr's user info, and the finally block stops the backend even when a step
 * throws.
 */
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import backend.BackendServer;

import com.welvavan.sdk.SdkConfig;
import com.welvavan.sdk.SdkEvent;
import com.welvavan.sdk.framework.AppConfig;
import com.welvavan.sdk.framework.base.HResources;
import com.welvavan.sdk.framework.base.notification.CallbackHandler;
import com.welvavan.sdk.framework.base.notification.EventNotifyCenter;
import com.welvavan.sdk.login.AccountMgr;
import com.welvavan.sdk.login.LoginCode;
import com.welvavan.sdk.login.LoginUserInfo;
import com.welvavan.sdk.login.ui.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The example: plays the game under Robolectric (the Android host) against the stand-in backend.
 * mvn -q test -Dtest=ExampleGame -Daccount=player1 -Dpassword=abc12345
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleGame {
    /**
     * Null until the 1025 handler stores a LoginCode; the wait loop ends as soon as it is set.
     */
    private LoginCode mResult;

    @Test
    public void play() throws Exception {
        BackendServer backend = BackendServer.start(0);
        // With these proxy properties set, requests the SDK makes over plain http go to the local
        // backend.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(backend.getPort()));
        try {
            // the game starts the SDK and listens for the login result
            AppConfig.getInstance().setAppContext(RuntimeEnvironment.getApplication());
            SdkConfig.getInstance().setApkId("1001");
            EventNotifyCenter.add(SdkEvent.class, new CallbackHandler() {
                // Found by reflection: the method must be public and its two parameters must fit
                // the event's arguments in count and type, or EventNotifyCenter skips it without
                // error.
                @EventNotifyCenter.MessageHandler(message = 1025)
                public void onLoginResult(LoginCode code, boolean fromSdk) {
                    mResult = code;
                }
            });

            // setup() takes the activity through create, start and resume so the form views exist;
            // ids are looked up by name and are 0 when a name is absent.
            LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
            ((EditText) activity.findViewById(HResources.id("uin_edit_text"))).setText(System.getProperty("account", "player1"));
            ((EditText) activity.findViewById(HResources.id("blackberry_edit_text"))).setText(System.getProperty("password", "abc12345"));
            activity.findViewById(HResources.id("tv_login")).performClick();
            // At most 200 rounds of 50 ms, about 10 seconds: each round runs the queued
            // main-looper tasks, where Volley delivers replies, then sleeps to let the network
            // thread work.
            for (int i = 0; i < 200 && mResult == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }

            // "nothing" means no 1025 event came within the wait.
            System.out.println("game received 1025: " + (mResult == null ? "nothing" : mResult.getCode() + " " + mResult.getMessage()));
            LoginUserInfo info = AccountMgr.getInstance().getLoginUserInfo();
            if (mResult != null && mResult.isSucc() && info != null) {
                System.out.println("logged in: account " + info.account + ", uid " + info.uid + ", VIP level " + info.vipLevel);
            }
        } finally {
            backend.stop();
        }
    }
}
