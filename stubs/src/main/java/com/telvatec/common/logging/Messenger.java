// Stand-in for the gateway agent host's messenger: it limits how often a repeated message is
// passed on, so a burst of one warning is logged once per interval.
package com.telvatec.common.logging;

public final class Messenger
{
  private final long intervalNanos;
  private String     pending;
  private long       lastPassedOn;
  private boolean    passedOn = false;

  /** @param intervalMs the least time between two messages passed on */
  public Messenger(int intervalMs)
  {
    this.intervalNanos = intervalMs * 1_000_000L;
  }

  /** Offers a message; a later offer before it is passed on replaces it. */
  public synchronized void offer(String message)
  {
    this.pending = message;
  }

  /** The offered message when the interval since the last one passed on is over, else "". */
  public synchronized String fetch()
  {
    long now = System.nanoTime();

    if(this.pending == null || (this.passedOn && now - this.lastPassedOn < this.intervalNanos))
    {
      return "";
    }

    String message = this.pending;
    this.pending      = null;
    this.lastPassedOn = now;
    this.passedOn     = true;
    return message;
  }
}
