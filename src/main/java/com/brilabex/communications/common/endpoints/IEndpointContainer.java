package com.brilabex.communications.common.endpoints;

import com.brilabex.communications.common.modules.EndpointNotFoundException;

/**
 * Holds communication endpoints by id and the registry of which binding is reached through which endpoint.
 */
public interface IEndpointContainer {
    EndpointBindingRegistry getEndpointBindingRegistry();

    CommunicationEndpoint lookupEndpoint(Integer endpointId) throws EndpointNotFoundException;

    void removeEndpoint(Integer endpointId) throws Exception;

    void registerObserver(IEndpointBindingRegistryObserver observer);

    void unregisterObserver(IEndpointBindingRegistryObserver observer);
}
