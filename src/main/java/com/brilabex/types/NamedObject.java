/*
 * Abstract base that gives subclasses a name and a description, both "" unless set, with getters
 * and setters, a two-entry ValueCollection view and a diff over the two properties.
 * NAME_COMPARATOR orders instances by name, with nulls first, for sorting any collection of them.
 */
package com.brilabex.types;

import com.brilabex.diff.DifferenceCollection;
import com.brilabex.diff.IDiffableObject;
import com.brilabex.entities.annotations.ModelProperty;
import com.brilabex.metadata.annotations.BrilabexExtensionApiClass;
import com.brilabex.metadata.annotations.BrilabexExtensionApiMethod;
import com.brilabex.types.collections.ValueCollection;
import com.brilabex.types.primitives.StringPrimitive;

import java.io.Serializable;
import java.util.Comparator;

/**
 * This is an abstract object that all Brilabex objects can inherit to gain the name/description properties and their methods.
 */
@BrilabexExtensionApiClass(since={6, 6}, canInstantiate=true)
public abstract class NamedObject implements  INamedObject, Serializable, IDiffableObject {

    // Nulls sort first at both levels: a null object comes before any object, and an object with a
    // null name comes before one with a name, while two nulls compare equal. It reads the _name
    // field directly, so an overridden getName is not consulted. For example, names "b", null and
    // "a" sort as null, "a", "b".
    public static final Comparator<NamedObject> NAME_COMPARATOR = (first, second) -> {

        if (null != first) {
            if (null != second) {
                String firstName = first._name;
                String secondName = second._name;
                if (null != firstName) {
                    if (null != secondName) {
                        return firstName.compareTo(secondName);
                    }
                    else {
                        return 1;
                    }
                }
                else {
                    return null == secondName ? 0 : -1;
                }
            }
            else {
                return 1;
            }
        }
        else {
            return null == second ? 0 : -1;
        }
    };
    
    @ModelProperty(key="name", dbtype=BaseTypes.STRING)
    private String _name  = "";

    @ModelProperty(key="description", dbtype=BaseTypes.STRING)
    private String _description = "";

    public NamedObject() {
        super();
    }

    // Stores the arguments as given, so a null replaces the "" default.
    public NamedObject(String name, String description) {
        _name = name;
        _description = description;
    }
 
    @Override
    @BrilabexExtensionApiMethod(since={6, 6})
    public String getName() {
        return _name;
    }

    @Override
    @BrilabexExtensionApiMethod(since={6, 6})
    public void setName(String value) {
        _name = value;
    }

    @Override
    @BrilabexExtensionApiMethod(since={6, 6})
    public String getDescription() {
        return _description;
    }

    @Override
    @BrilabexExtensionApiMethod(since={6, 6})
    public void setDescription(String value) {
        _description = value;
    }

    // Each value is wrapped in a new StringPrimitive under the keys "name" and "description".
    @BrilabexExtensionApiMethod(since={6, 6})
    public ValueCollection toValueCollection() {

        ValueCollection values = new ValueCollection();
        values.put("name", new StringPrimitive(this.getName()));
        values.put("description", new StringPrimitive(this.getDescription()));

        return values;
    }

    // When other is not a NamedObject, including null, the collection comes back empty.
    @Override
    public DifferenceCollection getDifferences(IDiffableObject other) {
        DifferenceCollection difference = new DifferenceCollection();
        if(other instanceof NamedObject) {
            NamedObject otherNamed= (NamedObject) other;
            difference.checkStringDifference(this.getName(), otherNamed.getName(), "name", this, true);
            difference.checkStringDifference(this.getDescription(), otherNamed.getDescription(), "description", this);
        }
        return difference;
    }

}
