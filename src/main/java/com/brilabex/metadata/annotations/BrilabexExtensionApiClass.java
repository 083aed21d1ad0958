package com.brilabex.metadata.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a class, interface or enum as part of the extension API.
 */
@Documented
@Retention(RetentionPolicy.CLASS)
@Target(ElementType.TYPE)
public @interface BrilabexExtensionApiClass {
	/** Version (major, minor[, patch]) the type was first offered in */
	int[] since();

	/** Whether extensions may create instances of the type */
	boolean canInstantiate() default false;
}
