/*
 * Exercises the server on the deployed host through the ServerMgr console, ClifClient calls and
 * ClifServiceBean instances created by hand, covering command runs, error replies, syntax
 * repositories and session admin. Tests that change shared state, such as JNDI bindings or which
 * MBean server holds ServerMgr, restore it in finally, because every test uses the same host.
 */
package com.hp.clif.server;

import static com.hp.clif.ClifClient.env;
import static com.hp.clif.ClifClient.run;
import static com.hp.clif.ClifClient.serverMgr;
import static com.hp.clif.ClifClient.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.hp.clif.ClifClient;
import com.hp.clif.ClifConstants;
import com.hp.clif.provider.CompilerHome;
import com.hp.clif.provider.ProviderMgrMBean;

import java.lang.management.ManagementFactory;
import java.util.HashSet;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Set;

import javax.management.JMX;
import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.ObjectName;
import javax.naming.Context;
import javax.naming.InitialContext;

import org.apache.activemq.broker.BrokerRegistry;
import org.apache.activemq.broker.region.Destination;
import org.apache.activemq.command.ActiveMQTopic;
import org.junit.Test;

/**
 * The server through the deployed host: console, client calls, error replies, syntax
 * repositories and session admin.
 */
public class ServerTest {

    @Test
    public void consoleRunsTheTestCommand() throws Exception {
        ServerMgrMBean console = serverMgr();
        // The start reply holds the session id and return code 7; the (?s) flag lets the pattern
        // span the reply's lines so that only the id is kept.
        String started = console.invokeHandler("test hello world");
        assertTrue(started, started.contains("Return code: 7"));
        String id = started.replaceAll("(?s)^Session ID: (\\S+).*", "$1");
        String status = "";
        String replies = "";
        // At most 500 polls of 10 ms, about five seconds; output can come in any reply, so all
        // replies are joined before searching.
        for (int i = 0; i < 500 && !status.contains("Session complete: true"); i++) {
            Thread.sleep(10);
            status = console.statusHandler(id, "");
            replies += status;
        }
        assertTrue(status, status.contains("Return code: 1"));
        assertTrue(replies, replies.contains("[Out: this is standard out. Hiya!\nArgs: test hello world \n]"));
        assertTrue(replies, replies.contains("[Err: test: this is error...everything's going to be fine\n]"));
    }

    @Test
    public void clientCallRunsToCompletionAndRemovesTheSession() throws Exception {
        ClifStatus done = run(null, "test", "a", "b");
        assertEquals(ClifConstants.ERROR, done.getReturnCode());
        // The test command writes each argument followed by a space, hence the space before the
        // final line break.
        assertEquals("Out: this is standard out. Hiya!\nArgs: test a b \n", text(done.getOut()));
        assertFalse(serverMgr().getOpenSessions().contains(done.getSessionId()));
        // Each invoke closes its publisher, so the topic is left with no producer.
        Destination topic = BrokerRegistry.getInstance().lookup("clif").getDestination(new ActiveMQTopic("clif"));
        // The producer count is polled for about five seconds before the final check requires
        // zero.
        for (int i = 0; i < 500 && topic.getDestinationStatistics().getProducers().getCount() > 0; i++) {
            Thread.sleep(10);
        }
        assertEquals(0, topic.getDestinationStatistics().getProducers().getCount());
    }

    @Test
    public void aMissingTopicIsAnErrorReplyAndTheNextInvokeSendsTheCommand() throws Exception {
        String token = ClifClient.token();
        // A bean made by hand, so the test can unbind the topic from JNDI and call it directly.
        ClifServiceBean bean = new ClifServiceBean();
        bean.setSessionContext(null);
        bean.ejbCreate();
        Context jndi = new InitialContext();
        Object topic = jndi.lookup(ClifServiceBean.CLIF_TOPIC);
        // Without the topic the invoke cannot send the command; the test expects an error reply
        // starting "Command test failed: " and no session left open. finally rebinds the topic.
        jndi.unbind(ClifServiceBean.CLIF_TOPIC);
        ClifStatus status;
        try {
            status = bean.invoke(token, "tester", env(), new String[] {"test"});
        } finally {
            jndi.rebind(ClifServiceBean.CLIF_TOPIC, topic);
        }
        assertEquals(ClifConstants.ERROR, status.getReturnCode());
        assertTrue(text(status.getErr()), text(status.getErr()).startsWith("Command test failed: "));
        assertFalse(serverMgr().getOpenSessions().contains(status.getSessionId()));

        // The same bean instance, with the topic back, must then run the command to completion.
        status = bean.invoke(token, "tester", env(), new String[] {"test"});
        for (int i = 0; i < 500 && !status.isComplete(); i++) {
            Thread.sleep(10);
            status = bean.status(token, status.getSessionId(), env(), null, false);
        }
        assertEquals(ClifConstants.ERROR, status.getReturnCode());
        bean.ejbRemove();
    }

