package com.welvavan.sdk.framework.base.notification;

/**
 * Base of event handlers: the handlers are its subclasses' {@link EventNotifyCenter.MessageHandler} methods.
 */
public class CallbackHandler {
}
