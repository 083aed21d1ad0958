package com.brilabex.metadata.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * One event of a thing, inside {@link BrilabexEventDefinitions}.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({})
public @interface BrilabexEventDefinition {
	String name();

	/** Name of the data shape of the event's data */
	String dataShape();

	String category();
}
