/*
 * Serves client command lines as a session bean. invoke checks the caller's token through the
 * environment adapter and decodes the base-64 env map and the arguments. It then matches the
 * arguments against the syntax repository for the client's locale, opens a session buffer in the
 * inherited clif object, and publishes a JMS map message naming the handler topic and the session
 * ID. The client then calls status with that ID to collect buffered output and error and to pass
 * input, until the session completes and is removed. Every failure becomes a completed ClifStatus
 * whose error stream holds a localized message in the client's encoding.
 */
package com.hp.clif.server;

import com.hp.clif.ClifConstants;
import com.hp.clif.ClifSession;
import com.hp.clif.server.mx.EnvAdapterLocal;
import com.hp.clif.server.mx.EnvAdapterLocalHome;
import com.hp.mx.portal.res.MxResourceBean;
import com.hp.mx.utilities.DebugSubsystem;
import com.hp.util.cof.CofOptionsParser;
import com.hp.util.ejb.EJBHomeFactory;
import com.hp.util.io.MessageWriter;
import com.hp.util.syntax.BadUsageException;
import com.hp.util.syntax.Syntax;
import com.hp.util.syntax.usage.SyntaxUsage;

import java.io.ByteArrayOutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.jms.ExceptionListener;
import javax.jms.JMSException;
import javax.jms.MapMessage;
import javax.jms.Session;
import javax.jms.Topic;
import javax.jms.TopicConnection;
import javax.jms.TopicConnectionFactory;
import javax.jms.TopicPublisher;
import javax.jms.TopicSession;
import javax.naming.NamingException;

import org.apache.commons.codec.base64.Base64;

public class ClifServiceBean extends AbstractServerBean {

	/**
	 * JNDI name looked up through the inherited context to find the topic that sendHandlerMessage
	 * publishes every handler request to.
	 */
	public static final String CLIF_TOPIC = "topic/clif";

	static String JMS_ROOT = "java:comp/env/jms/";

	/**
	 * Created once in ejbCreate and used to validate tokens, to resolve a token's user and to log
	 * a token off when its session completes.
	 */
	private EnvAdapterLocal serviceAdapter;

	/**
	 * These stay null until the first invoke calls setupJMSConnection; a null jmsConnection is the
	 * signal to connect again, and the exception listener relies on that by nulling it.
	 */
	private TopicConnection jmsConnection = null;
	private TopicSession jmsSession = null;
	private Topic clifTopic = null;

	private static DebugSubsystem logger = new DebugSubsystem(ClifServiceBean.class);

	/**
	 * Wraps both lookup and creation failures in EJBException, so bean creation fails instead of
	 * leaving serviceAdapter null for later calls.
	 */
	public void ejbCreate() throws EJBException {

		try {
			this.setupServiceAdapter();
		} catch (NamingException ne) {
			logger.severe("ClifService::ejbCreate: could not find bean: " + ne);
			throw new EJBException("Error in bean lookup.", ne);
		} catch (CreateException ce) {
			logger.severe("ClifService::ejbCreate: an error occured creating service beans.", new Object[] {ce});
			throw new EJBException("Error creating service beans.", ce);
		}
	}

	/**
	 * This method is called when the bean is removed.
	 * @throws EJBException
	 */
	@Override
	public void ejbRemove() throws EJBException {

		// Close errors are only logged, so removal goes ahead even when the broker cannot be
		// reached.
		try {
			this.closeJMSConnection();
		} catch (JMSException jmsex) {
			logger.severe("ClifService::ejbRemove: an error occured while closing JMS connection.", new Object[] {jmsex});
		}
	}

	/**
	 * Sets up the service adapter that is needed to interact with the
	 * environment.
	 *
	 * @throws NamingException
	 */
	private void setupServiceAdapter() throws NamingException, CreateException {
		EJBHomeFactory hf = EJBHomeFactory.getInstance();
		// Looks up the adapter's local home by name and creates one instance that the bean keeps
		// for its lifetime.
		EnvAdapterLocalHome home = (EnvAdapterLocalHome) hf.lookup("EnvAdapterLocal", EnvAdapterLocalHome.class);

		serviceAdapter = home.create();
	}

