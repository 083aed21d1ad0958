package com.brilabex.communications.client.things;

import com.brilabex.common.utils.SerializationOptions;
import com.brilabex.communications.client.ConnectedThingClient;
import com.brilabex.metadata.DataShapeDefinition;
import com.brilabex.metadata.PropertyDefinition;
import com.brilabex.metadata.annotations.BrilabexEventDefinition;
import com.brilabex.metadata.annotations.BrilabexEventDefinitions;
import com.brilabex.metadata.annotations.BrilabexPropertyDefinition;
import com.brilabex.metadata.annotations.BrilabexPropertyDefinitions;
import com.brilabex.metadata.collections.FieldDefinitionCollection;
import com.brilabex.types.BaseTypes;
import com.brilabex.types.collections.AspectCollection;
import com.brilabex.types.collections.ValueCollection;
import com.brilabex.types.constants.QualityStatus;
import com.brilabex.types.primitives.IPrimitiveType;
import com.brilabex.types.primitives.structs.VTQ;
import com.brilabex.types.properties.Property;
import com.brilabex.types.properties.collections.PendingPropertyUpdatesByProperty;

import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.concurrent.CopyOnWriteArrayList;

import org.joda.time.DateTime;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A thing simulated or fed at the edge: its properties, data shapes and events, kept here and
 * pushed to the platform through its client. Subclasses declare properties and events with the
 * annotations read by initializeFromAnnotations, and services as methods annotated with
 * BrilabexServiceDefinition, which the client invokes for the platform.
 *
 * A property write is queued for the platform by its aspects: pushType ALWAYS queues every value,
 * pushType NEVER none; otherwise the latest value is kept when it differs from the one before or
 * dataChangeType is ALWAYS. Pending values and events are sent by updateSubscribedProperties and
 * updateSubscribedEvents, which keep them and return at once while the thing is not bound or the
 * client is not connected.
 */
public class VirtualThing {
    private static final Logger _logger = LoggerFactory.getLogger(VirtualThing.class);
    private static final int SYNC_TIMEOUT = 15000;

    private final String _name;
    private final String _description;
    private String _identifier;
    private final ConnectedThingClient _client;
    private final Map<String, Property> _properties = new ConcurrentHashMap<>();
    private final Map<String, DataShapeDefinition> _dataShapes = new ConcurrentHashMap<>();
    private final Set<String> _events = ConcurrentHashMap.newKeySet();
    private final PendingPropertyUpdatesByProperty _pendingUpdates = new PendingPropertyUpdatesByProperty();
    private final ConcurrentLinkedDeque<JSONObject> _pendingEvents = new ConcurrentLinkedDeque<>();
    private final CopyOnWriteArrayList<VirtualThingPropertyChangeListener> _listeners = new CopyOnWriteArrayList<>();

    public VirtualThing(String name, String description, ConnectedThingClient client) {
        this(name, description, null, client);
    }

    public VirtualThing(String name, String description, String identifier, ConnectedThingClient client) {
        _name = name;
        _description = description;
        _identifier = identifier;
        _client = client;
    }

    public String getName() {
        return _name;
    }

    public void setIdentifier(String identifier) {
        _identifier = identifier;
    }

    public ConnectedThingClient getClient() {
        return _client;
    }

    /** True while the thing is bound to its client. */
    public boolean isBound() {
        return _client != null && _client.getThings().get(_name) == this;
    }

    /** Defines the properties and events that the class's annotations declare. */
    public void initializeFromAnnotations() {
        BrilabexPropertyDefinitions properties = getClass().getAnnotation(BrilabexPropertyDefinitions.class);
        if (properties != null) {
            for (BrilabexPropertyDefinition definition : properties.properties()) {
                try {
                    BaseTypes type = BaseTypes.valueOf(definition.baseType());
                    defineProperty(definition.name(), definition.description(), type, AspectCollection.fromArray(definition.aspects(), type));
                } catch (Exception e) {
                    _logger.error("Property {} of {} not defined: {}", definition.name(), _name, e.getMessage());
                }
            }
        }
        BrilabexEventDefinitions events = getClass().getAnnotation(BrilabexEventDefinitions.class);
        if (events != null) {
            for (BrilabexEventDefinition definition : events.events()) {
                _events.add(definition.name());
            }
        }
    }

    /** Defines (or defines again, with its default value) a property. */
    public void defineProperty(String name, String description, BaseTypes baseType, AspectCollection aspects) {
        PropertyDefinition definition = new PropertyDefinition(name, description, baseType);
        if (aspects != null) definition.setAspects(aspects);
        _properties.put(name, new Property(definition));
    }

    public void defineDataShapeDefinition(String name, FieldDefinitionCollection fields) {
        DataShapeDefinition shape = new DataShapeDefinition(fields);
        shape.setName(name);
        _dataShapes.put(name, shape);
    }

    public DataShapeDefinition getDataShapeDefinition(String name) {
        return _dataShapes.get(name);
    }

    /** The property of that name, or null. */
    public Property getProperty(String name) {
        return _properties.get(name);
    }

    /** Sets a property's value, converted to its base type, with the time now and good quality. */
    public void setProperty(String name, Object value) throws Exception {
        Property property = lookupProperty(name);
        IPrimitiveType primitive = BaseTypes.ConvertToPrimitive(value, property.getPropertyDefinition().getBaseType());
        writeProperty(property, new VTQ(primitive, DateTime.now(), QualityStatus.GOOD), false);
    }

