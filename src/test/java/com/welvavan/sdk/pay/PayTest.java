/*
 * Robolectric tests that push data through Android Parcels and check what the payment and login
 * classes build from it. In the first test, order fields written in a fixed order become a
 * PayNowInfo whose pre-sign text is checked before and after a parcel round trip, and that text is
 * then signed with a fresh RSA key and verified. The second test checks the plugin holder, a
 * ProfileInfo parcel round trip and the RegCode mapping from numbers to names and messages.
 */
package com.welvavan.sdk.pay;

import static org.junit.Assert.*;

import android.os.Parcel;

import com.bramelio.plugin.b.a.b;
import com.bramelio.plugin.b.a.c;
import com.welvavan.sdk.Code;
import com.welvavan.sdk.login.ProfileInfo;
import com.welvavan.sdk.login.RegCode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Base64;

@RunWith(RobolectricTestRunner.class)
public class PayTest {

    // PayNowInfo pre-sign text and parcel round trip; SignUtils signature verifies, bad key gives null
    @Test
    public void paySigning() throws Exception {
        Parcel p = Parcel.obtain();
        // The values are unique, so the assertions below show where each one lands: app1 appId,
        // ord9 mhtOrderNo, 01 mhtOrderType, 156 currency, 3000 amount, "" mhtOrderDetail, null
        // mhtCharset, then MD5 and sig as sign type and signature; the read order must match this
        // list.
        for (String s : new String[]{"app1", "ord9", "月卡", "01", "156", "3000", "", "20260101120000",
                "http://n.example/cb", null, "13", "MD5", "sig"}) {
            p.writeString(s);
        }
        // Rewinds to the start; without it the Params constructor would begin reading at the end
        // of the written data.
        p.setDataPosition(0);
        Parcel q = Parcel.obtain();
        // PayNowInfo(Parcel) reads its Params as a nested Parcelable, so they are wrapped in a
        // second parcel.
        q.writeParcelable(new PayNowInfo.Params(p), 0);
        q.setDataPosition(0);
        PayNowInfo info = new PayNowInfo(q);
        // The expected text drops the empty detail, the null charset and both sign fields, and
        // sorts the keys: mhtOrderName comes before mhtOrderNo because 'a' < 'o'.
        String pre = "appId=app1&mhtCurrencyType=156&mhtOrderAmt=3000&mhtOrderName=月卡&mhtOrderNo=ord9"
                + "&mhtOrderStartTime=20260101120000&mhtOrderType=01&notifyUrl=http://n.example/cb&payChannelType=13";
        assertEquals(pre, info.getPreSignStr());
        Parcel r = Parcel.obtain();
        info.writeToParcel(r, 0);
        r.setDataPosition(0);
        PayNowInfo back = PayNowInfo.CREATOR.createFromParcel(r);
        assertEquals(pre, back.getPreSignStr());
        // The two spaces show the empty detail stays "" and the charset stays null across the
        // round trip.
        assertEquals("MD5 sig  null", back.params.mhtSignType + " " + back.params.mhtSignature + " "
                + back.params.mhtOrderDetail + " " + back.params.mhtCharset);

        KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
        g.initialize(1024);
        KeyPair kp = g.generateKeyPair();
        // The MIME encoder breaks the PKCS#8 key text into lines every 76 characters, so SignUtils
        // is given a key with line breaks.
        String sig = SignUtils.sign(pre, Base64.getMimeEncoder().encodeToString(kp.getPrivate().getEncoded()));
        Signature v = Signature.getInstance("SHA1withRSA");
        v.initVerify(kp.getPublic());
        v.update(pre.getBytes("UTF-8"));
        // The basic decoder rejects line breaks, so the returned signature must be a single
        // unbroken Base64 string over the UTF-8 bytes.
        assertTrue(v.verify(Base64.getDecoder().decode(sig)));
        // A Base64 string that is not a key must give null rather than an exception.
        assertNull(SignUtils.sign(pre, "bm90IGEga2V5"));
    }

    // Plugin holder stores getCode() of what is handed in; ProfileInfo parcel; RegCode mapping
    @Test
    public void pluginHolderProfileRegCode() {
        com.bramelio.plugin.b.b.a h = new com.bramelio.plugin.b.b.a();
        // The casts pick the overload of a by interface type, since a bare lambda would match all
        // three.
        h.a((com.bramelio.plugin.b.a.a) () -> "A");
        h.a((b) () -> "B");
        h.a((c) () -> "C");
        assertEquals("A B C", h.K() + " " + h.C() + " " + h.L());

        Parcel p = Parcel.obtain();
        // Layout read by ProfileInfo: a long id, five strings, then two ints that come back
        // printed as 1 and 0.
        p.writeLong(1001);
        for (String s : new String[]{"e@x.example", "13800138000", "http://x.example/a.png", "fid", "玩家一"}) {
            p.writeString(s);
        }
        p.writeInt(1);
        p.writeInt(0);
        p.setDataPosition(0);
        Parcel q = Parcel.obtain();
        new ProfileInfo(p).writeToParcel(q, 0);
        q.setDataPosition(0);
        ProfileInfo i = ProfileInfo.CREATOR.createFromParcel(q);
        assertEquals("1001 e@x.example 13800138000 http://x.example/a.png fid 玩家一 1 0", i.id + " " + i.email + " "
                + i.phone + " " + i.avatar + " " + i.avatarFid + " " + i.nickname + " " + i.emailVerified + " " + i.phoneVerified);

        // Codes 1, 5 and 6 keep the message passed in ("m"); 2, 3, 4 and any unknown number such
        // as 42 get a fixed message instead.
        String[][] want = {{"ERR_DEFINE", "m"}, {"ERR_PARA", "参数不合法"}, {"ERR_CLIENT", "客户端注册错误"},
                {"ERR_SERVER", "注册服务器错误"}, {"ERR_PATCH_NULL", "m"}, {"ERR_PATCH_ERROR", "m"}, {"ERR_UNKNOWN", "注册未知错误"}};
        int[] in = {1, 2, 3, 4, 5, 6, 42};
        for (int k = 0; k < in.length; k++) {
            RegCode rc = RegCode.createCode(in[k], "m");
            assertEquals(want[k][0] + " " + want[k][1], rc.getCode() + " " + rc.getMessage());
            assertFalse(rc.isSucc());
        }
        assertTrue(RegCode.createSuccCode().isSucc());
        assertEquals(Code.OK, RegCode.createSuccCode().getCode());
    }
}
