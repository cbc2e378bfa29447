// Stand-in for the vendor camera SDK's IchInvalidSessionException (checked SDK error).
package com.lannotix.wificam.customer.exception;

public class IchInvalidSessionException extends Exception {
    public IchInvalidSessionException() {
    }

    public IchInvalidSessionException(String message) {
        super(message);
    }
}
