/*
 * An exception type that hands its ErrorCode and message unchanged to the ModelAccessException
 * constructor.
 */
package com.brilabex.common.exceptions;

public class DatabaseEntryNotFoundException extends ModelAccessException
{
    private static final long  serialVersionUID = 1L;

    public DatabaseEntryNotFoundException(ErrorCode errorCode, String message)
    {
        super(errorCode, message);
    }

}
