package com.brilabex.metadata.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a method or constructor as part of the extension API.
 */
@Documented
@Retention(RetentionPolicy.CLASS)
@Target({ElementType.METHOD, ElementType.CONSTRUCTOR})
public @interface BrilabexExtensionApiMethod {
	/** Version (major, minor[, patch]) the member was first offered in */
	int[] since();

	/** Version the member was deprecated in; empty when it is not deprecated */
	int[] deprecatedSince() default {};
}
