package com.brilabex.communications.common.endpoints;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Which endpoint each binding (a thing name) is reached through.
 */
public class EndpointBindingRegistry {
    private final Map<String, CommunicationEndpoint> _bindings = new ConcurrentHashMap<>();

    public void addBinding(String binding, CommunicationEndpoint endpoint) {
        _bindings.put(binding, endpoint);
    }

    public void removeBinding(String binding) {
        _bindings.remove(binding);
    }

    /** Drops every binding reached through the given endpoint and returns their names. */
    public List<String> removeAllEndpointBindings(CommunicationEndpoint endpoint) {
        List<String> removed = new ArrayList<>();
        _bindings.entrySet().removeIf(e -> e.getValue() == endpoint && removed.add(e.getKey()));
        return removed;
    }
}
