/*
 * Describes how one property definition differs between two versions: as an addition, a removal,
 * or a change between two definitions. Instances come only from the static factories. forAdd and
 * forRemove keep the definition on one side, leave the other null and mark every ChangeType, while
 * forChange compares persistence, indexing, base type and default value to build its flag set. The
 * query methods read those flags, and isPersistent and getPropertyName use whichever definition is
 * present.
 */
package com.brilabex.diff;

import com.brilabex.common.validation.ArgumentValidator;
import com.brilabex.metadata.PropertyDefinition;
import com.brilabex.types.primitives.IPrimitiveType;

import java.util.Collections;
import java.util.EnumSet;

public class PropertyDefinitionDifference {

    /**
     * For ADD or REMOVE exactly one of these is null; for CHANGE both are set.
     */
    private final PropertyDefinition fromDefinition;
    private final PropertyDefinition toDefinition;
    private final Difference.DiffType diffType;
    /**
     * Aspects that differ; empty for a CHANGE in which nothing compared differs.
     */
    private final EnumSet<ChangeType> changeFlags;
    
    public enum ChangeType {
        DEFAULT_VALUE_CHANGE,
        PERSISTENT_ADD,
        PERSISTENT_REMOVE,
        INDEXED_ADD,
        INDEXED_REMOVE,
        DATATYPE_CHANGE
    }
    
    /**
     * Accepts only ADD and REMOVE; CHANGE instances are built by the other constructor.
     */
    private PropertyDefinitionDifference(Difference.DiffType diffType, PropertyDefinition definition) {
    	ArgumentValidator.validateNotNull(diffType, "Argument [diffType] can not be null.");
		ArgumentValidator.validateNotNull(definition, "Argument [definition] can not be null.");
    	switch(diffType) {
            case ADD:
            	fromDefinition = null;
            	toDefinition = definition;
                break;
            case REMOVE:
            	fromDefinition = definition;
            	toDefinition = null;
                break;
            default:
            	throw new IllegalArgumentException("Argument [diffType] must be ADD or REMOVE.");
    	}
    	// An add or remove counts as a change of every aspect...
    	this.diffType = diffType;
    	// Because every flag is set, an ADD or REMOVE reports both persistentAspectAdded and
    	// persistentAspectRemoved as true, whatever the definition's own persistence.
    	changeFlags = EnumSet.allOf(ChangeType.class);
    	
    }
    
    /**
     * The given set is stored as passed; forChange always hands over a freshly built one.
     */
    private PropertyDefinitionDifference(PropertyDefinition fromDefinition, PropertyDefinition toDefinition, EnumSet<ChangeType> changeFlags) {
    	ArgumentValidator.validateNotNull(fromDefinition, "Argument [fromDefinition] can not be null.");
    	ArgumentValidator.validateNotNull(toDefinition, "Argument [toDefinition] can not be null.");
    	diffType = Difference.DiffType.CHANGE;
    	this.fromDefinition = fromDefinition;
    	this.toDefinition = toDefinition;
    	this.changeFlags = changeFlags;
    }
    
    public static PropertyDefinitionDifference forAdd(PropertyDefinition addedDefinition) {
    	return new PropertyDefinitionDifference(Difference.DiffType.ADD, addedDefinition);
    }
    
    public static PropertyDefinitionDifference forRemove(PropertyDefinition removedDefinition) {
    	return new PropertyDefinitionDifference(Difference.DiffType.REMOVE, removedDefinition);
    }
    
