package com.hp.clif;

import static org.junit.Assert.assertTrue;

import com.hp.clif.server.ClifServiceLocal;
import com.hp.clif.server.ClifServiceLocalHome;
import com.hp.clif.server.ClifStatus;
import com.hp.clif.server.ServerMgr;
import com.hp.clif.server.ServerMgrMBean;
import com.hp.clif.server.mx.EnvAdapterLocalHome;

import ejbhost.Host;

import java.io.ByteArrayOutputStream;
import java.lang.management.ManagementFactory;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import javax.management.JMX;
import javax.management.ObjectName;
import javax.naming.InitialContext;

import org.apache.commons.codec.base64.Base64;

/**
 * Test helper: a client of the deployed host, as a real one calls CLIF: ClifServiceLocal with a
 * token from EnvAdapterLocal and a Base64 environment.
 */
public final class ClifClient {

    private ClifClient() {
    }

    public static <T> T lookup(String name) throws Exception {
        Host.deploy();
        return (T) new InitialContext().lookup(name);
    }

    public static <T> T mbean(String name, Class<T> type) throws Exception {
        Host.deploy();
        return JMX.newMBeanProxy(ManagementFactory.getPlatformMBeanServer(), new ObjectName(name), type);
    }

    public static ServerMgrMBean serverMgr() throws Exception {
        return mbean(ServerMgr.OBJECT_NAME, ServerMgrMBean.class);
    }

    public static ClifServiceLocal service() throws Exception {
        return ClifClient.<ClifServiceLocalHome>lookup(ClifServiceLocalHome.JNDI_NAME).create();
    }

    public static String token() throws Exception {
        return ClifClient.<EnvAdapterLocalHome>lookup(EnvAdapterLocalHome.JNDI_NAME).create().getValidToken("tester");
    }

    /**
     * UTF-8, lines ending in "\n", locale en_US; each value Base64-encoded.
     */
    public static Map env() {
        Map env = new HashMap();
        env.put(ClifConstants.LINE_END, encode("\n"));
        env.put(ClifConstants.ENCODING, encode("UTF-8"));
        env.put(ClifConstants.LOCALE, encode("en_US"));
        return env;
    }

    private static String encode(String value) {
        return new String(Base64.encode(value.getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * Invokes the command, hands the input (if any) to the first status poll and closes the
     * input, then polls until complete. The last status is returned with all the output and
     * error that the polls gathered.
     */
    public static ClifStatus run(String input, String... args) throws Exception {
        ClifServiceLocal service = service();
        String token = token();
        Map env = env();
        ClifStatus status = service.invoke(token, "tester", env, args);
        byte[] in = input == null ? null : input.getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ByteArrayOutputStream err = new ByteArrayOutputStream();
        long deadline = System.currentTimeMillis() + 20000;
        while (true) {
            out.writeBytes(status.getOut() == null ? new byte[0] : status.getOut());
            err.writeBytes(status.getErr() == null ? new byte[0] : status.getErr());
            if (status.isComplete()) {
                break;
            }
            assertTrue("command did not complete: " + status, System.currentTimeMillis() < deadline);
            Thread.sleep(10);
            status = service.status(token, status.getSessionId(), env, in, false);
            in = null;
        }
        status.setOut(out.toByteArray());
        status.setErr(err.toByteArray());
        return status;
    }

    public static String text(byte[] bytes) {
        return new String(bytes, StandardCharsets.UTF_8);
    }
}
