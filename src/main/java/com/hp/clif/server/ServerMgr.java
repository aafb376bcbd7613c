package com.hp.clif.server;

import com.hp.clif.server.mx.EnvAdapterLocal;
import com.hp.clif.server.mx.EnvAdapterLocalHome;
import com.hp.util.ejb.EJBHomeFactory;

import java.rmi.RemoteException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import javax.ejb.CreateException;
import javax.management.NotCompliantMBeanException;
import javax.management.StandardMBean;
import javax.naming.NamingException;

import org.apache.commons.codec.base64.Base64;

/**
 * Managed Bean to manage the CLIF server sessions and syntax repositories.
 * 
 */

public class ServerMgr extends StandardMBean implements ServerMgrMBean {

	/**
	 * Constant for the CLIF Server managed bean object name.
	 */
	public static final String OBJECT_NAME = "CLIF:type=server";

	private long sessionNumber;
	private Map sessionMap = Collections.synchronizedMap(new HashMap());
	private Map syntaxMap = Collections.synchronizedMap(new HashMap());

	/**
	 * Constructor.
	 * 
	 * @throws NotCompliantMBeanException
	 */
	public ServerMgr() throws NotCompliantMBeanException {
		super(ServerMgrMBean.class);
	}

	/**
	 * Create a session buffer for a client command.
	 * 
	 * @return The session ID.
	 */
	public String createSession() {
		String sessionId;
		synchronized (this.sessionMap) {
			sessionNumber++;
			sessionId = Long.toString(sessionNumber);

			SessionBuffer sessionBuffer = new SessionBuffer();
			this.sessionMap.put(sessionId, sessionBuffer);
		}
		return sessionId;
	}

	/**
	 * Obtain a local connection to the environment adapter Bean.
	 * 
	 * @return A local connection.
	 * @throws NamingException
	 * @throws RemoteException
	 * @throws CreateException
	 */
	protected EnvAdapterLocal getEnvAdapter()
		throws NamingException, RemoteException, CreateException {
		EJBHomeFactory hf = EJBHomeFactory.getInstance();
		EnvAdapterLocalHome adapterHome = (EnvAdapterLocalHome) hf.lookup("EnvAdapterLocal", EnvAdapterLocalHome.class);

		return adapterHome.create();
	}

	/**
	 * Obtain a local connection to the ClifService Bean.
	 * 
	 * @return A local connection.
	 * @throws NamingException
	 * @throws RemoteException
	 * @throws CreateException
	 */
	protected ClifServiceLocal getServer()
		throws NamingException, RemoteException, CreateException {
		EJBHomeFactory hf = EJBHomeFactory.getInstance();
		ClifServiceLocalHome serverHome = (ClifServiceLocalHome) hf.lookup(ClifServiceLocalHome.JNDI_NAME, ClifServiceLocalHome.class);

		return serverHome.create();
	}

	/**
	 * Return the set of locales for which syntax repositories are loaded.
	 * 
	 * @return Locales with a loaded syntax repository.
	 */
	public Set getDefinedLocales() {
		return syntaxMap.keySet();
	}

	/**
	 * Get a list of the currently open client session IDs.
	 * 
	 * @return List of session IDs.
	 */
	public Set getOpenSessions() {
		return sessionMap.keySet();
	}

	/**
	 * Retrieve the client session buffer associated with a session ID.
	 * 
	 * @param sessionId The session ID in question.
	 * @return The associated session buffer.
	 */
	public SessionBuffer getSessionBuffer(String sessionId) {
		return (SessionBuffer) sessionMap.get(sessionId);
	}

	/**
	 * @param locale Navigate to the {@link SyntaxRepository} for the give locale.
	 * @return The repository.
	 */
	public SyntaxRepository getSyntaxRepository(Locale locale) {
		synchronized (this.syntaxMap) {
			SyntaxRepository syntaxRepo = (SyntaxRepository) this.syntaxMap.get(locale);
			if (syntaxRepo == null) {
				syntaxRepo = new SyntaxRepository(locale);
				this.syntaxMap.put(locale, syntaxRepo);
			}
			return syntaxRepo;
		}
	}

	/**
	 * Get the default SyntaxRepository
	 * 
	 * @return The default syntax repository.
	 */
	public SyntaxRepository getDefaultSyntaxRepository() {
		return this.getSyntaxRepository(Locale.getDefault());
	}

	/**
	 *  Clear all of the loaded syntax repositories.
	 */
	public void clearSyntaxRepositories() {
		synchronized (this.syntaxMap) {
			this.syntaxMap.clear();
		}
	}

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
		throws NamingException, RemoteException, CreateException {

		StringTokenizer tokenizer = new StringTokenizer(arguments);
		String[] args = new String[tokenizer.countTokens()];
		for (int x = 0; x < args.length; x++) {
			args[x] = tokenizer.nextToken();
		}

		ClifServiceLocal server = this.getServer();
		EnvAdapterLocal adapter = this.getEnvAdapter();
		String user = "Administrator";
		String token = adapter.getValidToken(user);
		
		Map environment = new HashMap();
		environment.put("LINE_END", new String(Base64.encode("\n".getBytes())));
		environment.put("ENCODING", new String(Base64.encode("US-ASCII".getBytes())));
		
		ClifStatus result = server.invoke(token, user, environment, args);

		return result.toString();
	}

	/**
	 * Clean up session buffers.
	 * 
	 * @param sessionId The session ID.
	 */
	public void removeSessionBuffer(String sessionId) {
		this.sessionMap.remove(sessionId);
	}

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
		throws NamingException, RemoteException, CreateException {
		input = input + '\n';
		
		ClifServiceLocal clifServer = this.getServer();
		EnvAdapterLocal adapter = this.getEnvAdapter();
		String user = "Administrator";
		String token = adapter.getValidToken(user);
		
		byte[] clientInput = input.getBytes();
		
		boolean inOpen = true;
		
		Map environment = new HashMap();
		environment.put("LINE_END", new String(Base64.encode("\n".getBytes())));
		environment.put("ENCODING", new String(Base64.encode("US-ASCII".getBytes())));
		
		ClifStatus result = clifServer.status(token, sessionId, environment, clientInput, inOpen);
		return result.toString();
	}

}
