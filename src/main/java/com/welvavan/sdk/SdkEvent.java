package com.welvavan.sdk;

/**
 * Key of the SDK's event channel in EventNotifyCenter ({@code SdkEvent.class}).
 */
public final class SdkEvent {
    /**
     * Never instantiated; only the class object serves as the channel key.
     */
    private SdkEvent() {
    }
}
