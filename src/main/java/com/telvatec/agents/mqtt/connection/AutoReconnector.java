/*
 * Retries a connection on its own KEPThread until an attempt succeeds or the thread is
 * interrupted. start() stops any earlier run and then hands the reconnector Runnable to the
 * scheduler. That Runnable calls doReconnectionLoop, which asks the IAutoReconnect callback once
 * straight away and then again after each retryMillis of sleep.
 */
package com.telvatec.agents.mqtt.connection;

import com.telvatec.common.threading.KEPThread;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class AutoReconnector {

    private static final Logger LOG = LoggerFactory.getLogger(AutoReconnector.class);

    private KEPThread scheduler;
    private long retryMillis;
    private IAutoReconnect connectionCallback;
    /**
     * Set by start and cleared by stop; stop only touches the scheduler while this is true.
     */
    private boolean started;

    public AutoReconnector(long retryMillis, IAutoReconnect callback) {
        this.retryMillis = retryMillis;
        this.connectionCallback = callback;
        scheduler = new KEPThread();
    }

    public void stop() {
        if (started){
            LOG.debug("Stopping autoreconnector...");
            scheduler.stop();
            started = false;
            LOG.debug("Autoreconnector stopped.");
        }
    }

    public void start() {
        LOG.debug("Starting autoreconnector...");
        // Stopping first means a second start replaces a running loop instead of running two loops
        // side by side.
        stop();
        scheduler.start(reconnector, "MQTT Autoreconnect");
        started = true;
        LOG.debug("Autoreconnector startup complete");
    }

    public boolean isStarted() {
        return started;
    }

    void doReconnectionLoop() {

        boolean success = connectionCallback.attemptConnect();

        // Example: with retryMillis 5000 and a broker that accepts on the third try, attempts
        // happen at about 0, 5 and 10 seconds, and then the loop ends.
        while (!Thread.currentThread().isInterrupted() && !success) {
            try {
                Thread.sleep(retryMillis);
                success = attemptConnect();
            }catch (InterruptedException e) {
                LOG.debug("Reconnection thread interrupted.", e);
                // Restores the interrupt flag that the caught exception cleared, so the thread's
                // owner can still see it.
                Thread.currentThread().interrupt();
                return;
            }
        }
        LOG.debug("Reconnection attempt complete (success={}).", success);
    }

    boolean attemptConnect(){return connectionCallback.attemptConnect();}

    /**
     * Runs the reconnection loop on the scheduler thread
     */
    private Runnable reconnector = new Runnable() {

        @Override
        public void run() {
            doReconnectionLoop();
        }
    };


}
