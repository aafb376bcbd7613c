/*
 * Runs as a JMX standard MBean that keeps handler objects by name so they can be looked up.
 * Building one asks the CLIF service to clear itself. After that, handlers are added, removed and
 * fetched by name through the MBean, and listHandlers reports the names. All of these calls share
 * one HashMap.
 */
package com.hp.clif.provider;

import com.hp.clif.server.ClifService;
import com.hp.clif.server.ClifServiceHome;
import com.hp.mx.utilities.DebugSubsystem;
import com.hp.util.ejb.EJBHomeFactory;

import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.ejb.CreateException;
import javax.management.NotCompliantMBeanException;
import javax.management.StandardMBean;
import javax.naming.NamingException;

/**
 * Keeps the named handler instances of a CLIF provider.
 */
public class ProviderMgr extends StandardMBean implements ProviderMgrMBean {

    public static final String DOMAIN = "CLIF";
    public static final String NAME = "name";
    public static final String TYPE = "type";
    public static final String TYPE_VALUE = "provider";
    
    private DebugSubsystem logger;
    
    private Map handlerInstances;

    public ProviderMgr()
    throws NotCompliantMBeanException {

        // Declares ProviderMgrMBean as the management interface, so its methods are the operations
        // exposed over JMX.
        super(ProviderMgrMBean.class);

        this.logger = new DebugSubsystem(ProviderMgr.class);

        this.handlerInstances = new HashMap();
        // The clear request runs once for each new manager, and its failures are only logged, so
        // construction still succeeds.
        requestClear();
        
    }
    
    public void sendMessage() {
    }
    
    public void requestClear() {
        
        ClifService server = null;
        
        try {                                            
            EJBHomeFactory hf = EJBHomeFactory.getInstance();
            ClifServiceHome serverHome = (ClifServiceHome)hf.lookup(
                "ejb/ClifService", ClifServiceHome.class
            );
            server = serverHome.create();
            server.clear();

        } catch (NamingException exception) {
            // A missing service home is logged at fine level only, unlike the create and clear
            // failures.
            this.logger.fine("Unable to locate CLIF server home: " + exception);
        } catch (CreateException exception) {
            this.logger.severe("Unable to create CLIF server: " + exception);
        } catch (RemoteException exception) {
            this.logger.severe("Unable to clear CLIF server: " + exception);
        }

    }
    
    public void addHandler(String name, Object handler) {
        // Adding under a name already present replaces the earlier handler.
        this.handlerInstances.put(name, handler);
    }
    
    public void removeHandler(String name) {
        this.handlerInstances.remove(name);
    }
    
    public Object getHandler(String name) {
        // Returns null for a name that was never added or has been removed.
        return this.handlerInstances.get(name);
    }    
    
    public String listHandlers() {
        // Puts a space after each name in HashMap order; for example, handlers a and b give "a b
        // ", and no handlers give an empty string.
        StringBuffer sb = new StringBuffer();
        for (Iterator iter = this.handlerInstances.keySet().iterator(); iter.hasNext();) {
            sb.append(iter.next().toString());
            sb.append(" ");
        }
        return sb.toString();
    }
    
        
}
