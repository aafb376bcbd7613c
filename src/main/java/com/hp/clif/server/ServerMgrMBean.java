package com.hp.clif.server;

import java.rmi.RemoteException;
import java.util.Locale;
import java.util.Set;

import javax.ejb.CreateException;
import javax.naming.NamingException;

/**
 * @see com.hp.clif.server.ServerMgr
 */
public interface ServerMgrMBean {

	/**
	 * Create a session buffer for a client command.
	 * @return The session ID.
	 */
	public String createSession();

	/**
	 * Return the set of locales for which syntax repositories are loaded.
	 * 
	 * @return Locales with a loaded syntax repository.
	 */
	public Set getDefinedLocales();

	/**
	 * Get a list of the currently open client session IDs.
	 *
	 * @return List of session IDs.
	 */
	public Set getOpenSessions();

	/**
	 * Retrieve the client session buffer associated with a session ID.
	 * 
	 * @param sessionId The session ID in question.
	 * @return The associated session buffer.
	 */
	public SessionBuffer getSessionBuffer(String sessionId);

	/**
	 * @param locale Navigate to the {@link SyntaxRepository} for the give locale.
	 * @return The repository.
	 */
	public SyntaxRepository getSyntaxRepository(Locale locale);

	/** 
	 * Get the default SyntaxRepository
	 * @return The default syntax repository.
	 */
	public SyntaxRepository getDefaultSyntaxRepository();

	/** 
	 * Clear all of the loaded syntax repositories.
	 */
	public void clearSyntaxRepositories();

	/**
	 * Invoke a command through the ClifService Bean.
	 *
	 * @param arguments Space-delimited command line arguments.
	 * @return The resulting <code>ClifStatus</code> object as a <code>String</code>
	 * @throws NamingException
	 * @throws RemoteException
	 * @throws CreateException
	 */
	public String invokeHandler(String arguments)
		throws NamingException, RemoteException, CreateException;

	/**
	 * Clean up session buffers.
	 * 
	 * @param sessionId The session ID.
	 */
	public void removeSessionBuffer(String sessionId);

	/**
	 * Obtain status of a long running command through the Clif Service Bean.
	 *
	 * @param sessionId The session ID of the command to get status for.
	 * @param input User input to pass along to the command.
	 * @return The resulting <code>ClifStatus</code> object as a <code>String</code>
	 * @throws NamingException
	 * @throws RemoteException
	 * @throws CreateException
	 */
	public String statusHandler(String sessionId, String input)
		throws NamingException, RemoteException, CreateException;

}
