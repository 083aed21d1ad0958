// Stand-in for the gateway agent host's data sink interface: the host delivers tag data to it.
package com.telvatec.common;

import java.util.Collection;
import java.util.List;
import java.util.Map;

public interface IDataSink
{
  /** New records, by the item (tag) they belong to. */
  void onData(Map<Item, Collection<Record>> data);

  /** The items are no longer delivered. */
  void onItemsRemoved(List<Item> items);
}
