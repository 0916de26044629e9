/*
 * Stand-in for the reader maker's com.landicorp.robert.comm.api.CalibrateCallBack (outside code,
 * absent from the project). Only its type is used (CommunicationManagerBase.calibrateCommParameter).
 */
package com.landicorp.robert.comm.api;

public interface CalibrateCallBack {
}
