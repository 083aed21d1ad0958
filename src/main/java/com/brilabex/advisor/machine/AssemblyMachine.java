/*
 * Simulates one machine of an SMT assembly line as a remote thing. While power is ON, each scan
 * request multiplies a completion status by a per-task factor and publishes state, counters and
 * queue tables, with status thresholds selecting the configuration, task, inspection and
 * completion states. Boards move from an unbounded waiting queue into an internal queue capped by
 * MaxInternalQueue, then into one slot per placement head. At completion each head's board has its
 * stage completed and is added to the next machine's waiting queue, if one is set. Incoming
 * property changes overwrite the matching fields, so heads, status and the next machine can be
 * driven from outside.
 */
package com.brilabex.advisor.machine;

import com.brilabex.advisor.board.Motherboard;
import com.brilabex.advisor.board.MotherboardState;
import com.brilabex.advisor.line.SMTAssemblyLine;
import com.brilabex.advisor.util.Stage;
import com.brilabex.advisor.util.Utils;
import com.brilabex.communications.client.ConnectedThingClient;
import com.brilabex.communications.client.things.VirtualThing;
import com.brilabex.communications.client.things.VirtualThingPropertyChangeEvent;
import com.brilabex.communications.client.things.VirtualThingPropertyChangeListener;
import com.brilabex.metadata.FieldDefinition;
import com.brilabex.metadata.annotations.BrilabexPropertyDefinition;
import com.brilabex.metadata.annotations.BrilabexPropertyDefinitions;
import com.brilabex.metadata.annotations.BrilabexServiceDefinition;
import com.brilabex.metadata.annotations.BrilabexServiceResult;
import com.brilabex.metadata.collections.FieldDefinitionCollection;
import com.brilabex.types.BaseTypes;
import com.brilabex.types.InfoTable;
import com.brilabex.types.collections.ValueCollection;
import com.brilabex.types.primitives.StringPrimitive;

import java.util.Date;
import java.util.LinkedList;

import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@BrilabexPropertyDefinitions(properties = {
        @BrilabexPropertyDefinition(name = "Model", baseType = "STRING"),
        @BrilabexPropertyDefinition(name = "Task", baseType = "STRING"),
        @BrilabexPropertyDefinition(name = "Speed", baseType = "INTEGER"),
        @BrilabexPropertyDefinition(name = "MaxInternalQueue", baseType = "INTEGER"),
        @BrilabexPropertyDefinition(name = "PlacementHeads", baseType = "INTEGER"),
        @BrilabexPropertyDefinition(name = "State", baseType = "STRING"),
        @BrilabexPropertyDefinition(name = "PowerStatus", baseType = "STRING"),
        @BrilabexPropertyDefinition(name = "CompletionStatus", baseType = "INTEGER"),
        @BrilabexPropertyDefinition(name = "BoardsInQueue", baseType = "INFOTABLE"),
        @BrilabexPropertyDefinition(name = "InternalQueue", baseType = "INFOTABLE"),
        @BrilabexPropertyDefinition(name = "NextAssemblyMachine", baseType = "THINGNAME"),
        @BrilabexPropertyDefinition(name = "IdleTime", baseType = "INTEGER"),
        @BrilabexPropertyDefinition(name = "MotherboardsCompleted", baseType = "INTEGER"),
        @BrilabexPropertyDefinition(name = "TaskStartTime", baseType = "DATETIME"),
        @BrilabexPropertyDefinition(name = "TaskEndTime", baseType = "DATETIME") })
public class AssemblyMachine extends VirtualThing implements Runnable, VirtualThingPropertyChangeListener {
    private static final Logger LOG = LoggerFactory.getLogger(AssemblyMachine.class);
    // The line is registered as a property-change listener on this machine and resolves
    // NextAssemblyMachine names to machines.
    private final SMTAssemblyLine lineInfo;
    // Per-task growth factor for status, looked up once from the constructor's task; since it is
    // final, a later Task property change does not alter it.
    private final double modifier;
    private final String ID;

    // Set together with status 99 when processQueue loads a new batch, so the next scan takes the
    // reset branch instead of completing again.
    private boolean restart = false;

