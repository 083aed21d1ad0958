/*
 * Connection-attempt contract for AutoReconnector; attemptConnect returns true once connected.
 */
package com.telvatec.agents.mqtt.connection;

interface IAutoReconnect {
    boolean attemptConnect();
}
