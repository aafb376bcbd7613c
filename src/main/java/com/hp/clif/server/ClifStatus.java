/*
 * Serializable result of an invoke or status call, carrying the session ID, the completion flag,
 * the return code, output and error bytes with their open flags, and a poll period.
 */
package com.hp.clif.server;

import com.hp.clif.ClifConstants;

import java.io.Serializable;

public class ClifStatus implements Serializable {

	private boolean complete = false;

	private byte[] out;

	private byte[] err;

	/**
	 * Stays IN_PROGRESS unless a caller sets a code.
	 */
	private int returnCode = ClifConstants.IN_PROGRESS;

	/**
	 * Defaults to SessionBuffer's value until setupStatusResult copies the buffer's own period.
	 */
	private long pollPeriod = SessionBuffer.DEFAULT_POLL_PERIOD;

	/**
	 * Stays "-1" until a non-empty ID is set.
	 */
	private String sessionId = "-1";

	private boolean outOpen = true;

	private boolean errOpen = true;

	public ClifStatus() {
		// Nothing to do.
	}

	public ClifStatus(String sessionId) {
		this();
		this.setSessionId(sessionId);
	}

	/**
	 * Ignores null and empty IDs, so new ClifStatus(null) and new ClifStatus("") both keep "-1";
	 * the error paths pass exactly these values.
	 */
	public void setSessionId(String sessionId) {
		if (sessionId != null && !sessionId.equals("")) {
			this.sessionId = sessionId;
		}
	}

	public boolean isComplete() {
		return complete;
	}

	public boolean isErrOpen() {
		return errOpen;
	}

	public boolean isOutOpen() {
		return outOpen;
	}

	public void setComplete(boolean complete) {
		this.complete = complete;
	}

	public void setErrOpen(boolean isOpen) {
		this.errOpen = isOpen;
	}

	public void setOutOpen(boolean isOpen) {
		this.outOpen = isOpen;
	}

	public byte[] getErr() {
		return err;
	}

	public void setErr(byte[] err) {
		this.err = err;
	}

	public byte[] getOut() {
		return out;
	}

	public void setOut(byte[] out) {
		this.out = out;
	}

	public int getReturnCode() {
		return returnCode;
	}

	public void setReturnCode(int returnCode) {
		this.returnCode = returnCode;
	}

	public String getSessionId() {
		return this.sessionId;
	}

	public long getPollPeriod() {
		return this.pollPeriod;
	}

	public void setPollPeriod(long pollPeriod) {
		this.pollPeriod = pollPeriod;
	}

	/**
	 * Decodes out and err with the platform default charset and leaves out any stream that is
	 * null; ServerMgr returns this text to its callers.
	 */
	@Override
	public String toString() {
		StringBuffer buffer = new StringBuffer();

		buffer.append("Session ID: " + this.sessionId + "\n");
		buffer.append("Session complete: " + this.complete + "\n");
		buffer.append("Return code: " + this.returnCode + "\n");
		buffer.append("Poll period: " + this.pollPeriod + "\n");

		buffer.append("Standard output open: " + this.outOpen + "\n");
		if (out != null) {
			buffer.append("Standard out: \n[" + new String(this.out) + "]\n");
		}

		buffer.append("Standard error open: " + this.errOpen + "\n");
		if (err != null) {
			buffer.append("Standard error: \n[" + new String(this.err) + "]\n");
		}

		return buffer.toString();
	}
}
