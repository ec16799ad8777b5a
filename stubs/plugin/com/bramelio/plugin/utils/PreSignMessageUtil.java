// Stand-in for the payment plugin's missing class PreSignMessageUtil (a small working replacement).
package com.bramelio.plugin.utils;

import java.util.Map;
import java.util.TreeMap;

/**
 * Builds the text to sign from the order fields: the non-empty ones as key=value, sorted by key,
 * joined by '&'.
 */
public class PreSignMessageUtil {
    public String appId;
    public String mhtOrderNo;
    public String mhtOrderName;
    public String mhtOrderType;
    public String mhtCurrencyType;
    public String mhtOrderAmt;
    public String mhtOrderDetail;
    public String mhtOrderStartTime;
    public String notifyUrl;
    public String mhtCharset;
    public String payChannelType;

    public String generatePreSignMessage() {
        Map<String, String> fields = new TreeMap<String, String>();
        put(fields, "appId", appId);
        put(fields, "mhtOrderNo", mhtOrderNo);
        put(fields, "mhtOrderName", mhtOrderName);
        put(fields, "mhtOrderType", mhtOrderType);
        put(fields, "mhtCurrencyType", mhtCurrencyType);
        put(fields, "mhtOrderAmt", mhtOrderAmt);
        put(fields, "mhtOrderDetail", mhtOrderDetail);
        put(fields, "mhtOrderStartTime", mhtOrderStartTime);
        put(fields, "notifyUrl", notifyUrl);
        put(fields, "mhtCharset", mhtCharset);
        put(fields, "payChannelType", payChannelType);
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : fields.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(e.getKey()).append('=').append(e.getValue());
        }
        return sb.toString();
    }

    private static void put(Map<String, String> fields, String key, String value) {
        if (value != null && value.length() > 0) {
            fields.put(key, value);
        }
    }
}
