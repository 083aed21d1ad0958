package com.brilabex.security.permissions;

import com.brilabex.diff.IDiffableObject;
import com.brilabex.metadata.annotations.BrilabexExtensionApiClass;
import com.brilabex.metadata.annotations.BrilabexExtensionApiMethod;

import org.json.JSONObject;

/**
 * Container for single run time permissions collection for platform resources.
 * 
 */
@BrilabexExtensionApiClass(since={6,6}, canInstantiate=true)
public final class RunTimePermissionCollection implements IDiffableObject {
    
    /**
     * Merge another run time permission collection to calling collection.
     * @param runTimePermissionCollection
     */    
    @BrilabexExtensionApiMethod(since={6,6})
    public void mergePermissions(RunTimePermissionCollection runTimePermissionCollection){};
    
    /**
     * Add run time permission to this collection.
     * @param permissionType
     * @param resourceName
     * @param permission
     */
    @BrilabexExtensionApiMethod(since={6,6})
    public void addPermission(PermissionTypes permissionType, 
                              String resourceName, 
                              Permission permission){};
        
    /**
     * Delete specified permission from resource
     * 
     * @param permissionType
     * @param resourceName
     * @param permission
     */
    @BrilabexExtensionApiMethod(since={6,6})
    public void deletePermission(PermissionTypes permissionType, 
                                 String resourceName, 
                                 Permission permission){};    
    
    /**
     * Delete all permissions associated with this resource.
     * 
     * @param permissionType
     * @param resourceName
     */
    @BrilabexExtensionApiMethod(since={6,6})
    public void deleteAllPermissions(PermissionTypes permissionType, 
                                     String resourceName){};      
    
    /**
     * @return {@link JSONObject} that contains this run time permission collection
     */
    @BrilabexExtensionApiMethod(since={6,6})
    public JSONObject toJSON() throws Exception {return null;}  
    
    /**
     * Creates a {@link RunTimePermissionCollection} object from the provided {@link JSONObject}. 
     * 
     * @param runtimePermissionCollectionJson - {@link JSONObject} that contains the 
     *            {@link RunTimePermissionCollection} object 
     * @return A {@link RunTimePermissionCollection} object;
     */
    @BrilabexExtensionApiMethod(since={6,6})
    public static RunTimePermissionCollection fromJSON(JSONObject runtimePermissionCollectionJson) throws Exception {return null;};            
};
