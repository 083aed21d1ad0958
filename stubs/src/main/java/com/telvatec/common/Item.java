// Stand-in for the gateway agent host's item: a tag, known by its name, used as a map key.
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

  @Override
  public boolean equals(Object o)
  {
    return o instanceof Item && ((Item) o).name.equals(this.name);
  }

  @Override
  public int hashCode()
  {
    return this.name.hashCode();
  }
}
