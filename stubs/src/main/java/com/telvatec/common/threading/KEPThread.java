// Stand-in for the gateway agent host's worker thread: runs a task on its own thread, once or
// every period, until stopped. It can be started again after a stop.
package com.telvatec.common.threading;

public final class KEPThread
{
  private volatile Thread thread;

  /** Runs the task once. */
  public synchronized void start(Runnable task, String name)
  {
    launch(task, name);
  }

  /**
   * Runs the task at once and then again periodMs after each run ends, until stopped (also when
   * the task swallows the interrupt).
   */
  public synchronized void start(Runnable task, int periodMs, String name)
  {
    launch(() -> {
      while(this.thread == Thread.currentThread() && !Thread.currentThread().isInterrupted())
      {
        task.run();
        try
        {
          Thread.sleep(periodMs);
        }
        catch(InterruptedException e)
        {
          return;
        }
      }
    }, name);
  }

  private void launch(Runnable body, String name)
  {
    stop();
    this.thread = new Thread(body, name);
    this.thread.setDaemon(true);
    this.thread.start();
  }

  /** Interrupts the task and waits for it to end. */
  public void stop()
  {
    Thread t;
    synchronized(this)
    {
      t = this.thread;
      this.thread = null;
    }

    if(t == null)
    {
      return;
    }

    t.interrupt();
    if(t != Thread.currentThread())
    {
      try
      {
        t.join();
      }
      catch(InterruptedException e)
      {
        Thread.currentThread().interrupt();
      }
    }
  }
}
