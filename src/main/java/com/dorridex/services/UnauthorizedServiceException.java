/*
 * Checked exception that ODService.handleResponse throws whenever the service answers with status
 * 401.
 */
package com.dorridex.services;

public class UnauthorizedServiceException extends Exception
{    
	private static final long serialVersionUID = 5472459612169388042L;


	public UnauthorizedServiceException()
	{
        
    }    
    
}
