/*
 * Checked exception that ODService.processRequest throws, wrapping the IOException as its cause,
 * when an HTTP request cannot be executed.
 */
package com.dorridex.services;

public class ConnectivityException extends Exception
{

	private static final long serialVersionUID = -3289442215969749102L;

}
