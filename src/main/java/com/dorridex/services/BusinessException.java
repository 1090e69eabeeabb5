/*
 * Checked exception for a server-reported business failure, carrying the server's message and a
 * booking error code.
 */
package com.dorridex.services;

public class BusinessException extends Exception
{
	private static final long serialVersionUID = -3289442215969749102L;

	public String message;
	public String booking_error_code;	
	
	public BusinessException(String msg)
	{
		super(msg);
	}	

}
