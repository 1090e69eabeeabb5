/*
 * Stand-in for Stripe's Token: the id that stands for a card in a payment.
 */
package com.stripe.android.model;

public class Token {
    private final String _id;

    public Token(String id) {
        _id = id;
    }

    public String getId() {
        return _id;
    }
}
