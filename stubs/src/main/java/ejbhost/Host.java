package ejbhost;

import com.hp.clif.example.ExampleHandler;
import com.hp.clif.provider.CompilerBean;
import com.hp.clif.provider.CompilerHome;
import com.hp.clif.provider.ExecutorBean;
import com.hp.clif.provider.ProviderMgr;
import com.hp.clif.server.ClifServiceBean;
import com.hp.clif.server.ClifServiceHome;
import com.hp.clif.server.ClifServiceLocalHome;
import com.hp.clif.server.ServerMgr;
import com.hp.clif.server.SessionAccessorBean;
import com.hp.clif.server.SessionAccessorHome;
import com.hp.clif.server.mx.EnvAdapterBean;
import com.hp.clif.server.mx.EnvAdapterLocalHome;

import java.lang.management.ManagementFactory;

import javax.jms.Session;
import javax.jms.Topic;
import javax.jms.TopicConnection;
import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.Name;
import javax.naming.NameAlreadyBoundException;
import javax.naming.NamingException;

import mx4j.tools.adaptor.http.HttpAdaptor;
import mx4j.tools.adaptor.http.XSLTProcessor;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.command.ActiveMQTopic;

/**
 * Host stand-in for the EJB 2 application server that CLIF was written for. It does the server's
 * part and no more: JNDI names, the JMS topic, the bean homes, the MBeans, the example provider's
 * message-driven bean and, from main, the administrator's JMX console.
 */
public final class Host {

    public static final String CONSOLE_PORT = "clif.console.port";
    public static final String PROVIDER = "example";
    public static final String SYNTAX_PATH = "example/syntax";

    private static boolean deployed;

    private Host() {
    }

    /**
     * Deploys the CLIF server and the example provider, once per JVM, in the start order of a
     * server: JNDI and JMS, homes, ServerMgr, then the provider.
     */
    public static synchronized void deploy() throws Exception {
        if (deployed) {
            return;
        }
        Context jndi = new InitialContext();
        ActiveMQConnectionFactory factory = new ActiveMQConnectionFactory(
            "vm://clif?broker.persistent=false&broker.useJmx=false"
        );
        Topic topic = new ActiveMQTopic("clif");
        bind(jndi, "java:/ConnectionFactory", factory);
        bind(jndi, ClifServiceBean.CLIF_TOPIC, topic);
        bind(jndi, ClifServiceLocalHome.JNDI_NAME, BeanHome.of(ClifServiceLocalHome.class, ClifServiceBean.class));
        bind(jndi, ClifServiceHome.JNDI_NAME, BeanHome.of(ClifServiceHome.class, ClifServiceBean.class));
        bind(jndi, SessionAccessorHome.JNDI_NAME, BeanHome.of(SessionAccessorHome.class, SessionAccessorBean.class));
        bind(jndi, EnvAdapterLocalHome.JNDI_NAME, BeanHome.of(EnvAdapterLocalHome.class, EnvAdapterBean.class));
        bind(jndi, CompilerHome.JNDI_NAME, BeanHome.of(CompilerHome.class, CompilerBean.class));
        bind(jndi, "java:comp/env/syntaxPath", SYNTAX_PATH);
        bind(jndi, "java:comp/env/providerName", PROVIDER);

        MBeanServer server = ManagementFactory.getPlatformMBeanServer();
        server.registerMBean(new ServerMgr(), new ObjectName(ServerMgr.OBJECT_NAME));
        ProviderMgr provider = new ProviderMgr();
        // The name that ExecutorBean builds from ProviderMgr's parts to find it.
        ObjectName providerName = new ObjectName(ProviderMgr.DOMAIN + ":" + ProviderMgr.TYPE + "="
            + ProviderMgr.TYPE_VALUE + "," + ProviderMgr.NAME + "=" + PROVIDER);
        server.registerMBean(provider, providerName);
        provider.addHandler(PROVIDER, new ExampleHandler());

        ExecutorBean executor = new ExecutorBean();
        executor.setMessageDrivenContext(null);
        executor.ejbCreate();
        TopicConnection connection = factory.createTopicConnection();
        connection.createTopicSession(false, Session.AUTO_ACKNOWLEDGE).createSubscriber(topic).setMessageListener(executor);
        connection.start();
        deployed = true;
    }

    /**
     * Binds the object, making the contexts its name passes through.
     */
    private static void bind(Context jndi, String name, Object object) throws NamingException {
        Name path = jndi.getNameParser("").parse(name);
        for (int i = 1; i < path.size(); i++) {
            try {
                jndi.createSubcontext(path.getPrefix(i));
            } catch (NameAlreadyBoundException exception) {
                // Made for an earlier name.
            }
        }
        jndi.rebind(path, object);
    }

    /**
     * Deploys, then serves the JMX console on localhost at the port of the system property
     * clif.console.port (8082 by default) until the process is stopped.
     */
    public static void main(String[] args) throws Exception {
        deploy();
        int port = Integer.getInteger(CONSOLE_PORT, 8082);
        HttpAdaptor console = new HttpAdaptor(port, "localhost");
        console.setProcessor(new XSLTProcessor());
        ManagementFactory.getPlatformMBeanServer().registerMBean(console, new ObjectName("Console:type=HttpAdaptor"));
        console.start();
        System.out.println("CLIF host started; JMX console at http://localhost:" + port + "/");
        Thread.currentThread().join();
    }
}
