/*
 * Stand-in for the reader maker's com.landicorp.mpos.reader.CommandSet (outside code, absent from the
 * project). Only its type is used (AbstractReader.getCommandSet).
 */
package com.landicorp.mpos.reader;

public class CommandSet {
}
