/*
 * Unchecked exception that carries only a message.
 */
package com.fenvetix.app;

public class BcException extends RuntimeException {
    public BcException(String detailMessage) {
        super(detailMessage);
    }
}
