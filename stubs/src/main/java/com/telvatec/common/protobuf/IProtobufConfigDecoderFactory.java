// Stand-in for the gateway agent host's configuration decoder interface: the host hands each
// agent configuration message to every agent's decoder until one takes it.
package com.telvatec.common.protobuf;

import com.telvatec.common.StreamID;

public interface IProtobufConfigDecoderFactory
{
  /** All configurations are about to be sent again: drop the present ones. */
  void reinitialize();

  /** Applies the configuration for the stream; false when it is not for this agent. */
  boolean dispatch(StreamID stream, Iotapi.Configuration configuration);
}
