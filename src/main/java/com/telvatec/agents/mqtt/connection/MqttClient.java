/*
 * Publishes buffered data-change records to an MQTT broker through a Paho client and manages that
 * connection. onData flattens incoming records into the _Data buffer under dataLock. A _Runner on
 * publishThread peeks each batch, formats it with the template engine, publishes it, and pops it
 * only after success. attemptConnect connects, publishes a retained birth message and subscribes
 * for writes. _teardownConnection stops the runner, publishes a retained shutdown message and
 * disconnects. start must run before update, onData or getAgentName, because they read the _Data
 * that start creates.
 */
package com.telvatec.agents.mqtt.connection;

import com.telvatec.agents.mqtt.Configuration;
import com.telvatec.agents.mqtt.LifeCycleMessages;
import com.telvatec.agents.mqtt.MqttUtil;
import com.telvatec.agents.mqtt.format.MqttMessageFormatter;
import com.telvatec.agents.mqtt.format.MqttPublish;
import com.telvatec.agents.mqtt.format.SingleTopicFormat;
import com.telvatec.common.IDataSink;
import com.telvatec.common.Item;
import com.telvatec.common.ItemRecord;
import com.telvatec.common.Record;
import com.telvatec.common.StatusFieldCollection;
import com.telvatec.common.datastorage.Cache;
import com.telvatec.common.logging.Markers;
import com.telvatec.common.logging.Messenger;
import com.telvatec.common.payload.ITemplateEngine;
import com.telvatec.common.payload.InvalidTemplate;
import com.telvatec.common.payload.InvalidTemplateException;
import com.telvatec.common.payload.TemplateEngineConfig;
import com.telvatec.common.payload.TemplateEngineFactory;
import com.telvatec.common.security.SSLContextFactory;
import com.telvatec.common.threading.KEPThread;

import java.net.URI;
import java.net.URISyntaxException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;

