package com.brilabex.security.permissions;

import com.brilabex.metadata.annotations.BrilabexExtensionApiClass;
import com.brilabex.metadata.annotations.BrilabexExtensionApiMethod;

import org.json.JSONObject;

/**
 * Container for visibility permissions definition
 * 
 */
@BrilabexExtensionApiClass(since={6,6}, canInstantiate=true)
public final class VisibilityPermissionCollection extends AssignedPermissionMap {
	
	/**
	 * Merge another visibility permission collection to calling collection.
	 * @param visibilityPermissionCollection
	 */
	@BrilabexExtensionApiMethod(since={6,6})
	public void mergePermissions(VisibilityPermissionCollection visibilityPermissionCollection){};
	
	/**
	 * @return {@link JSONObject} that contains this visibility permission collection
	 */
	@BrilabexExtensionApiMethod(since={6,6})
	public JSONObject toJSON() throws Exception {return null;}	
	
	/**
	 * Creates a {@link VisibilityPermissionCollection} object from the provided {@link JSONObject}. 
	 * 
	 * @param visibilityPermissionCollectionJson - {@link JSONObject} that contains the 
	 *            {@link VisibilityPermissionCollection} object 
	 * @return A {@link VisibilityPermissionCollection} object;
	 */
	@BrilabexExtensionApiMethod(since={6,6})
	public static VisibilityPermissionCollection fromJSON(JSONObject visibilityPermissionCollectionJson) throws Exception {return null;};	
}
