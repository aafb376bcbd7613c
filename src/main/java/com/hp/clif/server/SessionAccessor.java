package com.hp.clif.server;

import java.io.Serializable;

/**
 * The interface for the bean that plugins use to write output, report errors,
 * etc.
 */
public interface SessionAccessor extends com.hp.clif.server.AbstractServer
{
  /**
   * Closes the error stream for the current session.
   */
  public void closeErr() throws java.rmi.RemoteException;

  /**
   * Closes the input stream for the current session.
   */
  public void closeIn() throws java.rmi.RemoteException;

  /**
   * Closes the output stream for the current session.
   */
  public void closeOut() throws java.rmi.RemoteException;

  /**
   * Gets the value of the specified property.
   * 
   * @param key The property key.
   * 
   * @return The property value, or <code>null</code> if no such
   *         property exists.
   */
  public Serializable getProperty(String key) throws java.rmi.RemoteException;

  /**
   * Gets all properties associated with the current session.
   * 
   * @return A COPY the Map that currently holds session-specific properties.
   */
  public java.util.Map getProperties() throws java.rmi.RemoteException;

  /**
   * Determines whether or not the error stream is closed.
   * 
   * @return <code>false</code> if the error stream is currently
   *         open, <code>true</code> otherwise.
   */
  public boolean isErrClosed() throws java.rmi.RemoteException;

  /**
   * Determines whether or not the input stream is closed.
   * 
   * @return <code>false</code> if the input stream is currently open, <code>true</code>
   *         otherwise.
   */
  public boolean isInClosed() throws java.rmi.RemoteException;

  /**
   * Determines whether or not the output stream is closed.
   * 
   * @return <code>false</code> if the output stream is currently open,
   *         <code>true</code> otherwise.
   */
  public boolean isOutClosed() throws java.rmi.RemoteException;

  /**
   * Reads data from the standard input stream in a non blocking way.
   * 
   * @return The data read, or <code>null</code> if there was no data.
   */
  public byte[] readIn() throws java.rmi.RemoteException;

  /**
   * Sets the session as complete, which implies that the commands input has
   * been processed.
   */
  public void setCompleted() throws java.rmi.RemoteException;

  /**
   * Sets the value of the specified property.
   * 
   * @param key   The property key.
   * @param value The property value.
   */
  public void setProperty(String key, Serializable value) throws java.rmi.RemoteException;

  /**
   * Writes bytes read into error stream.
   * 
   * @param buffer The bytes to write.
   */
  public void writeErr(byte[] buffer) throws java.rmi.RemoteException;

  /**
   * Writes bytes read into output stream.
   * 
   * @param buffer The bytes to write.
   */
  public void writeOut(byte[] buffer) throws java.rmi.RemoteException;
}
