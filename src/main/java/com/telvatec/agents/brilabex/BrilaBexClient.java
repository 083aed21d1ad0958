/*
 * Buffers data change records and publishes them to the platform on a background KEPThread. onData
 * flattens each batch into item/record pairs and adds them to a Cache under dataLock. A _Runner
 * peeks at the cache, sets the values on a TelvatecThing, runs a scan, and pops the records only
 * after the publish succeeds. start builds a ConnectedThingClient from the configuration, creates
 * the thing and starts the thread; stop reverses this. update is stop, then a configuration swap
 * in the same data binder, then start. The publish and drop counters are read and reset by status.
 */
package com.telvatec.agents.brilabex;

import com.telvatec.common.IDataSink;
import com.telvatec.common.Item;
import com.telvatec.common.ItemRecord;
import com.telvatec.common.Record;
import com.telvatec.common.StatusFieldCollection;
import com.telvatec.common.datastorage.Cache;
import com.telvatec.common.logging.Markers;
import com.telvatec.common.logging.Messenger;
import com.telvatec.common.threading.KEPThread;
import com.brilabex.communications.client.ClientConfigurator;
import com.brilabex.communications.client.ConnectedThingClient;
import com.brilabex.communications.common.SecurityClaims;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BrilaBexClient implements IDataSink
{
  private static final Logger LOG           = LoggerFactory.getLogger(BrilaBexClient.class);

  /**
   * Passed both to the Messenger constructor and as the second argument to publishThread.start.
   */
  private static final int    bufferOverrunMessageTimeoutMS = 1000;

  /**
   * Holds the configuration and the buffer. It is created once and outlives stop, so an update
   * keeps the buffered records.
   */
  private _Data                dataBinder;
  /**
   * Guards the buffer, both counters and the whole value-setting step of _publish.
   */
  private final Object         dataLock = new Object();
  private KEPThread            publishThread = new KEPThread();
  private static final String  threadName = "BrilaBex Runner";
  private Messenger            messenger;
  // The agent name for the messages of onData, kept apart from the configuration that stop clears.
  private volatile String      agentName;

  // These are reset on each status call.
  private long publishesSentDelta = 0;
  /**
   * Counts rejected batches, one per failed onData call rather than one per record.
   */
  private long droppedDataDelta   = 0;

  /**
   * Both limits are passed unchanged to every Cache.create and Cache.update call.
   */
  private static final int bufferSize = 10000;
  private static final int maxRecordsPer = 1000;

  /**
   * Null before the first start, after stop, or when the client constructor threw.
   */
  ConnectedThingClient      txConnection;
  TelvatecThing              telvatecThing;

  public String getAgentName()
  {
    // Reads the stored configuration rather than the agentName field.
    return dataBinder.configuration.getAgentName();
  }

  @Override
  public void onData(Map<Item, Collection<Record>> newData)
  {
    // Flattens the map into a single batch; for example, item A with two records and item B with
    // one record give three ItemRecords.
    List<ItemRecord> itemRecordList = new ArrayList<>();
    for(Map.Entry<Item, Collection<Record>> entry : newData.entrySet())
    {
       for(Record record : entry.getValue())
       {
          itemRecordList.add(new ItemRecord(entry.getKey(), record));
       }
    }

    LOG.debug("BrilaBex agent '{}' processing {} records",
        this.agentName,
        itemRecordList.size());

    synchronized(this.dataLock)
    {
      // A rejected batch is dropped as a whole, and a warning is logged only when the messenger
      // returns a non-empty message.
      if(!this.dataBinder.buffer.add(itemRecordList))
      {
        droppedDataDelta += 1;
        this.messenger.offer(String.format("BrilaBex agent '%s' dropped data change events", this.agentName));
        String warning = this.messenger.fetch();
        if(!warning.isEmpty())
        {
          LOG.warn(Markers.EventLog(), warning);
        }
      }
    }
  }

  @Override
  public void onItemsRemoved(List<Item> items)
  {
    // Nothing to do here.
  }

  public void start(Configuration config)
  {
    // A new messenger is created on every start, including each restart from update.
    this.messenger = new Messenger(bufferOverrunMessageTimeoutMS);
    this.agentName = config.getAgentName();
    // On an update the data binder already holds this configuration and the buffered records.
    if(this.dataBinder == null)
    {
      this.dataBinder = new _Data(config);
    }

    ClientConfigurator txConfig = new ClientConfigurator();
    txConfig.setUri(config.getURL());
    txConfig.setSecurityClaims(SecurityClaims.fromAppKey(config.getAppKey()));
    txConfig.setName("IoT Gateway");
    txConfig.ignoreSSLErrors(config.getIgnoreSSLErrors());

    try
    {
      // If the constructor throws, txConnection keeps its earlier value, which is null on a first
      // start and after stop, so the method returns below without starting the thread. If only
      // start() throws, the field is set and the method goes on.
      this.txConnection = new ConnectedThingClient(txConfig);
      this.txConnection.start();
    }
    catch(Exception e)
    {
      LOG.warn(Markers.EventLog(), "BrilaBex agent '{}' failed to start - reason '{}'", getAgentName(), e.getMessage());
    }

    if(this.txConnection == null)
    {
      return;
    }

    // The thing is named after the agent and has an empty description and identifier.
    this.telvatecThing = new TelvatecThing(config.getAgentName(), "", "", this.txConnection);
    this.publishThread.start(new _Runner(), bufferOverrunMessageTimeoutMS, BrilaBexClient.threadName);
  }

  public void stop()
  {
    // The publish thread is stopped before the connection it publishes over is shut down.
    this.publishThread.stop();

    try
    {
      if(this.txConnection != null)
      {
        this.txConnection.shutdown();
      }
    }
    catch (Exception e)
    {
      LOG.warn("Failed to stop BrilaBex agent", e);
    }

    // These fields are cleared even if shutdown threw. The buffer in dataBinder is left in place,
    // so unsent records survive.
    this.txConnection  = null;
    this.dataBinder.configuration = null;
    this.telvatecThing  = null;
  }

  public void update(Configuration configuration)
  {
    // Logged before stop, because stop sets the configuration to null.
    LOG.debug("BrilaBex agent stream '{}' name '{}' processing update.",
        this.dataBinder.configuration.getStream(),
        this.dataBinder.configuration.getAgentName());
    this.stop();

    synchronized(this.dataLock)
    {
      LOG.debug("Updating configuration");
      // Held under dataLock so that onData cannot add to the buffer while Cache.update replaces
      // it.
      this.dataBinder.update(configuration);
    }

    // Restarts with the configuration just stored; start reuses the existing data binder.
    this.start(this.dataBinder.configuration);
  }

  public void status(StatusFieldCollection fields)
  {
    synchronized(this.dataLock)
    {
      // Each counter is read and zeroed under the lock, so an increment from onData or _pop cannot
      // fall between the read and the reset.
      fields.addField("_PublishesSent", Long.toString(this.publishesSentDelta));
      this.publishesSentDelta = 0;

      fields.addField("_DroppedEvents", Long.toString(this.droppedDataDelta));
      this.droppedDataDelta = 0;
    }
  }

  private class _Runner implements Runnable
  {
    /**
     * While true, the next failure is logged. It is cleared on a failure and set again on a
     * success, so a run of failures logs once.
     */
    private boolean       bLogError   = true;
    /**
     * Last observed connection state, so that only a change to connected is logged.
     */
    private boolean      bConnected  = false;

    @Override
    public void run()
    {
      /*
       * (1) Peek at the current cache contents.
       * (2) Process the peeked data by publishing to BrilaBex.
       * (2a) If OK then pop that many elements off the queue and go to (1).
       * (2b) If bad then end the run.
       */
      List<ItemRecord> records = _peek();
      // A run ends when the buffer is empty or when a publish fails. A failed batch is not popped
      // and is peeked again on the next run.
      while (!records.isEmpty()
          && _process(records))
      {
        records = _peek();
      }
    }

    private boolean _process(List<ItemRecord> records)
    {
      boolean bSuccess = false;

      // Attempt to publish to BrilaBex. If an error occurs then log the error once. A
      // successful publish resets the error logging. A new connection is logged.
      try
      {
        assert txConnection != null;
        _publish(records);
        // Popping happens only after _publish returns normally, and it pops exactly as many
        // records as were published.
        _pop(records.size());

        this.bLogError = true;
        bSuccess = true;
      }
      catch (Exception e)
      {
        if (this.bLogError)
        {
          this.bLogError = false;
          LOG.error(Markers.EventLog(), "BrilaBex agent '{}' failed to publish - reason: '{}'.", dataBinder.configuration.getAgentName(), e.getMessage());
        }
      }

      // The connection state is checked after every attempt, whether it succeeded or failed.
      boolean bConnectedNow = txConnection.isConnected();
      if (bConnectedNow && !bConnected)
      {
        LOG.info(Markers.EventLog(), "BrilaBex agent '{}' connected to BrilaBex platform.", dataBinder.configuration.getAgentName());
      }
      bConnected = bConnectedNow;

      return bSuccess;
    }
  }

  private void _publish(List<ItemRecord> records) throws Exception
  {
    assert this.txConnection != null;
    assert this.telvatecThing != null;
    // When the connection is down, waitForConnection(5000) is tried once. A false result throws,
    // and _process treats that as a failed publish.
    if (!this.txConnection.isConnected()
        && !this.txConnection.waitForConnection(5000))
    {
      throw new Exception("failed to connect");
    }

      synchronized (this.dataLock)
      {
        // Set all of the values.
        for (ItemRecord item : records)
        {
          // addTagValue returns false the first time a tag is seen, after defining the property
          // locally. If the rebind fails, the error is only logged, and the loop moves on.
          if (!this.telvatecThing.addTagValue(item.getItem().getName(), item.getRecord()))
          {
            // A new property was defined; bind the thing again to expose it.
            try
            {
              this.txConnection.bindThing(this.telvatecThing);
            }
            catch (Exception e)
            {
              LOG.warn(Markers.EventLog(), "Failed to define property {} on Brilabex agent {}", item.getItem().getName(),
                this.dataBinder.configuration.getAgentName());
            }
          }
        }

        // An exception here propagates through _process, so the batch stays in the buffer.
        this.telvatecThing.processScanRequest();
      }
  }

  List<ItemRecord> _peek()
  {
    synchronized(this.dataLock)
    {
      return this.dataBinder.buffer.peek();
    }
  }

  void _pop(int count)
  {
    synchronized(this.dataLock)
    {
      this.dataBinder.buffer.pop(count);
      // Counts one publish per popped batch, not one per record.
      this.publishesSentDelta += 1;
    }
  }

  private static class _Data
  {
    private Configuration configuration;
    private Cache         buffer;

    _Data(Configuration configuration)
    {
      update(configuration);
    }

    void update(Configuration configuration)
    {
      // The first call creates the cache. Later calls pass the existing cache to Cache.update with
      // the same limits instead of creating a new one.
      if(this.buffer == null)
      {
        this.buffer = Cache.create(false, bufferSize, maxRecordsPer);
      }
      else
      {
        this.buffer = Cache.update(this.buffer, false, bufferSize, maxRecordsPer);
      }

      this.configuration = configuration;

      LOG.debug("BrilaBex agent applied a new configuration:");
      LOG.debug("URL = {}", this.configuration.getURL());
      // The app key is masked in the log output.
      LOG.debug("AppKey = {}", "********");
    }
  }
}
