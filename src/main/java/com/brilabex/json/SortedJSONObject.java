/*
 * A JSONObject that keeps a second copy of its entries in a HashMap and reports its keys in sorted
 * order. Every put and remove updates both the parent's storage and the map, and get reads only
 * from the map, so the two must stay in step. The copy constructor rebuilds a given object
 * recursively, turning nested objects, including those directly inside arrays, into sorted ones.
 */
package com.brilabex.json;

import com.brilabex.common.utils.JSONUtilities;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONObject;

public class SortedJSONObject extends JSONObject {

    protected Map<String,Object> map = new HashMap<String,Object>();
    
    public SortedJSONObject() {
        super();
    }
    public SortedJSONObject(JSONObject other) {
        super();
        
        for (@SuppressWarnings("unchecked")
        Iterator<String> objectIterator = other.keys(); objectIterator.hasNext(); ) {
            String key = objectIterator.next();
            Object val = other.get(key);
            if(val instanceof JSONObject) {
                this.put(key,new SortedJSONObject((JSONObject)val));
            }
            else if(val instanceof JSONArray) {
                JSONArray array = new JSONArray();
                for(Iterator<Object> arrayIterator = ((JSONArray)val).iterator(); arrayIterator.hasNext();) {
                    Object element = arrayIterator.next();
                    if(element instanceof JSONObject) {
                        array.put(new SortedJSONObject((JSONObject)element));
                    }
                    else {
                        array.put(element);
                    }
                }
                this.put(key, array);
            }
            else {
                this.put(key, val);
            }
        }
    }

    @Override
    public SortedJSONObject put(String key, Object val) {
        super.put(key, val);
        // A null value removes the key, as it does in the parent.
        if (val != null) {
            map.put(key, val);
        } else {
            map.remove(key);
        }
        return this;
    }

    @Override
    public Object get(String key) {
        return map.get(key);
    }

    @Override
    public SortedJSONObject remove(String key) {
        super.remove(key);
        map.remove(key);
        return this;
    }

    @Override
    public Iterator<String> keys() {
        // Builds a new TreeSet on each call, so keys come back in natural string order, and
        // removing through the returned iterator does not change this object.
        return new TreeSet<String>(map.keySet()).iterator();
    }

    @Override
    public String toString() {
        try {
            return JSONUtilities.writeJSONSorted(this);
        } catch (Exception e) {
            return null;
        }
    }
}
