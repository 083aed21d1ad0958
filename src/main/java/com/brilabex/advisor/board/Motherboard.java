package com.brilabex.advisor.board;

import com.brilabex.advisor.util.Stage;
import com.brilabex.advisor.util.Utils;
import com.brilabex.communications.client.ConnectedThingClient;
import com.brilabex.communications.client.things.VirtualThing;
import com.brilabex.communications.client.things.VirtualThingPropertyChangeEvent;
import com.brilabex.communications.client.things.VirtualThingPropertyChangeListener;
import com.brilabex.metadata.annotations.BrilabexEventDefinition;
import com.brilabex.metadata.annotations.BrilabexEventDefinitions;
import com.brilabex.metadata.annotations.BrilabexPropertyDefinition;
import com.brilabex.metadata.annotations.BrilabexPropertyDefinitions;
import com.brilabex.types.collections.ValueCollection;
import com.brilabex.types.primitives.DatetimePrimitive;
import com.brilabex.types.primitives.StringPrimitive;

import java.util.Date;
import java.util.Objects;

import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@BrilabexPropertyDefinitions( properties = {
		@BrilabexPropertyDefinition(name = "ModelNumber", baseType = "STRING"),
		@BrilabexPropertyDefinition( name = "CurrentStage", baseType = "STRING"),
		@BrilabexPropertyDefinition( name = "CompletionStatus", baseType = "INTEGER"),
		@BrilabexPropertyDefinition( name = "TaskStartTime", baseType = "DATETIME"),
		@BrilabexPropertyDefinition( name = "TaskEndTime", baseType = "DATETIME")
		})

@BrilabexEventDefinitions(events = {
		@BrilabexEventDefinition( name = "AssemblyComplete", dataShape = "AssemblyBoardsDataShape", category = "Status")
		})

/**
 * Represents a model of a Motherboard.
 * Extends the VirtualThing class and leverages a Remote Thing object that 
 * defines entity properties, services, and events based on the
 * associated annotations. 
 */
public class Motherboard extends VirtualThing implements Runnable, VirtualThingPropertyChangeListener{
	/**
	 * Will allow the logging messages to go to the console.
	 */
	private final static Logger LOG = LoggerFactory.getLogger(Motherboard.class);

	/**
	 * Unique ID for an asset
	 */
	private final String ID; 

	/**
	 * Model of the Raspberry Pi
	 */
	private String model; 

	/**
	 * Current stage of the assembly process
	 */
	private String stage;

	/**
	 * The status of the assembly process complete
	 */
	private int status;
	
	/**
	 * The start date and time of the process
	 */
	private Date startTime;
	
	/**
	 * The end date and time of the process
	 */
	private Date endTime;
	
	private boolean beingWorked;
	
	private static final String MODEL_NUMBER_FIELD = "ModelNumber";
	
	private static final String CURRENT_STAGE_FIELD = "CurrentStage";
	
	private static final String COMPLETION_STATUS_FIELD = "CompletionStatus";
	
	private static final String START_TIME_FIELD = "TaskStartTime";
	
	private static final String END_TIME_FIELD = "TaskEndTime";

	/**
	 * Has the initial assembly stage been completed
	 */
	private boolean initialComplete = false;

	/**
	 * Has the solder assembly stage been completed
	 */
	private boolean solderComplete = false;

	/**
	 * Has the placement assembly stage been completed
	 */
	private boolean placementComplete = false;

	/**
	 * Has the inspection assembly stage been completed
	 */
	private boolean inspectionComplete = false;

	/**
	 * Has the reflow assembly stage been completed
	 */
	private boolean reflowComplete = false;
	
	public Motherboard(final String name, final String description, final ConnectedThingClient client) throws Exception {
        super(name, description, client); // Instantiate Remote Thing object passing Name, Description and Client details
		super.initializeFromAnnotations(); // Configures all of its properties, services and events based on the extended annotations by this class. 
		ID = Utils.randomAlphaNumeric();
		model = Utils.randomAlphaNumeric();
		status = 0;
		stage = MotherboardState.STANDBY.state;
		startTime = new Date();
		beingWorked = false;
		initializeProperties();
		this.addPropertyChangeListener(this);
		LOG.info("Constructed New Motherboard");
	}

	@Override
	public void processScanRequest() throws Exception {
		// A board is scanned only while it is being worked. Otherwise the whole call is skipped,
		// including the base class scan.
		if(beingWorked) {
		LOG.info(String.format("Scanning %s", this.getName()));
		super.processScanRequest();
		scanDevice();
		LOG.info(String.format("Completed Scan for %s", this.getName()));
		}
	}
	
