/*
 * Simulates one tyre as a thing whose five properties come from the class annotation and are set
 * to their declared defaults in the constructor. Each processScanRequest call runs scanDevice,
 * which moves speed and pressure randomly toward fixed targets, adds 2000 km and takes 0.6 gum per
 * scan, and sets a change flag when wear limits are passed. It then writes all five properties and
 * pushes them. The flag resets the counters at the start of the next scan, and ranScanOnce makes
 * the first scan start from the targets.
 */
package com.brilabex.demo;

import com.brilabex.communications.client.ConnectedThingClient;
import com.brilabex.communications.client.things.VirtualThing;
import com.brilabex.metadata.annotations.BrilabexPropertyDefinition;
import com.brilabex.metadata.annotations.BrilabexPropertyDefinitions;

import java.util.Random;

@BrilabexPropertyDefinitions(properties = { 
		@BrilabexPropertyDefinition(name = "speed", description = "", category = "", baseType = "NUMBER", aspects={"defaultValue:0","dataChangeType:Value"}),
		@BrilabexPropertyDefinition(name = "GumLeft", description = "", category = "", baseType = "NUMBER", aspects={"defaultValue:0","dataChangeType:Value"}),
		@BrilabexPropertyDefinition(name = "DistanceCovered", description = "", category = "", baseType = "NUMBER", aspects={"defaultValue:0","dataChangeType:Value"}),
		@BrilabexPropertyDefinition(name = "pressure", description = "", category = "", baseType = "NUMBER",aspects = { "defaultValue:0","pushType:ALWAYS","dataChangeType:Value" }),
		@BrilabexPropertyDefinition(name = "NeedChanging", description = "", category = "", baseType = "BOOLEAN",aspects = { "defaultValue:false","pushType:ALWAYS","dataChangeType:Always" })
		
		}
)

@SuppressWarnings({"unused"})
public class TWXTyreSimulatorThing extends VirtualThing {
	private static final long serialVersionUID = 1L;
	Random randomGenerator;
	// Stays false until the first scan ends; until then getRandomOscillation starts from the
	// target instead of the stored property value.
	boolean ranScanOnce = false;
	public String deviceStatus = "ON";
	public int km_covered = 0;
	public double spd = 0;
	public double pres = 2;
	// 1 means the tyre needs changing; it is raised in one scan and cleared, with the counters
	// reset, at the start of the next.
	public int change_tyre = 0;
	public double gumleft=6;
	   private static long sinIndex = 0;
	
	public TWXTyreSimulatorThing(String name, String description, ConnectedThingClient client) {
		super(name, description, client);
		initializeFromAnnotations();
		randomGenerator = new Random();
		try{
			// Copies each annotation's defaultValue into the live property; any exception here is
			// swallowed, so construction still succeeds.
			setProperty("speed", getProperty("speed").getPropertyDefinition().getDefaultValue().getValue());
			setProperty("GumLeft", getProperty("GumLeft").getPropertyDefinition().getDefaultValue().getValue());
			setProperty("DistanceCovered", getProperty("DistanceCovered").getPropertyDefinition().getDefaultValue().getValue());
			setProperty("pressure", getProperty("pressure").getPropertyDefinition().getDefaultValue().getValue());
			setProperty("NeedChanging", getProperty("NeedChanging").getPropertyDefinition().getDefaultValue().getValue());
		} catch (Exception ex) {
		}
	}

	@Override
	public void processScanRequest() throws Exception {
		super.processScanRequest();
		scanDevice();
	}
	
	public void scanDevice() throws Exception {
		
		if("ON".equalsIgnoreCase(deviceStatus)) {
			// The reset happens on the scan after the flag is raised, so the scan that raises it
			// still reports the worn values.
			if(change_tyre ==1) {
				km_covered = 0;
				change_tyre = 0;
				gumleft = 6;
			}
			// Speed aims at 50 within a band of 2, with steps up to 10 when outside the band and
			// up to 20 inside it; pressure aims at 2 within 0.5, with steps up to 1 and 2.
			spd = getRandomOscillation((double) getProperty("speed").getValue().getValue(), 50,2,10,20);
			pres  = getRandomOscillation((double) getProperty("pressure").getValue().getValue(), 2,0.5,1,2);
			km_covered +=2000;
			// From 6, gum drops below 1 on the ninth scan (0.6 left, 18000 km), which raises the
			// flag.
			gumleft -=0.6;
		    if (km_covered > 25000 || gumleft<1) {
				change_tyre = 1;
			} else {
				if(km_covered > 20000 && spd > 60 || gumleft<1) {
					change_tyre = 1;
				}else if(km_covered>20000 && pres<1.5 || gumleft<1) {
					change_tyre = 1;
				}
			}
			
			setProperty("NeedChanging", change_tyre);
			setProperty("speed", spd);
			setProperty("pressure", pres);
			setProperty("DistanceCovered", km_covered);
			setProperty("GumLeft", gumleft);
		}
		
		ranScanOnce = true;
		// Runs even when the status is not ON, so the current property values are still pushed.
		updateSubscribedProperties(200);
	}
	
	// Moves the value randomly towards the target: larger steps (K1) when far from it, smaller steps (K2) when within the band
	private double getRandomOscillation(double initialValue, double targetValue, double band, int K1, int K2){
		// On the first scan, speed starts at 50, which is inside the band, so the first value
		// falls between 50 and 70.
		if(!ranScanOnce) {
			initialValue = targetValue;
		}
		double new_random=0;
		
		if((Math.abs(initialValue-targetValue)>band) && (initialValue<targetValue)) {
			new_random = randomGenerator.nextDouble() * K1;
		}else if((Math.abs(initialValue-targetValue)>band) && (initialValue>targetValue)){
			new_random = -(randomGenerator.nextDouble() * K1);
		}else if((Math.abs(initialValue-targetValue)<=band)) {
			// A value exactly on the target counts as below it and moves upward.
			if(initialValue<=targetValue) {
				new_random = randomGenerator.nextDouble() * K2;
			}else if(initialValue>targetValue) {
				new_random = -(randomGenerator.nextDouble() * K2);
			}
			
		}else {
			new_random = randomGenerator.nextDouble();
		}
		return initialValue + new_random;
	}
}
