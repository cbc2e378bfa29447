// Stand-in for the vendor camera SDK's IchCameraModeException (checked SDK error).
package com.lannotix.wificam.customer.exception;

public class IchCameraModeException extends Exception {
    public IchCameraModeException() {
    }

    public IchCameraModeException(String message) {
        super(message);
    }
}
