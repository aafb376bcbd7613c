/*
 * Home interface that creates Compiler beans, with the component-environment and global JNDI names
 * for it.
 */
package com.hp.clif.provider;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface CompilerHome extends EJBHome
{
    public static final String COMP_NAME = "java:comp/env/ejb/Compiler";
    public static final String JNDI_NAME = "ejb/clif/compiler/Compiler";

    Compiler create() throws CreateException, RemoteException;
}
