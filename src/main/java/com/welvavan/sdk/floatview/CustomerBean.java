package com.welvavan.sdk.floatview;

/**
 * One customer-service entry: a label and the text copied to the clipboard.
 */
public class CustomerBean {
    public String title;
    public String content;
}
