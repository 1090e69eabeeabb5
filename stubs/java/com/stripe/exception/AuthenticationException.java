/*
 * Stand-in for Stripe's AuthenticationException: the publishable key was refused.
 */
package com.stripe.exception;

public class AuthenticationException extends Exception {
    private static final long serialVersionUID = 1L;

    public AuthenticationException(String message) {
        super(message);
    }
}