import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttSecurityException;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MqttClient implements IDataSink, IAutoReconnect {

    private static final Logger LOG = LoggerFactory.getLogger(MqttClient.class);

    /**
     * Current configuration, template engine and record buffer, shared by the data, publish and
     * connection paths.
     */
    private _Data dataBinder;
    /**
     * Guards the dataBinder contents and the two status counters between the data callback, the
     * publish thread and callers of update and status.
     */
    private final Object dataLock = new Object();
    private MemoryPersistence persistence;
    private org.eclipse.paho.client.mqttv3.MqttClient client;
    private KEPThread publishThread = new KEPThread();
    private static final String threadName = "MQTT Runner";
    private Messenger messenger;
    private IMqttCallback callback;
    /**
     * This counter and droppedDataDelta count successful batches and rejected buffer adds since
     * the last status call, which reports both and sets them back to zero.
     */
    private long publishesSentDelta = 0;
    private long droppedDataDelta = 0;
    private LifeCycleMessages lifeCycleMessages;
    /**
     * Lets only the first connection failure in a run of failures reach the event log; a
     * successful connect or an update sets it back to true.
     */
    private boolean bLogConnectionError = true;

    private static final int bufferOverrunMessageTimeoutMS = 1000;
    /**
     * Upper bound, in milliseconds, on the wait for the shutdown-message publish during teardown.
     */
    private static final long gracefulShutdownTimeout = 10000L;
    private static final TimeUnit gracefulShutdownTimeUnit = TimeUnit.MILLISECONDS;

    /**
     * The callback is attached only in _createClient, and _Runner calls it before every batch. It
     * must therefore be set before start or update.
     */
    public void setMqttCallback(IMqttCallback callback) {
        this.callback = callback;
    }

    private class _Data {

        private Configuration configuration;
        private ITemplateEngine templateEngine;

        private Cache buffer;

        _Data(Configuration configuration) {
            this.update(configuration);
        }

        void update(Configuration configuration) {

            // The first call creates the buffer. Later calls hand the existing buffer to
            // Cache.update together with the new format, size and chunk settings.
            if (buffer == null) {
                this.buffer = Cache.create(
                        configuration.getWideFormat(),
                        configuration.getBufferSize(),
                        configuration.getChunkSize());
            } else {
                this.buffer =Cache.update(
                        this.buffer,
                        configuration.getWideFormat(),
                        configuration.getBufferSize(),
                        configuration.getChunkSize());
            }

            this.configuration = configuration;

            try {
                TemplateEngineConfig tec = this.configuration.getTemplateEngineConfig();
                this.templateEngine = TemplateEngineFactory.create(tec.getEngineType(), tec.getTemplate());
            } catch (ParseException e) {
                LOG.error(Markers.EventLog(), "MQTT agent '{}' failed to parse payload template.", this.configuration.getAgentName());
                // Falls back to InvalidTemplate, so templateEngine never keeps the previous
                // configuration's engine after a failed parse.
                this.templateEngine = new InvalidTemplate();
            }

            // Dumps the applied settings at debug level. The password is masked, and the
            // certificate and private key are reported only as present or missing.
            LOG.debug("MQTT agent applied a new configuration:");
            LOG.debug("Update Rate MS = {}", this.configuration.getUpdateRateMS());
            LOG.debug("Buffer Size = {}", this.configuration.getBufferSize());
            LOG.debug("Chunk Size = {}", this.configuration.getChunkSize());
            LOG.debug("Wide Format = {}", this.configuration.getWideFormat());
            LOG.debug("Timeout Secs = {}", this.configuration.getTimeoutSecs());
            LOG.debug("Broker = {}", this.configuration.getBroker());
            LOG.debug("QoS = {}", this.configuration.getQualityOfService());
            LOG.debug("User = {}", this.configuration.getUser());
            LOG.debug("Password = {}", "********");
            LOG.debug("MQTT Client ID = {}", this.configuration.getClientId());
            LOG.debug("MQTT Topic = {}", this.configuration.getTopic());
            LOG.debug("Payload = {}", this.templateEngine);
            LOG.debug("Life Cycle topic = {}", this.configuration.getLifeCycleTopic().isEmpty()
                                               ? "disabled"
                                               : this.configuration.getLifeCycleTopic());
            LOG.debug("Use  Client Certificate = {}", this.configuration.getUseClientCertificate()? "Enabled" : "Disabled");
            LOG.debug("TLS Version = {}", this.configuration.getTLSVersion().toString());
            LOG.debug("Client certificate = {}", this.configuration.getCert().length > 0? "Present" : "Missing");
            LOG.debug("Private key = {}", this.configuration.getPk().getPlainText().length > 0? "Present" : "Missing" );
        }
    }

    /***
     * Get the name of the Mqtt client
     * @return The name of the client
     */
    public String getAgentName(){
        // Needs start to have run; after stop the configuration is null.
        return dataBinder.configuration.getAgentName();
    }

    @Override
    public boolean attemptConnect(){

        // No client was created (the failure is logged), so there is nothing to connect.
        if (this.client == null)
            return false;

        // An existing connection counts as success, so a retry loop ends without reconnecting.
        if (this.client.isConnected())
            return true;

        Configuration c;
        // Takes Configuration.newInstance of the settings under dataLock and releases the lock
        // before connecting. A slow connect therefore does not hold dataLock against onData or the
        // publish thread.
        synchronized (this.dataLock) {
            c = Configuration.newInstance(this.dataBinder.configuration);
        }
        // Short-circuits: the birth message and write subscription are tried only after connect
        // succeeds, and a failure in either still returns false.
        return _doConnect(c) && _doPostConnect(c);
    }

    private boolean _doConnect(Configuration c){
        try {
            this.client.connect(this._getConnectOptions(c));
            // A success turns error logging back on for the next failure.
            bLogConnectionError = true;
        } catch (MqttSecurityException e) {
            if (bLogConnectionError){
                bLogConnectionError = false;
                LOG.error(
                        Markers.EventLog(),
                        "MQTT agent '{}' failed to connect - reason: '{}'.",
                        c.getAgentName(),
                        MqttUtil.FormatPahoException(e));
            }

            return false;
        } catch (MqttException e) {
            // A connect aborted by thread interruption restores the interrupt flag and is not
            // logged, so a calling loop can see the interrupt and exit.
            if (e.getCause() instanceof InterruptedException) {
                Thread.currentThread().interrupt();
            } else if (bLogConnectionError) {
                bLogConnectionError = false;
                LOG.error(
                        Markers.EventLog(),
                        "MQTT agent '{}' failed to connect - reason: '{}'.",
                        c.getAgentName(),
                        MqttUtil.FormatPahoException(e));
            }
            return false;
        }
        return true;
    }

    private boolean _doPostConnect(Configuration c){

        String lifeCycleTopic = c.getLifeCycleTopic();

        try {
            // With an empty life cycle topic no birth message is sent, just as _getConnectOptions
            // then registers no last will.
            if (!lifeCycleTopic.isEmpty()){
                // Published as retained, so subscribers that join later still receive the most
                // recent birth message on the life cycle topic.
                this.client.publish(
                        lifeCycleTopic,
                        this.lifeCycleMessages.getBirthMessage().getBytes(),
                        c.getQualityOfService(),
                        true);
                LOG.info("MQTT agent '{}' published birth certificate {} on topic {}.", c.getAgentName(), this.lifeCycleMessages.getBirthMessage(), lifeCycleTopic);
            }

            if (c.getAcceptWrites()) {
                // Write requests are subscribed at QoS 0, whatever the configured QoS is.
                this.client.subscribe(c.getWriteTopic(), 0);
                LOG.info("MQTT agent '{}' listening for writes on topic {}.", c.getAgentName(), c.getWriteTopic());
            }
            LOG.info(Markers.EventLog(), "MQTT agent '{}' is connected to broker '{}'", c.getAgentName(), c.getBroker());
        } catch (MqttException e) {
            LOG.error(Markers.EventLog(), "MQTT agent '{}' connected, but failed to publish birthcertificate or subscribe to incoming writes: {}", c.getAgentName(), e.getMessage());
            return false;
        }
        return true;
    }

    /**
     * Build the connection config
     * @param c The specific Configuration object
     * @return The connection options for the MQTT connection
     */
    private MqttConnectOptions _getConnectOptions(Configuration c) {

        MqttConnectOptions connOpts = new MqttConnectOptions();

        // The retained last will on the life cycle topic lets the broker announce an unexpected
        // disconnect; it is registered only when that topic is set.
        if (!c.getLifeCycleTopic().isEmpty()) {
            connOpts.setWill(
                    c.getLifeCycleTopic(),
                    c.getLastWillMessage().getBytes(),
                    c.getQualityOfService(),
                    true);
        }

        // With a clean session the broker keeps no subscriptions between connections, so
        // _doPostConnect subscribes again after every connect.
        connOpts.setCleanSession(true);
        boolean bSsl = false;
        try
        {
            // The URL is sanitized the same way as in _createClient, so the options and the client
            // use the same broker address.
            String[] serverUrlArray = {MqttUtil.pahoSanitizeBrokerURL(c.getBroker())};
            connOpts.setServerURIs(serverUrlArray);
            bSsl = new URI(serverUrlArray[0]).getScheme().equals("ssl");
        } catch (URISyntaxException e) {
            LOG.error("Invalid MQTT Broker URI: {}", c.getBroker(), e);
        }

        if (bSsl) {
            try {
                // Builds the socket factory from the client certificate, private key, TLS version
                // and the Windows trust store. If building fails, the options are left without a
                // socket factory.
                final SSLContext context = SSLContextFactory.newBuilder()
                        .certificate(c.getCert())
                        .privateKey(c.getPk())
                        .useCertificate(c.getUseClientCertificate())
                        .useWindowsTrustStore(true)
                        .tlsVersion(c.getTLSVersion())
                        .build()
                        .getSSLContext();

                connOpts.setSocketFactory(context.getSocketFactory());

            } catch (SSLContextFactory.SSLContextFactoryException e) {
                LOG.warn("Didn't set the Paho socket factory because somethig went wrong creating it", e);
            }
        }

        String user = c.getUser();
        // A blank user name stays unset, while the password is applied every time.
        if (user != null && !user.trim().isEmpty())
            connOpts.setUserName(c.getUser());
        connOpts.setPassword(c.getPassword().toCharArray());
        connOpts.setMqttVersion(MqttConnectOptions.MQTT_VERSION_3_1_1);
        // Paho takes this timeout in seconds, matching getTimeoutSecs.
        connOpts.setConnectionTimeout(c.getTimeoutSecs());
        return connOpts;
    }

    /**
     * Format the records with the payload template and publish them to the broker
     * @param records The records to publish
     * @throws MqttException
     * @throws InvalidTemplateException
     */
    private void _publish(List<ItemRecord> records) throws MqttException, InvalidTemplateException {

        List<MqttPublish> events;
        int qos;
        String agentName;
        // Formatting runs under dataLock, so update cannot swap the template engine or topic in
        // the middle of a batch. The network publishes happen after the lock is released.
        synchronized (dataLock) {
            Configuration c = dataBinder.configuration;
            MqttMessageFormatter messageFormatter = new SingleTopicFormat(dataBinder.templateEngine, c.getTopic());
            events = messageFormatter.formatItemRecords(records);
            qos = c.getQualityOfService();
            agentName = c.getAgentName();
        }

        // Checked after formatting, so a missing client shows up as a not-connected MqttException,
        // which _process handles like any other publish failure.
        if (client == null)
            throw new MqttException(MqttException.REASON_CODE_CLIENT_NOT_CONNECTED);

        for (MqttPublish event : events) {

            final String cleanTopic = MqttUtil.cleanTopic(event.getTopic());
            // Data publishes are not retained, unlike the life cycle messages.
            client.publish(cleanTopic, event.getMessage(), qos, false);
        }


        LOG.info("MQTT agent '{}' published {} records", agentName, records.size());
    }

    /**
     * Publish task handed to publishThread along with the configured update rate. In non-wide
     * format each run drains the buffer; in wide format each run sends one batch. A run stops
     * early when a batch fails.
     */
    private class _Runner implements Runnable {

        /**
         * Like bLogConnectionError, lets only the first publish failure in a row reach the event
         * log.
         */
        private boolean bLogError = true;
        private final boolean wideFormat;

        _Runner(boolean wideFormat){
            this.wideFormat = wideFormat;
        }

        @Override
        public void run() {

            List<ItemRecord> records = _peek();

            // Example in non-wide format: if peek returns 50 records and then 20, two batches are
            // published and popped. The loop ends when peek returns an empty list or a batch
            // fails.
            while (!records.isEmpty() && _process(records)){
                if (!wideFormat){
                    records = _peek();
                } else {
                    break;
                }
            }
        }

        private boolean _process(List<ItemRecord> records){

            // beginPublish can refuse the batch; the records then stay buffered for the next run.
            if (!callback.beginPublish())
                return false;

            try {
                _publish(records);
                // Records are popped only after every event in the batch was published. Any
                // failure leaves the whole batch buffered to be sent again on the next run.
                _pop(records.size());
                bLogError = true;
            } catch (InvalidTemplateException e){
                if (bLogError){
                    bLogError = false;
                    LOG.error(Markers.EventLog(), "MQTT agent '{}' failed to publish - reason: '{}'.", dataBinder.configuration.getAgentName(), e.getLocalizedMessage());
                }
                return false;
            } catch (MqttException e) {
                // An interrupted publish restores the interrupt flag and is not logged.
                if (e.getCause() instanceof InterruptedException) {
                    Thread.currentThread().interrupt();
                }
                else {
                    if (bLogError) {
                        bLogError = false;
                        LOG.error(Markers.EventLog(), "MQTT agent '{}' failed to publish - reason: '{}'.", dataBinder.configuration.getAgentName(), MqttUtil.FormatPahoException(e));
                    }
                }
                return false;
            }

            return true;
        }
    }

    /**
     *
     * @param newData
     * Callback to recieve data events from the OPC server
     * based on agent subscriptions
     */
    @Override
    public void onData(Map<Item, Collection<Record>> newData) {

        // Flattens the map so each record carries its item. For example, item A with two records
        // and item B with one give three ItemRecords.
        List<ItemRecord> itemRecordList = new ArrayList<>();

        for (Map.Entry<Item, Collection<Record>> entry : newData.entrySet()) {
            for (Record record : entry.getValue()){
                itemRecordList.add(new ItemRecord(entry.getKey(), record));
            }
        }

        synchronized (dataLock){
            LOG.debug("MQTT agent '{}' processing {} records", dataBinder.configuration.getAgentName(), itemRecordList.size());
            // A rejected add counts as one dropped event per onData call, however many records
            // that call carried.
            if (!dataBinder.buffer.add(itemRecordList)){
                ++droppedDataDelta;
                // The warning is passed through the Messenger, built with
                // bufferOverrunMessageTimeoutMS, and is logged only when fetch returns non-empty
                // text.
                messenger.offer(String.format(
                        "MQTT agent '%s' dropped data change events",
                        dataBinder.configuration.getAgentName()));
                String warning = messenger.fetch();
                if (!warning.isEmpty()) {
                    LOG.warn(Markers.EventLog(), warning);
                }
            }
        }
    }

    @Override
    public void onItemsRemoved(List<Item> items) {
        synchronized (dataLock) {
            // Only the wide-format buffer is told about removed items; other formats leave the
            // buffer unchanged.
            if (dataBinder.configuration.getWideFormat()) {
                dataBinder.buffer.drop(items);
            }
        }
    }

    /**
     * Starts the MQTT client with the parameters from the agent config
     * @param config The config for the agent
     */
    public void start(Configuration config) {

        // The helpers and _Data must exist before _setupConnection starts the publish thread and
        // the connection code that read them.
        this.lifeCycleMessages = new LifeCycleMessages(Locale.US);
        this.messenger = new Messenger(bufferOverrunMessageTimeoutMS);
        this.dataBinder = new _Data(config);
        _setupConnection();
    }

    /**
     * Stop the MQTT client
     */
    public void stop() {
        _teardownConnection();
        // After this the configuration is null, so getAgentName, update and onData need a new
        // start.
        dataBinder.configuration = null;
    }

    /**
     * Update the connection parameters
     * @param configuration New agent configuration
     */
    public void update(Configuration configuration) {

        // Reconnects from scratch: tear down, turn connection logging back on, apply the new
        // settings under dataLock, then build a new client and runner.
        LOG.debug("MQTT agent stream '{}' name '{}' processing update.",
                  dataBinder.configuration.getStream(),
                  dataBinder.configuration.getAgentName());

        // tear down connection

        _teardownConnection();

        // set data

        bLogConnectionError = true;
        synchronized (this.dataLock) {
            LOG.debug("Updating configuration");
            dataBinder.update(configuration);
        }

        // start connection

        _setupConnection();
    }

    /**
     * Creates the MQTT client and starts the publish thread
     */
    private void _setupConnection(){


        // Build the client...connection happens in attemptConnect().

        this._createClient();

        // Start publishing.
        publishThread.start(
                new _Runner(this.dataBinder.configuration.getWideFormat()),
                this.dataBinder.configuration.getUpdateRateMS(),
                threadName);
    }

    /**
     * Disconnects form the MQTT server
     */
    private boolean _disconnectConnection() {

        // disconnect waits for in-flight work before close releases the client. Any exception
        // returns false, so _teardownConnection falls back to a forced disconnect.
        try {
            if (client != null){
                if (client.isConnected()){
                    LOG.debug("Disconnecting client (waiting for outstanding operations to complete)");
                    client.disconnect();
                }
                client.close();
                if (persistence != null) persistence.close();
            }
            return true;
        } catch (MqttException e) {
            LOG.warn("MQTT client disconnection failed for agent {}. Reason: {}", dataBinder.configuration.getAgentName(), e);
            return false;
        }catch (NullPointerException e){
            LOG.warn("MQTT client disconnection failed for agent {}. NullPtr Exception", dataBinder.configuration.getAgentName(), e);
            return false;
        }
    }

    /**
     * Disconnects from the MQTT broker and shuts down the publisher thread
     */
    private void _teardownConnection() {

        LOG.debug("Stopping publish thread.");
        // The publish thread stops first, so no batch is in flight while the shutdown message is
        // sent and the client disconnects.
        publishThread.stop();

        // Sent only while connected with a life cycle topic set. Because it is retained, it
        // replaces the retained birth message on that topic.
        if (_requiresShutdownNotification()) {
            _publishShutdownAndWait();
        }

        if (!_disconnectConnection()) {

            try{
                if (client != null) {
                    LOG.debug("Attempting to disconnect forcibly");
                    // Forced disconnect with a 500 ms quiesce timeout and a 500 ms disconnect
                    // timeout.
                    client.disconnectForcibly(500,500);
                }
                client.close();
                if (persistence != null) persistence.close();
            }catch (MqttException e){
                LOG.warn("MQTT client disconnectForcibly failed for agent {}. Reason: {}", dataBinder.configuration.getAgentName(), e);
            } catch (NullPointerException e){
                LOG.warn("MQTT client disconnectForcibly failed for agent {}. NullPtr Exception", dataBinder.configuration.getAgentName(), e);
            }
        }
    }

    /**
     * Update the status fields for this agent
     *
     * @param fields Collection of status fields
     */
    public void status(StatusFieldCollection fields) {
        synchronized (dataLock) {
            // Both counters are read and zeroed in one locked block, so each batch or drop is
            // reported once. For example, two successful batches since the last call report
            // _PublishesSent as 2.
            fields.addField("_PublishesSent", Long.toString(publishesSentDelta));
            publishesSentDelta = 0;
            fields.addField("_DroppedEvents", Long.toString(droppedDataDelta));
            droppedDataDelta = 0;
        }
    }

    /**
     * Open and configure the persistence object and MQTT client
     */
    void _createClient() {

        try {
            LOG.debug("Creating new MQTT client with broker {} and id {}", this.dataBinder.configuration.getBroker(), this.dataBinder.configuration.getClientId());
            // A fresh MemoryPersistence for each client keeps in-flight QoS state only in memory.
            persistence = new MemoryPersistence();
            client = new org.eclipse.paho.client.mqttv3.MqttClient(
                    MqttUtil.pahoSanitizeBrokerURL(this.dataBinder.configuration.getBroker()),
                    this.dataBinder.configuration.getClientId(),
                    persistence);
            if (this.callback != null) client.setCallback(this.callback);
        } catch (MqttException ex) {
            LOG.warn(Markers.EventLog(), "MQTT agent '{}' failed to start - reason '{}'", this.dataBinder.configuration.getAgentName(), ex.getMessage());
        } catch (IllegalArgumentException ex) {
            LOG.warn(Markers.EventLog(), "MQTT agent '{}' failed to start - Invalid URI '{}'", this.dataBinder.configuration.getAgentName(), ex.getMessage());
        } catch (NullPointerException ex) {
            LOG.warn(Markers.EventLog(), "MQTT agent '{}'.failed to start", this.dataBinder.configuration.getAgentName(), ex);
        }
    }

    /**
     * Peek data from the buffer
     * @return The list of available data items
     */
    List<ItemRecord> _peek() {
        synchronized (dataLock) {
            // Peek leaves the records in the buffer; _pop removes them once they are published.
            return dataBinder.buffer.peek();
        }
    }

    /***
     * Toss sent data from the buffer
     * @param count The number of records to remove
     */
    void _pop(int count) {
        synchronized (dataLock) {
            dataBinder.buffer.pop(count);
            // Counts one publish per batch, not per record.
            ++publishesSentDelta;
        }
    }

    private boolean _requiresShutdownNotification() {
        return client != null &&
               client.isConnected() &&
               !this.dataBinder.configuration.getLifeCycleTopic().isEmpty();
    }

    private void _publishShutdownAndWait() {

        // Running the publish on its own thread lets teardown bound the wait with
        // gracefulShutdownTimeout through join, and then stop the thread.
        final KEPThread thread = new KEPThread();
        thread.start( new Runnable() {
            @Override
            public void run() {
                try {
                    client.publish(
                        dataBinder.configuration.getLifeCycleTopic(),
                        lifeCycleMessages.getShutdownMessage().getBytes(),
                        dataBinder.configuration.getQualityOfService(),
                        true);
                        LOG.info(
                                "MQTT agent '{}' published shutdown message {} on topic {}.",
                                dataBinder.configuration.getAgentName(),
                                lifeCycleMessages.getShutdownMessage(),
                                dataBinder.configuration.getLifeCycleTopic());
                } catch (MqttException e) {
                    LOG.error(
                        Markers.EventLog(),
                        "MQTT agent '{}' failed to publish shutdown message - reason: '{}'.",
                        dataBinder.configuration.getAgentName(),
                        MqttUtil.FormatPahoException(e));
                }
            }
        }, "PublishShutdown");
        thread.join(gracefulShutdownTimeout, gracefulShutdownTimeUnit);
        thread.stop();
    }
}