	private void setupJMSConnection() throws NamingException, JMSException {
		TopicConnectionFactory connectionFactory = (TopicConnectionFactory)
			this.context.lookup("java:/ConnectionFactory");
		// Both lookups come before the connection is made, so a failed one leaves none behind.
		clifTopic = (Topic) this.context.lookup(CLIF_TOPIC);

		// Registering the listener lets a broken connection reset jmsConnection to null, so the
		// next invoke reconnects.
		jmsConnection = connectionFactory.createTopicConnection();
		jmsConnection.setExceptionListener(new JMSExceptionListener());
		// Non-transacted with auto-acknowledge, so each publish takes effect without a commit.
		jmsSession = jmsConnection.createTopicSession(false, Session.AUTO_ACKNOWLEDGE);

		// The connection is started last, after the listener and the session exist.
		jmsConnection.start();
	}

	/**
	 * Closes the session before its connection, and skips each one that is null, so it does
	 * nothing before the first invoke has connected.
	 */
	private void closeJMSConnection() throws JMSException {

		if (jmsSession != null)
			jmsSession.close();

		if (jmsConnection != null)
			jmsConnection.close();
	}

	/**
	 * Writes a greeting, the arguments joined by spaces and one error line to the session's
	 * writers, then flushes both and returns ClifConstants.ERROR as the exit code. For example,
	 * args {"a","b"} print "Args: a b " with a trailing space.
	 */
	public static int test(ClifSession session) {

		System.out.println("CLIF SERVER: test() has been called!");

		String[] args = session.getArgs();

		MessageWriter out = session.getStdOutWriter();
		MessageWriter err = session.getStdErrWriter();

		out.println("Out: this is standard out. Hiya!");

		StringBuffer sb = new StringBuffer();
		for (int i=0; i<args.length; i++) {
			sb.append(args[i] + " ");
		}

		out.println("Args: " + sb.toString());
		err.println("Err: test: this is error...everything's going to be fine");
		out.flush();
		err.flush();

		return ClifConstants.ERROR;
	}

	/**
	 * Drops all syntax repositories held by the shared clif object.
	 */
	public void clear() {
		this.clif.clearSyntaxRepositories();
	}

