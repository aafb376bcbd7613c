package com.hp.clif.server;

import javax.ejb.EJBLocalHome;

/**
 * The top-level CLIF local home interface. (currently an empty place-holder)
 * 
 */
public interface AbstractServerLocalHome extends EJBLocalHome
{}
