/*
 * Remote EJB interface that compiles the syntax packages for a given locale.
 */
package com.hp.clif.provider;

import java.rmi.RemoteException;
import java.util.Locale;
import java.util.Set;

import javax.ejb.EJBObject;

public interface Compiler
extends EJBObject {

    public Set compile(Locale locale)
    throws RemoteException;

}
