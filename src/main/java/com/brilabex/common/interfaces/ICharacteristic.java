package com.brilabex.common.interfaces;

import com.brilabex.metadata.annotations.BrilabexExtensionApiClass;

/**
 * This is a marker interface.
 */
@BrilabexExtensionApiClass(since = {8,4})
public interface ICharacteristic{}