	public void initializeProperties() throws Exception{
		super.setProperty(MODEL_NUMBER_FIELD, this.model);
		super.setProperty(CURRENT_STAGE_FIELD, this.stage);
		super.setProperty(COMPLETION_STATUS_FIELD, this.status);
		super.setProperty(START_TIME_FIELD, new DatetimePrimitive(this.startTime.getTime()));
		super.updateSubscribedProperties(10000);
	}
	
	private void scanDevice() throws Exception{
		// The status must be stepped before the branches below, because the first branch tests for
		// the value 1. That value only appears when a board still in standby with status 0 gets
		// its first increment.
		calculateStatus();
		// First scan after standby moves the board into its initial stage
		if(status == 1) {
			stage = MotherboardState.INITIAL.state;
			super.setProperty(MODEL_NUMBER_FIELD, this.model);
			super.setProperty(CURRENT_STAGE_FIELD, this.stage);
			super.setProperty(COMPLETION_STATUS_FIELD, this.status);
			super.setProperty(START_TIME_FIELD, this.startTime);
			LOG.info(String.format("Initialized values for %s.", this.getName()));
		}
		else if(MotherboardState.PICKEDUP.state.equalsIgnoreCase(stage)){
			endTime = new Date();
			super.setProperty(CURRENT_STAGE_FIELD, this.stage);
			super.setProperty(COMPLETION_STATUS_FIELD, this.status);
			super.setProperty(END_TIME_FIELD, this.endTime);
		}
		else if(inspectionComplete) {
			// The stage guard makes the AssemblyComplete event queue once. Later scans find the
			// stage already COMPLETE and write nothing.
			if(!MotherboardState.COMPLETE.state.equalsIgnoreCase(stage)) {
				stage = MotherboardState.COMPLETE.state;
				endTime = new Date();
				super.setProperty(END_TIME_FIELD, this.endTime);
				super.setProperty(CURRENT_STAGE_FIELD, this.stage);
				super.setProperty(COMPLETION_STATUS_FIELD, this.status);
				ValueCollection eventInfo = new ValueCollection();
				eventInfo.put("ID", new StringPrimitive(ID));
				eventInfo.put("Motherboard", new StringPrimitive(this.getName()));
				super.queueEvent("AssemblyComplete", DateTime.now(), eventInfo);
			}
		}
		else if(reflowComplete) {
			stage = MotherboardState.INSPECTION.state;
			super.setProperty(CURRENT_STAGE_FIELD, this.stage);
			super.setProperty(COMPLETION_STATUS_FIELD, this.status);
		}
		else if (placementComplete) {
			stage = MotherboardState.REFLOW.state;
			super.setProperty(CURRENT_STAGE_FIELD, this.stage);
			super.setProperty(COMPLETION_STATUS_FIELD, this.status);
		}
		else if(solderComplete) {
			stage = MotherboardState.PLACEMENT.state;
			super.setProperty(CURRENT_STAGE_FIELD, this.stage);
			super.setProperty(COMPLETION_STATUS_FIELD, this.status);
		}
		else if(initialComplete) {
			stage = MotherboardState.SOLDER.state;
			super.setProperty(CURRENT_STAGE_FIELD, this.stage);
			super.setProperty(COMPLETION_STATUS_FIELD, this.status);
		}
		// Queued property and event changes are pushed on every working scan, not only when a
		// branch above changed something.
		super.updateSubscribedProperties(10000);
		super.updateSubscribedEvents(60000);
	}

	@Override
	public void synchronizeState() {
		super.synchronizeState();
		super.syncProperties();
	}

	public String getID() {
		return ID;
	}

	public String getStage() {
		return stage;
	}

	public void setStage(String stage) {
		this.stage = stage;
	}

	// Returns the stage the board needs next, one past its latest completed stage. It follows the
	// same precedence as scanDevice.
	public Stage getLocation() {
		if (inspectionComplete) {
			return Stage.COMPLETE;
		}
		else if (reflowComplete) {
			return Stage.INSPECTION;
		}
		else if(placementComplete) {
			return Stage.REFLOW;
		}
		else if(solderComplete) {
			return Stage.PLACEMENT;
		}
		else if(initialComplete) {
			return Stage.SOLDER;
		}
		else {
			return Stage.INITIAL;
		}
	}

