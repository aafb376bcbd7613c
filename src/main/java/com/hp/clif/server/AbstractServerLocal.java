package com.hp.clif.server;

import javax.ejb.EJBLocalObject;

/**
 * The top-level CLIF local object interface. (currently an empty place-holder)
 * 
 */
public interface AbstractServerLocal extends EJBLocalObject
{}
