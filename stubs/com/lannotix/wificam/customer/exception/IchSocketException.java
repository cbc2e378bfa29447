// Stand-in for the vendor camera SDK's IchSocketException (checked SDK error).
package com.lannotix.wificam.customer.exception;

public class IchSocketException extends Exception {
    public IchSocketException() {
    }

    public IchSocketException(String message) {
        super(message);
    }
}
