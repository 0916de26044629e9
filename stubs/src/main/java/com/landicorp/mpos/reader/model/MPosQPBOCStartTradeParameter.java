/*
 * Stand-in for the reader maker's com.landicorp.mpos.reader.model.MPosQPBOCStartTradeParameter
 * (outside code, absent from the project): what a contactless (qPBOC) trade starts with, the same
 * data as a contact EMV trade.
 */
package com.landicorp.mpos.reader.model;

public class MPosQPBOCStartTradeParameter extends MPosEMVStartParameter {
}
