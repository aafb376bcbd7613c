package com.hp.util.ejb;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
 * Stand-in for the EJBHomeFactory utility, which no registry serves: finds EJB homes in the JNDI
 * tree that jndi.properties configures.
 */
public class EJBHomeFactory {

    private static final EJBHomeFactory INSTANCE = new EJBHomeFactory();

    public static EJBHomeFactory getInstance() {
        return INSTANCE;
    }

    public Context getInitialContext() throws NamingException {
        return new InitialContext();
    }

    /**
     * The object bound at the name; a ClassCastException when it is not of the home class.
     */
    public Object lookup(String name, Class homeClass) throws NamingException {
        return homeClass.cast(getInitialContext().lookup(name));
    }
}
