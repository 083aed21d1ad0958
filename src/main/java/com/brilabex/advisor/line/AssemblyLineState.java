/*
 * Line states named by text; switchState swaps RUNNING and SHUTDOWN, exact case only, and returns
 * an empty string otherwise.
 */
package com.brilabex.advisor.line;

public enum AssemblyLineState {

	RUNNING("RUNNING"), SHUTDOWN("SHUTDOWN");
	
	final String state;
	AssemblyLineState(String state) {
		this.state = state;
	}
	
	public static String switchState(String state) {
		switch(state) {
		case "RUNNING":
			return "SHUTDOWN";
		case "SHUTDOWN":
			return "RUNNING";
		default:
			return "";
		}
	}
	
}
