package com.brilabex.entities.annotations;

import com.brilabex.types.BaseTypes;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a field of an entity as part of its stored model.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ModelProperty {
	/** Key the value is stored under; empty means the field's own name */
	String key() default "";

	/** Base type the value is stored as; NOTHING means taken from the field's type */
	BaseTypes dbtype() default BaseTypes.NOTHING;
}