	/**
	 * Completes the stage provided on the assembly board.
	 * @param stage - The Stage to be completed
	 */
	public void completeStage(Stage stage) {
		// Each stage jumps the status to a fixed value: 15, 40, 60, 80 and 99. The completion
		// flags are set only here, and refreshValues clears them.
		switch(stage) {
		case INITIAL: status = 15; initialComplete = true; LOG.info(String.format("Completed initialization and configuration task for %s.", this.getName())); break;
		case SOLDER: status = 40; solderComplete = true; LOG.info(String.format("Completed solder task for %s.", this.getName())); break;
		case PLACEMENT: status = 60; placementComplete = true; LOG.info(String.format("Completed placement task for %s.", this.getName())); break;
		case REFLOW: status = 80; reflowComplete = true; LOG.info(String.format("Completed reflow task for %s.", this.getName())); break;
		case INSPECTION: status = 99; inspectionComplete = true; LOG.info(String.format("Completed assembly for %s. Will fire event.", this.getName())); break;
		default: break;
		}
		LOG.info(String.format("%s has completed the %s stage.", this.getName(), stage.stage));
	}

	/**
	 * Calculates the status based on the completed stages.
	 */
	private void calculateStatus() {
		LOG.info(String.format("Calculating Status for %s.", this.getName()));
		// Between stages, the status rises by one per scan and stops at the value the next stage
		// would set. For example, after SOLDER the status is 40, and further scans raise it to 41,
		// 42 and on up to at most 60.
		if(inspectionComplete) {
			status = 99;
		}
		else if(reflowComplete) {
			if(status < 99) {status++;}
		}
		else if(placementComplete) {
			if(status < 80) {status++;}
		}
		else if (solderComplete) {
			if(status < 60) {status++;}
		}
		else if(initialComplete) {
			if(status < 40) {status++;}
		}
		else {
			// With no stage completed, the status climbs without its own cap. The clamp below
			// holds it at 99.
			status ++;
		}
		// The status never exceeds 99, so 100 is never published.
		if(status > 99) {
			status = 99;
		}
		LOG.info(String.format("%s is %d complete.", this.getName(), status));
	}

	public void setBeingWorked(boolean beingWorked) {
		this.beingWorked = beingWorked;
	}
	
	@Override
	public boolean equals(final Object o) {
		if(this ==  o) return true;
		if(o == null || getClass() != o.getClass()) return false;
		Motherboard that = (Motherboard)o;
		// IDs are compared ignoring case. A board with a null ID equals nothing but itself.
		return ID != null && ID.equalsIgnoreCase(that.ID);
	}
	
	@Override
	public int hashCode() {
		return Objects.hash(this.ID);
	}

	public void run() {
	}
	
	// Returns the board to standby with status 0 and no completed stage. The original start time
	// is republished unchanged, and the end time is stamped with the reset time.
	public void refreshValues () throws Exception{
		this.status = 0;
		initialComplete = solderComplete = placementComplete = reflowComplete = inspectionComplete = false;
		this.stage = MotherboardState.STANDBY.state;
		this.endTime = new Date();
		beingWorked = false;
		super.setProperty(CURRENT_STAGE_FIELD, this.stage);
		super.setProperty(COMPLETION_STATUS_FIELD, this.status);
		super.setProperty(END_TIME_FIELD, this.endTime);
		super.setProperty(START_TIME_FIELD, this.startTime);
		super.updateSubscribedProperties(10000);
	}

	@Override
	public void propertyChangeEventReceived(VirtualThingPropertyChangeEvent event) {
		// Remote writes to these properties are copied back into the fields, so the next scan
		// continues from the remote values. DATETIME values arrive as Joda DateTime.
		if(CURRENT_STAGE_FIELD.equals(event.getPropertyDefinition().getName())) {
			this.stage = event.getPrimitiveValue().getStringValue();
		}
		else if (COMPLETION_STATUS_FIELD.equals(event.getPropertyDefinition().getName())) {
			this.status = (int) event.getPrimitiveValue().getValue();
		}
		else if(START_TIME_FIELD.equals(event.getPropertyDefinition().getName())) {
			this.startTime = ((DateTime)event.getPrimitiveValue().getValue()).toDate();
		}
		else if (END_TIME_FIELD.equals(event.getPropertyDefinition().getName())) {
			this.endTime = ((DateTime)event.getPrimitiveValue().getValue()).toDate();
		}
	}
}
