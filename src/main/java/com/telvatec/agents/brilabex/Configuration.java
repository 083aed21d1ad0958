/*
 * An immutable set of connection settings for one stream: the stream ID, agent name, URL, app key
 * and whether SSL errors are ignored. Instances are made only through Builder, whose setters are
 * package-private, so only code in this package can set values; build and newBuilder are public.
 */
package com.telvatec.agents.brilabex;

import com.telvatec.common.StreamID;
import com.telvatec.common.serialization.Version;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Configuration
{
  private static final int    timeoutFloorSecs  = 1;

  /**
   * Taken from Version.getVersion() each time a Configuration is made, not from the builder.
   */
  private Double version = Version.getVersion();
  private StreamID            stream;
  private String              agentName;
  private String              url;
  private String              appKey;
  private boolean             ignoreSSLErrors;

  public static class Builder
  {
    private static final Logger LOG               = LoggerFactory.getLogger(Builder.class);

    /**
     * Defaults used for any field left unset: stream 1, empty strings, and SSL errors not ignored.
     */
    private StreamID            stream            = new StreamID(1L);
    private String              agentName         = "";
    private String              url               = "";
    private String              appKey            = "";
    private boolean             ignoreSSLErrors   = false;

    /**
     * Package-private; callers outside the package go through newBuilder.
     */
    Builder()
    {
    }

    /**
     * Each setter returns the builder for chaining, as in newBuilder().stream(s).url(u).build().
     */
    Builder stream(StreamID stream)
    {
      this.stream = stream;

      return this;
    }

    Builder agentName(String name)
    {
      this.agentName = name;

      return this;
    }

    Builder url(String url)
    {
      this.url = url;

      return this;
    }

    Builder appKey(String appKey)
    {
      this.appKey = appKey;

      return this;
    }

    Builder ignoreSSLErrors(boolean ignoreSSLErrors)
    {
      this.ignoreSSLErrors = ignoreSSLErrors;

      return this;
    }

    public Configuration build()
    {
      return new Configuration(this);
    }
  }

  /**
   * Copies the builder's current fields, so changing the builder afterwards does not alter an
   * instance that was already built.
   */
  private Configuration(Builder builder)
  {
    this.stream          = builder.stream;
    this.agentName       = builder.agentName;
    this.url             = builder.url;
    this.appKey          = builder.appKey;
    this.ignoreSSLErrors = builder.ignoreSSLErrors;
  }

  public static Configuration.Builder newBuilder()
  {
    return new Configuration.Builder();
  }

  public StreamID getStream()
  {
    return this.stream;
  }

  public String getAgentName()
  {
    return this.agentName;
  }

  public String getURL()
  {
    return this.url;
  }

  /**
   * The key is returned as-is; _Data masks it when logging.
   */
  public String getAppKey()
  {
    return this.appKey;
  }

  public boolean getIgnoreSSLErrors()
  {
    return this.ignoreSSLErrors;
  }
}
