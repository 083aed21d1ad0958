/*
 * Checked exception lookupEndpoint throws when no endpoint has the requested id.
 */
package com.brilabex.communications.common.modules;

public class EndpointNotFoundException extends Exception {

    EndpointNotFoundException(String s) {
        super(s);
    }

}
