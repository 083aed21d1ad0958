/*
 * Runs an assembly line as a remote thing that keeps its assembly machines and motherboards in
 * name-keyed maps. It publishes their lists and its own counters as properties, and offers
 * services to add, list, reset, pick up and remove boards. A new board goes to the first machine
 * whose task is SOLDER; with no such machine it waits in an offline queue that later scans retry.
 * Scans do work only while the state is RUNNING, and the first such scan publishes the full
 * property set. Property change events from the line, its boards and its machines feed back into
 * the state, counters and times.
 */
package com.brilabex.advisor.line;

import com.brilabex.advisor.board.Motherboard;
import com.brilabex.advisor.board.MotherboardState;
import com.brilabex.advisor.machine.AssemblyMachine;
import com.brilabex.advisor.util.Stage;
import com.brilabex.communications.client.ConnectedThingClient;
import com.brilabex.communications.client.things.VirtualThing;
import com.brilabex.communications.client.things.VirtualThingPropertyChangeEvent;
import com.brilabex.communications.client.things.VirtualThingPropertyChangeListener;
import com.brilabex.metadata.FieldDefinition;
import com.brilabex.metadata.annotations.BrilabexEventDefinition;
import com.brilabex.metadata.annotations.BrilabexEventDefinitions;
import com.brilabex.metadata.annotations.BrilabexPropertyDefinition;
import com.brilabex.metadata.annotations.BrilabexPropertyDefinitions;
import com.brilabex.metadata.annotations.BrilabexServiceDefinition;
import com.brilabex.metadata.annotations.BrilabexServiceParameter;
import com.brilabex.metadata.annotations.BrilabexServiceResult;
import com.brilabex.metadata.collections.FieldDefinitionCollection;
import com.brilabex.types.BaseTypes;
import com.brilabex.types.InfoTable;
import com.brilabex.types.collections.ValueCollection;
import com.brilabex.types.primitives.StringPrimitive;

import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/* Virtual Thing Built using the BrilaBex Java SDK */
@BrilabexPropertyDefinitions(properties = {
		@BrilabexPropertyDefinition(name = "Location", baseType = "STRING"),
		@BrilabexPropertyDefinition(name = "AssemblyMachines", baseType = "INFOTABLE"),
		@BrilabexPropertyDefinition(name = "Motherboards", baseType = "INFOTABLE"),
		@BrilabexPropertyDefinition(name = "OverallStatus", baseType = "INTEGER"),
		@BrilabexPropertyDefinition(name = "State", baseType = "STRING"),
		@BrilabexPropertyDefinition(name = "MotherboardsCompleted", baseType = "INTEGER"),
		@BrilabexPropertyDefinition(name = "StartTime", baseType = "DATETIME"),
		@BrilabexPropertyDefinition(name = "EndTime", baseType = "DATETIME")
	}
)
@BrilabexEventDefinitions(events = {
	@BrilabexEventDefinition(name = "MotherboardAssemblyComplete", 
		dataShape = "AssemblyBoardsDataShape", category="Status")
}
)
public class SMTAssemblyLine extends VirtualThing implements Runnable, VirtualThingPropertyChangeListener {

	private static final Logger LOG = LoggerFactory.getLogger(SMTAssemblyLine.class);
	// True until the first running scan has published the full property set, including StartTime.
	private boolean starting;
	// Holds RUNNING or SHUTDOWN text; after construction only the line's own State events change
	// it.
	private String state;
	private String location;
	private int status;
	// Incremented once per COMPLETE stage event from a board, and overwritten by the line's own
	// MotherboardsCompleted events.
	private int boardsCompleted;
	// Counts boards handed to the solder machine by addBoard, less pick-ups of unfinished boards.
	// Scans compare it with boardsCompleted to stamp EndTime.
	private int boardsTotal;
	// Set at construction, published once on the first running scan, and replaced by StartTime
	// events.
	private Date startTime;
	private Date endTime;
	// Boards on the line keyed by name in insertion order; completed boards stay here until picked
	// up or removed, so they still appear in the Motherboards property.
	private LinkedHashMap<String, Motherboard> boardsInQueue;
	// Boards waiting for a solder machine, keyed by name; every scan after the first retries them
	// through addBoard.
	private LinkedHashMap<String, Motherboard> offlineQueue;
	// Machines keyed by name; insertion order decides which SOLDER machine getSolderMachine
	// returns.
	private LinkedHashMap<String, AssemblyMachine> machines;

