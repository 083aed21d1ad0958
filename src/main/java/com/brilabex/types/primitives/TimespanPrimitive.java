/*
 * Wraps a joda Duration and converts it between Java objects, JSON, XML, binary and streaming
 * JSON. JSON, generator and binary output all carry the length as a count of milliseconds, while
 * XML and getStringValue use Duration's ISO text. convertFromXML hands the element text to
 * convertFromObject, whose text branch accepts either form, so both a millisecond count and ISO
 * text read back. readFromStream is the counterpart of writeToStream and expects exactly one long.
 */
package com.brilabex.types.primitives;

import com.fasterxml.jackson.core.JsonGenerator;
import com.brilabex.common.utils.EnhancedDataInputStream;
import com.brilabex.common.utils.EnhancedDataOutputStream;
import com.brilabex.common.utils.SerializationOptions;
import com.brilabex.common.utils.XMLUtilities;
import com.brilabex.common.validation.ArgumentValidator;
import com.brilabex.metadata.annotations.BrilabexExtensionApiClass;
import com.brilabex.metadata.annotations.BrilabexExtensionApiMethod;
import com.brilabex.types.BaseTypes;

import java.util.Objects;

import org.joda.time.Duration;
import org.joda.time.ReadableDuration;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Wraps a span of time as a joda Duration. A fresh instance holds zero. In JSON and binary the
 * value is its milliseconds; in XML it is ISO 8601 text, such as "PT1.500S".
 */
@BrilabexExtensionApiClass(since = {6, 6}, canInstantiate = true)
public final class TimespanPrimitive
    implements IPrimitiveType<TimespanPrimitive, Duration>, Cloneable {
  // Duration is immutable, so the shared ZERO constant can be held and cloned without copying.
  private Duration _value = Duration.ZERO;

  @BrilabexExtensionApiMethod(since = {6, 6})
  public TimespanPrimitive() {
  }

  @BrilabexExtensionApiMethod(since = {6, 6})
  public TimespanPrimitive(Duration value) {
    setValue(value);
  }

  @Override
  @BrilabexExtensionApiMethod(since = {6, 6})
  public BaseTypes getBaseType() {
    return BaseTypes.TIMESPAN;
  }

  @Override
  @BrilabexExtensionApiMethod(since = {6, 6})
  public Duration getValue() {
    return this._value;
  }

  @Override
  @BrilabexExtensionApiMethod(since = {6, 6})
  public void setValue(Duration value) {
    this._value = value;
  }

  @Override
  @BrilabexExtensionApiMethod(since = {6, 6})
  public Object getSerializedValue() {
    // A Long of milliseconds; 1.5 seconds gives 1500.
    return this._value != null ? this._value.getMillis() : null;
  }

  @Override
  @BrilabexExtensionApiMethod(since = {6, 6})
  public int compareTo(Object value) {
    // value must be a ReadableDuration such as a Duration, not a TimespanPrimitive; the two
    // lengths are compared by their milliseconds.
    return this.getValue().compareTo((ReadableDuration) value);
  }

  @Override
  @BrilabexExtensionApiMethod(since = {6, 6})
  public int compare(TimespanPrimitive v1, TimespanPrimitive v2) {
    return v1.getValue().compareTo(v2.getValue());
  }

  // A number is read as milliseconds, and text as a number of milliseconds or as ISO 8601. Other
  // types, including null, go to generateConversionException.
  public static TimespanPrimitive convertFromObject(Object data, SerializationOptions options)
      throws Exception {
    if (data instanceof ReadableDuration) {
      // toDuration turns any ReadableDuration into an immutable Duration of the same length.
      return new TimespanPrimitive(((ReadableDuration) data).toDuration());
    }
    if (data instanceof Number) {
      // longValue drops any fraction, so 1500.9 becomes 1500 milliseconds.
      return new TimespanPrimitive(Duration.millis(((Number) data).longValue()));
    }
    if (data instanceof String) {
      String text = ((String) data).trim();
      // A trimmed whole number, optionally negative, is read as milliseconds, so " 1500 " gives
      // 1500. Any other text, such as "PT1.500S", goes to Duration.parse, which also gives 1500
      // and throws on text it cannot parse. Digits beyond the range of a long make parseLong
      // throw.
      return new TimespanPrimitive(text.matches("-?\\d+") ? Duration.millis(Long.parseLong(text))
          : Duration.parse(text));
    }
    if (data instanceof Document) {
      return TimespanPrimitive.convertFromXML(((Document) data).getDocumentElement(), options);
    }
    BaseTypes.generateConversionException(data, BaseTypes.TIMESPAN);
    return null;
  }

  @Override
  @BrilabexExtensionApiMethod(since = {6, 6})
  public TimespanPrimitive clone() {
    // Sharing the instance is enough because a Duration cannot be changed.
    return new TimespanPrimitive(this._value);
  }

  @Override
  @BrilabexExtensionApiMethod(since = {6, 6})
  public String getStringValue() {
    return this._value != null ? this._value.toString() : null;
  }

  public static TimespanPrimitive convertFromXML(Element content, SerializationOptions options)
      throws Exception {
    // Goes through the text branch of convertFromObject, so XML content may hold either
    // milliseconds or ISO text.
    return convertFromObject(XMLUtilities.getNodeValue(content), options);
  }

  public static TimespanPrimitive readFromStream(EnhancedDataInputStream dis,
      SerializationOptions options) throws Exception {
    // Milliseconds are the whole of a Duration's state, so nothing is lost in the round trip.
    return new TimespanPrimitive(Duration.millis(dis.readLong()));
  }

  @Override
  public boolean equals(Object obj) {
    return obj instanceof TimespanPrimitive
        && Objects.equals(this._value, ((TimespanPrimitive) obj)._value);
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(this._value);
  }

  @Override
  public final Object toJSON(SerializationOptions options) throws Exception {
    ArgumentValidator.validateNotNull(options, "Argument [options] can not be null.");
    // options is checked but does not change the output; a null value gives null.
    return getSerializedValue();
  }

  @Override
  public final Node toXML(Element element, SerializationOptions options) throws Exception {
    ArgumentValidator.validateNotNull(element, "Argument [element] can not be null.");
    ArgumentValidator.validateNotNull(options, "Argument [options] can not be null.");
    // The ISO text written here reads back through the Duration.parse branch that convertFromXML
    // reaches.
    return element.getOwnerDocument().createTextNode(getStringValue());
  }

  @Override
  public final void writeToStream(EnhancedDataOutputStream dos, SerializationOptions options)
      throws Exception {
    ArgumentValidator.validateNotNull(dos, "Argument [dos] can not be null.");
    ArgumentValidator.validateNotNull(options, "Argument [options] can not be null.");
    // Eight bytes of milliseconds, read back by readFromStream through readLong.
    dos.writeLong(getValue().getMillis());
  }

  @Override
  public final void writeToGenerator(JsonGenerator generator, SerializationOptions options)
      throws Exception {
    ArgumentValidator.validateNotNull(generator, "Argument [generator] can not be null.");
    ArgumentValidator.validateNotNull(options, "Argument [options] can not be null.");
    // Writes the same millisecond number that toJSON returns.
    generator.writeNumber(getValue().getMillis());
  }
}