    // Upper bound that loadInternalQueue fills internalQueue to; a PlacementHeads change can push
    // boards back past it.
    private int maxInternalQueue;
    private final String model;
    private Stage task;
    // Number of head slots in use; head loops run to this count rather than to
    // currentBoards.length, so it must not exceed the array length.
    private int heads;
    private String state;
    private String power;
    // Completion value driven by scanDevice: 1 marks a fresh cycle, 99 or more means complete, and
    // the ranges below 20, 75 and 99 pick the intermediate states.
    private int status;
    private int boardsCompleted;
    // Consecutive scans with no board in the internal queue or heads; reset to 0 whenever a cycle
    // starts or restarts.
    private int idleTime;
    private Date startTime;
    private Date endTime;

    // Boards staged for the heads, at most maxInternalQueue of them after loadInternalQueue.
    private LinkedList<Motherboard> internalQueue;
    // Waiting boards received from upstream through addBoardToQueue; no size limit is applied.
    private LinkedList<Motherboard> boardsInQueue;
    // One slot per placement head; null means that head is free.
    private Motherboard[] currentBoards;

    // Receives each board after completion; when null, completed boards are only counted.
    private AssemblyMachine nextMachine;

    // Property names used with setProperty and matched against incoming change events; they must
    // equal the names in the annotation above.
    private static final String MODEL_NUMBER_FIELD = "Model";
    private static final String MAX_INTERNAL_QUEUE_FIELD = "MaxInternalQueue";
    private static final String TASK_FIELD = "Task";
    private static final String PLACEMENT_HEADS_FIELD = "PlacementHeads";
    private static final String CURRENT_STATE_FIELD = "State";
    private static final String POWER_STATUS_FIELD = "PowerStatus";
    private static final String COMPLETION_STATUS_FIELD = "CompletionStatus";
    private static final String MOTHERBOARDS_COMPLETED_FIELD = "MotherboardsCompleted";
    private static final String IDLE_TIME_FIELD = "IdleTime";
    private static final String START_TIME_FIELD = "TaskStartTime";
    private static final String END_TIME_FIELD = "TaskEndTime";
    private static final String MOTHERBOARDS_QUEUE_FIELD = "BoardsInQueue";
    private static final String INTERNAL_MOTHERBOARDS_FIELD = "InternalQueue";
    private static final String NEXT_MACHINE_FIELD = "NextAssemblyMachine";

    // Builds a machine with the given heads and queue limit; unlike the shorter constructor it
    // neither binds to the client nor pushes initial property values.
    public AssemblyMachine(String name, String description, ConnectedThingClient client, int heads, int max, Stage task, AssemblyMachine nextMachine, LinkedList<Motherboard> queue, SMTAssemblyLine line) throws Exception {
        super(name, description, client);
        super.initializeFromAnnotations();
        this.ID = Utils.randomAlphaNumeric();
        this.heads = heads;
        this.currentBoards = new Motherboard[heads];
        this.maxInternalQueue = max;
        this.model = Utils.randomAlphaNumeric();
        this.task = task;
        this.modifier = MachineTypeModifier.getModifier(task.stage);
        // A status of 1 makes the first powered scan take the start-of-cycle branch.
        this.status = 1;
        this.idleTime = 0;
        this.boardsCompleted = 0;
        this.startTime = new Date();
        this.nextMachine = nextMachine;
        this.power = AssemblyMachinePowerState.OFF.state;
        this.state = AssemblyMachineState.INITIAL.state;
        this.lineInfo = line;

        this.addPropertyChangeListener(lineInfo);
        this.addPropertyChangeListener(this);

        // Shape shared by the BoardsInQueue, InternalQueue and GetWorkingBoards tables: a board's
        // thing name and its ID.
        FieldDefinitionCollection fields = new FieldDefinitionCollection();
        fields.addFieldDefinition(new FieldDefinition("Motherboard", BaseTypes.THINGNAME));
        fields.addFieldDefinition(new FieldDefinition("ID", BaseTypes.STRING));
        this.defineDataShapeDefinition("AssemblyBoardsDataShape", fields);

        if (queue != null) {
            // LinkedList.clone is a shallow copy: the list is separate from the caller's, but the
            // Motherboard objects are shared.
            this.boardsInQueue = (LinkedList<Motherboard>) queue.clone();
            this.internalQueue = new LinkedList<>();
            // Only a SOLDER machine given boards preloads its internal queue here; other stages
            // wait for the first scan's processQueue(true).
            if (task == Stage.SOLDER && !queue.isEmpty()) {
                this.loadInternalQueue();
            }
        } else {
            this.boardsInQueue = new LinkedList<>();
            this.internalQueue = new LinkedList<>();
        }
    }

