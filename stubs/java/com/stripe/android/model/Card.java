/*
 * Stand-in for Stripe's Card: the details typed in.
 */
package com.stripe.android.model;

public class Card {
    private final String _number;
    private final Integer _expMonth;
    private final Integer _expYear;
    private final String _cvc;

    public Card(String number, Integer expMonth, Integer expYear, String cvc) {
        _number = number;
        _expMonth = expMonth;
        _expYear = expYear;
        _cvc = cvc;
    }
}