    /**
     * The env is decoded before the token check, so even an invalid-token error is written in the
     * client's locale and encoding. The user parameter is replaced by the user the adapter
     * resolves from the token. On success the command runs elsewhere, and only the new session ID
     * comes back.
     */
    public ClifStatus invoke(String token, String user, Map env, String[] args) {

        // Decode any base-64 fields in the env map.
        env = base64Decode(env);

        // No session exists yet, so the error result passes a null session ID, which ClifStatus
        // keeps as "-1".
        boolean validToken = serviceAdapter.isValidToken(token);
		if (!validToken) {
			logger.severe("ClifService::invoke: client had invalid token.");
	
			return generalError(ClifConstants.INVALID_TOKEN, null, env);
		}
		
		// Decode any client arguments that are not US-ascii.
		args = decodeArgs(args, this.getClientProperty(env, "ENCODING"));

		// Replaces a null env with an empty map, because base64Decode returns a null map
		// unchanged.
		env = inspectClientEnv(env);

		// decodeArgs returns null for null args, so both cases are caught here.
		if (args == null || args.length == 0) {
			logger.severe("ClifService::invoke: no arguments passed in invoke");

			return generalError(ClifConstants.NO_SUCH_COMMAND, null, env);
		}

		SyntaxMatch syntaxMatch = null;

		// The locale comes from the LOCALE entry or falls back to the server default; each locale
		// has its own repository.
		Locale loc = this.getClientLocale(env);
		SyntaxRepository repo = this.clif.getSyntaxRepository(loc);
		try {
			// When no syntax fits, match throws BadUsageException, and badUsageError then prints
			// usage or help text.
			syntaxMatch = repo.match(args, env);

		} catch (BadUsageException e) {
			logger.warning("ClifService::invoke: could not find match for given syntax: " + e);

			return badUsageError(args, env, repo, e);
		}

		// Initialise session buffer.
		String sessionId = this.clif.createSession();
		// The buffer holds what the handler needs under the keys ARGS, SYNTAX_MATCH, LOCALE and
		// USER, next to the client env entries.
		SessionBuffer buffer = this.clif.getSessionBuffer(sessionId);
		buffer.setProperties(env);
		buffer.setProperty("ARGS", args);
		buffer.setProperty("SYNTAX_MATCH", syntaxMatch);
		buffer.setProperty("LOCALE", loc);
		user = serviceAdapter.getUserForToken(token);
		buffer.setProperty("USER", user);

		try {
			// Connects lazily on the first invoke, or again after the exception listener has
			// nulled the connection.
			if (jmsConnection == null) {
				this.setupJMSConnection();
			}

			this.sendHandlerMessage(syntaxMatch, sessionId);

		} catch (JMSException exception) {
			// The session is removed so that no buffer is left for a handler that was never told
			// about it. The error still carries the session ID, and its message pairs the command
			// name with the exception text.
			logger.severe("Failed to send message to CLIF handler for syntax match '" + syntaxMatch + "'. Related exception was:", new Object[] {exception});
			// Destroy session buffer that is no more useful!
			logger.warning("Removing session '" + sessionId + "' for failed CLIF command.");
			this.clif.removeSessionBuffer(sessionId);
			// Return an error.
			String[] margs = {args[0], exception.getMessage()};
			return this.generalError(ClifConstants.ERROR, sessionId, margs, env);
		} catch (NamingException ne) {
			// This NamingException comes from the JMS lookups in setupJMSConnection and is handled
			// like a failed send.
			logger.severe("ClifService::ejbCreate: could not find bean: " + ne);
			this.clif.removeSessionBuffer(sessionId);
			String[] margs = {args[0], ne.getMessage()};
			return this.generalError(ClifConstants.ERROR, sessionId, margs, env);
		}

		// The status returned is incomplete and keeps the default IN_PROGRESS return code.
		return new ClifStatus(sessionId);
	}

	/**
	 * The env is decoded and defaulted before the token check, so error messages are localized. A
	 * completed result ends the session by logging off the token and removing the buffer.
	 */
	public ClifStatus status(String token, String sessionId, Map env, byte[] clientIn, boolean inOpen) {

		// Decode any base-64 fields in the env map.
		env = base64Decode(env);
		
		env = inspectClientEnv(env);

		boolean validToken = serviceAdapter.isValidToken(token);
		if (!validToken) {
			logger.severe("ClifService::invoke: client had invalid token.");

			return generalError(ClifConstants.INVALID_TOKEN, sessionId, env);
		}

		SessionBuffer buffer = this.clif.getSessionBuffer(sessionId);
		// Reached for unknown session IDs and for sessions already removed after completion.
		if (buffer == null) {
			logger.severe("ClifService::status: could not get session buffer for session ID: " + sessionId);

			String[] margs = { sessionId };
			return generalError(ClifConstants.INVALID_SESSION_ID, sessionId, margs, env);
		}

    // The snapshot of output and error is taken before the client input is written, so it reflects
    // the buffer as it was when this call began. readClientInput's boolean result is ignored, and
    // dropped input is only logged.
    ClifStatus result = this.setupStatusResult(sessionId, buffer);

		// Read the client input. Note it is up to the handler to access
		// the {@link InputBuffer} through {@link SessionBuffer#getInput()}.
		this.readClientInput(sessionId, buffer, clientIn, inOpen);

		// Finish the status handling.
		if (result.isComplete()) {
			this.serviceAdapter.logoff(token);
			this.clif.removeSessionBuffer(sessionId);
		}

		return result;
	}

	/**
	 * A publisher is created and closed for each message, with timestamps disabled. The map
	 * carries HANDLER_ID, taken from the matched syntax's topic name, and SESSION_ID.
	 */
	private void sendHandlerMessage(SyntaxMatch match, String sessionId) throws JMSException {

		TopicPublisher publisher = this.jmsSession.createPublisher(this.clifTopic);
		publisher.setDisableMessageTimestamp(true);

		MapMessage message = this.jmsSession.createMapMessage();
		message.setString("HANDLER_ID", match.getTopicName());
		message.setString("SESSION_ID", sessionId);

		publisher.publish(message);
		publisher.close();
	}

