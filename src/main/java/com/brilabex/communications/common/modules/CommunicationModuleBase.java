/*
 * Abstract base for communication modules that keeps endpoints in a concurrent map keyed by
 * integer id, a registry mapping string bindings to endpoints, and a queue of observers told about
 * every binding change. Subclasses supply the initialize, start and stop hooks; initialize stores
 * the configuration first, so getConfiguration returns null until it has run. Start and stop are
 * synchronized and guarded by a running flag, so each subclass hook runs only on a real state
 * change. Removing an endpoint clears all of its bindings from the registry and fires one removal
 * event per binding.
 */
package com.brilabex.communications.common.modules;

import com.brilabex.common.utils.SimplifiedConcurrentHashMap;
import com.brilabex.communications.common.ObjectToString;
import com.brilabex.communications.common.endpoints.CommunicationEndpoint;
import com.brilabex.communications.common.endpoints.EndpointBindingRegistry;
import com.brilabex.communications.common.endpoints.IEndpointBindingRegistryObserver;
import com.brilabex.communications.common.endpoints.IEndpointContainer;
import com.brilabex.types.collections.ConfigurationTableCollection;

import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class CommunicationModuleBase implements IEndpointContainer {
    
    protected static Logger _logger = LoggerFactory.getLogger(CommunicationModuleBase.class);
    
    /**
     * Written only inside the synchronized start and stop; toString reads it without the lock.
     */
    private boolean _isRunning = false;
    
    protected abstract void initializeModule() throws Exception;
    protected abstract void startModule() throws Exception;
    protected abstract void stopModule() throws Exception;
    
    private ConfigurationTableCollection _configuration = null;
    
    protected ConfigurationTableCollection getConfiguration() {
        return _configuration;
    }

    private void setConfiguration(ConfigurationTableCollection value) {
        _configuration = value;
    }
    
    /**
     * Default limits of 8192 for binary and 1024 for text, changed only through the setters;
     * nothing in this class reads them to enforce a size.
     */
    private int _maxBinaryMessageSize = 8192;
    
    protected int getMaxBinaryMessageSize() {
        return _maxBinaryMessageSize;
    }
    
    protected void setMaxBinaryMessageSize(int value) {
        _maxBinaryMessageSize = value;
    }

    private int _maxTextMessageSize = 1024;
    
    protected int getMaxTextMessageSize() {
        return _maxTextMessageSize;
    }
    
    protected void setMaxTextMessageSize(int value) {
        _maxTextMessageSize = value;
    }
    
    protected String getName() {
        return getClass().getSimpleName();
    }

    /**
     * The configuration is stored before initializeModule runs so the subclass hook can read it
     * through getConfiguration.
     */
    public final void initialize(ConfigurationTableCollection configuration) throws Exception {
        setConfiguration(configuration);
        initializeModule();
    }

    /**
     * If startModule throws, the flag stays false and the exception propagates, so a later call
     * retries; the log line is written on every call, even when already running.
     */
    public final synchronized void start() throws Exception {
        if (_isRunning == false) {
            startModule();
            _isRunning = true;
        }
        
        _logger.info("Started {}", this);
    }
    
    /**
     * If stopModule throws, the module is still marked running, so stop can be called again.
     */
    public final synchronized void stop() throws Exception {
        if (_isRunning == true) {
            stopModule();
            _isRunning = false;
        }
        
        _logger.info("Stopped {}", this);
    }
    
    @Override
    public String toString() {
        ObjectToString buf = new ObjectToString(getClass().getSimpleName());
        buf.append("Running", _isRunning);
        
        return buf.toString();
    }
    
    /**
     * Field initializers, including the null one on _endpoints below, run before this body, so the
     * map assigned here is the one getEndpoints returns.
     */
    protected CommunicationModuleBase() {
        _endpoints = new SimplifiedConcurrentHashMap<Integer,CommunicationEndpoint>();
    }
    
    private SimplifiedConcurrentHashMap<Integer,CommunicationEndpoint> _endpoints = null;
    
    protected SimplifiedConcurrentHashMap<Integer,CommunicationEndpoint> getEndpoints() {
        return _endpoints;
    }
    
    /**
     * Sums open connection counts over every endpoint in the map; with no endpoints the result is
     * 0.
     */
    public int getActiveWebsockets() {
        int activeWebsockets = 0;
        for (CommunicationEndpoint ep : getEndpoints().values()) {
            activeWebsockets += ep.getOpenConnectionCount();
        }
        return activeWebsockets;
    }
    
    
    private EndpointBindingRegistry _bindingRegistry = new EndpointBindingRegistry();
    @Override
    public EndpointBindingRegistry getEndpointBindingRegistry() {
        return _bindingRegistry;
    }


    /**
     * The queue lets observers be added or removed while a fire loop iterates, without a
     * ConcurrentModificationException.
     */
    private ConcurrentLinkedQueue<IEndpointBindingRegistryObserver> _observers = new ConcurrentLinkedQueue<IEndpointBindingRegistryObserver>();
    private ConcurrentLinkedQueue<IEndpointBindingRegistryObserver> getContainerObservers() { return _observers; }
    
    @Override
    public CommunicationEndpoint lookupEndpoint(Integer endpointId) throws EndpointNotFoundException {
        CommunicationEndpoint endpoint = getEndpoints().get(endpointId);
        if (endpoint == null) {
            String errorMsg = String.format("could not find CommunicationEndpoint with ID = %d", endpointId);
            throw new EndpointNotFoundException(errorMsg);
        }
        
        return endpoint;
    }
    
    @Override
    public void removeEndpoint(Integer endpointId) throws Exception {
        if (_logger.isDebugEnabled()) 
            _logger.debug("CommunicationEndpoint is being removed [endpoint id: {}]", endpointId);
        
        // Bindings are cleared and observers notified only when an endpoint was actually removed;
        // an unknown id is logged as an error, not thrown.
        CommunicationEndpoint removedEndpoint = getEndpoints().remove(endpointId);
        if (removedEndpoint != null) 
            removeEndpointFromBindingRegistry(removedEndpoint);
        else 
            _logger.error("Could not find CommunicationEndpoint [id: {}] for removal", endpointId);
        
    }

    
    @Override
    public void registerObserver(IEndpointBindingRegistryObserver observer) {
        getContainerObservers().add(observer);
    }
    
    @Override
    public void unregisterObserver(IEndpointBindingRegistryObserver observer) {
       // Removal matches by equals; an observer that was never registered only produces a warning.
       boolean removed = getContainerObservers().remove(observer);
       if (!removed) _logger.warn("Failed to removed EndpointContainerObserver");
    }
    
    /* Protected Methods for manipulating endpoint bindings */

    protected void addEndpointRegistryBindings(List<String> bindings, CommunicationEndpoint endpoint) {
        // Bindings are added and announced one at a time, so observers receive them in list order.
        for (String target : bindings) {
            addEndpointRegistryBinding(target, endpoint);
        }
    }
    
    /**
     * Add binding to the registry and notify the observers.
     */
    private void addEndpointRegistryBinding(String binding, CommunicationEndpoint endpoint) {
        if (_logger.isTraceEnabled()) _logger.trace("Adding endpoint resolver entry [binding: {}, endpoint: {}]",binding,endpoint.getId());
        // The registry is updated before observers are notified, so an observer querying it
        // already sees the new binding.
        getEndpointBindingRegistry().addBinding(binding, endpoint);
        fireEndpointRegistryBindingAdded(binding, endpoint);
    }

    protected void removeEndpointFromBindingRegistry(CommunicationEndpoint removedEndpoint) throws Exception {
        // Fires one removal event for each binding the registry reports as removed; an endpoint
        // with no bindings fires none.
        for (String binding : getEndpointBindingRegistry().removeAllEndpointBindings(removedEndpoint)) {
            fireEndpointRegistryBindingRemoved(binding);
        }
    }
    
    private void removeEndpointBindings(List<String> bindings) {
        for (String target : bindings) {
            removeEndpointBinding(target);
        }
    }

    /**
     * Remove a binding from the registry and notify the observers.
     */
    protected void removeEndpointBinding(String binding) {
        if (_logger.isTraceEnabled()) _logger.trace("Removing endpoint resolver entry [binding: {}]", binding);
        // As with adding, the registry changes first, so observers see the binding already gone.
        getEndpointBindingRegistry().removeBinding(binding);
        fireEndpointRegistryBindingRemoved(binding);
    }

    protected void fireEndpointRegistryBindingAdded(String target, CommunicationEndpoint endpoint) {
        // The size check skips the debug log when nobody listens; an exception from one observer
        // stops notification of the rest and reaches the caller.
        if (getContainerObservers().size() > 0) {
            if (_logger.isDebugEnabled()) _logger.debug("Firing endpointBindingAdded event notification [binding id: {}, endpoint: {}]", target, endpoint);
            for (IEndpointBindingRegistryObserver o : getContainerObservers()) {
                o.endpointBindingAdded(target, endpoint);
            }
            
        }
    }

    protected void fireEndpointRegistryBindingRemoved(String target) {
        if (getContainerObservers().size() > 0) {
            if (_logger.isDebugEnabled()) _logger.debug("Firing endpointBindingRemoved event notification [binding id: {}]", target);
            for (IEndpointBindingRegistryObserver o : getContainerObservers()) {
                    o.endpointBindingRemoved(target);
            }
        }
    }
}
