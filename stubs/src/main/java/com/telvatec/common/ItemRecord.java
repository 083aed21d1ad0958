// Stand-in for the gateway agent host's item record: one record of one item (tag).
package com.telvatec.common;

public final class ItemRecord
{
  private final Item   item;
  private final Record record;

  public ItemRecord(Item item, Record record)
  {
    this.item   = item;
    this.record = record;
  }

  public Item getItem()
  {
    return this.item;
  }

  public Record getRecord()
  {
    return this.record;
  }
}
