// Stand-in for the gateway agent host's writer (the host's write path back to its tags). The
// project only passes it on, so it has no members here.
package com.telvatec.common.transaction;

public interface IWriter
{
}
