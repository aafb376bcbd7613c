/*
 * Remote EJB home that creates ClifService beans, together with the names under which this home is
 * looked up.
 */
package com.hp.clif.server;

import java.rmi.RemoteException;

import javax.ejb.CreateException;

public interface ClifServiceHome extends AbstractServerHome {

	public static final String COMP_NAME = "java:comp/env/ejb/ClifService";

	public static final String JNDI_NAME = "ejb/ClifService";

	public ClifService create() throws CreateException, RemoteException;

}
