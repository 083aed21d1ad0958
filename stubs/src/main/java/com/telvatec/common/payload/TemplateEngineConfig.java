// Stand-in for the gateway agent host's template engine configuration: which engine formats an
// agent's payloads, and the template it uses.
package com.telvatec.common.payload;

import com.telvatec.common.protobuf.Iotapi;

public final class TemplateEngineConfig
{
  private final Iotapi.TemplateEngine engineType;
  private final String                template;

  public TemplateEngineConfig(Iotapi.TemplateEngine engineType, String template)
  {
    this.engineType = engineType;
    this.template   = template;
  }

  public Iotapi.TemplateEngine getEngineType()
  {
    return this.engineType;
  }

  public String getTemplate()
  {
    return this.template;
  }
}