	// Property names matched in events and used when publishing; those listed in the annotations
	// are this line's own properties.
	private static final String LOCATION_FIELD = "Location";
	private static final String MACHINES_FIELD = "AssemblyMachines";
	private static final String MOTHERBOARDS_FIELD = "Motherboards";
	private static final String CURRENT_STATE_FIELD = "State";
	// CurrentStage, BoardsInQueue and InternalQueue are not among this class's declared
	// properties, so events carrying these names come from other things such as the boards.
	private static final String CURRENT_STAGE_FIELD = "CurrentStage";
	private static final String OVERALL_STATUS_FIELD = "OverallStatus";
	private static final String MOTHERBOARDS_QUEUE_FIELD = "BoardsInQueue";
	private static final String INTERNAL_MOTHERBOARDS_FIELD = "InternalQueue";
	private static final String MOTHERBOARDS_COMPLETED_FIELD = "MotherboardsCompleted";
	private static final String START_TIME_FIELD = "StartTime";
	private static final String END_TIME_FIELD = "EndTime";

	// Starts SHUTDOWN with zero counters, defines the three data shapes, then registers the given
	// boards and machines by name, skipping null lists and null entries. A later entry with the
	// same name replaces an earlier one. Boards passed here are not counted in boardsTotal and are
	// not handed to the solder machine.
	public SMTAssemblyLine(String name, String description, ConnectedThingClient client, List<AssemblyMachine> machines, LinkedList<Motherboard> queue) throws Exception {
		super(name, description, client);
		super.initializeFromAnnotations();
		this.state = AssemblyLineState.SHUTDOWN.state;
		this.location = "Needham, MA";
		this.starting = true;
		this.status = 0;
		this.boardsCompleted = 0;
		this.boardsTotal = 0;
		this.startTime = new Date();
		this.machines = new LinkedHashMap<>();
		this.boardsInQueue = new LinkedHashMap<>();
		this.offlineQueue = new LinkedHashMap<>();
		
		// The row builders and services look these shapes up by name, so they have to exist before
		// any table property is published.
		FieldDefinitionCollection fields = new FieldDefinitionCollection();
		fields.addFieldDefinition(new FieldDefinition("Motherboard", BaseTypes.THINGNAME));
		fields.addFieldDefinition(new FieldDefinition("ID", BaseTypes.STRING));
		this.defineDataShapeDefinition("AssemblyBoardsDataShape", fields);
		fields = new FieldDefinitionCollection();
		fields.addFieldDefinition(new FieldDefinition("AssemblyMachine", BaseTypes.THINGNAME));
		fields.addFieldDefinition(new FieldDefinition("ID", BaseTypes.STRING));
		this.defineDataShapeDefinition("AssembleMachineDataShape", fields);
		fields = new FieldDefinitionCollection();
		fields.addFieldDefinition(new FieldDefinition("Motherboard", BaseTypes.THINGNAME));
		this.defineDataShapeDefinition("MotherboardShape", fields);
		
		if (queue != null) {
			for (Motherboard board : queue) {
				if (board != null) {
					boardsInQueue.put(board.getName(), board);
					// Listening to each board lets its stage changes reach
					// propertyChangeEventReceived.
					board.addPropertyChangeListener(this);
				}
			}
		}
		
		if (machines != null) {
			for (AssemblyMachine machine : machines) {
				if (machine != null) {
					this.machines.put(machine.getName(), machine);
					machine.addPropertyChangeListener(this);
				}
			}
		}
		
		// Listening to itself lets State, OverallStatus, MotherboardsCompleted and time events
		// update the fields.
		addPropertyChangeListener(this);
	}
	
