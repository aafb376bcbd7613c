/*
 * Checks that an ExecutorBean created while a second MBean server exists still dispatches to a
 * handler registered in the platform server's ProviderMgr: Exit's code 4 must land in the session
 * buffer as EXIT_CODE.
 */
package com.hp.clif.provider;

import static org.junit.Assert.assertEquals;

import com.hp.clif.ClifClient;
import com.hp.clif.ClifConstants;
import com.hp.clif.ClifSession;
import com.hp.clif.server.ServerMgrMBean;
import com.hp.clif.server.SessionAccessorHome;

import ejbhost.Host;

import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;

import org.junit.Test;

/**
 * Handler dispatch of an ExecutorBean created while more than one MBean server exists.
 */
public class ExecutorBeanTest {

    /**
     * A registered handler that only returns its exit code.
     */
    public static class Exit {
        public int exit(ClifSession session) {
            return 4;
        }
    }

    @Test
    public void theProviderMBeanIsFoundOnTheMBeanServerThatHoldsIt() throws Exception {
        ServerMgrMBean server = ClifClient.serverMgr();
        ProviderMgrMBean provider = ClifClient.mbean("CLIF:type=provider,name=" + Host.PROVIDER, ProviderMgrMBean.class);
        provider.addHandler("exit", new Exit());
        // Created before ejbCreate so the bean starts with more than one MBean server present;
        // released in finally, along with the handler.
        MBeanServer other = MBeanServerFactory.createMBeanServer();
        try {
            ExecutorBean executor = new ExecutorBean();
            executor.setMessageDrivenContext(null);
            executor.ejbCreate();
            String id = server.createSession();
            SessionAccessorHome home = ClifClient.lookup(SessionAccessorHome.JNDI_NAME);
            // The session is one that ServerMgr created, wrapped for the executor; its buffer is
            // removed after the check.
            executor.invoke(new SessionAdapter(home.create(id)), false, "exit", "exit");
            assertEquals(4, server.getSessionBuffer(id).getProperty(ClifConstants.EXIT_CODE));
            server.removeSessionBuffer(id);
        } finally {
            MBeanServerFactory.releaseMBeanServer(other);
            provider.removeHandler("exit");
        }
    }
}
