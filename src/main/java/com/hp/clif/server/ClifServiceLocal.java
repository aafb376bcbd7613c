/*
 * Local view of the service: invoke starts a command and returns its session ID, and status polls
 * that session and passes client input.
 */
package com.hp.clif.server;

import java.util.Map;

public interface ClifServiceLocal extends AbstractServerLocal {

	ClifStatus invoke(String token, String user, Map env, String[] args);

	ClifStatus status(String token, String sessionId, Map env, byte[] clientIn, boolean inOpen);
}
