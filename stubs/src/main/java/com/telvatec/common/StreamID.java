// Stand-in for the gateway agent host's stream identifier: the number of a configured stream,
// used as a map key.
package com.telvatec.common;

public final class StreamID
{
  private final long id;

  public StreamID(long id)
  {
    this.id = id;
  }

  @Override
  public boolean equals(Object o)
  {
    return o instanceof StreamID && ((StreamID) o).id == this.id;
  }

  @Override
  public int hashCode()
  {
    return Long.hashCode(this.id);
  }

  @Override
  public String toString()
  {
    return Long.toString(this.id);
  }
}
