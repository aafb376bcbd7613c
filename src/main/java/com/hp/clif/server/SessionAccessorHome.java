package com.hp.clif.server;

/**
 * Home interface of the session bean which allows plugins to communicate with
 * the session buffer associated with a session.
 */
public interface SessionAccessorHome extends com.hp.clif.server.AbstractServerHome
{
  /** Name to bind this interface. */
  public static final String COMP_NAME = "java:comp/env/ejb/SessionAccessor";

  /** Name JNDI will use. */
  public static final String JNDI_NAME = "ejb/SessionAccessor";

  /**
   * Creates a handle to access a session.
   * 
   * @param sessionId The session for which to create a handle.
   * 
   * @return The handle to a specific session.
   */
  SessionAccessor create(String sessionId)
   throws javax.ejb.CreateException, java.rmi.RemoteException;
}
