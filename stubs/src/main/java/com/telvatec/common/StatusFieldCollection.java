// Stand-in for the gateway agent host's status field collection: the named status values an
// agent reports for one stream.
package com.telvatec.common;

import java.util.LinkedHashMap;
import java.util.Map;

public final class StatusFieldCollection
{
  private final StreamID            stream;
  private final Map<String, String> fields = new LinkedHashMap<>();

  public StatusFieldCollection(StreamID stream)
  {
    this.stream = stream;
  }

  public void addField(String name, String value)
  {
    this.fields.put(name, value);
  }

  @Override
  public String toString()
  {
    return "stream " + this.stream + " " + this.fields;
  }
}
