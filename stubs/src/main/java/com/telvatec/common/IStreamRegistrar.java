// Stand-in for the gateway agent host's stream registrar: an agent registers a data sink for a
// stream, and the host then delivers that stream's tag data to the sink.
package com.telvatec.common;

public interface IStreamRegistrar
{
  void register(StreamID stream, IDataSink sink);

  void unregister(StreamID stream, IDataSink sink);
}
