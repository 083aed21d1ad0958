// Stand-in for the gateway agent host's logging markers: a message logged with the EventLog
// marker also belongs in the host's event log, which the operator sees.
package com.telvatec.common.logging;

import org.slf4j.Marker;
import org.slf4j.MarkerFactory;

public final class Markers
{
  private static final Marker EVENT_LOG = MarkerFactory.getMarker("EventLog");

  private Markers()
  {
  }

  public static Marker EventLog()
  {
    return EVENT_LOG;
  }
}
