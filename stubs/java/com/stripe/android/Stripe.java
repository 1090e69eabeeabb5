/*
 * Stand-in for Stripe's Android client (com.stripe.android), a billing service that is not
 * rebuilt. It answers unpaid: every card is declined, unless a test's own call to
 * setTestToken lets it hand out that token.
 */
package com.stripe.android;

import com.stripe.android.model.Card;
import com.stripe.android.model.Token;
import com.stripe.exception.AuthenticationException;

public class Stripe {
    private static String _testToken = null;
    private String _publishableKey = null;

    /** For tests only: the token that the next cards get, or null to decline them. */
    public static void setTestToken(String tokenId) {
        _testToken = tokenId;
    }

    public void setDefaultPublishableKey(String publishableKey) throws AuthenticationException {
        if (publishableKey == null || !publishableKey.startsWith("pk_")) {
            throw new AuthenticationException("Invalid publishable key");
        }
        _publishableKey = publishableKey;
    }

    public void createToken(Card card, TokenCallback callback) {
        if (_publishableKey == null || _testToken == null) {
            callback.onError(new Exception("Your card was declined."));
        } else {
            callback.onSuccess(new Token(_testToken));
        }
    }
}
