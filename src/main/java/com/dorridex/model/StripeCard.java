/*
 * Empty class with no fields or methods.
 */
package com.dorridex.model;

public class StripeCard {
}
