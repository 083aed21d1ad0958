package com.brilabex.security.permissions;

import com.brilabex.metadata.annotations.BrilabexExtensionApiClass;
import com.brilabex.metadata.annotations.BrilabexExtensionApiMethod;

import org.json.JSONObject;

/**
 * Container for single design time permissions collection related packages 
 * security definition and content.
 * 
 */
@BrilabexExtensionApiClass(since={6,6}, canInstantiate=true)
public class DesignTimePermissionCollection extends AssignedPermissionMap {
    
	/**
	 * Merge another design time permission collection to calling collection.
	 * @param designTimePermissionCollection
	 */
	@BrilabexExtensionApiMethod(since={6,6})
	public void mergePermissions(DesignTimePermissionCollection designTimePermissionCollection){};
	
	/**
	 * @return {@link JSONObject} that contains this design time permission collection
	 */
	@BrilabexExtensionApiMethod(since={6,6})
	public JSONObject toJSON() throws Exception {return null;}	
	
	/**
	 * Creates a {@link DesignTimePermissionCollection} object from the provided {@link JSONObject}. 
	 * 
	 * @param designTimePermissionCollectionJson - {@link JSONObject} that contains the 
	 *            {@link DesignTimePermissionCollection} object 
	 * @return A {@link DesignTimePermissionCollection} object;
	 */
	@BrilabexExtensionApiMethod(since={6,6})
	public static DesignTimePermissionCollection fromJSON(JSONObject designTimePermissionCollectionJson) throws Exception {return null;};		
}