    // Creates a placeholder machine with task INITIAL, no heads and an internal queue limit of 1,
    // then binds it and publishes its starting properties.
    public AssemblyMachine(String name, String description, ConnectedThingClient client, SMTAssemblyLine line) throws Exception {
        super(name, description, client);
        super.initializeFromAnnotations();

        this.ID = Utils.randomAlphaNumeric();
        this.model = Utils.randomAlphaNumeric();
        this.status = 1;
        this.idleTime = 0;
        this.boardsCompleted = 0;
        this.startTime = new Date();
        this.power = AssemblyMachinePowerState.OFF.state;
        this.state = AssemblyMachineState.INITIAL.state;
        this.lineInfo = line;
        // With zero heads every head loop is skipped, so no board reaches a head until a
        // PlacementHeads change resizes currentBoards and sets the count.
        this.heads = 0;
        this.currentBoards = new Motherboard[2];
        this.maxInternalQueue = 1;
        this.task = Stage.INITIAL;
        this.modifier = MachineTypeModifier.getModifier(task.stage);
        this.nextMachine = null;
        this.boardsInQueue = new LinkedList<>();
        this.internalQueue = new LinkedList<>();

        FieldDefinitionCollection fields = new FieldDefinitionCollection();
        fields.addFieldDefinition(new FieldDefinition("Motherboard", BaseTypes.THINGNAME));
        fields.addFieldDefinition(new FieldDefinition("ID", BaseTypes.STRING));
        this.defineDataShapeDefinition("AssemblyBoardsDataShape", fields);

        // Binding happens only when the thing is not yet bound and a client is given.
        if (!this.isBound() && client != null) {
            client.bindThing(this);
        }
        this.initializeProperties();

        // The listeners are attached only after the initial property writes above.
        this.addPropertyChangeListener(lineInfo);
        this.addPropertyChangeListener(this);
    }

    // Writes a subset of fields and flushes them; task, heads, queues and status are first
    // published by the first powered scan.
    public void initializeProperties() throws Exception {
        super.setProperty(CURRENT_STATE_FIELD, state);
        super.setProperty(MOTHERBOARDS_COMPLETED_FIELD, boardsCompleted);
        super.setProperty(POWER_STATUS_FIELD, power);
        super.setProperty(MODEL_NUMBER_FIELD, model);
        super.setProperty(MAX_INTERNAL_QUEUE_FIELD, maxInternalQueue);
        super.setProperty(START_TIME_FIELD, startTime);
        super.updateSubscribedProperties(10000);
    }

    @Override
    public void processScanRequest() throws Exception {
        // The base scan always runs; the simulation steps only when power is ON, so an OFF machine
        // keeps its status and queues unchanged.
        super.processScanRequest();
        if (AssemblyMachinePowerState.ON.state.equalsIgnoreCase(power)) {
            LOG.info(String.format("Scanning %s", this.getName()));
            this.scanDevice();
            LOG.info(String.format("Completed Scan for %s", this.getName()));
        }
    }