	/**
	 * Copies the completion flag, the output and error bytes with their open flags, and the poll
	 * period from the buffer into a new status. The return code is set only when the session is
	 * complete and EXIT_CODE exists; otherwise it stays IN_PROGRESS.
	 */
	private ClifStatus setupStatusResult(String id, SessionBuffer buffer) {
		ClifStatus result = new ClifStatus(id);
		result.setComplete(buffer.isComplete());
		result.setOut(buffer.getOutput().read());
		result.setOutOpen(!buffer.getOutput().isClosed());
		result.setErr(buffer.getError().read());
		result.setErrOpen(!buffer.getError().isClosed());

		result.setPollPeriod(buffer.getPollPeriod());
		
		if (result.isComplete()) {
			Object prop = buffer.getProperty("EXIT_CODE");
			if (prop != null) {
				// EXIT_CODE must hold an Integer, or this cast throws ClassCastException.
				int exitCode = ((Integer) prop).intValue();
				result.setReturnCode(exitCode);
			}

			// Closing the input on completion makes readClientInput treat any later client input
			// as closed.
			buffer.getInput().close();
		}
	
		return result;
	}

	/**
	 * Writes non-empty input only while the input buffer is open, and returns false when input was
	 * dropped. An inOpen of false closes the input even when clientIn is empty or null.
	 */
	private boolean readClientInput(String id, SessionBuffer buffer, byte[] clientIn, boolean inOpen) {

		boolean readOk = true;

		if (clientIn != null && clientIn.length != 0) {
			if (!buffer.getInput().isClosed()) {
				buffer.getInput().write(clientIn);

			} else {
				readOk = false;
				// Ignore the client input/inOpen fields. The client clould not yet
				// know that the handler does not read its input any more.
				logger.warning("ClifService::status: input buffer for session Id '" + id + "' is closed. " +
					"Input from client will be ignored.");
			}
		}

		if (!inOpen)
			buffer.getInput().close();
		
		return readOk;
	}
	
	/**
	 * For future enhancement, for adaptation to user preferences and platform.
	 */
	private Map inspectClientEnv(Map m) {
		logger.finest("ClifServer::inspectEnv: Client env map: " + m);
		return (m != null ? m : new HashMap(0));
	}

	/**
	 * A missing key, a non-String value or a string that does not parse gives a null loc, which
	 * falls back to Locale.getDefault() with a warning. The warning shows null when the key is
	 * absent.
	 */
	private Locale getClientLocale(Map clientEnv) {
		Locale loc = null;
		String locString = null;
		if (clientEnv != null && clientEnv.containsKey("LOCALE")) {
			try {
				// The warning shows this placeholder when the cast fails, because locString is
				// then never reassigned.
				locString = "not_set";
				locString = (String) clientEnv.get("LOCALE");
				loc = CofOptionsParser.parseLocale(locString);

			} catch (ClassCastException e) {
				// keep default
			}
		}
		if (loc == null) {
			loc = Locale.getDefault();
			logger.warning("ClifService::getClientLocale: could not parse locale from <" + locString + ">. " +
				"Returning default: " + loc);
		}

		return loc;
	}
	
	/**
	 * Returns null for a null map, a missing key or a non-String value, and callers treat null as
	 * not set.
	 */
	private String getClientProperty(Map env, String key) {
		String prop = null;
		if (env != null && env.containsKey(key)) {
			try {
				prop = (String) env.get(key);

			} catch (ClassCastException e) {
				// keep default
			}
		}

		return prop;		
	}

	/**
	 * Builds a new bundle for the client locale on each call, so one error result looks it up
	 * several times.
	 */
	private ResourceBundle getResourceBundle(Map env) {
		Locale loc = this.getClientLocale(env);

		MxResourceBean resourceBean = new MxResourceBean(loc, "com.hp.clif.server.resource.ErrorMessages");

		return resourceBean.getBundle();
	}

