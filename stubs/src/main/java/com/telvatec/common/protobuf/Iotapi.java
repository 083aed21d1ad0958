// Stand-in for the gateway agent host's configuration messages (generated from its protocol
// definitions in the host program): a plain hand-written holder of the messages, getters and
// builders that the project uses.
package com.telvatec.common.protobuf;

public final class Iotapi
{
  private Iotapi()
  {
  }

  /** The engines that format an agent's payloads from a template. */
  public enum TemplateEngine { DEFAULT_ENGINE }

  /** One agent configuration: which agent type and name it is for, what to do, and its settings. */
  public static final class Configuration
  {
    public enum AgentType { BRILABEX, RESTCLIENT }

    public enum Action { ADD, EDIT, REMOVE }

    private final AgentType      agentType;
    private final String         agentName;
    private final Action         action;
    private final BrilaBexConfig brilaBexConfig;

    private Configuration(Builder b)
    {
      this.agentType      = b.agentType;
      this.agentName      = b.agentName;
      this.action         = b.action;
      this.brilaBexConfig = b.brilaBexConfig;
    }

    public AgentType getAgentType()
    {
      return this.agentType;
    }

    public String getAgentName()
    {
      return this.agentName;
    }

    public Action getAction()
    {
      return this.action;
    }

    public BrilaBexConfig getBrilaBexConfig()
    {
      return this.brilaBexConfig;
    }

    public static Builder newBuilder()
    {
      return new Builder();
    }

    public static final class Builder
    {
      private AgentType      agentType;
      private String         agentName      = "";
      private Action         action;
      private BrilaBexConfig brilaBexConfig = BrilaBexConfig.newBuilder().build();

      public Builder setAgentType(AgentType agentType)
      {
        this.agentType = agentType;
        return this;
      }

      public Builder setAgentName(String agentName)
      {
        this.agentName = agentName;
        return this;
      }

      public Builder setAction(Action action)
      {
        this.action = action;
        return this;
      }

      public Builder setBrilaBexConfig(BrilaBexConfig brilaBexConfig)
      {
        this.brilaBexConfig = brilaBexConfig;
        return this;
      }

      public Configuration build()
      {
        return new Configuration(this);
      }
    }
  }

  /** The settings of a platform agent: the platform's URL, the app key and whether SSL errors are ignored. */
  public static final class BrilaBexConfig
  {
    private final String  url;
    private final String  appkey;
    private final boolean ignoreSSLErrors;

    private BrilaBexConfig(Builder b)
    {
      this.url             = b.url;
      this.appkey          = b.appkey;
      this.ignoreSSLErrors = b.ignoreSSLErrors;
    }

    public String getUrl()
    {
      return this.url;
    }

    public String getAppkey()
    {
      return this.appkey;
    }

    public boolean getIgnoreSSLErrors()
    {
      return this.ignoreSSLErrors;
    }

    public static Builder newBuilder()
    {
      return new Builder();
    }

    public static final class Builder
    {
      private String  url             = "";
      private String  appkey          = "";
      private boolean ignoreSSLErrors = false;

      public Builder setUrl(String url)
      {
        this.url = url;
        return this;
      }

      public Builder setAppkey(String appkey)
      {
        this.appkey = appkey;
        return this;
      }

      public Builder setIgnoreSSLErrors(boolean ignoreSSLErrors)
      {
        this.ignoreSSLErrors = ignoreSSLErrors;
        return this;
      }

      public BrilaBexConfig build()
      {
        return new BrilaBexConfig(this);
      }
    }
  }
}
