/*
 * Prize entry pairing a number with a name.
 */
package com.dorridex.model;

public class Prize {
    public int number;
    public String name;    
}
