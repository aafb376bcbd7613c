/*
 * Drives the example provider end to end: ClifClient.run invokes a command on the deployed host,
 * feeds the input to the first poll and gathers output and error until completion, and each test
 * then checks the code and text. Tests that need another handler swap the object registered under
 * Host.PROVIDER through runWith, which then restores an ExampleHandler, because every test shares
 * one host and its provider registry.
 */
package com.hp.clif.example;

import static com.hp.clif.ClifClient.run;
import static com.hp.clif.ClifClient.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.hp.clif.ClifClient;
import com.hp.clif.ClifConstants;
import com.hp.clif.ClifSession;
import com.hp.clif.provider.ProviderMgrMBean;
import com.hp.clif.server.ClifStatus;

import ejbhost.Host;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

/**
 * The example provider through the deployed host: client input, the three handler forms,
 * a failing handler, the ProviderMgr, the handler's session and table export.
 */
public class ExampleProviderTest {

    /**
     * Stands in for the example handler where a test needs another one.
     */
    public static class Failing {
        /**
         * Throws instead of returning, so the test can check that the exception's trace reaches
         * standard error and that the return code becomes ERROR.
         */
        public int props(ClifSession session) {
            throw new IllegalStateException("props broke");
        }
    }

    /**
     * Reports what the session gives it.
     */
    public static class Probe {
        /**
         * Reads one byte through the raw stream and the rest of the line through the reader; with
         * input "xyz\n" the test expects x and yz, so both views take from one input and no byte
         * is lost between them.
         */
        public int props(ClifSession session) throws IOException {
            session.setPollPeriod(250);
            int first = session.getStdIn().read();
            String rest = session.getStdInReader().readLine();
            session.getStdOut().write(("args=" + String.join(" ", session.getArgs()) + "\n").getBytes(StandardCharsets.UTF_8));
            // Flushing the stream before the writer prints keeps the args line first, in the order
            // the test expects.
            session.getStdOut().flush();
            // Expected values: en_US from the client environment, csv from -format, the action
            // example:props, the user name given to invoke, and the decoded encoding UTF-8.
            session.getStdOutWriter().println("locale=" + session.getLocale()
                + " format=" + session.getParameters().get("format")
                + " action=" + session.getSyntax().getActionName()
                + " user=" + session.getProperty("USER")
                + " encoding=" + session.getProperties().get("ENCODING"));
            session.getStdOutWriter().println("in=" + (char) first + "|" + rest);
            session.getStdOutWriter().flush();
            session.getStdErr().write("stream error\n".getBytes(StandardCharsets.UTF_8));
            session.getStdErr().flush();
            session.getStdErrWriter().println("writer error");
            session.getStdErrWriter().flush();
            // An arbitrary code, which the test expects to reach the client's status unchanged.
            return 5;
        }
    }

    private static ProviderMgrMBean provider() throws Exception {
        return ClifClient.mbean("CLIF:type=provider,name=" + Host.PROVIDER, ProviderMgrMBean.class);
    }

    /**
     * Runs the command with the handler object registered as "example", then puts the example's
     * handler back.
     */
    private static ClifStatus runWith(Object handler, String input, String... args) throws Exception {
        // Registering under the same name replaces the current handler, and null leaves the action
        // with none; finally restores an ExampleHandler even when run fails, so later tests find
        // it.
        provider().addHandler(Host.PROVIDER, handler);
        try {
            return run(input, args);
        } finally {
            provider().addHandler(Host.PROVIDER, new ExampleHandler());
        }
    }

    @Test
    public void echoReturnsTheClientInput() throws Exception {
        // The input goes to the first poll and is then closed, so echo's readLine reaches end of
        // input, the command ends with OK and the output equals the input.
        ClifStatus done = run("one\ntwo\n", "echo");
        assertEquals(ClifConstants.OK, done.getReturnCode());
        assertEquals("one\ntwo\n", text(done.getOut()));
    }

    @Test
    public void aThrowingHandlerSendsItsTraceToStandardErrorWithErrorCode() throws Exception {
        ClifStatus done = runWith(new Failing(), null, "props");
        assertEquals(ClifConstants.ERROR, done.getReturnCode());
        String err = text(done.getErr());
        // The trace must start with the exception's class and message on their own line and
        // include a frame in Failing.props.
        assertTrue(err, err.startsWith("java.lang.IllegalStateException: props broke\n"));
        assertTrue(err, err.contains("at " + Failing.class.getName() + ".props("));
    }

    @Test
    public void anUnregisteredHandlerEndsTheCommandWithErrorCode() throws Exception {
        // With no handler object under "example", the action example:props names no handler.
        assertEquals(ClifConstants.ERROR, runWith(null, null, "props").getReturnCode());
    }

    @Test
    public void providerHandlersAreAddedListedGotAndRemoved() throws Exception {
        ProviderMgrMBean provider = provider();
        Object handler = new Probe();
        provider.addHandler("probe", handler);
        assertSame(handler, provider.getHandler("probe"));
        // The leading space lets a name match as " name " even when it comes first in the listing.
        assertTrue(provider.listHandlers(), (" " + provider.listHandlers()).contains(" probe "));
        assertTrue(provider.listHandlers(), (" " + provider.listHandlers()).contains(" example "));
        provider.removeHandler("probe");
        assertNull(provider.getHandler("probe"));
    }

    @Test
    public void theHandlerSessionGivesArgumentsPropertiesAndStreams() throws Exception {
        ClifStatus done = runWith(new Probe(), "xyz\nmore\n", "props", "-format", "csv");
        assertEquals(5, done.getReturnCode());
        assertEquals(250, done.getPollPeriod());
        assertEquals(
            "args=props -format csv\n"
                + "locale=en_US format=csv action=example:props user=tester encoding=UTF-8\n"
                + "in=x|yz\n",
            text(done.getOut())
        );
        assertEquals("stream error\nwriter error\n", text(done.getErr()));
    }

    @Test
    public void propsExportsTheSessionPropertiesAsTableOrCsv() throws Exception {
        ClifStatus table = run(null, "props");
        assertEquals(ClifConstants.OK, table.getReturnCode());
        // Every first-column cell has 8 characters except USER, which gets four padding spaces
        // plus the two-space separator; the last column is never padded. LINE_END's value is
        // itself a line break, hence the extra line.
        assertEquals(
            "Property  Value\nENCODING  UTF-8\nLINE_END  \n\nUSER      tester\n",
            text(table.getOut())
        );
        ClifStatus csv = run(null, "props", "-format", "csv");
        // In csv only the line-break value needs quotes.
        assertEquals("Property,Value\nENCODING,UTF-8\nLINE_END,\"\n\"\nUSER,tester\n", text(csv.getOut()));
    }
}
