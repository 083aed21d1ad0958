package com.brilabex.metadata.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * One property of a thing, inside {@link BrilabexPropertyDefinitions}.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({})
public @interface BrilabexPropertyDefinition {
	String name();

	/** Name of the property's base type, e.g. "STRING" */
	String baseType();

	String description() default "";

	String category() default "";

	/** Aspects as "name:value" texts, e.g. "defaultValue:0" */
	String[] aspects() default {};
}