	// Same setup as the other constructor but with no boards or machines; boardsTotal keeps its
	// default of zero.
	public SMTAssemblyLine(String name, String description, ConnectedThingClient client) throws Exception {
		super(name, description, client);
		super.initializeFromAnnotations();
		this.state = AssemblyLineState.SHUTDOWN.state;
		this.location = "Needham, MA";
		this.starting = true;
		this.status = 0;
		this.boardsCompleted = 0;
		this.startTime = new Date();
		this.machines = new LinkedHashMap<>();
		this.boardsInQueue = new LinkedHashMap<>();
		this.offlineQueue = new LinkedHashMap<>();
		
		
		FieldDefinitionCollection fields = new FieldDefinitionCollection();
		fields.addFieldDefinition(new FieldDefinition("Motherboard", BaseTypes.THINGNAME));
		fields.addFieldDefinition(new FieldDefinition("ID", BaseTypes.STRING));
		this.defineDataShapeDefinition("AssemblyBoardsDataShape", fields);
		fields = new FieldDefinitionCollection();
		fields.addFieldDefinition(new FieldDefinition("AssemblyMachine", BaseTypes.THINGNAME));
		fields.addFieldDefinition(new FieldDefinition("ID", BaseTypes.STRING));
		this.defineDataShapeDefinition("AssembleMachineDataShape", fields);
		fields = new FieldDefinitionCollection();
		fields.addFieldDefinition(new FieldDefinition("Motherboard", BaseTypes.THINGNAME));
		this.defineDataShapeDefinition("MotherboardShape", fields);
		
		addPropertyChangeListener(this);
	}
	
	// Publishes the starting values and pushes the subscribed properties; Motherboards and
	// StartTime are left for the first running scan.
	public void initializeProperties() throws Exception 
	{
        super.setProperty(LOCATION_FIELD, location);
        super.setProperty(CURRENT_STATE_FIELD, state);
        super.setProperty(OVERALL_STATUS_FIELD, status);
        super.setProperty(MOTHERBOARDS_COMPLETED_FIELD, boardsCompleted);
        super.setProperty(MACHINES_FIELD, getMachines());
        super.updateSubscribedProperties(10000);   
	}
	
	@Override
	public void processScanRequest() throws Exception {
		super.processScanRequest();
		if (AssemblyLineState.RUNNING.state.equalsIgnoreCase(state)) {
			LOG.info(String.format("Assembly line is running. Scanning %s", this.getName()));
			scanDevice();
			LOG.info(String.format("Completed Scan for %s", this.getName()));
		}
	}
	
	private void scanDevice() throws Exception
	{
		// The first running scan publishes everything once, including StartTime, and skips the
		// offline retry; later scans republish only the values that change and then retry offline
		// boards.
		if (this.starting) {
			super.setProperty(LOCATION_FIELD, location);
			super.setProperty(MACHINES_FIELD, getMachines());
			super.setProperty(MOTHERBOARDS_FIELD, getMotherboards());
			super.setProperty(CURRENT_STATE_FIELD, state);
			super.setProperty(OVERALL_STATUS_FIELD, status);
			super.setProperty(MOTHERBOARDS_COMPLETED_FIELD, boardsCompleted);
			super.setProperty(START_TIME_FIELD, startTime);
			this.starting = false;
		} else {
			super.setProperty(CURRENT_STATE_FIELD, state);
			super.setProperty(OVERALL_STATUS_FIELD, status);
			super.setProperty(MOTHERBOARDS_COMPLETED_FIELD, boardsCompleted);
			super.setProperty(MACHINES_FIELD, getMachines());
			super.setProperty(MOTHERBOARDS_FIELD, getMotherboards());
			// The retry runs after the tables are set, so boards moved from the offline queue show
			// in Motherboards only on the next scan.
			processOfflineQueue();
		}	
		// Example: after three addBoard calls and three COMPLETE events both counters are 3, so
		// EndTime is stamped. With no boards added both are 0, so EndTime is stamped on every
		// running scan.
		if (boardsCompleted == boardsTotal) {
			this.endTime = new Date();
			super.setProperty(END_TIME_FIELD, this.endTime);
		}
        // Pushes the queued property values and events to subscribers after this scan's changes.
        super.updateSubscribedProperties(10000);   
        super.updateSubscribedEvents(60000);
	}
	
