/*
 * Declares the fixed set of patch kinds as four enum constants.
 */
package com.brilabex.system;

import com.brilabex.metadata.annotations.BrilabexExtensionApiClass;

@BrilabexExtensionApiClass(since = { 9, 0 })
public enum PatchType {

	PATCH_CREATE,
	PATCH_DELETE,
	NONE,
	PATCH_UPDATE;

}
