package com.brilabex.communications.client;

import com.brilabex.communications.common.ObjectToString;
import com.brilabex.communications.common.SecurityClaims;

/**
 * Settings of a ConnectedThingClient: the platform's URI, the reconnect interval in seconds, the
 * security claims, the client's name, whether it announces itself as an SDK client, and whether
 * certificate errors are ignored on wss connections.
 */
public class ClientConfigurator {
    private String _uri;
    private int _reconnectInterval = 15;
    private SecurityClaims _claims;
    private String _name;
    private boolean _sdkType = false;
    private boolean _ignoreSSLErrors = false;

    public String getUri() { return _uri; }
    public void setUri(String uri) { _uri = uri; }

    public int getReconnectInterval() { return _reconnectInterval; }
    public void setReconnectInterval(int seconds) { _reconnectInterval = seconds; }

    public SecurityClaims getSecurityClaims() { return _claims; }
    public void setSecurityClaims(SecurityClaims claims) { _claims = claims; }

    public String getName() { return _name; }
    public void setName(String name) { _name = name; }

    public boolean isSDKType() { return _sdkType; }
    public void setAsSDKType() { _sdkType = true; }

    public boolean isIgnoreSSLErrors() { return _ignoreSSLErrors; }
    public void ignoreSSLErrors(boolean ignore) { _ignoreSSLErrors = ignore; }

    /** The settings, with the app key masked. */
    @Override
    public String toString() {
        return new ObjectToString("ClientConfigurator")
                .append("Uri", _uri)
                .append("ReconnectInterval", _reconnectInterval)
                .append("Name", _name)
                .append("AppKey", _claims == null || _claims.getAppKey() == null ? null : "********")
                .append("SDKType", _sdkType)
                .append("IgnoreSSLErrors", _ignoreSSLErrors)
                .toString();
    }
}
