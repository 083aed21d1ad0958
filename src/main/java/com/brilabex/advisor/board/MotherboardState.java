/*
 * Display strings for each board stage; Motherboard compares its stage against these ignoring case
 * and publishes them as CurrentStage.
 */
package com.brilabex.advisor.board;

public enum MotherboardState {
	STANDBY("Standby"),
	INITIAL("Initial Setup"),
	SOLDER("Solder and Placement in Progress"),
	PLACEMENT("Pick and Placement in Progress"),
	REFLOW("Reflow in Progress"),
	INSPECTION("Inspection in Progress"),
	COMPLETE("Process Completed"),
	PICKEDUP("Picked Up");

	public final String state;

	MotherboardState (String state){
		this.state = state;
	}
}
