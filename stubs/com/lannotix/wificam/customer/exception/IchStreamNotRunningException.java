// Stand-in for the vendor camera SDK's IchStreamNotRunningException (checked SDK error).
package com.lannotix.wificam.customer.exception;

public class IchStreamNotRunningException extends Exception {
    public IchStreamNotRunningException() {
    }

    public IchStreamNotRunningException(String message) {
        super(message);
    }
}
