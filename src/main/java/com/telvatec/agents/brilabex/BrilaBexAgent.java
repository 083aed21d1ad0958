/*
 * Keeps one BrilaBexClient per stream ID and connects the clients to the host through the stream
 * registrar. add registers a new client as the data sink for its stream, starts it, and stores it.
 * remove stops and unregisters a client, and update reconfigures the existing client in place. The
 * started flag gates only add: start sets it, and stop clears it, stops every client, unregisters
 * it and empties the map. Every method that touches the map holds the agent's monitor, and status
 * reports one field collection per stream.
 */
package com.telvatec.agents.brilabex;

import com.telvatec.common.IAgentPlugin;
import com.telvatec.common.IStreamRegistrar;
import com.telvatec.common.StatusFieldCollection;
import com.telvatec.common.StreamID;
import com.telvatec.common.protobuf.IProtobufConfigDecoderFactory;
import com.telvatec.common.transaction.IWriter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BrilaBexAgent implements IAgentPlugin
{
  private static final Logger LOG      = LoggerFactory.getLogger(BrilaBexAgent.class);

  private IStreamRegistrar    registrar;
  /**
   * One client per stream, guarded by this object's monitor.
   */
  private Map<StreamID, BrilaBexClient>  clients;
  /**
   * Only add reads this flag, so it is false both before start and after stop.
   */
  private boolean                         started = false;

  public BrilaBexAgent()
  {
    this.clients = new HashMap<>();
  }

  @Override
  public void setWriter(IWriter writer)
  {
    // No need for a shared writer.
  }

  @Override
  public void setStreamRegistrar(IStreamRegistrar registrar)
  {
    this.registrar = registrar;
  }

  @Override
  public IProtobufConfigDecoderFactory getProtobufConfigDecoderFactory()
  {
    // Each call builds a new factory that holds a reference to this agent.
    return new ConfigDecoderFactory(this);
  }

  @Override
  public synchronized List<StatusFieldCollection> status()
  {
    List<StatusFieldCollection> s = new ArrayList<>();

    // client.status also resets that client's counters, so each call reports counts since the
    // previous status call.
    for(Map.Entry<StreamID, BrilaBexClient> entry : this.clients.entrySet())
    {
      StatusFieldCollection fields = new StatusFieldCollection(entry.getKey());

      entry.getValue().status(fields);

      s.add(fields);
    }

    return s;
  }

  public synchronized void add(Configuration c)
  {
    // Because started is false until start runs, an add that arrives before start is dropped as
    // well.
    if(!this.started)
    {
      LOG.warn("Agent received client add after stop. Ignoring.");
      return;
    }

    StreamID stream = c.getStream();
    LOG.info("Adding BrilaBex instance with streamID {}", stream.toString());
    // Assertions run only with -ea; a duplicate stream is not expected here.
    assert !this.clients.containsKey(stream);

    BrilaBexClient client = new BrilaBexClient();
    // The client is registered as the sink for its stream before its connection starts, and it
    // enters the map only after start returns.
    this.registrar.register(stream, client);
    client.start(c);
    this.clients.put(stream, client);
  }

  public synchronized void remove(Configuration c)
  {
    StreamID stream = c.getStream();
    LOG.info("Removing BrilaBex instance with streamID {}", stream.toString());
    assert this.clients .containsKey(stream);

    // With assertions off, removing an unknown stream does nothing.
    if (this.clients.containsKey(stream))
    {
      BrilaBexClient client = this.clients.get(stream);

      client.stop();
      this.registrar.unregister(stream, client);
      this.clients.remove(stream);
    }
  }

  public synchronized void update(Configuration cOld, Configuration cNew)
  {
    StreamID streamOld = cOld.getStream();

    // An update for an unknown stream is ignored; the stream ID is expected to stay the same, so
    // the client found under the old ID is reconfigured.
    if(this.clients.containsKey(streamOld))
    {
      StreamID streamNew = cNew.getStream();

      assert streamOld.equals(streamNew);
      LOG.info("Updating BrilaBex instance with streamID {}", streamOld.toString());

      BrilaBexClient client = this.clients.get(streamOld);
      client.update(cNew);
    }
  }

  @Override
  public void start()
  {
    LOG.info("Starting agent");
    this.started = true;
  }

  @Override
  public synchronized void stop()
  {
    LOG.info("Stopping agent...");
    this.started = false;

    // Clients are stopped and unregistered during the loop and the map is cleared afterwards,
    // because removing entries while iterating a HashMap throws ConcurrentModificationException.
    for(Map.Entry<StreamID, BrilaBexClient> entry : this.clients.entrySet())
    {
      BrilaBexClient client = entry.getValue();
      client.stop();
      this.registrar.unregister(entry.getKey(), client);
    }

    this.clients.clear();
    LOG.debug("Agent stop complete");
  }
}
