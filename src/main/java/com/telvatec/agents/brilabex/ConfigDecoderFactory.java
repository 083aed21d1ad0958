/*
 * Turns configuration messages of the BRILABEX agent type into Configuration objects and keeps the
 * latest one per stream in cache, so that EDIT and REMOVE can hand the agent the configuration
 * being replaced; reinitialize withdraws every cached configuration from the agent and then
 * empties the cache.
 */
package com.telvatec.agents.brilabex;

import com.telvatec.common.StreamID;
import com.telvatec.common.protobuf.IProtobufConfigDecoderFactory;
import com.telvatec.common.protobuf.Iotapi;

import java.util.HashMap;
import java.util.Map;

class ConfigDecoderFactory implements IProtobufConfigDecoderFactory
{
  Map<StreamID, Configuration> cache;
  BrilaBexAgent               target;

  ConfigDecoderFactory(BrilaBexAgent target)
  {
    this.target = target;
    this.cache  = new HashMap<>();
  }

  @Override
  public void reinitialize()
  {
    for(Map.Entry<StreamID, Configuration> entry : cache.entrySet())
    {
      target.remove(entry.getValue());
    }
    cache.clear();
  }

  @Override
  public boolean dispatch(
      StreamID streamId,
      Iotapi.Configuration protobuf)
  {
    if(protobuf.getAgentType() != Iotapi.Configuration.AgentType.BRILABEX)
    {
      // Returning false tells the caller that this message belongs to another agent type.
      return false;
    }

    Iotapi.BrilaBexConfig in = protobuf.getBrilaBexConfig();

    Configuration configuration = Configuration.newBuilder()
        .stream(streamId)
        .agentName(protobuf.getAgentName())
        .url(in.getUrl())
        .appKey(in.getAppkey())
        .ignoreSSLErrors(in.getIgnoreSSLErrors())
        .build();

    if(protobuf.getAction() == Iotapi.Configuration.Action.ADD)
    {
      // ADD overwrites any cached entry for the stream without removing the earlier configuration
      // from the agent.
      cache.put(streamId, configuration);
      target.add(configuration);
    }
    else if(protobuf.getAction() == Iotapi.Configuration.Action.EDIT)
    {
      Configuration oldCfg = cache.get(streamId);

      cache.put(streamId, configuration);
      target.update(oldCfg, configuration);
    }
    else if(protobuf.getAction() == Iotapi.Configuration.Action.REMOVE)
    {
      Configuration oldCfg = cache.get(streamId);

      // The key is deleted, so a later EDIT or REMOVE on this stream passes null to the agent as
      // the old configuration.
      cache.remove(streamId);
      target.remove(oldCfg);
    }

    // Any other action changes nothing but still counts as handled.
    return true;
  }

}
