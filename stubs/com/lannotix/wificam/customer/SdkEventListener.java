// Stand-in for the vendor camera SDK's event listener interface.
package com.lannotix.wificam.customer;

public interface SdkEventListener {
    /** Called on the SDK's event thread. */
    void eventNotify(SdkEvent event);
}