    // Advances one step per call, choosing a branch from status and restart. Trace with factor 3
    // and boards waiting: status 1 becomes 3 and boards are loaded, then 9 and 27 in
    // configuration, 81 in task, 243 capped to 99 in inspection, then the next scan completes the
    // boards and, if more are waiting, sets restart so the following scan resets status to 3.
    // Every branch ends by flushing properties and events.
    private void scanDevice() throws Exception {
        // Start of a cycle; if restart is already set, publishing and loading are skipped and only
        // the idle counter is reset.
        if (status == 1) {
            if (!restart) {
                // Compound assignment of an int by a double factor truncates the product back to
                // int.
                status *= modifier;
                super.setProperty(MAX_INTERNAL_QUEUE_FIELD, maxInternalQueue);
                super.setProperty(TASK_FIELD, task.stage);
                super.setProperty(PLACEMENT_HEADS_FIELD, heads);
                super.setProperty(CURRENT_STATE_FIELD, state);
                super.setProperty(POWER_STATUS_FIELD, power);
                super.setProperty(MOTHERBOARDS_COMPLETED_FIELD, boardsCompleted);
                super.setProperty(IDLE_TIME_FIELD, idleTime);
                super.setProperty(MOTHERBOARDS_QUEUE_FIELD, this.getBoardsInQueue());
                super.setProperty(MODEL_NUMBER_FIELD, model);
                super.setProperty(START_TIME_FIELD, startTime);
                super.setProperty(COMPLETION_STATUS_FIELD, status);

                if (nextMachine != null) {
                    super.setProperty(NEXT_MACHINE_FIELD, nextMachine.getName());
                }

                // Moves boards into the heads and refills the internal queue before status starts
                // climbing.
                processQueue(true);
            }
            idleTime = 0;
            super.setProperty(IDLE_TIME_FIELD, idleTime);
            super.setProperty(INTERNAL_MOTHERBOARDS_FIELD, this.getInternalBoards());
        } else if (restart && status == 99) {
            restart = false;
            idleTime = 0;
            startTime = new Date();
            status = (int) modifier;
            state = AssemblyMachineState.INITIAL.state;
            super.setProperty(CURRENT_STATE_FIELD, state);
            super.setProperty(MOTHERBOARDS_COMPLETED_FIELD, boardsCompleted);
            super.setProperty(MOTHERBOARDS_QUEUE_FIELD, this.getBoardsInQueue());
            super.setProperty(START_TIME_FIELD, startTime);
            super.setProperty(COMPLETION_STATUS_FIELD, status);
            super.setProperty(IDLE_TIME_FIELD, idleTime);
            super.setProperty(INTERNAL_MOTHERBOARDS_FIELD, this.getInternalBoards());
        }
        else if (internalQueue.isEmpty() && !currentBoardsExist()) {
            idleTime++;
            processQueue(false);
            super.setProperty(IDLE_TIME_FIELD, idleTime);
        } else if (status < 20) {
            status *= modifier;
            // For SOLDER, boards still in the initial board stage are marked past it during
            // configuration.
            this.updateMotherboard();
            state = AssemblyMachineState.CONFIGURATION.state;
            super.setProperty(CURRENT_STATE_FIELD, state);
            super.setProperty(COMPLETION_STATUS_FIELD, status);
        } else if (status < 75) {
            status *= modifier;
            state = AssemblyMachineState.TASK.state;
            super.setProperty(CURRENT_STATE_FIELD, state);
            super.setProperty(COMPLETION_STATUS_FIELD, status);
        } else if (status < 99) {
            status *= modifier;
            // Only this branch caps status; a task-branch product above 99, such as 64 × 2 = 128,
            // goes straight to completion on the next scan.
            if (status > 99) {
                status = 99;
            }
            state = AssemblyMachineState.INSPECTION.state;
            super.setProperty(CURRENT_STATE_FIELD, state);
            super.setProperty(COMPLETION_STATUS_FIELD, status);
        } else {
            state = AssemblyMachineState.COMPLETE.state;
            endTime = new Date();
            processQueue(false);
            super.setProperty(END_TIME_FIELD, endTime);
            super.setProperty(CURRENT_STATE_FIELD, state);
            super.setProperty(MOTHERBOARDS_COMPLETED_FIELD, boardsCompleted);
            super.setProperty(IDLE_TIME_FIELD, idleTime);
            super.setProperty(MOTHERBOARDS_QUEUE_FIELD, this.getBoardsInQueue());
            super.setProperty(COMPLETION_STATUS_FIELD, status);
            super.setProperty(INTERNAL_MOTHERBOARDS_FIELD, this.getInternalBoards());
        }

        super.updateSubscribedProperties(10000);
        super.updateSubscribedEvents(60000);
    }

    @Override
    public void synchronizeState() {
        super.synchronizeState();
        super.syncProperties();
    }

    // Acts only for SOLDER machines and only on boards whose stage string matches the INITIAL
    // board state, ignoring case.
    private void updateMotherboard() {
        if (task == Stage.SOLDER) {
            for (int index = 0; index < heads; index++) {
                if (currentBoards[index] != null && MotherboardState.INITIAL.state.equalsIgnoreCase(currentBoards[index].getStage())) {
                    currentBoards[index].completeStage(Stage.INITIAL);
                }
            }
        }
    }


    // With start true, pulls boards in; with false, finishes the head boards, refills from the
    // queues and flags a restart when a new batch was loaded.
    private void processQueue(boolean start) {
        if (start) {
            // Filling the heads first frees internal-queue room, so the following
            // loadInternalQueue can top it up to its limit.
            this.loadCurrentBoards();
            this.loadInternalQueue();
        } else {
            // Each occupied head counts one completed board, e.g. two occupied heads add 2 to
            // boardsCompleted; the same object is then queued downstream.
            for (int index = 0; index < heads; index++) {
                if (currentBoards[index] != null) {
                    boardsCompleted++;
                    currentBoards[index].completeStage(task);
                    if (nextMachine != null) {
                        nextMachine.addBoardToQueue(currentBoards[index]);
                    }
                }
                // Every slot below heads is emptied, so no board is counted twice.
                currentBoards[index] = null;
            }

            // Waiting boards exist: move them into the internal queue first, then into the heads.
            if (!boardsInQueue.isEmpty()) {
                this.loadInternalQueue();
                this.loadCurrentBoards();
            } else if (!boardsInQueue.isEmpty()) {
                return;
            } else if (internalQueue.isEmpty()) {
                return;
            } else {
                // Only internal-queue boards remain; they go straight to the heads.
                this.loadCurrentBoards();
            }

            status = 99;
            restart = true;
        }
    }

