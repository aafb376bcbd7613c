package com.hp.clif.server;

import com.hp.mx.utilities.DebugSubsystem;

import java.io.Serializable;

import javax.ejb.EJBException;

/**
 * This class is the bean that plugins use to get input and write output/errors.
 * Each session is associated with a bean using a unique session id.
 */
public class SessionAccessorBean extends com.hp.clif.server.AbstractServerBean
{

  /** The id for this bean. */
  private String sessionId;

  /** <code>null</code> until session buffer is set up. */
  private SessionBuffer buffer;

  /** Debugging instance for this class. */
  private static DebugSubsystem logger =
      new DebugSubsystem (SessionAccessorBean.class);

  /**
   * Closes the error stream for the current session.
   */

  public void closeErr()
  {
    // Business methods assume an active bean, whose buffer ejbCreate or ejbActivate has already
    // set to a non-null value.
    buffer.getError ().close ();
  } // closeErr

  /**
   * Closes the input stream for the current session.
   */

  public void closeIn()
  {
    buffer.getInput ().close ();
  } // closeIn

  /**
   * Closes the output stream for the current session.
   */

  public void closeOut()
  {
    buffer.getOutput ().close ();
  } // closeOut

  /**
   * Create method for this session bean, invoked by the client when first
   * creating the bean.
   * 
   * @param aSessionId The id of the session.
   */

  public void ejbCreate(String aSessionId) throws EJBException
  {
    // The id must be stored before the lookup, because findSession resolves the buffer from it.
    sessionId = aSessionId;
    findSession ();
  } // ejbCreate

  /**
   * Looks up the session buffer again after activation.
   */

  public void ejbActivate()
   throws EJBException
  {
    super.ejbActivate ();
    // The buffer reference was dropped on passivation, so it is looked up again from the retained
    // sessionId.
    findSession ();
  } // ejbActivate

  /**
   * Releases resources before passivation.
   */

  public void ejbPassivate()
   throws EJBException
  {
    super.ejbPassivate ();
    // Only the buffer reference is released; sessionId stays so that ejbActivate can find the same
    // session again.
    buffer = null;
  } // ejbPassivate

  /**
   * Finds the session buffer for this session.
   */

  private void findSession()
   throws EJBException
  {
    buffer = clif.getSessionBuffer (sessionId);
    // An unknown id makes creation or activation fail with an EJBException, so an active bean
    // never holds a null buffer.
    if (buffer == null)
    {
      logger.severe ("No session buffer for id '" + sessionId + "'.");
      throw new javax.ejb.EJBException ("Invalid session id");
    }
  } // findSession

  /**
   * Gets the value of the specified property.
   * 
   * @param key The property key.
   */

  public Serializable getProperty(String key)
  {
    return buffer.getProperty (key);
  } // getProperty

  /**
   * Gets all properties associated with the current session.
   */

  public java.util.Map getProperties()
  {
    return buffer.getProperties ();
  } // getProperties

  /**
   * Determines whether or not the error stream is closed.
   * 
   * @return <code>false</code> if the error stream is currently open <code>true</code>
   *         otherwise.
   */

  public boolean isErrClosed()
  {
    return buffer.getError ().isClosed ();
  } // isErrClosed

  /**
   * Determines whether or not the input stream is closed.
   * 
   * @return <code>false</code> if the input stream is currently open, <code>true</code>
   *         otherwise.
   */

  public boolean isInClosed()
  {
    return buffer.getInput ().isClosed ();
  } // isInClosed

  /**
   * Determines whether or not the output stream is closed.
   * 
   * @return <code>false</code> if the output stream is currently open,
   *         <code>true</code> otherwise.
   */

  public boolean isOutClosed()
  {
    return buffer.getOutput ().isClosed ();
  } // isOutClosed

  /**
   * Reads data from the standard input stream in a non blocking way.
   * 
   * @return The data read, or <code>null</code> if there was no data.
   */

  public byte[] readIn()
  {
    return buffer.getInput ().read ();
  } // readIn

  /**
   * Sets the session buffer as completed, implying that the command associated
   * with this buffer has completed processing the input.
   */

  public void setCompleted()
  {
    buffer.setComplete ();
  } // setCompleted

  /**
   * Sets the value of the specified property.
   * 
   * @param key   The property key.
   * @param value The property value.
   */

  public void setProperty(String key, Serializable value)
  {
    buffer.setProperty (key, value);
  } // setProperty

  /**
   * Writes bytes read into error stream.
   * 
   * @param buffer The bytes to write.
   */

  public void writeErr(byte[] buffer)
  {
    // The parameter shadows the field, so the field must be reached through "this".
    this.buffer.getError ().write (buffer);
  } // writeErr

  /**
   * Writes bytes read into output stream.
   * 
   * @param buffer The bytes to write.
   */

  public void writeOut(byte[] buffer)
  {
    this.buffer.getOutput ().write (buffer);
  } // writeOut
} // SessionAccessorBean
