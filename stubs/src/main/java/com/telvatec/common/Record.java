// Stand-in for the gateway agent host's record: one value of a tag with its time stamp and
// quality.
package com.telvatec.common;

public final class Record
{
  public enum QUALITY { GOOD, BAD }

  private final Object  value;
  private final long    timestamp;
  private final QUALITY quality;

  /**
   * @param value     the value; its toString() is the host's text form of it: a number or
   *                  true/false as written, a string in double quotes
   * @param timestamp milliseconds since 1970-01-01 UTC
   * @param quality   the value's quality
   */
  public Record(Object value, long timestamp, QUALITY quality)
  {
    this.value     = value;
    this.timestamp = timestamp;
    this.quality   = quality;
  }

  public Object getValue()
  {
    return this.value;
  }

  public long getTimestamp()
  {
    return this.timestamp;
  }

  public QUALITY getQuality()
  {
    return this.quality;
  }
}