	/**
	 * When the last argument equals the localized help word and the exception names a syntax, full
	 * help is printed; otherwise usage for args[0] is printed. args[0] exists because invoke
	 * rejects empty arguments first. The result is a completed BAD_USAGE status with an empty
	 * session ID, which ClifStatus keeps as "-1". A usage printer failure writes a generic ERROR
	 * message but keeps BAD_USAGE as the code.
	 */
	private ClifStatus badUsageError(String[] args, Map env, SyntaxRepository repo, BadUsageException badUsage) {

		ErrWriter errWriter = this.getErrorWriter(env);

		boolean help = this.helpOption(args, env);
		int err = ClifConstants.BAD_USAGE;

		String topic = args[0];
		SyntaxUsage usage = repo.getSyntaxUsage();
		Syntax syntax = badUsage.getSyntax();

		try {
			if (help && (syntax != null)) {
				usage.printHelpText(errWriter, syntax, 0);

			} else {
				usage.printUsage(topic, errWriter, 0);
			}

		} catch (IllegalArgumentException e) {
			errWriter.write(this.getErrorMessage(env, ClifConstants.ERROR, new String[]{topic, e.getMessage()}));
		}

		// Flushing first pushes the text held in the OutputStreamWriter into the byte stream;
		// without it getBytes could return an empty or cut message.
		errWriter.flush();
		byte[] errMessage = errWriter.getBytes();

		errWriter.close();

		return error(err, "", errMessage);
	}

	private ClifStatus generalError(int err, String sessionId, Map env) {
		return generalError(err, sessionId, new String[0], env);
	}

	/**
	 * args fill the {0}, {1} placeholders of the message looked up for the error code.
	 */
	private ClifStatus generalError(int err, String sessionId, String[] args, Map env) {

		ErrWriter errWriter = this.getErrorWriter(env);
		errWriter.write(this.getErrorMessage(env, err, args));

		errWriter.flush();
		byte[] errMessage = errWriter.getBytes();

		errWriter.close();

		return error(err, sessionId, errMessage);
	}

	/**
	 * Every error result is final: it is complete, both streams are marked closed, there is no
	 * output, and the message goes on the error stream.
	 */
	private ClifStatus error(int err, String sessionId, byte[] message) {
		ClifStatus errResult = new ClifStatus(sessionId);
		errResult.setReturnCode(err);
		errResult.setComplete(true);
		errResult.setOutOpen(false);
		errResult.setErrOpen(false);
		errResult.setErr(message);

		return errResult;
	}

	/**
	 * The error code indexes ClifConstants.resource_names, and an out-of-range code such as -1
	 * uses the key "unknown".
	 */
	private String getErrorMessage(Map env, int err, String[] args) {
		ResourceBundle res = this.getResourceBundle(env);

		String resource = "unknown";
		if (err >= 0 && err < ClifConstants.resource_names.length) {
			resource = ClifConstants.resource_names[err];
		}

		return MessageFormat.format(res.getString(resource), (Object[]) args);
	}

	/**
	 * Uses the client's ENCODING when it is set and supported. An unsupported name is logged, and
	 * the writer falls back to the platform default charset.
	 */
	private ErrWriter getErrorWriter(Map env) {

		Locale loc = this.getClientLocale(env);
		ResourceBundle res = this.getResourceBundle(env);
		String encoding = this.getClientProperty(env, "ENCODING");
		// For future use.
		this.getClientProperty(env, "LINE_END");

		ByteArrayOutputStream outStream = new ByteArrayOutputStream();

		ErrWriter errWriter = null;
		if (encoding != null) {
			try {
				errWriter = new ErrWriter(outStream, encoding, res, loc);

			} catch (UnsupportedEncodingException e) {
				StringBuffer sb = new StringBuffer();
				sb.append("ClifServiceBean::getErrorWriter: ");
				sb.append("Client has requested an unsupported encoding: \"");
				sb.append(encoding);
				sb.append("\". Using default encoding.");
				logger.warning(sb.toString());
			}
		}

		if (errWriter == null) {
			errWriter = new ErrWriter(outStream, res, loc);
		}
		
		return errWriter;
	}

