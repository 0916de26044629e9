/*
 * Stand-in for the reader maker's com.landicorp.device.DeviceOption (outside code, absent from the
 * project). Only its type is used (CommunicationManagerBase.openDevice overloads).
 */
package com.landicorp.device;

public class DeviceOption {
}
