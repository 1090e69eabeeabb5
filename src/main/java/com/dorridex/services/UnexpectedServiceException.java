/*
 * Checked exception deserialised by Gson from a 500 response body, with error_code taken from the
 * JSON.
 */
package com.dorridex.services;

public class UnexpectedServiceException extends Exception
{
	private static final long serialVersionUID = -3998537900536681136L;
	
	public String error_code = null;
}
