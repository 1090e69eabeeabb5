/*
 * Stand-in for Stripe's Card: the details typed in. The billing stand-in never reads them.
 */
package com.stripe.android.model;

public class Card {

    public Card(String number, Integer expMonth, Integer expYear, String cvc) {
    }
}
