/*
 * Command-line gateway that connects an SMT assembly line and its four machines to the platform,
 * then scans every bound thing in a loop. main checks the arguments, builds the client
 * configuration and the line, and then picks one of two setup paths. The plain path binds machines
 * built with only the line. The demo path also builds six Motherboard things, wires the machines
 * into a chain and puts the boards in the line's offline queue. Both paths bind everything before
 * start and then hand over to the same scan loop, which runs until the client shuts down.
 */
package com.brilabex.advisor.client;

import com.brilabex.advisor.board.Motherboard;
import com.brilabex.advisor.line.SMTAssemblyLine;
import com.brilabex.advisor.machine.AssemblyMachine;
import com.brilabex.advisor.util.Stage;
import com.brilabex.communications.client.ClientConfigurator;
import com.brilabex.communications.client.ConnectedThingClient;
import com.brilabex.communications.client.things.VirtualThing;
import com.brilabex.communications.common.SecurityClaims;

import java.util.LinkedList;

/**
 * SMT Assembly Client
 * Represents a connection between an SMT Assembly Line and  BrilaBex platform instance.
 * Handles connection, disconnection and interaction with the IoT Platform
 */
public class SMTAssemblyClient extends ConnectedThingClient {

	/**
	 * Private, so main is the only place a client is created.
	 */
	private SMTAssemblyClient(ClientConfigurator config) throws Exception {
		super(config);
	}

	/**
	 * This method starts the client and binds the remote things. Also, it calls the method that consistently scans the device for updates.
	 * @param args - URI, application key, scan rate and an optional demo flag.
	 */
	public static void main(String[] args) throws Exception {
		// Stays false unless a fourth argument equal to "demo", ignoring case, is given.
		Boolean demo = false;
		// Only three or four arguments are accepted; any other count prints usage and returns
		// before anything connects.
		if (args.length < 3 || args.length > 4) {
			System.out.println("Required arguments not found!");
			System.out.println("URI AppKey ScanRate [demo]");
			System.out.println("Using demo will use Raspberry Pi Entities in the BrilaBex Composer to start in the queue");
			System.out.println("HTTP Example:");
			System.out.println("ws://localhost:80/Brilabex/WS xxxxxxxx-xxxx-xxxx-xxxx-xxxxxxxxxxxx 1000 [demo]");
			System.out.println("HTTPS Example:");
			System.out.println("wss://localhost:443/Brilabex/WS xxxxxxxx-xxxx-xxxx-xxxx-xxxxxxxxxxxx 1000 [demo]");
			return;
		}
		else if (args.length == 4) {
			// A fourth argument other than demo is rejected with usage text rather than ignored.
			demo = "demo".equalsIgnoreCase(args[3]);
			if(!demo) {
				System.out.println("Demo argument is not accurate!");
				System.out.println("URI AppKey ScanRate [demo]");
				System.out.println("Using demo will use Raspberry Pi Entities in the BrilaBex Composer to start in the queue");
				System.out.println("HTTP Examples:");
				System.out.println("ws://<host>:<port>/Brilabex/WS <APPLICATIONKEY> <SCANRATE> [\"DEMO\"]");
				System.out.println("ws://localhost:80/Brilabex/WS xxxxxxxx-xxxx-xxxx-xxxx-xxxxxxxxxxxx 1000");
				System.out.println("ws://localhost:80/Brilabex/WS xxxxxxxx-xxxx-xxxx-xxxx-xxxxxxxxxxxx 1000 demo");
				System.out.println("HTTPS Examples:");
				System.out.println("wss://<host>:<port>/Brilabex/WS <APPLICATIONKEY> <SCANRATE> [\"DEMO\"]");
				System.out.println("wss://localhost:443/Brilabex/WS xxxxxxxx-xxxx-xxxx-xxxx-xxxxxxxxxxxx 1000");
				System.out.println("wss://localhost:443/Brilabex/WS xxxxxxxx-xxxx-xxxx-xxxx-xxxxxxxxxxxx 1000 demo");
				return;
			}
		}
		String URI = args[0];
		String appKey = args[1];
		// The scan rate is later passed to Thread.sleep, so it is in milliseconds; a non-numeric
		// value throws NumberFormatException here, before any client exists, and a negative one
		// makes Thread.sleep throw.
		int scanRate = Integer.parseInt(args[2]);

		ClientConfigurator config = new ClientConfigurator();
		config.setUri(URI);
		config.setReconnectInterval(15);
		config.setSecurityClaims(SecurityClaims.fromAppKey(appKey));
		config.setName("SMTAssemblyGateway");
		config.setAsSDKType();
		config.ignoreSSLErrors(false);

		//Create Client
		SMTAssemblyClient client = new SMTAssemblyClient(config);
		// The line is created before any machine because every machine constructor takes it.
		SMTAssemblyLine assemblyLine = new SMTAssemblyLine("RaspberryPiSMTAssemblyLine", "Raspberry Pi Assembly Line", client);
		if(demo) {
			testAssemblyLineDemo(scanRate, client, assemblyLine);
		}
		else {
			startAssemblyLineClient(scanRate, client, assemblyLine);
		}
	}

