// Stand-in for the gateway agent host's serialization version: the version of the configuration
// format that agent configurations are written in.
package com.telvatec.common.serialization;

public final class Version
{
  private static final Double VERSION = 1.0;

  private Version()
  {
  }

  public static Double getVersion()
  {
    return VERSION;
  }
}
