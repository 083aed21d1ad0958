package com.telvatec.agents.mqtt.connection;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.telvatec.agents.mqtt.Configuration;
import com.telvatec.agents.mqtt.WriteValue;
import com.telvatec.common.IStreamRegistrar;
import com.telvatec.common.Item;
import com.telvatec.common.ItemRecord;
import com.telvatec.common.Record;
import com.telvatec.common.StatusFieldCollection;
import com.telvatec.common.StreamID;
import com.telvatec.common.Value;
import com.telvatec.common.logging.Markers;
import com.telvatec.common.transaction.ITransactionalItem;
import com.telvatec.common.transaction.IWriter;
import com.telvatec.common.transaction.SyncWriter;
import com.telvatec.common.transaction.TransactionalItem;
import com.telvatec.common.transaction.Write;
import com.telvatec.common.transaction.WriteResult;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MqttConnection
{
    private static final Logger LOG = LoggerFactory.getLogger(MqttConnection.class);
    /**
     * Receives the client's MQTT events. It reads the enclosing connection's flag, reconnector,
     * mapper and writer, so it only works once start has set them.
     */
    private class MqttCallbackImpl implements IMqttCallback {

        // Indicate whether publication should continue.  We do not want to publish if the auto-reconnect attempt failed.
        public boolean beginPublish() {
            boolean continuePublish = true;
            // Without auto-reconnect nothing restores a dropped link. One connect attempt is made
            // before each publish, and its result decides whether publishing goes ahead.
            if (!MqttConnection.this.autoReconnect) {
                // If we're not auto-reconnecting, then make sure we're still connected before attempting to publish again.
                // Failure to re-establish the connection is non-fatal.
                continuePublish = MqttConnection.this.reconnector.attemptConnect();
            }
            return continuePublish;
        }
      
        @Override
        public void connectionLost(Throwable throwable) {
            LOG.error(Markers.EventLog(),"MQTT agent '{}' disconnected - reason '{}'", MqttConnection.this.client.getAgentName(),(throwable.getCause() != null ? throwable.getCause() : throwable).getMessage());
            // With auto-reconnect on, the running reconnector is what recovers from this loss, so
            // it must already be started here.
            assert !MqttConnection.this.autoReconnect || MqttConnection.this.reconnector.isStarted();
        }

        /**
         * Once we have subscribed to a topic, any messages we receive will come here.
         */
        @Override
        public void messageArrived(String topic, MqttMessage message) throws Exception {
            // The payload is decoded as UTF-8 and must be a JSON array of WriteValue objects. The
            // default ObjectMapper rejects a single bare object.
            String payload = new String(message.getPayload(), utf8);
            LOG.debug("Write received from topic {}: {}", topic, payload);
            try {
                //Parse the JSON string to an equivalent Java object
                WriteValue[] writeRequest = MqttConnection.this.mapper.readValue(payload, WriteValue[].class);

                List<ITransactionalItem<WriteResult>> serverItems
                    = new ArrayList<ITransactionalItem<WriteResult>>();

                // Each write gets the arrival time and GOOD quality, and all of them go to the
                // writer as one transaction. An empty array still produces an empty transaction.
                for (WriteValue write : writeRequest) {
                    Item item = new Item(write.id);
                    Record itemRecord
                        = new Record(new Value(write.v), new Date(), Record.QUALITY.GOOD);
                    serverItems.add(new TransactionalItem<WriteResult>(writer, new ItemRecord(item, itemRecord)));
                }
                // The writer is given 60000 ms, or 60 s, for this transaction.
                Write transaction = new Write(serverItems, streamId );
                // Hand this write operation off to the writer class
                writer.write(transaction, 60000L /*ms*/);
            }
            catch (IOException e) {
                // Jackson parse and mapping errors are IOExceptions, so malformed JSON ends up
                // here and is only logged. Nothing is written.
                LOG.error(Markers.EventLog(), "MQTT agent '{}' failed to process write request on topic '{}' - reason: '{}'.", MqttConnection.this.client.getAgentName(), topic, e.getLocalizedMessage());
            }
            catch (IWriter.Exception e) {
                LOG.error(Markers.EventLog(), "MQTT agent '{}' failed to write request on topic '{}' - reason: '{}'.", MqttConnection.this.client.getAgentName(), topic, e.getLocalizedMessage());
            }
          }

        @Override
        public void deliveryComplete(IMqttDeliveryToken iMqttDeliveryToken) {
            // Do nothing. This is a required callback.
          }

    }

    private MqttClient client = null;      /** Client used to manage network connection. */
    private AutoReconnector reconnector = null;
    /**
     * 5000 ms means one connection attempt every 5 s while auto-reconnect runs.
     */
    private final long autoReconnectMs = 5000L; /** Time, in milliseconds, for cycling connection attempts. */
    private boolean autoReconnect = false;
    private final Charset utf8 = Charset.forName( "UTF-8" );
    private ObjectMapper mapper = new ObjectMapper();            // Used for decoding the write requests

    private StreamID streamId;
    private SyncWriter writer;
    
    public MqttConnection ( StreamID streamId, SyncWriter writer ) {
        this.writer = writer;
        this.streamId = streamId;
    }

    /** Start publication to broker and MQTT agent described by c. */
    public void start(final Configuration c, final IStreamRegistrar registrar ) {
        client = new MqttClient();
        registrar.register( c.getStream(), client );

        // The callback is installed before client.start so it is in place as soon as the
        // connection comes up.
        client.setMqttCallback( new MqttCallbackImpl() ); 

        client.start(c);
        _startUpdateSharedProc(c);
    }

    /** Unregister, stop the current client and stream. */
    public void stop(final StreamID stream, IStreamRegistrar registrar ) {
        // After this, there will be no further automatic reconnect messages.
        _stopUpdateSharedProc();

        // Unregistered first, so no data reaches the client after its stop clears the configuration.
        registrar.unregister( stream,client );

        // Stop the client. 
        client.stop();
    }

    /** Update the client to config c */
    public void update(final Configuration c ) {
        // Stop just the proc, because we know we will be restarting it.
        _stopUpdateSharedProc();

        // The proc was stopped above, so the old reconnector does not connect while the client is
        // being reconfigured.
        client.update(c);

        _startUpdateSharedProc(c);
    }

    /** Start the connect timer if necessary. */
    private void _startUpdateSharedProc(final Configuration c) {
        // Auto-reconnect follows the accept-writes setting. _stopUpdateSharedProc tests this same
        // flag later.
        autoReconnect = c.getAcceptWrites();
        // A fresh reconnector is made on every start or update. It is made even when
        // auto-reconnect is off, because beginPublish uses it for single connect attempts.
        reconnector = new AutoReconnector(autoReconnectMs,client);
        if (autoReconnect)
            reconnector.start();
        writer.start();     // Start the writer class

    }

    /** Stop the connect timer if currently running. */
    private void _stopUpdateSharedProc() {
        // This tests the flag from the last start, which matches whether the current reconnector
        // was started.
        if (autoReconnect)
            reconnector.stop();
        writer.stop();          // stop the writer class
    }

    public StatusFieldCollection getStatus( StreamID streamId )
    {
        // Asserts only run with -ea. Without them, the check below returns the fields without any
        // client status.
        assert client != null : "Must have client to request status";

        StatusFieldCollection fields = new StatusFieldCollection( streamId );

        if (client != null)
            client.status( fields );
        
        return fields;
    }

}
