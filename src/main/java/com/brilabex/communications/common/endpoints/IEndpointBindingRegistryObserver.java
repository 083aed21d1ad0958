package com.brilabex.communications.common.endpoints;

/**
 * Told when a binding (a thing name) is added to or removed from an endpoint container's registry.
 */
public interface IEndpointBindingRegistryObserver {
    void endpointBindingAdded(String binding, CommunicationEndpoint endpoint);

    void endpointBindingRemoved(String binding);
}
