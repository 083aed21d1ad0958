package com.brilabex.types.primitives;

import com.fasterxml.jackson.core.JsonGenerator;
import com.brilabex.common.utils.EnhancedDataOutputStream;
import com.brilabex.common.utils.SerializationOptions;
import com.brilabex.metadata.annotations.BrilabexExtensionApiClass;
import com.brilabex.metadata.annotations.BrilabexExtensionApiMethod;
import com.brilabex.types.BaseTypes;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A value tagged with its base type. T is the implementing class and V the type of the value it
 * holds. Each implementation also offers static convertFromObject, convertFromXML and
 * readFromStream methods, which BaseTypes calls to build it from the forms written here.
 */
@BrilabexExtensionApiClass(since = {6, 6})
public interface IPrimitiveType<T extends IPrimitiveType<T, V>, V> {

  @BrilabexExtensionApiMethod(since = {6, 6})
  BaseTypes getBaseType();

  @BrilabexExtensionApiMethod(since = {6, 6})
  V getValue();

  @BrilabexExtensionApiMethod(since = {6, 6})
  void setValue(V value);

  /**
   * The value in the form it is stored and exchanged in.
   */
  @BrilabexExtensionApiMethod(since = {6, 6})
  Object getSerializedValue() throws Exception;

  /**
   * Compares this primitive's value with a bare value of the same type (not with a primitive).
   */
  @BrilabexExtensionApiMethod(since = {6, 6})
  int compareTo(Object value);

  @BrilabexExtensionApiMethod(since = {6, 6})
  int compare(T v1, T v2);

  @BrilabexExtensionApiMethod(since = {6, 6})
  T clone();

  @BrilabexExtensionApiMethod(since = {6, 6})
  String getStringValue();

  /**
   * The JSON form of the value, which convertFromObject reads back.
   */
  Object toJSON(SerializationOptions options) throws Exception;

  /**
   * The XML form of the value as a node made by element's document. The caller appends it to
   * element, and convertFromXML reads it back from there.
   */
  Node toXML(Element element, SerializationOptions options) throws Exception;

  /**
   * Writes the value alone, without a type code; readFromStream reads it back.
   */
  void writeToStream(EnhancedDataOutputStream dos, SerializationOptions options) throws Exception;

  void writeToGenerator(JsonGenerator generator, SerializationOptions options) throws Exception;

  default void writeToGenerator(JsonGenerator generator) throws Exception {
    writeToGenerator(generator, new SerializationOptions());
  }
}
