/*
 * Wraps a point in time as a joda DateTime of base type DATETIME. Both constructors pass through
 * setValue, which moves the value to UTC. As a result, the getter, the milliseconds written to
 * JSON and binary, and the ISO text written to XML all see the same zone. convertFromObject
 * reduces instants, Date objects, numbers, text and documents to milliseconds or to a parsed
 * DateTime before construction. Equality and hashing compare instants, not field by field.
 */
package com.brilabex.types.primitives;

import com.fasterxml.jackson.core.JsonGenerator;
import com.brilabex.common.utils.DateUtilities;
import com.brilabex.common.utils.EnhancedDataInputStream;
import com.brilabex.common.utils.EnhancedDataOutputStream;
import com.brilabex.common.utils.SerializationOptions;
import com.brilabex.common.utils.XMLUtilities;
import com.brilabex.common.validation.ArgumentValidator;
import com.brilabex.metadata.annotations.BrilabexExtensionApiClass;
import com.brilabex.metadata.annotations.BrilabexExtensionApiMethod;
import com.brilabex.types.BaseTypes;

import java.util.Date;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.ReadableInstant;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Wraps a joda DateTime, kept in UTC. In JSON and binary the value is its milliseconds since the
 * epoch; in XML it is ISO 8601 text.
 */
@BrilabexExtensionApiClass(since = {6, 6}, canInstantiate = true)
public final class DatetimePrimitive
    implements IPrimitiveType<DatetimePrimitive, DateTime>, Cloneable {
  // Always UTC or null, because setValue is its only writer.
  private DateTime _value;

  @BrilabexExtensionApiMethod(since = {6, 6})
  public DatetimePrimitive(long millis) {
    // The milliseconds are read as an instant in UTC; for example, 1000 gives one second after the
    // epoch.
    setValue(new DateTime(millis, DateTimeZone.UTC));
  }

  @BrilabexExtensionApiMethod(since = {6, 6})
  public DatetimePrimitive(DateTime value) {
    setValue(value);
  }

  @Override
  @BrilabexExtensionApiMethod(since = {6, 6})
  public BaseTypes getBaseType() {
    return BaseTypes.DATETIME;
  }

  @Override
  @BrilabexExtensionApiMethod(since = {6, 6})
  public DateTime getValue() {
    return this._value;
  }

  @Override
  @BrilabexExtensionApiMethod(since = {6, 6})
  public void setValue(DateTime value) {
    // Any zone is moved to UTC, keeping the instant; null stays null.
    this._value = value != null ? value.withZone(DateTimeZone.UTC) : null;
  }

  @Override
  @BrilabexExtensionApiMethod(since = {6, 6})
  public Object getSerializedValue() {
    // A boxed Long; one second after the epoch gives 1000, and there is no value, null.
    return this._value != null ? this._value.getMillis() : null;
  }

  @Override
  @BrilabexExtensionApiMethod(since = {6, 6})
  public int compareTo(Object value) {
    // The argument is a joda ReadableInstant, such as a raw DateTime, not a DatetimePrimitive;
    // instants are compared, so the zone does not matter.
    return this.getValue().compareTo((ReadableInstant) value);
  }

  @Override
  @BrilabexExtensionApiMethod(since = {6, 6})
  public int compare(DatetimePrimitive v1, DatetimePrimitive v2) {
    return v1.getValue().compareTo(v2.getValue());
  }

  // A number is read as milliseconds since the epoch, and text as a number of milliseconds or as
  // ISO 8601. Other types, including null, go to generateConversionException.
  public static DatetimePrimitive convertFromObject(Object data, SerializationOptions options)
      throws Exception {
    if (data instanceof ReadableInstant) {
      // Whatever zone the instant comes with, the constructor moves it to UTC and keeps the
      // instant.
      return new DatetimePrimitive(new DateTime(data));
    }
    if (data instanceof Date) {
      return new DatetimePrimitive(((Date) data).getTime());
    }
    if (data instanceof Number) {
      // longValue cuts off any fraction; for example, 1500.9 gives 1500 milliseconds.
      return new DatetimePrimitive(((Number) data).longValue());
    }
    if (data instanceof String) {
      String text = ((String) data).trim();
      // Matched against the whole text, so only an optional minus and digits, such as "-1000",
      // count as milliseconds; "1000.5" or any text with letters goes to
      // DateUtilities.parseDateTime.
      return text.matches("-?\\d+") ? new DatetimePrimitive(Long.parseLong(text))
          : new DatetimePrimitive(DateUtilities.parseDateTime(text));
    }
    if (data instanceof Document) {
      return DatetimePrimitive.convertFromXML(((Document) data).getDocumentElement(), options);
    }
    BaseTypes.generateConversionException(data, BaseTypes.DATETIME);
    return null;
  }

  @Override
  @BrilabexExtensionApiMethod(since = {6, 6})
  public DatetimePrimitive clone() {
    // DateTime is immutable, so sharing it makes the copy independent; a null value stays null.
    return new DatetimePrimitive(this._value);
  }

  @Override
  @BrilabexExtensionApiMethod(since = {6, 6})
  public String getStringValue() {
    return DateUtilities.formatDateTime(this._value);
  }

  public static DatetimePrimitive convertFromXML(Element content, SerializationOptions options)
      throws Exception {
    // Element text goes to DateUtilities.parseDateTime directly, not through the digit check in
    // convertFromObject.
    return new DatetimePrimitive(DateUtilities.parseDateTime(XMLUtilities.getNodeValue(content)));
  }

  public static DatetimePrimitive readFromStream(EnhancedDataInputStream dis,
      SerializationOptions options) throws Exception {
    return new DatetimePrimitive(dis.readLong());
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj instanceof DatetimePrimitive) {
      DatetimePrimitive that = (DatetimePrimitive) obj;
      // Values are equal when they name the same instant.
      return this._value == null ? that._value == null
          : that._value != null && this._value.isEqual(that._value);
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Hashes the milliseconds, so values that equals finds equal by instant also hash alike; null
    // gives 0.
    return this._value != null ? Long.hashCode(this._value.getMillis()) : 0;
  }

  @Override
  public final Object toJSON(SerializationOptions options) throws Exception {
    ArgumentValidator.validateNotNull(options, "Argument [options] can not be null.");
    // A Long of milliseconds, or null.
    return getSerializedValue();
  }

  @Override
  public final Node toXML(Element element, SerializationOptions options) throws Exception {
    ArgumentValidator.validateNotNull(element, "Argument [element] can not be null.");
    ArgumentValidator.validateNotNull(options, "Argument [options] can not be null.");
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
    // Written as a JSON number of milliseconds, matching toJSON; a null value throws
    // NullPointerException here, as it does in writeToStream.
    generator.writeNumber(getValue().getMillis());
  }
}
