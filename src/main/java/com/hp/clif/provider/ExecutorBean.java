package com.hp.clif.provider;

import com.hp.clif.ClifConstants;
import com.hp.clif.ClifSession;
import com.hp.clif.server.SessionAccessor;
import com.hp.clif.server.SessionAccessorHome;
import com.hp.mx.utilities.DebugSubsystem;
import com.hp.util.ejb.EJBHomeFactory;
import com.hp.util.syntax.Syntax;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.rmi.RemoteException;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.MessageDrivenBean;
import javax.ejb.MessageDrivenContext;
import javax.jms.JMSException;
import javax.jms.MapMessage;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.MBeanServerInvocationHandler;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;
import javax.naming.Context;
import javax.naming.NamingException;

/**
 * This class processes command requests received as JMS messages.
 * 
 */
public class ExecutorBean implements MessageDrivenBean, MessageListener {

    /**
     * The trailing space is part of the prefix, so "static" followed by anything else is read as a
     * class or handler name.
     */
    public static final String STATIC_QUALIFIER = "static ";

    /**
     * Only the first colon splits, so the method part keeps any later colons.
     */
    public static final String METHOD_SEPARATOR = ":";

    /**
     * Handler methods must declare exactly one ClifSession parameter.
     */
    public static final Class[] HANDLER_PARAMETERS = new Class[] { ClifSession.class };

    private String providerName;
    private ProviderMgrMBean handlerMBean;

    private MessageDrivenContext context;

    private DebugSubsystem logger = new DebugSubsystem(ExecutorBean.class);

    private static final String EXECUTE_METHOD = "execute";

    public ExecutorBean() {
        // Nothing more to init.
    }

    /**
     * @throws EJBException
     * @see javax.ejb.EnterpriseBean
     */
    public void ejbCreate() throws EJBException {
        // The ProviderMgr is an MX mbean needed to get
        // access to handlers.
        setHandlerMBean(null);
    }

    public void setMessageDrivenContext(MessageDrivenContext context) throws EJBException {
        this.context = context;
    }

    public void ejbRemove() throws EJBException {

    }

    /**
     * Action name forms: "static a.B:list" calls list on class a.B by name; "h:list" calls list on
     * the handler instance registered as h; "a.B" alone instantiates a.B and calls execute. The
     * listed checked exceptions are logged, not rethrown.
     */
    public void onMessage(Message message) {

        try {
            MapMessage mapMessage = (MapMessage) message;

            String sessionId = mapMessage.getString(MessageConstants.SESSION_ID);

            SessionAdapter session = new SessionAdapter(getSession(sessionId));

            Syntax syntax = session.getSyntax();

            String actionName = syntax.getActionName();
            // Example: "static a.B:list" leaves targetName "a.B:list", entityName "a.B" and
            // methodName "list".
            boolean isStaticInvocation = actionName.startsWith(STATIC_QUALIFIER);

            String targetName = isStaticInvocation ? actionName
                    .substring(STATIC_QUALIFIER.length()) : actionName;

            int sep = getMethodSeparatorIndex(targetName);
            String entityName = sep < 0 ? targetName : targetName.substring(0, sep);
            // No separator leaves methodName null, which selects the execute path in invoke.
            String methodName = sep < 0 ? null : targetName.substring(sep + 1);

            invoke(session, isStaticInvocation, entityName, methodName);

        } catch (JMSException exception) {
            // Not much to do here, we don't throw this exception upwards,
            // at most it would have been difficult to notify the error.
            this.logger.severe("Incorrect message format: " + exception);
        } catch (RemoteException exception) {
            this.logger.severe("Unable to retrieve syntax match: " + exception);
        } catch (NamingException exception) {
            // Unable to locate clif session home
            this.logger.severe("Unable to locate clif session: " + exception);
        } catch (CreateException exception) {
            this.logger.severe("Unable to create clif session: " + exception);
        }

    }

