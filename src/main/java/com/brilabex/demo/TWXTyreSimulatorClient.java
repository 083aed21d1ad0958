/*
 * Connects one client to the server over a WebSocket, with host, port and key from the command
 * line or built-in defaults, and binds simulated tyre things to it. It then loops until the client
 * shuts down, and while the endpoint is connected it asks every bound thing to process a scan.
 */
package com.brilabex.demo;

import com.brilabex.communications.client.ClientConfigurator;
import com.brilabex.communications.client.ConnectedThingClient;
import com.brilabex.communications.client.things.VirtualThing;
import com.brilabex.communications.common.SecurityClaims;

public class TWXTyreSimulatorClient extends ConnectedThingClient {
	
	public TWXTyreSimulatorClient(ClientConfigurator _config) throws Exception {
		super(_config);
	}
	public static void main(String[] args) throws Exception {
		String TW_Server;
		String AppKey;
		if (args.length == 0) {
			TW_Server = "192.168.56.106:8080";
			AppKey = "YOUR_APP_KEY";
		}else {
			// With arguments, args[0] is the host and args[1] the port, joined as host:port;
			// args[2] is the key, so any non-empty argument list needs at least three entries.
			TW_Server = args[0] + ":"+  args[1];
			AppKey = args[2]; 
		}
		int numberOfDevices = 1;
		ClientConfigurator config = new ClientConfigurator();
		config.setUri("ws://" + TW_Server + "/Brilabex/WS");
		config.setReconnectInterval(15);	
		config.setSecurityClaims(SecurityClaims.fromAppKey(AppKey));
		config.setName("TWXTyreSimulator");
		config.setAsSDKType();
		config.ignoreSSLErrors(false);
		TWXTyreSimulatorClient client = new TWXTyreSimulatorClient(config);
		// The counter starts at 1, so the things are named Tractor_1 up to Tractor_N; with
		// numberOfDevices at 1 only Tractor_1 is bound.
		for(int i = 1; i <= numberOfDevices; i++) {
			String deviceName = "Tractor_" + i;
			System.out.println("deviceName: " + deviceName);
			TWXTyreSimulatorThing device = new TWXTyreSimulatorThing(deviceName, deviceName, client);
			device.setIdentifier(deviceName);
			client.bindThing(device);
		}
		try {	
			System.out.println(config);
			client.start();
		}catch (Exception eStart) {
			System.out.println("Initial Start Failed : " + eStart.getMessage());
		}
		while (!client.isShutdown()) {
			// While the endpoint is not connected the loop keeps spinning without scanning.
			if(client.getEndpoint().isConnected()) {
			for (VirtualThing thing : client.getThings().values()) {
				try {
					thing.processScanRequest();
				} catch (Exception eProcessing) {
					System.out.println("Error Processing Scan Request for [" + thing.getName() + "] : " + eProcessing.getMessage());
				}
			}
			}
		}
	}
}