	private static void startAssemblyLineClient(int scanRate, SMTAssemblyClient client, SMTAssemblyLine assemblyLine) throws Exception{
		//Perform Scans
				try{
					//Setup the scan
					LinkedList<AssemblyMachine> machines = new LinkedList<>();
					AssemblyMachine inspection = new AssemblyMachine("InspectionAssemblyMachine", "Inspection Machine",
							client, assemblyLine);
					AssemblyMachine reflow = new AssemblyMachine("ReflowSolderAssemblyMachine", "Reflow Machine",
							client, assemblyLine);
					AssemblyMachine placement = new AssemblyMachine("PickPlaceAssemblyMachine", "Placement Machine",
							client, assemblyLine);
					AssemblyMachine solder = new AssemblyMachine("SolderPasteAssemblyMachine", "Solder Machine",
							client, assemblyLine);

					// The list follows process order, solder to inspection, regardless of
					// construction order.
					machines.add(solder);
					machines.add(placement);
					machines.add(reflow);
					machines.add(inspection);
					for (AssemblyMachine machine : machines) {
						client.bindThing(machine);
					}
					assemblyLine.setMachines(machines);
					// On this path the line's properties are set before start; the demo path sets
					// them only after a successful connect.
					assemblyLine.initializeProperties();
					// The line is bound after its machines and after setMachines, so it already
					// holds the machine list when bound.
					client.bindThing(assemblyLine);

					//Start the client and we bind the thing before connect
					client.start();
			}
				catch(Exception eStart) {
					// A setup or start failure is only printed, and execution still reaches the
					// scan loop, which does nothing until the client reports a connection.
					System.out.println("Initial Start Failed : " + eStart.getMessage());
				}
				performClientScan(scanRate, client);
	}
	private static void testAssemblyLineDemo(int scanRate, SMTAssemblyClient client, SMTAssemblyLine assemblyLine) throws Exception{
		//Perform Scans
		try{
			//Demo setup
			LinkedList<Motherboard> queue = new LinkedList<>();
			Motherboard pi1 = new Motherboard("RaspberryPi1", 
					"Raspberry Pi Motherboard", client);
			Motherboard pi2 = new Motherboard("RaspberryPi2", 
					"Raspberry Pi Motherboard", client);
			Motherboard pi3 = new Motherboard("RaspberryPi3", 
					"Raspberry Pi Motherboard", client);
			Motherboard pi4 = new Motherboard("RaspberryPi4", 
					"Raspberry Pi Motherboard", client);
			Motherboard pi5 = new Motherboard("RaspberryPi5", 
					"Raspberry Pi Motherboard", client);
			Motherboard pi6 = new Motherboard("RaspberryPi6", 
					"Raspberry Pi Motherboard", client);
			queue.add(pi1);
			queue.add(pi2);
			queue.add(pi3);
			queue.add(pi4);
			queue.add(pi5);
			queue.add(pi6);
			LinkedList<AssemblyMachine> machines = new LinkedList<>();
			// Each machine gets its Stage and the machine built just before it (inspection for
			// reflow, reflow for placement, placement for solder), so they must be created in
			// reverse process order.
			AssemblyMachine inspection = new AssemblyMachine("InspectionAssemblyMachine", "Inspection Machine",
					client, 3, 3, Stage.INSPECTION, null, null, assemblyLine);
			AssemblyMachine reflow = new AssemblyMachine("ReflowSolderAssemblyMachine", "Reflow Machine",
					client, 1, 3, Stage.REFLOW, inspection, null, assemblyLine);
			AssemblyMachine placement = new AssemblyMachine("PickPlaceAssemblyMachine", "Placement Machine",
					client, 2, 2, Stage.PLACEMENT, reflow, null, assemblyLine);
			AssemblyMachine solder = new AssemblyMachine("SolderPasteAssemblyMachine", "Solder Machine",
					client, 2, 3, Stage.SOLDER, placement, null, assemblyLine);

			machines.add(solder);
			machines.add(placement);
			machines.add(reflow);
			machines.add(inspection);
			assemblyLine.setMachines(machines);
			client.bindThing(solder);
			client.bindThing(placement);
			client.bindThing(reflow);
			client.bindThing(inspection);
			client.bindThing(pi1);
			client.bindThing(pi2);
			client.bindThing(pi3);
			client.bindThing(pi4);
			client.bindThing(pi5);
			client.bindThing(pi6);
			// The six boards are queued on the line before the line is bound, so they are present
			// from the first scan.
			assemblyLine.addToOfflineQueue(queue);
			client.bindThing(assemblyLine);

			//Start the client and we bind the thing before connect
			client.start();
			// Unlike the plain path, properties are published only if the connection is already up
			// right after start.
			if(client.isConnected()) {
				assemblyLine.initializeProperties();
			}
	}
		catch(Exception eStart) {
			System.out.println("Initial Start Failed : " + eStart.getMessage());
		}
		performClientScan(scanRate, client);
}

	/**
	 * Perform a client scan with a specified scan rate
	 * @param scanRate The scan rate to scan on
	 * @param client the client object
	 * @throws InterruptedException throws interrupted exception if the thread is interrupted 
	 */
	private static void performClientScan(int scanRate, SMTAssemblyClient client) throws InterruptedException{
		//Perform Scans
		while (!client.isShutdown()) {
			// When disconnected, a pass skips all scans but still sleeps, so the loop keeps
			// polling at the scan rate until shutdown.
			if (client.isConnected()) {
				for (VirtualThing thing : client.getThings().values()) {
					// Each thing's failure is caught on its own, so one failing scan does not stop
					// the rest of that pass; a Motherboard's scan does work only while it is
					// marked as being worked.
					try {
						//Scan Things Here
						thing.processScanRequest();
					} catch (Exception eProcessing) {
						System.out.println("Error Processing Scan Request for [" + thing.getName() + "] : " + eProcessing.getMessage());
						eProcessing.printStackTrace();
					}
				}
			}
			// With a scan rate of 1000 there is one pass per second plus the time the scans take.
			Thread.sleep(scanRate);
		}
	}
}
