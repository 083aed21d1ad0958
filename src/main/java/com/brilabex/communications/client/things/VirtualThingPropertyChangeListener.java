package com.brilabex.communications.client.things;

import java.util.EventListener;

/**
 * Told of every write of a virtual thing's properties, by the thing itself or by the platform.
 */
public interface VirtualThingPropertyChangeListener extends EventListener {
    void propertyChangeEventReceived(VirtualThingPropertyChangeEvent event);
}
