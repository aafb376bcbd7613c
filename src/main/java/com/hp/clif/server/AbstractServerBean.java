package com.hp.clif.server;

import com.hp.mx.utilities.DebugSubsystem;
import com.hp.util.ejb.EJBHomeFactory;

import java.util.Iterator;
import java.util.List;

import javax.ejb.EJBException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;
import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.MBeanServerInvocationHandler;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;
import javax.naming.Context;
import javax.naming.NamingException;

/**
 * The top-level CLIF remote/local bean. This class controls the bean
 * lifecycle, including finding locations of needed services.
 * 
 */
public abstract class AbstractServerBean
implements SessionBean
{
   // ATTRIBUTE MEMBERS
   /**
    * Handle to the Session Context object.
    */
   protected SessionContext sessionContext;

   /**
    * Handle to the CLIF jmx MBean. This is how we interface with the CLIF
    * engine.
    */
   protected ServerMgrMBean clif;

   /**
    * Logger object.
    */
   private static DebugSubsystem logger = new DebugSubsystem(AbstractServerBean.class);

   /**
    * Handle to the context. Used to access various services.
    */
   protected Context context;


   
   /**
    * Used at instantiation to get handles to needed services.
    * 
    * @throws EJBException If something goes wrong.
    */
   protected void findServices()
   throws EJBException
   {
      // get context
      try
      {
         // The JNDI context is looked up first, so a failure here aborts before any MBean search.
         context = EJBHomeFactory.getInstance().getInitialContext();
      }
      catch (NamingException exception)
      {
         logger.severe("Failed to obtain JNDI context. Related exception was: ", new Object[] {exception});
         throw new EJBException("Failed to get JNDI context.", exception);
      }

      // get clif mbean
      try
      {
         ObjectName name = new ObjectName("CLIF:type=server");

         // A null agent id returns every MBean server in this JVM. The scan runs only while clif
         // is null, so a proxy kept from an earlier call is reused.
         List mBeanServers = MBeanServerFactory.findMBeanServer(null);
         Iterator iteration = mBeanServers.iterator();

         // Scan the mbean servers to find the mbean we want.
         while (iteration.hasNext() && clif == null)
         {
            MBeanServer mBeanServer = (MBeanServer)iteration.next();

            // Creating the proxy does not check that the name is registered, so the first server
            // that holds the name supplies it. The last argument requests a plain proxy, not a
            // notification broadcaster.
            if (mBeanServer.isRegistered(name))
            {
               clif = MBeanServerInvocationHandler.newProxyInstance( mBeanServer,
                                                         name,
                                                         ServerMgrMBean.class,
                                                         false);
            }
         }
      }
      catch (MalformedObjectNameException exception)
      {
         logger.severe( "CLIF session bean Failed to obtain reference to CLI JMX MBean due to an error with the MBean name.", new Object[]{exception});
         throw new EJBException("Failed to get CLIF Mbean. Invalid name.", exception);
      }

      // Reached when no MBean server holds the CLIF MBean.
      if(clif ==null){
    	  logger.severe( "CLIF session bean Failed to obtain reference to CLI JMX MBean.");
          throw new EJBException("Failed to get CLIF MBean.");
      }
   }



   /**
    * Set the session context.
    * 
    * @param aSessionContext the session context
    * @throws EJBException if an ejb error is encountered
    */
   public void setSessionContext(SessionContext aSessionContext)
   throws EJBException
   {
      this.sessionContext = aSessionContext;
      // The context is stored before the lookups, and a lookup failure escapes as EJBException.
      findServices();
   }



   /*
    * (non-Javadoc)
    * 
    * @see javax.ejb.SessionBean#ejbRemove()
    */
   public void ejbRemove()
   throws EJBException
   {}



   /*
    * (non-Javadoc)
    * 
    * @see javax.ejb.SessionBean#ejbActivate()
    */
   public void ejbActivate()
   throws EJBException
   {
      // Passivation drops both handles, so they are looked up again here.
      findServices();
   }



   /*
    * (non-Javadoc)
    * 
    * @see javax.ejb.SessionBean#ejbPassivate()
    */
   public void ejbPassivate()
   throws EJBException
   {
      // Cleared so the passivated state holds neither handle; ejbActivate rebuilds both.
      this.context = null;
      this.clif = null;
   }

}