    /**
     * For example, going from persistent and unindexed to non-persistent and indexed, with the
     * same base type and equal defaults, yields a CHANGE flagged with exactly PERSISTENT_REMOVE
     * and INDEXED_ADD.
     */
    public static PropertyDefinitionDifference forChange(PropertyDefinition fromDefinition, PropertyDefinition toDefinition) {
    	ArgumentValidator.validateNotNull(fromDefinition, "Argument [fromDefinition] can not be null.");
    	ArgumentValidator.validateNotNull(toDefinition, "Argument [toDefinition] can not be null.");
    	// Collect ChangeTypes...
    	EnumSet<ChangeType> changes = EnumSet.noneOf(ChangeType.class);
    	// If persistence status changes...
    	if( fromDefinition.isPersistent() != toDefinition.isPersistent() ) {
    		// The flag records the direction: non-persistent to persistent gives PERSISTENT_ADD,
    		// the reverse gives PERSISTENT_REMOVE.
    		changes.add(toDefinition.isPersistent() ? ChangeType.PERSISTENT_ADD : ChangeType.PERSISTENT_REMOVE);
    	}
    	// If indexed status changes...
    	if( fromDefinition.isIndexed() != toDefinition.isIndexed() ) {
    		changes.add(toDefinition.isIndexed() ? ChangeType.INDEXED_ADD : ChangeType.INDEXED_REMOVE);
    	}
    	// If data types do not match, the default value must have changed...
    	if( fromDefinition.getBaseType() != toDefinition.getBaseType() ) {
    		// Base types are compared by identity, and when they differ the default values are not
    		// compared at all.
    		changes.add(ChangeType.DATATYPE_CHANGE);
			changes.add(ChangeType.DEFAULT_VALUE_CHANGE);
    	}
    	// Otherwise, check values...
    	else {
    		// Reached only when both base types match; two null defaults count as unchanged.
    		IPrimitiveType oldDefault = fromDefinition.getDefaultValue();
    		IPrimitiveType newDefault = toDefinition.getDefaultValue();
			//	If only one has a default value, then the value definitely changed.
    		if( (oldDefault == null) != (newDefault == null) ) {
    			changes.add(ChangeType.DEFAULT_VALUE_CHANGE);
    		}
			//	If both are defined, then test if the values are the same.
    		else if( oldDefault != null && !oldDefault.equals(newDefault) ) {
    			changes.add(ChangeType.DEFAULT_VALUE_CHANGE);
    		}
    	}
    	
    	// Build the instance...
    	return new PropertyDefinitionDifference(fromDefinition, toDefinition, changes);
    	
    }
    
	public PropertyDefinition getFromDefinition() {
		return fromDefinition;
	}

	public PropertyDefinition getToDefinition() {
		return toDefinition;
	}
	
	public Difference.DiffType getDiffType() {
    	return diffType;
    }

    public boolean defaultValueChanged() {
    	return changeFlags.contains(ChangeType.DEFAULT_VALUE_CHANGE);
    }
    
    public boolean persistentAspectAdded() {
    	return changeFlags.contains(ChangeType.PERSISTENT_ADD);
    }
    
    public boolean persistentAspectRemoved() {
    	return changeFlags.contains(ChangeType.PERSISTENT_REMOVE);
    }
    
    public boolean indexedAspectAdded() {
    	return changeFlags.contains(ChangeType.INDEXED_ADD);
    }
    
    public boolean indexedAspectRemoved() {
    	return changeFlags.contains(ChangeType.INDEXED_REMOVE);
    }
    
    public boolean dataTypeChanged() {
    	return changeFlags.contains(ChangeType.DATATYPE_CHANGE);
    }

	public boolean isChanged(ChangeType first, ChangeType... more) {
		// True if any listed type is flagged; with flags {INDEXED_ADD}, isChanged(PERSISTENT_ADD,
		// INDEXED_ADD) is true and isChanged(PERSISTENT_ADD) is false.
		return !Collections.disjoint(changeFlags, EnumSet.of(first, more));
	}

	public boolean isPersistent() {
		// True when either side is persistent, so a change that removes persistence still reports
		// true.
		return (this.getToDefinition() != null && this.getToDefinition().isPersistent()) ||
				(this.getFromDefinition() != null && this.getFromDefinition().isPersistent());
	}

	public String getPropertyName () {
		// Prefers the new definition and falls back to the old one, which is the only one present
		// for a REMOVE.
		PropertyDefinition use = this.getToDefinition()==null ? this.getFromDefinition() : this.getToDefinition();
		return use.getName();
	}
}
