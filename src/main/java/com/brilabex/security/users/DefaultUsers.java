package com.brilabex.security.users;

import com.brilabex.metadata.annotations.BrilabexExtensionApiClass;

/**
 * Class that contains various information related to the default users that are expected to exist
 * in the current platform with standard, well defined names and configurations throughout the platform.
 * 
 */
@BrilabexExtensionApiClass(since={6,6}, canInstantiate=true)
public final class DefaultUsers {
	/** Thing template to use for the user iThings */
	public static final String USER_THING_TEMPLATE = "User";
	/** Thing package containing the template for user iThings */
	public static final String USER_THING_PACKAGE = "UserThing";
		
    /** Name of the powerful SuperUser that acts as root user in the system **/
    public static final String SUPERUSER_USER_NAME = "SuperUser";
    /** Name of the Administrator user with full rights **/
    public static final String ADMINISTRATOR_USER_NAME = "Administrator";
    /** Name of the System user **/
    public static final String SYSTEM_USER_NAME = "System";

    /** Hash of the default password used for the Administrator **/
    public static final String INITIAL_ADMINISTRATOR_PASSWORD_HASH = "100000:2b547ea71c87f460c8340f8cfef35f8d5e1ba4124f10bc3f59735ebbe7ca6b6b3710bf9edb8a256fa11aa866747b857844a4ff87aaa502dfd7c560d476755c25:b95bb5ad814cf05e6cc5d8db6f2347061c386f28f43511bd1aa78adabde01b04d53c3d9d8becee264d6c068e6466846118523e8aafbb0f818692bff508bc76d5";

    /** Default Password Hash Algorithm used for the Administrator password. Must match the algorithm used
     * to generate the hash if you change the hash to a different value. 
     */
    public static final String INITIAL_ADMINISTRATOR_PASSWORD_HASH_ALGORITHM = "PBKDF2WithHmacSHA512";
    // Salt size in bytes for the initial Administrator password hash. The type is Integer, so the
    // value can be null. Unboxing it to an int throws NullPointerException, so callers must check
    // for null first.
    public static final Integer INITIAL_ADMINISTRATOR_PASSWORD_HASH_SALT_SIZE_IN_BYTES = null;
    // Size in bytes of the initial Administrator password hash. It may be null under the same
    // unboxing rule as the salt size.
    public static final Integer INITIAL_ADMINISTRATOR_PASSWORD_HASH_SIZE_IN_BYTES = null ;
    // Iteration count for the initial Administrator password hash. It may be null, so check before
    // using it as an int.
    public static final Integer INITIAL_ADMINISTRATOR_PASSWORD_HASH_ITERATION_COUNT = null;
        
    
}
