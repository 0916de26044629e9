/*
 * Stand-in for the reader maker's com.landicorp.mpos.reader.model.UserData (outside code, absent from
 * the project): numbers the reader keeps for the app.
 */
package com.landicorp.mpos.reader.model;

public class UserData {
	private String batchNo;
	private String traceNo;

	public String getBatchNo() {
		return batchNo;
	}

	public void setBatchNo(String batchNo) {
		this.batchNo = batchNo;
	}

	public String getTraceNo() {
		return traceNo;
	}

	public void setTraceNo(String traceNo) {
		this.traceNo = traceNo;
	}
}
