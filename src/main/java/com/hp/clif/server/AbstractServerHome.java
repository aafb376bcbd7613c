package com.hp.clif.server;

import javax.ejb.EJBHome;

/**
 * The top-level CLIF remote home interface. (currently an empty place-holder)
 * 
 */
public interface AbstractServerHome extends EJBHome
{}
