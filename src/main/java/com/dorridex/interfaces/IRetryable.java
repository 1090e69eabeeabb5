/*
 * Lets a caller ask an implementer to redo work, passing a state string.
 */
package com.dorridex.interfaces;

public interface IRetryable {
    void retry(String state);
}