    // Appends at the tail, so boards are processed in arrival order; processQueue of the previous
    // machine calls this at completion.
    public void addBoardToQueue(Motherboard board) {
        boardsInQueue.add(board);
    }

    // Checks only the first heads slots.
    public boolean currentBoardsExist() {
        for (int index = 0; index < heads; index++) {
            if (currentBoards[index] != null) {
                return true;
            }
        }
        return false;
    }

    // Moves boards from the front of the waiting queue until the internal queue holds
    // maxInternalQueue or nothing waits; e.g. limit 3 with 1 staged and 5 waiting moves 2. Moved
    // boards are marked as not being worked.
    public void loadInternalQueue() {
        while (internalQueue.size() < maxInternalQueue && !boardsInQueue.isEmpty()) {
            Motherboard board = boardsInQueue.pop();
            board.setBeingWorked(false);
            internalQueue.add(board);
        }
    }

    // Fills empty head slots in index order from the front of the internal queue, marking each
    // board as being worked; occupied slots keep their boards.
    public void loadCurrentBoards() {
        for (int index = 0; index < heads && !internalQueue.isEmpty(); index++) {
            if (currentBoards[index] == null) {
                currentBoards[index] = internalQueue.pop();
                currentBoards[index].setBeingWorked(true);
            }
        }
    }

    private InfoTable getBoardsInQueue() {
        InfoTable table = new InfoTable(this.getDataShapeDefinition("AssemblyBoardsDataShape"));

        // An empty queue yields a table with the shape and no rows.
        if (boardsInQueue.isEmpty()) {
            return table;
        }
        ValueCollection entry = new ValueCollection();

        this.loopBoardsInQueue(table, entry, this.boardsInQueue);

        return table;
    }

    private InfoTable getInternalBoards() {
        InfoTable table = new InfoTable(this.getDataShapeDefinition("AssemblyBoardsDataShape"));

        if (internalQueue.isEmpty()) {
            return table;
        }
        ValueCollection entry = new ValueCollection();

        this.loopBoardsInQueue(table, entry, this.internalQueue);

        return table;
    }

