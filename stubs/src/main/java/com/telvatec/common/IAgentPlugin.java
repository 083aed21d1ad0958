// Stand-in for the gateway agent host's plug-in interface (the host program is not in the
// project): the calls the host makes on an agent it has loaded.
package com.telvatec.common;

import com.telvatec.common.protobuf.IProtobufConfigDecoderFactory;
import com.telvatec.common.transaction.IWriter;

import java.util.List;

public interface IAgentPlugin
{
  void setWriter(IWriter writer);

  void setStreamRegistrar(IStreamRegistrar registrar);

  IProtobufConfigDecoderFactory getProtobufConfigDecoderFactory();

  /** One collection of status fields per stream the agent serves. */
  List<StatusFieldCollection> status();

  void start();

  void stop();
}