    /**
     * Sets a property's value, time and quality. A value of another base type than the property's
     * throws ClassCastException. forceChange queues the value even when it has not changed.
     */
    public void setPropertyVTQ(String name, VTQ vtq, boolean forceChange) throws Exception {
        Property property = lookupProperty(name);
        BaseTypes type = property.getPropertyDefinition().getBaseType();
        if (vtq.getValue() != null && vtq.getValue().getBaseType() != type) {
            throw new ClassCastException("Property " + name + " of " + _name + " is " + type + ", not " + vtq.getValue().getBaseType());
        }
        writeProperty(property, vtq, forceChange);
    }

    private Property lookupProperty(String name) throws Exception {
        Property property = _properties.get(name);
        if (property == null) throw new Exception("Property " + name + " not found on thing " + _name);
        return property;
    }

    private void writeProperty(Property property, VTQ vtq, boolean forceChange) {
        PropertyDefinition definition = property.getPropertyDefinition();
        synchronized (property) {
            IPrimitiveType old = property.getValue();
            property.setVTQ(vtq);
            String pushType = aspect(definition, "pushType");
            boolean changed = forceChange || "ALWAYS".equalsIgnoreCase(aspect(definition, "dataChangeType"))
                    || !Objects.equals(old == null ? null : old.getValue(), vtq.getValue() == null ? null : vtq.getValue().getValue());
            if ("ALWAYS".equalsIgnoreCase(pushType)) {
                _pendingUpdates.queuePropertyUpdate(property);
            } else if (changed && !"NEVER".equalsIgnoreCase(pushType)) {
                _pendingUpdates.setPropertyUpdate(property);
            }
        }
        VirtualThingPropertyChangeEvent event = new VirtualThingPropertyChangeEvent(this, definition, vtq.getValue());
        for (VirtualThingPropertyChangeListener listener : _listeners) {
            try {
                listener.propertyChangeEventReceived(event);
            } catch (RuntimeException e) {
                _logger.warn("Property change listener failed on {}.{}", _name, definition.getName(), e);
            }
        }
    }

    private static String aspect(PropertyDefinition definition, String name) {
        return definition.getAspects() == null ? null : definition.getAspects().getStringAspect(name);
    }

    /** Queues an event of this thing, with its data as a one-row InfoTable. */
    public void queueEvent(String name, DateTime time, ValueCollection data) throws Exception {
        if (!_events.contains(name)) throw new Exception("Event " + name + " not defined on thing " + _name);
        _pendingEvents.add(new JSONObject().put("type", "QueueEvent").put("thing", _name).put("event", name)
                .put("time", time.toString()).put("data", data.toInfoTable().toJSON(new SerializationOptions())));
    }

    private boolean canSend() {
        return isBound() && _client.getEndpoint().isConnected();
    }

    /** Sends the pending property values, waiting up to timeoutMs for the answer; on failure they stay pending. */
    public void updateSubscribedProperties(int timeoutMs) throws Exception {
        if (_pendingUpdates.isEmpty() || !canSend()) return;
        PendingPropertyUpdatesByProperty updates = _pendingUpdates.drainPendingPropertyUpdates();
        if (updates.isEmpty()) return;
        try {
            _client.getEndpoint().request(new JSONObject().put("type", "UpdateSubscribedPropertyValues").put("thing", _name)
                    .put("values", updates.toInfoTable().toJSON(new SerializationOptions())), timeoutMs);
        } catch (Exception e) {
            // Values written meanwhile are newer than these and stay.
            updates.keySet().removeAll(_pendingUpdates.keySet());
            _pendingUpdates.replacePropertyUpdates(updates);
            throw e;
        }
    }

    /** Sends the queued events in order, waiting up to timeoutMs for each answer; on failure the rest stay queued. */
    public void updateSubscribedEvents(int timeoutMs) throws Exception {
        JSONObject event;
        while (canSend() && (event = _pendingEvents.pollFirst()) != null) {
            try {
                _client.getEndpoint().request(event, timeoutMs);
            } catch (Exception e) {
                _pendingEvents.addFirst(event);
                throw e;
            }
        }
    }

    /** Reads the device; the base class has none. */
    public void processScanRequest() throws Exception {
    }

    /** Run on each (re)connect: queues every property's current value and sends the pending values. */
    public void synchronizeState() {
        for (Property property : _properties.values()) {
            if (!_pendingUpdates.containsKey(property.getName()) && !"NEVER".equalsIgnoreCase(aspect(property.getPropertyDefinition(), "pushType"))) {
                _pendingUpdates.setPropertyUpdate(property);
            }
        }
        syncProperties();
    }

    /** Sends the pending property values now; a failure is logged and they stay pending. */
    public void syncProperties() {
        try {
            updateSubscribedProperties(SYNC_TIMEOUT);
        } catch (Exception e) {
            _logger.warn("Properties of {} not sent: {}", _name, e.getMessage());
        }
    }

    /** Adds a listener of property writes; one already added is not added twice. */
    public void addPropertyChangeListener(VirtualThingPropertyChangeListener listener) {
        _listeners.addIfAbsent(listener);
    }
}