    // Adds one row per board with its name and ID; the single entry is reused, so each row is
    // added as a clone and then cleared.
    private void loopBoardsInQueue(InfoTable table, ValueCollection entry, LinkedList<Motherboard> boards) {
        try {
            for (Motherboard board : boards) {
                    entry.SetStringValue("Motherboard", new StringPrimitive(board.getName()));
                    entry.SetStringValue("ID", board.getID());
                    table.addRow(entry.clone());
                    entry.clear();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Removes the first board whose name matches ignoring case, searching the waiting queue, then
    // the internal queue, then the head slots; a null name or no match changes nothing.
    public void removeBoard(String board) {
        if (board == null) return;

        boolean found = false;

        for (Motherboard motherboard : boardsInQueue) {
            if (motherboard != null && board.equalsIgnoreCase(motherboard.getName())) {
                found = true;
                // Breaking right after the removal ends the loop before the iterator touches the
                // changed list.
                boardsInQueue.remove(motherboard);
                break;
            }
        }

        if (!found) {
            for (Motherboard motherboard : internalQueue) {
                if (motherboard != null && board.equalsIgnoreCase(motherboard.getName())) {
                    found = true;
                    internalQueue.remove(motherboard);
                    break;
                }
            }
        }

        if (!found) {
            // Uses currentBoards.length, so slots beyond heads are searched as well.
            for (int index = 0; index < currentBoards.length; index++) {
                Motherboard motherboard = currentBoards[index];
                if (motherboard != null && board.equalsIgnoreCase(motherboard.getName())) {
                    found = true;
                    currentBoards[index] = null;
                    break;
                }
            }
        }

        // A removal frees room, so the internal queue and heads are topped up again.
        if (found) {
            this.loadInternalQueue();
            this.loadCurrentBoards();
        }
    }

    public String getID() {
        return ID;
    }

    public Stage getTask() {
        return this.task;
    }

    @Override
    public void run() {

    }

    /**
     * Returns the current boards being actively worked on by the Assembly Machine
     */
    @BrilabexServiceDefinition(name = "GetWorkingBoards", description = "Get working boards")
    @BrilabexServiceResult(name = "result", baseType = "INFOTABLE")
    public InfoTable GetWorkingBoards() throws Exception {
        InfoTable result = new InfoTable(this.getDataShapeDefinition("AssemblyBoardsDataShape"));
        ValueCollection entry = new ValueCollection();

        // Only the first heads slots are read; each occupied one adds a row with the board's name
        // and ID.
        for (int index = 0; index < heads; index++) {
            if (currentBoards[index] != null) {
                entry.setValue("Motherboard", new StringPrimitive(currentBoards[index].getName()));
                entry.setValue("ID", new StringPrimitive(currentBoards[index].getID()));
                result.addRow(entry.clone());
                entry.clear();
            }
        }

        return result;
    }

    @Override
    public void propertyChangeEventReceived(VirtualThingPropertyChangeEvent event) {
        try {
            if (POWER_STATUS_FIELD.equals(event.getPropertyDefinition().getName())) {
                String power = event.getPrimitiveValue().getStringValue();
                // Any value other than ON, in any letter case, is treated as OFF.
                if (AssemblyMachinePowerState.ON.state.equalsIgnoreCase(power)) {
                    this.power = AssemblyMachinePowerState.ON.state;
                } else {
                    this.power = AssemblyMachinePowerState.OFF.state;
                }
            } else if (PLACEMENT_HEADS_FIELD.equals(event.getPropertyDefinition().getName())) {
                heads = (Integer) event.getPrimitiveValue().getValue();
                // Boards in the old heads go back to the front of the internal queue, in order, and
                // refill the new heads.
                Motherboard[] boards = currentBoards;
                currentBoards = new Motherboard[heads];
                // Walking backwards with addFirst keeps order: heads [A, B] and internal queue [C]
                // become [A, B, C]. With fewer new heads the extra boards stay in the internal
                // queue, which may then exceed maxInternalQueue.
                for (int index = boards.length - 1; index >= 0; index--) {
                    if (boards[index] != null) {
                        boards[index].setBeingWorked(false);
                        internalQueue.addFirst(boards[index]);
                    }
                }
                this.loadCurrentBoards();
            } else if (CURRENT_STATE_FIELD.equals(event.getPropertyDefinition().getName())) {
                state = event.getPrimitiveValue().getStringValue();
            } else if (MAX_INTERNAL_QUEUE_FIELD.equals(event.getPropertyDefinition().getName())) {
                maxInternalQueue = (Integer) event.getPrimitiveValue().getValue();
            } else if (TASK_FIELD.equals(event.getPropertyDefinition().getName())) {
                // The status factor is not recomputed here, since it was fixed at construction.
                task = Stage.getStage(event.getPrimitiveValue().getStringValue());
            } else if (COMPLETION_STATUS_FIELD.equals(event.getPropertyDefinition().getName())) {
                // Overwriting status steers scanDevice; e.g. a value of 1 sends the next scan to
                // the start branch.
                status = (Integer) event.getPrimitiveValue().getValue();
            } else if (MOTHERBOARDS_COMPLETED_FIELD.equals(event.getPropertyDefinition().getName())) {
                boardsCompleted = (Integer) event.getPrimitiveValue().getValue();
            } else if (IDLE_TIME_FIELD.equals(event.getPropertyDefinition().getName())) {
                idleTime = (Integer) event.getPrimitiveValue().getValue();
            } else if (START_TIME_FIELD.equals(event.getPropertyDefinition().getName())) {
                startTime = ((DateTime) event.getPrimitiveValue().getValue()).toDate();
            } else if (END_TIME_FIELD.equals(event.getPropertyDefinition().getName())) {
                endTime = ((DateTime) event.getPrimitiveValue().getValue()).toDate();
            } else if (NEXT_MACHINE_FIELD.equals(event.getPropertyDefinition().getName())) {
                String name = event.getPrimitiveValue().getStringValue();
                // Without a line the name is ignored; otherwise whatever getMachine returns
                // replaces nextMachine.
                if (lineInfo != null) {
                    nextMachine = lineInfo.getMachine(name);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