    @Test
    public void errorRepliesCarryTheirCodeAndMessage() throws Exception {
        ResourceBundle messages = ResourceBundle.getBundle("com.hp.clif.server.resource.ErrorMessages");
        // Each resource name in ClifConstants must have an entry in the error bundle.
        for (String name : ClifConstants.resource_names) {
            assertTrue(name, messages.containsKey(name));
        }
        ClifServiceLocal service = ClifClient.service();
        // A token that EnvAdapterBean never issued.
        ClifStatus status = service.invoke("forged", "tester", env(), new String[] {"test"});
        assertEquals(ClifConstants.INVALID_TOKEN, status.getReturnCode());
        assertEquals("The sign-in token is not valid.", text(status.getErr()));

        // No arguments gives NO_SUCH_COMMAND, while an extra argument or -help on a known command
        // gives BAD_USAGE with the usage line; -help adds the description.
        status = run(null);
        assertEquals(ClifConstants.NO_SUCH_COMMAND, status.getReturnCode());
        assertEquals("No command was given.", text(status.getErr()));

        status = run(null, "props", "extra");
        assertEquals(ClifConstants.BAD_USAGE, status.getReturnCode());
        assertEquals("Usage: props [-format <format>]\n", text(status.getErr()));

        status = run(null, "props", "-help");
        assertEquals(ClifConstants.BAD_USAGE, status.getReturnCode());
        assertEquals(
            "Usage: props [-format <format>]\n    Lists the session's text properties as a table.\n",
            text(status.getErr())
        );

        // For an unknown command, -help still gives BAD_USAGE, but the message reports the
        // failure.
        status = run(null, "nosuch", "-help");
        assertEquals(ClifConstants.BAD_USAGE, status.getReturnCode());
        assertEquals("Command nosuch failed: Unknown command: nosuch", text(status.getErr()));

        // An id that the test never created.
        status = service.status(ClifClient.token(), "424242", env(), null, true);
        assertEquals(ClifConstants.INVALID_SESSION_ID, status.getReturnCode());
        assertEquals("No session has the id 424242.", text(status.getErr()));
    }

    @Test
    public void repositoriesArePerLocaleFromEveryCompilerAndClear() throws Exception {
        ServerMgrMBean server = serverMgr();
        Context jndi = new InitialContext();
        // Clearing first makes the French repository build fresh; binding the compiler home again
        // under COMPILER_ROOT/Second gives it two compilers, whose names key its syntax map.
        server.clearSyntaxRepositories();
        jndi.rebind(SyntaxRepository.COMPILER_ROOT + "/Second", jndi.lookup(CompilerHome.JNDI_NAME));
        SyntaxRepository french;
        try {
            french = server.getSyntaxRepository(Locale.FRENCH);
        } finally {
            jndi.unbind(SyntaxRepository.COMPILER_ROOT + "/Second");
        }
        assertEquals(Locale.FRENCH, french.getLocale());
        assertEquals(Set.of("Compiler", "Second"), french.getSyntaxMap().keySet());
        String listing = french.toString();
        // The listing opens with the total count, 3 here, and contains usage lines such as the
        // test command's.
        assertTrue(listing, listing.startsWith("Total syntaxes defined: 3\n"));
        assertTrue(listing, listing.contains("Usage: test [<words>...]\n"));
        assertEquals(Set.of(Locale.FRENCH), new HashSet(server.getDefinedLocales()));

        ClifClient.<ClifServiceHome>lookup(ClifServiceHome.JNDI_NAME).create().clear();
        assertTrue(server.getDefinedLocales().isEmpty());

        // A German repository is built again so that the provider's requestClear has something to
        // empty.
        server.getSyntaxRepository(Locale.GERMAN);
        ClifClient.mbean("CLIF:type=provider,name=example", ProviderMgrMBean.class).requestClear();
        assertTrue(server.getDefinedLocales().isEmpty());
    }

    @Test
    public void theServerMBeanIsFoundOnTheMBeanServerThatHoldsIt() throws Exception {
        // Deploys the host first; ServerMgr is then moved from the platform server to a new one,
        // and a bean that never ran ejbCreate must still reach it there to clear. finally releases
        // the new server and registers a fresh ServerMgr on the platform one.
        serverMgr();
        MBeanServer platform = ManagementFactory.getPlatformMBeanServer();
        MBeanServer other = MBeanServerFactory.createMBeanServer();
        ObjectName name = new ObjectName(ServerMgr.OBJECT_NAME);
        platform.unregisterMBean(name);
        other.registerMBean(new ServerMgr(), name);
        try {
            ServerMgrMBean moved = JMX.newMBeanProxy(other, name, ServerMgrMBean.class);
            moved.getSyntaxRepository(Locale.GERMAN);
            ClifServiceBean bean = new ClifServiceBean();
            bean.setSessionContext(null);
            bean.clear();
            assertTrue(moved.getDefinedLocales().isEmpty());
        } finally {
            MBeanServerFactory.releaseMBeanServer(other);
            platform.registerMBean(new ServerMgr(), name);
        }
    }

    @Test
    public void sessionsAreCreatedListedShownAndRemoved() throws Exception {
        ServerMgrMBean server = serverMgr();
        String id = server.createSession();
        assertTrue(server.getOpenSessions().contains(id));
        // The property set through one getSessionBuffer result shows in the next one's listing, so
        // both calls reach the same buffer.
        server.getSessionBuffer(id).setProperty(ClifConstants.USER, "admin");
        assertTrue(server.getSessionBuffer(id).toString().contains("USER=admin"));
        server.removeSessionBuffer(id);
        assertFalse(server.getOpenSessions().contains(id));
        // After removal the id is no longer listed and getSessionBuffer gives null.
        assertNull(server.getSessionBuffer(id));
    }
}
