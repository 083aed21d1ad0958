// Stand-in for the gateway agent host's data cache: the buffer of item records an agent holds
// until they are published.
package com.telvatec.common.datastorage;

import com.telvatec.common.ItemRecord;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds item records in arrival order, at most a fixed number; a batch that does not fit is
 * refused whole. Records are taken out in chunks: peek gives the oldest ones, pop removes them.
 * The wide format flag (records grouped per time stamp, for payload templates) is accepted and
 * not used: the stand-in keeps one order for both formats.
 */
public final class Cache
{
  private final int                     capacity;
  private final int                     chunkSize;
  private final ArrayDeque<ItemRecord>  records = new ArrayDeque<>();

  private Cache(int capacity, int chunkSize)
  {
    this.capacity  = capacity;
    this.chunkSize = chunkSize;
  }

  /**
   * @param wideFormat whether records are grouped per time stamp (not used by the stand-in)
   * @param capacity   the most records the cache holds
   * @param chunkSize  the most records one peek gives
   */
  public static Cache create(boolean wideFormat, int capacity, int chunkSize)
  {
    return new Cache(capacity, chunkSize);
  }

  /** A cache with the new settings holding the old cache's records, oldest first, as many as fit. */
  public static Cache update(Cache old, boolean wideFormat, int capacity, int chunkSize)
  {
    Cache cache = create(wideFormat, capacity, chunkSize);

    for(ItemRecord record : old.records)
    {
      if(cache.records.size() == capacity)
      {
        break;
      }
      cache.records.add(record);
    }

    return cache;
  }

  /** Adds all of the records, or none of them (false) when they do not fit. */
  public boolean add(List<ItemRecord> batch)
  {
    if(this.records.size() + batch.size() > this.capacity)
    {
      return false;
    }

    this.records.addAll(batch);
    return true;
  }

  /** The oldest records, at most one chunk, left in the cache. */
  public List<ItemRecord> peek()
  {
    List<ItemRecord> chunk = new ArrayList<>();

    for(ItemRecord record : this.records)
    {
      if(chunk.size() == this.chunkSize)
      {
        break;
      }
      chunk.add(record);
    }

    return chunk;
  }

  /** Removes the oldest count records. */
  public void pop(int count)
  {
    for(int i = 0; i < count && !this.records.isEmpty(); i++)
    {
      this.records.removeFirst();
    }
  }
}