	@Override
	public void synchronizeState()
	{
		// Base synchronization runs first, then the properties are synced.
		super.synchronizeState();
	    super.syncProperties();
	}
	
	// Builds one row per board in boardsInQueue, in insertion order, holding its name and ID. One
	// ValueCollection is reused: each row is a clone, and clearing it stops fields carrying over.
	// On an exception the trace is printed and the rows built so far are returned.
	private InfoTable getMotherboards() {
		InfoTable table = new InfoTable(this.getDataShapeDefinition("AssemblyBoardsDataShape"));
		
		if (boardsInQueue != null && !boardsInQueue.isEmpty()) {
			ValueCollection entry = new ValueCollection();
			try {
				for (Motherboard board : boardsInQueue.values()) {
					entry.SetStringValue("Motherboard", new StringPrimitive(board.getName()));
					entry.SetStringValue("ID", board.getID());
					table.addRow(entry.clone());
					entry.clear();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return table;
	}
	
	// Same row building as getMotherboards, over the machines map.
	private InfoTable getMachines() {
		InfoTable table = new InfoTable(this.getDataShapeDefinition("AssembleMachineDataShape"));

		if (machines != null && !machines.isEmpty()) {
			ValueCollection entry = new ValueCollection();
			try {
				for (AssemblyMachine machine : machines.values()) {
					entry.SetStringValue("AssemblyMachine", new StringPrimitive(machine.getName()));
					entry.SetStringValue("ID", machine.getID());
					table.addRow(entry.clone());
					entry.clear();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return table;
	}
	
	// Returns null for an empty map or an unknown name.
	public AssemblyMachine getMachine(String name) {
		if (machines != null && !machines.isEmpty()) 
			return machines.get(name);
		return null;
	}
	
	
	@Override
	public void run() {
	    
				
	}
	
	// Returns the first machine in insertion order whose task is SOLDER, or null if there is none.
	private AssemblyMachine getSolderMachine() {
		for (AssemblyMachine machine : machines.values()) {
			if (machine.getTask() == Stage.SOLDER) return machine;
		}
		return null;
	}
	
	// Enters a board only when a solder machine exists: the board is stored by name, counted in
	// boardsTotal, listened to and queued on that machine. A null board, or a line with no solder
	// machine, gives false with nothing changed. A board whose name is already stored replaces the
	// entry but is counted again.
	public boolean addBoard(Motherboard board) {
		if (board != null) {
			AssemblyMachine solder = getSolderMachine();
			if (solder != null) {
				boardsInQueue.put(board.getName(), board);
				boardsTotal++;
				board.addPropertyChangeListener(this);
				solder.addBoardToQueue(board);
				return true;
			}
			
		}
		return false;
	}
	
	// Stores boards by name for a later retry; with a duplicate name the last board given is kept.
	public void addToOfflineQueue(LinkedList<Motherboard> queue) {
		for (Motherboard board : queue) {
			offlineQueue.put(board.getName(), board);
		}
	}
	
	// Boards that addBoard accepts leave the offline queue and the rest wait for the next scan;
	// with no solder machine none move.
	public void processOfflineQueue() {
		if (!offlineQueue.isEmpty()) {
			// Remove through the iterator so the map can shrink while being walked
			Iterator<Motherboard> iterator = offlineQueue.values().iterator();
			while (iterator.hasNext()) {
				Motherboard current = iterator.next();
				if (addBoard(current)) iterator.remove();
			}
		}
	}
	
	// Binds and listens to each board but, unlike addBoard, neither counts it nor queues it on the
	// solder machine.
	public void setBoardsInQueue(LinkedList<Motherboard> boardsInQueue) throws Exception {
		if (boardsInQueue != null) {
			for (Motherboard board : boardsInQueue) {
				if (board != null) {
					this.boardsInQueue.put(board.getName(), board);
					this.getClient().bindThing(board);
					board.addPropertyChangeListener(this);
				}							
			}
		}
	}
	
	// Binds and listens to each machine; a same-named machine replaces the earlier entry.
	public void setMachines(LinkedList<AssemblyMachine> machines) throws Exception{
		if (machines != null) {
			for(AssemblyMachine machine : machines) {
				if (machine != null) {
					this.machines.put(machine.getName(), machine);
					this.getClient().bindThing(machine);
					machine.addPropertyChangeListener(this);
				}			
			}
		}
	}
	
	// Stores and binds the machine but, unlike setMachines, registers no listener on it.
	public void addMachines(AssemblyMachine machine) throws Exception {
		if (machine != null) {
			this.machines.put(machine.getName(), machine);
			this.getClient().bindThing(machine);
		}
	}
	
	// Lists unfinished boards: every offline board first, then boards on the line whose stage is
	// neither COMPLETE nor PICKEDUP, compared ignoring case.
	@BrilabexServiceDefinition(
			name = "GetAllMotherboardsInQueue",
			description = "Get working boards"
			)
		@BrilabexServiceResult (
			name = "result",
			baseType = "INFOTABLE"
			)
		public InfoTable GetAllMotherboardsInQueue() throws Exception
		{
			InfoTable result = new InfoTable(this.getDataShapeDefinition("AssemblyBoardsDataShape"));
			ValueCollection entry = new ValueCollection();
			for (Motherboard board : this.offlineQueue.values()) {
				entry.SetStringValue("Motherboard", new StringPrimitive(board.getName()));
				entry.SetStringValue("ID", board.getID());
				result.addRow(entry.clone());
				entry.clear();
			}
			for (Motherboard board : this.boardsInQueue.values()) {
				if (!(MotherboardState.COMPLETE.state.equalsIgnoreCase(board.getStage()) || MotherboardState.PICKEDUP.state.equalsIgnoreCase(board.getStage()))) {
					entry.SetStringValue("Motherboard", new StringPrimitive(board.getName()));
					entry.SetStringValue("ID", board.getID());
					result.addRow(entry.clone());
					entry.clear();
				}
			}
			return result;
		}
	
		// Lists boards on the line whose stage is COMPLETE, ignoring case; picked-up boards are
		// gone from boardsInQueue and never appear.
		@BrilabexServiceDefinition(
				name = "GetCompletedMotherboards",
				description = "Get completed boards"
				)
			@BrilabexServiceResult (
				name = "result",
				baseType = "INFOTABLE"
				)
		public InfoTable GetCompletedMotherboards() throws Exception
		{
			InfoTable result = new InfoTable(this.getDataShapeDefinition("AssemblyBoardsDataShape"));
			ValueCollection entry = new ValueCollection();
			for (Motherboard board : this.boardsInQueue.values()) {
				if (MotherboardState.COMPLETE.state.equalsIgnoreCase(board.getStage())) {
					entry.SetStringValue("Motherboard", new StringPrimitive(board.getName()));
					entry.SetStringValue("ID", board.getID());
					result.addRow(entry.clone());
					entry.clear();
				}
			}
			return result;
		}
	
		// For each row, a known board name has its values refreshed, while an unknown name gets a
		// new Motherboard bound to the client but added to neither queue. Rows without a name are
		// skipped.
		@BrilabexServiceDefinition(
			name = "RefreshMotherboards",
			description = "Refresh board to default values"
			)
		@BrilabexServiceResult (
			name = "result",
			baseType = "NOTHING"
			)
		public void RefreshMotherboards(
			@BrilabexServiceParameter(
				name="Motherboards", 
				description="The motherboards",
				baseType="INFOTABLE")InfoTable motherboards) throws Exception
		{
			if (motherboards != null) {
				for (ValueCollection collection : motherboards.getRows()) {
					String board = collection.getStringValue("Motherboard");
					if (board != null) {
						if (!this.boardsInQueue.containsKey(board)) {
							this.getClient().bindThing(new Motherboard(board, "Board to reset", this.getClient()));
						} else {
							this.boardsInQueue.get(board).refreshValues();
						}
					}
				}
			}
		}
		
		// Blocks the calling thread for 60 seconds before acting, then drops each named board from
		// boardsInQueue and unbinds it; boardsTotal and the machine queues stay as they are.
		@BrilabexServiceDefinition(
				name = "RemoveMotherboards",
				description = "Unbind boards"
				)
			@BrilabexServiceResult (
				name = "result",
				baseType = "NOTHING"
				)
		public void RemoveMotherboards(
				@BrilabexServiceParameter(
					name="Motherboards", 
					description="The motherboards",
					baseType="INFOTABLE")InfoTable motherboards) throws Exception
			{
			  Thread.sleep(60000);		
				if (motherboards != null) {
					for (ValueCollection collection : motherboards.getRows()) {
						String board = collection.getStringValue("Motherboard");
						if (board != null) {
							this.boardsInQueue.remove(board);
							this.getClient().unbind(board);
						}
					}
				}
			}
		
		// Empties both queues without unbinding the boards or resetting boardsCompleted and
		// boardsTotal.
		@BrilabexServiceDefinition(
				name = "RemoveAllMotherboards",
				description = "Unbind boards"
				)
			@BrilabexServiceResult (
				name = "result",
				baseType = "NOTHING"
				)
		public void RemoveAllMotherboards() throws Exception
			{
			  this.boardsInQueue.clear();
			  this.offlineQueue.clear();
	      }
		
		// Creates and binds a board under the given name; if addBoard refuses it for lack of a
		// solder machine, it is parked in the offline queue for later scans.
		@BrilabexServiceDefinition(
				name = "AddNewMotherboard",
				description = "Add motherboard to queue"
				)
		@BrilabexServiceResult (
				name = "result",
				baseType = "NOTHING"
				)
		public void AddNewMotherboard(
				@BrilabexServiceParameter(
						name="Motherboard", 
						description="The motherboard to add",
						baseType="THINGNAME") String motherboard) throws Exception
		{
		  if (motherboard != null) {
		    Motherboard board = new Motherboard(motherboard, "New motherboard", this.getClient());
		    this.getClient().bindThing(board);
		    if (!addBoard(board)) this.offlineQueue.put(motherboard, board);
		  }
		}
		
		// Null or unknown names are ignored.
		@BrilabexServiceDefinition(
				name = "PickUpMotherboard",
				description = "Remove motherboard from queue"
				)
		@BrilabexServiceResult (
				name = "result",
				baseType = "NOTHING"
				)
		public void PickUpMotherboard(
				@BrilabexServiceParameter(
						name="Motherboard", 
						description="The motherboard to remove",
						baseType="THINGNAME") String motherboard) throws Exception
		{
		  if (motherboard != null) {
			Motherboard board = this.boardsInQueue.get(motherboard);
		    if (board != null) {
		    	// Read before setStage overwrites the stage, because afterwards it is PICKEDUP
		    	// whatever it was before.
		    	boolean completed = MotherboardState.COMPLETE.state.equalsIgnoreCase(board.getStage());
		    	board.setStage(MotherboardState.PICKEDUP.state);
		    	this.boardsInQueue.remove(motherboard);
		    	// Each machine is asked to drop the board so none keeps it queued.
		    	for (AssemblyMachine machine : machines.values()) {
					if (machine != null) {
						machine.removeBoard(motherboard);
					}
				}
		    	// An unfinished board leaves boardsTotal, so the EndTime check uses the remaining
		    	// count. A completed board stays in boardsTotal as it stays in boardsCompleted.
		    	if (!completed) this.boardsTotal--;
		    }
		  }
		}
		
		@BrilabexServiceDefinition(
				name = "AddNewMachine",
				description = "Add machine to line"
				)
		@BrilabexServiceResult (
				name = "result",
				baseType = "NOTHING"
				)
		public void AddNewMachine(
				@BrilabexServiceParameter(
						name="Machine", 
						description="The assembly machine to add",
						baseType="THINGNAME") String name) throws Exception
		{
		  // The new machine is given this line, then bound and stored through addMachines.
		  AssemblyMachine machine = new AssemblyMachine(name, "New machine",this.getClient(), this);
		  this.getClient().bindThing(machine);
		  addMachines(machine);
		}

		
	
	// Dispatches on the changed property's name; any exception, including a cast of an unexpected
	// value type, is printed and the event is dropped.
	@Override
	public void propertyChangeEventReceived(VirtualThingPropertyChangeEvent event) {
		try {
			if (CURRENT_STATE_FIELD.equals(event.getPropertyDefinition().getName())) {
				Object source = event.getSource();
				// Only the line's own State counts; any value other than RUNNING, ignoring case,
				// sets SHUTDOWN.
				if (source instanceof SMTAssemblyLine) {
					if (AssemblyLineState.RUNNING.state.equalsIgnoreCase(event.getPrimitiveValue().getStringValue())) {
						this.state = AssemblyLineState.RUNNING.state;
					} else {
						this.state = AssemblyLineState.SHUTDOWN.state;
					}
				}
			} else if (CURRENT_STAGE_FIELD.equals(event.getPropertyDefinition().getName())) {
				Object source = event.getSource();
				if (source instanceof Motherboard) {
					Motherboard board = (Motherboard)source;
					// Each COMPLETE event adds one to boardsCompleted and publishes it at once
					// instead of waiting for the next scan; the stored board is marked as no
					// longer being worked.
					if (MotherboardState.COMPLETE.state.equalsIgnoreCase(board.getStage())) 
					{
						Motherboard motherboard = this.boardsInQueue.get(board.getName());
						if (motherboard != null) motherboard.setBeingWorked(false);
						boardsCompleted++;
						super.setProperty(MOTHERBOARDS_COMPLETED_FIELD, boardsCompleted);
				        super.updateSubscribedProperties(10000);
					} else if (MotherboardState.PICKEDUP.state.equalsIgnoreCase(board.getStage())) {
						// PickUpMotherboard has already taken the board out of boardsInQueue.
						board.setBeingWorked(false);
					}
				}
			} else if (MACHINES_FIELD.equals(event.getPropertyDefinition().getName())) {
				Object source = event.getSource();
				// An event from anything but the line creates a machine literally named "name" and
				// stores it through addMachines.
				if (!(source instanceof SMTAssemblyLine)) {
					AssemblyMachine machine = new AssemblyMachine("name", "Assembly Machine", this.getClient(), this);
					this.addMachines(machine);
				}
			} else if (INTERNAL_MOTHERBOARDS_FIELD.equals(event.getPropertyDefinition().getName())) {
				InfoTable table = (InfoTable)event.getPrimitiveValue().getValue();
			} else if (MOTHERBOARDS_QUEUE_FIELD.equals(event.getPropertyDefinition().getName())) {
				InfoTable table = (InfoTable)event.getPrimitiveValue().getValue();
			} else if (OVERALL_STATUS_FIELD.equals(event.getPropertyDefinition().getName())) {
				// Unboxes the value, so a value that is not an Integer throws and is caught below.
				this.status = (int)event.getPrimitiveValue().getValue();
			} else if (MOTHERBOARDS_COMPLETED_FIELD.equals(event.getPropertyDefinition().getName())
					&& event.getSource() instanceof SMTAssemblyLine) {
				// Machines have a MotherboardsCompleted of their own; only the line's sets the count.
				this.boardsCompleted = (int)event.getPrimitiveValue().getValue();
			} else if (START_TIME_FIELD.equals(event.getPropertyDefinition().getName())) {
				// The value is cast to Joda DateTime and converted to Date; any other type throws
				// and is caught below.
				this.startTime = ((DateTime)event.getPrimitiveValue().getValue()).toDate();
			} else if (END_TIME_FIELD.equals(event.getPropertyDefinition().getName())) {
				this.endTime = ((DateTime)event.getPrimitiveValue().getValue()).toDate();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}	
	}
	
	
	
}
