// Stand-in for the gateway agent host's item: a tag, known by its name.
package com.telvatec.common;

public final class Item
{
  private final String name;

  public Item(String name)
  {
    this.name = name;
  }

  public String getName()
  {
    return this.name;
  }
}