	/**
	 * The help word comes from the client's bundle, so it follows the client locale; args must not
	 * be empty.
	 */
	private boolean helpOption(String[] args, Map env) {
		ResourceBundle res = this.getResourceBundle(env);
		return res.getString("help").equals(args[args.length-1]);
	}

	/**
	 * Treats each char of an argument as one byte (its low 8 bits) and decodes the bytes with the
	 * client encoding. For example, under UTF-8 the chars 0xC3 and 0xA9 become the single char é.
	 * With no encoding the args are returned as they are; with an unsupported one every argument
	 * is returned undecoded.
	 */
	private String[] decodeArgs(String[] args, String encoding) {

		if (args == null)
			return null;

		if (encoding == null)
			return args;

		String[] decodedArgs = new String[args.length];

		try {
			for (int i=0; i<args.length; i++) {
				int numBytes = args[i].length();
				byte[] bytes = new byte[numBytes];
				for (int j=0; j<numBytes; j++)
					bytes[j] = (byte) args[i].charAt(j);

				decodedArgs[i] = new String(bytes, encoding);
			}

		} catch (UnsupportedEncodingException e) {
			StringBuffer sb = new StringBuffer();
			sb.append("ClifServiceBean.decodeArgs: Unsupported encoding: ");
			sb.append(encoding);
			sb.append(".  Using undecoded arguments.");

			logger.warning(sb.toString());
			decodedArgs = args;
		}

		return decodedArgs;
	}

	/**
	 * Decode the values of a given client Map with the base-64 scheme.
	 *
	 * @param env
	 * @return The original env map or a new one with the decoded values.
	 */
	private static Map base64Decode(Map env) {
		
		// A null map stays null here and is replaced later by inspectClientEnv.
		if (env == null || env.size() == 0)
			return env;
		
		HashMap newEnv = new HashMap();

		Set entrySet = env.entrySet();
		Iterator iter = entrySet.iterator();

		while (iter.hasNext()) {
			Map.Entry entry = (Map.Entry) iter.next();

			// Every value must be a String, or the cast throws ClassCastException. Keys are copied
			// without decoding, and both getBytes and new String use the platform default charset.
			byte[] encodedBytes = ((String) entry.getValue()).getBytes();
			byte[] decodedBytes = Base64.decode(encodedBytes);
			
			String decodedValue = new String(decodedBytes);

			newEnv.put(entry.getKey(), decodedValue);
		}
		
		return newEnv;
	}
	
	/**
	 * A MessageWriter backed by an in-memory byte stream, so error text can be returned as bytes
	 * in a status. The encoding constructor throws for unknown names, which lets getErrorWriter
	 * fall back to the default-charset one.
	 */
	private class ErrWriter extends MessageWriter {

		ByteArrayOutputStream byteStream;

		public ErrWriter(ByteArrayOutputStream outStream, String encoding, ResourceBundle res, Locale loc) throws
			UnsupportedEncodingException {
			super(new OutputStreamWriter(outStream, encoding), res, loc);
			this.byteStream = outStream;
		}

		public ErrWriter(ByteArrayOutputStream outStream, ResourceBundle res, Locale loc) {
			super(new OutputStreamWriter(outStream), res, loc);
			this.byteStream = outStream;
		}

		/**
		 * Holds only what has already been flushed through the writer.
		 */
		public byte[] getBytes() {
			return this.byteStream.toByteArray();
		}
	}
	
	private class JMSExceptionListener implements ExceptionListener {

		public void onException(JMSException e) {
			// The broken connection and its session are closed, so the next invoke opens new
			// ones without leaking these.
			try {
				closeJMSConnection();
			} catch (JMSException closeException) {
				logger.warning("ClifService::onException: could not close the JMS connection: " + closeException);
			}
			// Nulling the connection is enough to make invoke reconnect; setupJMSConnection
			// replaces the session and the topic.
			jmsConnection = null;
		}
	}

}