    /**
     * Resolves the handler, calls its method with the session, and stores the returned exit code
     * on the session after closing it. A handler or class that cannot be resolved ends the
     * session with 1 (ERROR).
     */
    protected void invoke(
            SessionAdapter session,
            boolean isStaticInvocation,
            String entityName,
            String methodName) {

        Object handlerInstance = null;
        Class handlerClass = null;
        // In the static form with a method, handlerInstance stays null, so the named method must
        // be static.
        if (!isStaticInvocation && methodName != null) {
            handlerInstance = this.handlerMBean.getHandler(entityName);
            if (handlerInstance == null) {
                this.logger.severe("Unknown handler instance: " + entityName);
                session.close();
                session.setExitCode(ClifConstants.ERROR);
                return;
            }
            handlerClass = handlerInstance.getClass();
        } else {
            try {
                handlerClass = Class.forName(entityName);
            } catch (ClassNotFoundException exception) {
                this.logger.severe("Unknown handler class: " + exception);
                session.close();
                session.setExitCode(ClifConstants.ERROR);
                return;
            }
        }

        // Starts as ERROR, so every failure inside the try still reports an error through the
        // finally block.
        int code = ClifConstants.ERROR;
        try {

            // Without a method name the class is built with its no-argument constructor and
            // execute(ClifSession) is called, as in ClifCommand.
            if (methodName == null) {
                methodName = EXECUTE_METHOD;
                handlerInstance = handlerClass.newInstance();
            }

            // getDeclaredMethod finds only methods declared by handlerClass itself, not inherited
            // ones. A non-public method then fails with IllegalAccessException.
            Method method = handlerClass.getDeclaredMethod(methodName, HANDLER_PARAMETERS);

            Object[] args = new Object[] { session };
            Object ec = method.invoke(handlerInstance, args);
            // A void or non-Integer return counts as OK.
            code = (ec != null && ec instanceof Integer) ? ((Integer) ec).intValue()
                    : ClifConstants.OK;

        } catch (SecurityException securityException) {
            this.logger.severe("Access denied to handler method: " + securityException);
            return;
        } catch (NoSuchMethodException noSuchMethodException) {
            this.logger.severe("Unknown handler method: " + noSuchMethodException);
            return;
        } catch (IllegalArgumentException illegalArgumentException) {
            this.logger.severe("Illegal args passed to handler method: "
                    + illegalArgumentException);
            return;
        } catch (IllegalAccessException illegalAccessException) {
            this.logger.severe("Access denied to invoking handler method: " + illegalAccessException);
            return;
        } catch (InstantiationException instantiationException) {
            this.logger
                    .severe("Failed to create handler instance: " + instantiationException);
            return;
        } catch (InvocationTargetException invocationTargetException) {
            // Print stack trace for exception that not caught :
            // let the client know what went wrong.
            Throwable t = invocationTargetException.getTargetException();
            // Falls back from the target, to the cause, to the wrapper, so some trace always
            // reaches the client's standard error.
            if (t == null) {
                t = invocationTargetException.getCause();
            }
            if (t == null) {
                t = invocationTargetException;
            }
            t.printStackTrace(session.getStdErrWriter());

            this.logger.severe("Failed to invoke handler method: " + invocationTargetException);
            return;
        } catch (Exception exception) {
            this.logger.severe("Unexpected error occured in handler method: " + exception);
            return;
        } finally {
            // Runs for every outcome of the try, including its early returns. The session is
            // closed, which flushes what the handler wrote, before the exit code marks it complete.
            session.close();
            session.setExitCode(code);
        }
    }

    private int getMethodSeparatorIndex(String targetName) {
        return targetName.indexOf(METHOD_SEPARATOR);
    }

    /**
     * Each message gets its own SessionAccessor, created for that session id.
     */
    protected SessionAccessor getSession(String sessionId) throws NamingException,
            RemoteException, CreateException {

        // Get the JNDI home object.
        EJBHomeFactory hf = EJBHomeFactory.getInstance();
        SessionAccessorHome sessionHome = (SessionAccessorHome) hf.lookup(
                "ejb/SessionAccessor", SessionAccessorHome.class);

        return sessionHome.create(sessionId);

    }

    /**
     * A non-null argument is used as the manager as given. With null, the provider name comes from
     * the environment (default "example"), and a proxy is made for the MBean
     * CLIF:name=example,type=provider on the first local MBean server that holds it. A malformed
     * name, or no server holding the MBean, throws EJBException.
     */
    void setHandlerMBean(ProviderMgrMBean handlerMBean) {

        if (handlerMBean == null && this.handlerMBean == null) {

            try {
                Context ic = EJBHomeFactory.getInstance().getInitialContext();
                Context env = (Context) ic.lookup("java:comp/env");
                this.providerName = (String) env.lookup("providerName");
            } catch (NamingException exception) {
                this.providerName = "example";
                this.logger.severe("Missing 'providerName' configuration, assuming default value: "
                        + this.providerName);
            }

            // Look up the provider manager MBean.
            try {

                Hashtable keys = new Hashtable();
                keys.put(ProviderMgr.TYPE, ProviderMgr.TYPE_VALUE);
                keys.put(ProviderMgr.NAME, this.providerName);

                ObjectName name = new ObjectName(ProviderMgr.DOMAIN, keys);

                // Search all known MBean servers.
                List mBeanServers = MBeanServerFactory.findMBeanServer(null);

                // Creating a proxy does not contact the server, so only a server that holds the
                // MBean is given one.
                Iterator it = mBeanServers.iterator();
                while (it.hasNext() && this.handlerMBean == null) {
                    MBeanServer mBeanServer = (MBeanServer) it.next();
                    if (mBeanServer.isRegistered(name)) {
                        this.handlerMBean = MBeanServerInvocationHandler
                                .newProxyInstance(mBeanServer, name, ProviderMgrMBean.class, false);
                    }
                }

            } catch (MalformedObjectNameException exception) {
                this.logger
                        .severe(
                                "Failed to obtain CLIF ClifCommand JMX MBean due to an error with the MBean name:",
                                new Object[] { exception });
                throw new EJBException("Failed to get CLIF ClifCommand MBean", exception);
            }

            // Reached when no MBean server holds the MBean.
            if (this.handlerMBean == null) {
                this.logger.severe("Failed to obtain CLIF ClifCommand JMX MBean.");
                throw new EJBException("Failed to get CLIF MBean.");
            }

        } else {
            // Use the given ProviderMgr instead of looking one up.
            this.handlerMBean = handlerMBean;
        }
    }

}
