/*
 * Looks up a data shape by name; ConfigurationTableDefinition treats a null result as not found.
 */
package com.brilabex.metadata;

import com.brilabex.metadata.annotations.BrilabexExtensionApiClass;

@BrilabexExtensionApiClass(since={9, 0})
	public interface DataShapeDefinitionRetriever
	{
	    DataShapeDefinition getDataShapeDefinition(String dataShapeName);
	}
