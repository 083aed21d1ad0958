package com.brilabex.common.validation;

import com.brilabex.common.RESTAPIConstants;
import com.brilabex.common.exceptions.InvalidRequestException;
import com.brilabex.types.InfoTable;

/**
 * Turns argument check failures into InvalidRequestException with the unprocessable-entity status,
 * so services report them as request errors.
 */
public class BrilabexServiceArgumentValidator {

    /**
     * Validates the given parameter / argument is not null
     * @param argName The parameter / argument name in a service
     * @param argValue the parameter / argument value in a service
     * @return the validated argValue.
     * @throws InvalidRequestException instead of NullPointerException to translate to TW error codes
     */
    public static Object validateNotNull(String argName, Object argValue) throws InvalidRequestException {
        try{
            ArgumentValidator.validateNotNull(argValue,null);
            return argValue;
        } catch(NullPointerException e) {
            // Only the argument name goes into the message; the value is not included.
            throw new InvalidRequestException(argName + " was null",RESTAPIConstants.StatusCode.STATUS_UNPROCESSABLE_ENTITY);
        }
    }

    /**
     * Validates the given infotable is not null and has no more than the allowed number of rows.
     * @param argName The name of the parameter to validate
     * @param argValue the infotable instance
     * @param maxRowsAllowed The max number of rows allowed
     * @return the validated argValue
     * @throws InvalidRequestException instead of IllegalArgumentException to translate to TW error codes
     */
    public static InfoTable validateMaxRows(String argName, InfoTable argValue, int maxRowsAllowed) throws InvalidRequestException {
        try{
            // A null table is rejected here, before getRowCount is called.
            validateNotNull(argName,argValue);
            Integer rowCount = argValue.getRowCount();
            // A count equal to the limit passes: with maxRowsAllowed 10, 10 rows are accepted and
            // 11 rejected. The catch below drops this detail message.
            if(rowCount > maxRowsAllowed) {
                throw new IllegalArgumentException(rowCount + " > " + maxRowsAllowed);
            }
            return argValue;
        } catch(IllegalArgumentException e) {
            throw new InvalidRequestException(argName + " was greater than " + maxRowsAllowed,RESTAPIConstants.StatusCode.STATUS_UNPROCESSABLE_ENTITY);
        }
    }
}
