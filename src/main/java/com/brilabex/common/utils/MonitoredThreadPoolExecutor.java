/*
 * Runs tasks as a standard thread pool whose threads come from a NamedThreadFactory built from the
 * given name, and reports the pool's state as a metrics table. getBrilabexMetrics reads the
 * executor's live counters and adds the change since its previous call to running submitted and
 * completed totals. It returns eight rows, each with a name, a description and a value.
 * resetBrilabexMetrics zeroes those totals. Both methods share the totals and the last-read
 * values, so the reported totals depend on how often, and in what order, the two are called.
 */
package com.brilabex.common.utils;

import com.brilabex.metadata.FieldDefinition;
import com.brilabex.types.BaseTypes;
import com.brilabex.types.InfoTable;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class MonitoredThreadPoolExecutor extends ThreadPoolExecutor {
	/**
	 * Running totals reported as submitedTaskCount and completedTaskCount; they grow only inside
	 * getBrilabexMetrics and drop to zero in resetBrilabexMetrics.
	 */
	private long _totalSubmittedTasks = 0;
	private long _totalCompletedTasks = 0;
	/**
	 * These hold the executor counts read on the previous getBrilabexMetrics call. Both start at
	 * zero, so the first call counts everything so far.
	 */
	private long _lastTotalSubmittedTasks = 0;
	private long _lastTotalCompletedTasks = 0;

	public MonitoredThreadPoolExecutor(String name, int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit, BlockingQueue<Runnable> workQueue) {
		super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, new NamedThreadFactory(name));
	}

	public MonitoredThreadPoolExecutor(String name, int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit, BlockingQueue<Runnable> workQueue, RejectedExecutionHandler handler) {
		super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, new NamedThreadFactory(name), handler);
	}

	public InfoTable getBrilabexMetrics() {
		InfoTable it = new InfoTable();
		FieldDefinition name = new FieldDefinition("name", "The name of the metric", BaseTypes.STRING);
		FieldDefinition description = new FieldDefinition("description", "A description of the metric", BaseTypes.STRING);
		FieldDefinition value = new FieldDefinition("value", "The value of the metric", BaseTypes.NUMBER);
		it.addField(name);
		it.addField(description);
		it.addField(value);
		
		// taskCount is the number of tasks that have been submitted
		long currentSubmittedTasks = this.getTaskCount();
		long currentComplettedTasks = this.getCompletedTaskCount();
		
		// only add what has been incremented since the last call
		_totalSubmittedTasks += (currentSubmittedTasks - _lastTotalSubmittedTasks);
		_totalCompletedTasks += (currentComplettedTasks - _lastTotalCompletedTasks);
				
		_lastTotalSubmittedTasks = currentSubmittedTasks;
		_lastTotalCompletedTasks = currentComplettedTasks;
		
		// current control parameters
		int corePoolSize = this.getCorePoolSize();
		int maxPoolSize = this.getMaximumPoolSize();
		// adjustable information
		int poolSize = this.getPoolSize();
		int activeCount = this.getActiveCount();
		// Number of tasks waiting in the work queue at this moment, not counting those already
		// running.
		int queueSize = this.getQueue().size();
		// informational
		int largestPoolSize = this.getLargestPoolSize();
		
		it.addRow(BrilabexMetric.create("corePoolSize", "Core pool size", corePoolSize));
		it.addRow(BrilabexMetric.create("maxPoolSize", "Max threads that will be created", maxPoolSize));
		it.addRow(BrilabexMetric.create("curentPoolSize", "Threads currently in pool", poolSize));
		it.addRow(BrilabexMetric.create("activeThreads", "Active threads", activeCount));
		it.addRow(BrilabexMetric.create("queueSize", "Tasks awaiting execution", queueSize));
		it.addRow(BrilabexMetric.create("largestPoolSize", "Max number of threads that existed at one time", largestPoolSize));
		it.addRow(BrilabexMetric.create("submitedTaskCount", "Total number of tasks submitted", _totalSubmittedTasks));
		it.addRow(BrilabexMetric.create("completedTaskCount", "Total number of tasks completed", _totalCompletedTasks));
			
		return it;
	}

	/**
	 * Clears only the reported totals and keeps the last-read counts, so the next
	 * getBrilabexMetrics call adds just the tasks counted since the previous read, not since this
	 * reset.
	 */
	public void resetBrilabexMetrics() {
		_totalSubmittedTasks = 0;
		_totalCompletedTasks = 0;
	}
}
