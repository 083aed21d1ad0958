/*
 * Converts a host Record into a platform VTQ, inferring the value type from the record value's
 * string form and mapping its quality and timestamp.
 */
package com.telvatec.agents.brilabex;

import com.telvatec.common.Record;
import com.brilabex.types.constants.QualityStatus;
import com.brilabex.types.primitives.BooleanPrimitive;
import com.brilabex.types.primitives.IPrimitiveType;
import com.brilabex.types.primitives.NumberPrimitive;
import com.brilabex.types.primitives.StringPrimitive;
import com.brilabex.types.primitives.structs.VTQ;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

final class BrilaBexVTQ
{
  private BrilaBexVTQ()
  {

  }

  static VTQ fromRecord(Record record)
  {
    String strValue = record.getValue().toString();
    IPrimitiveType value;

    // A non-empty value that does not start with a quote is a number if its first character is a
    // digit or '-', otherwise a boolean. For example, "-3.5" becomes NumberPrimitive(-3.5) and
    // "TRUE" becomes true. An empty or quoted value becomes a string: "\"abc\"" loses one leading
    // and one trailing quote and gives abc.
    if(!strValue.isEmpty() && strValue.charAt(0) != '"')
    {
      if (!Character.isDigit(strValue.charAt(0))
          && strValue.charAt(0) != '-')
      {
        assert strValue.equalsIgnoreCase("false") || strValue.equalsIgnoreCase("true");
        // With assertions off, any word other than true in any case becomes false.
        value = new BooleanPrimitive(strValue.equalsIgnoreCase("true"));
      }
      else
      {
        // Double.valueOf throws NumberFormatException for text such as "1a", and that exception
        // leaves fromRecord.
        value = new NumberPrimitive(Double.valueOf(strValue));
      }
    }
    else
    {
      strValue = strValue.replaceAll("^\"|\"$", "");
      value = new StringPrimitive(strValue);
    }

    QualityStatus quality   = fromQuality(record.getQuality());

    // The timestamp is given to the VTQ in UTC.
    DateTime      timestamp = new DateTime(record.getTimestamp(), DateTimeZone.UTC);

    return new VTQ(value, timestamp, quality);
  }

  private static QualityStatus fromQuality(
      com.telvatec.common.Record.QUALITY quality)
  {
    switch(quality)
    {
      case GOOD:                          return QualityStatus.GOOD;
      case BAD:                           return QualityStatus.BAD;

      // All other quality conditions map to unknown.
      default:                            return QualityStatus.UNKNOWN;
    }
  }

}
