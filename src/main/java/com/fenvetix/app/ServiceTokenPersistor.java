/*
 * Contract for reading, checking, storing and clearing one service token.
 */
package com.fenvetix.app;

public interface ServiceTokenPersistor {
    String getServiceToken();
    boolean hasServiceToken();
    void persistServiceToken(String token);
    void clearServiceToken();
}
