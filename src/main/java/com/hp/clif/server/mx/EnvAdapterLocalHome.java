package com.hp.clif.server.mx;

/**
 * This is the interface of the home class for the environment adapter.
 */
public interface EnvAdapterLocalHome
 extends com.hp.clif.server.AbstractServerLocalHome {

  /** The name of the interface in the context. */
  public static final String COMP_NAME =
   "java:comp/env/ejb/EnvAdapterLocal";
  
  /** The default name used by JNDI. */
  public static final String JNDI_NAME =
   "EnvAdapterLocal";

  /**
   * Create method for this class.
   * 
   * @return The local interface of the environment adapter bean.
   */
  public EnvAdapterLocal create ()
   throws javax.ejb.CreateException;
} // EnvAdapterLocalHome
