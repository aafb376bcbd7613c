package com.hp.clif.server;

import javax.ejb.EJBObject;

/**
 * The top-level CLIF remote server interface.
 * 
 */
public interface AbstractServer extends EJBObject
{}
