/*
 * Local home that creates ClifServiceLocal beans; ServerMgr looks it up by JNDI_NAME.
 */
package com.hp.clif.server;

import javax.ejb.CreateException;

public interface ClifServiceLocalHome extends AbstractServerLocalHome {

	public static final String COMP_NAME = "java:comp/env/ejb/ClifServiceLocal";

	public static final String JNDI_NAME = "ClifServiceLocal";

	public ClifServiceLocal create() throws CreateException;

}
