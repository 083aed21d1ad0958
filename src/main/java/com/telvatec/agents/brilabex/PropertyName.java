package com.telvatec.agents.brilabex;

/**
 * The name of the thing property that a tag's values go to. Two names of the same text are
 * equal, so they are one key of the thing's property map.
 */
final class PropertyName
{
  private final String name;

  PropertyName(String name)
  {
    this.name = name;
  }

  String getPropertyName()
  {
    return this.name;
  }

  @Override
  public boolean equals(Object o)
  {
    return o instanceof PropertyName && ((PropertyName) o).name.equals(this.name);
  }

  @Override
  public int hashCode()
  {
    return this.name.hashCode();
  }
}
