package com.hp.clif.server;

import java.rmi.RemoteException;

/**
 * The CLIF local/remote interface.
 * 
 */
public interface ClifService extends AbstractServer {
	/**
	 * Remote EJB interface methods must declare RemoteException.
	 */
	public void clear() throws RemoteException;
}
