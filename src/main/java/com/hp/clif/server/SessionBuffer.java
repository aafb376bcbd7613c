package com.hp.clif.server;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * This associates buffers with a session.
 */
public class SessionBuffer {

  /** The default poll period. */
  public static final long DEFAULT_POLL_PERIOD = 400;

  /** When session processing completed, this will return <code>true</code>. */
  private volatile boolean complete;

  /** The standard error stream. */
  private ByteBuffer error;

  /** The standard input stream. */
  private ByteBuffer input;

  /** The standard out stream. */
  private ByteBuffer output;

  /** The session properties. */
  private Map properties;

  /**
   * This constructs an instance of this class with it input and output buffer.
   */
  public SessionBuffer () {
    // A synchronized map makes each get and put atomic; compound operations such as putAll must
    // also lock the map itself, as setProperties does.
    properties = Collections.synchronizedMap (new HashMap ());
    complete = false;
    error = new ByteBuffer ();
    input = new ByteBuffer ();
    output = new ByteBuffer ();
  } // SessionBuffer

  /**
   * This method return the standard error stream of this session.
   *
   * @return the standard error stream.
   */
  public ByteBuffer getError () {
    return error;
  } // getError

  /**
   * This method return the standard input stream of this session.
   *
   * @return the standard input stream.
   */
  public ByteBuffer getInput () {
    return input;
  } // getInput

  /**
   * This method return the standard output stream of this session.
   *
   * @return the standard output stream.
   */
  public ByteBuffer getOutput () {
    return output;
  } // getOutput

  /**
   * Gets the locale requested by the user this session, defaulting to the
   * system default.
   *
   * @return The locale.
   * @see #setProperties
   */
  public Locale getLocale () {
    // A "LOCALE" value of any type other than Locale makes this cast throw ClassCastException.
    Locale r = (Locale) properties.get ("LOCALE");
    if (r != null) {
      return r;
    }

    return Locale.getDefault ();
  } // getLocale

  /**
   * Gets the period between polls when blocking on some IO.
   *
   * @return The poll period in milliseconds.
   */
  public long getPollPeriod () {
    long r = DEFAULT_POLL_PERIOD;
    Object oPollPeriod = properties.get ("MX_POLL_PERIOD");
    if (oPollPeriod != null) {
      // Only a Long or a numeric String is accepted, so "250" gives 250 ms. An unparsable String
      // or any other type, such as Integer, leaves the 400 ms default.
      if (oPollPeriod instanceof Long) {
        r = ((Long) oPollPeriod).longValue ();
      } else if (oPollPeriod instanceof String) {
        try {
          r = Long.parseLong ((String) oPollPeriod);
        } catch (NumberFormatException e) {
        }
      }
    }

    return r;
  } // getPollPeriod

  /**
   * Gets the value of the specified property.
   * 
   * @param key The property key.
   * 
   * @return The property value, or <code>null</code> if no such
   *         property exists.
   */

  public Serializable getProperty (String key) {
    // Values added through setProperties are not type-checked, so a non-Serializable value makes
    // this cast throw.
    return (Serializable) properties.get (key);
  } // getProperty

  /**
   * Gets all properties associated with this session.
   * 
   * @return A COPY the Map that currently holds properties linked to the
   *         session.
   */

  public Map getProperties () {
    // Copied under the map's lock, as setProperties writes, so a concurrent write cannot break
    // the copy. Changes to the returned copy do not affect the session's properties.
    synchronized (properties) {
      return new HashMap (properties);
    }
  } // getProperties
  
  /**
   * Gets the syntax match associated with this session, if any.
   * 
   * @return The syntax match, of <code>null</code> if there is none.
   */
  
  public SyntaxMatch getSyntaxMatch () {
    // Returns null when no match is stored; a value of any other type throws ClassCastException.
    return (SyntaxMatch) getProperty ("SYNTAX_MATCH");
  } // getSyntaxMatch

  /**
   * Verifies whether the command has been completed in this session.
   *
   * @return <code>true</code> if the command was complete
   */
  public boolean isComplete () {
    return complete;
  } // isComplete

  /**
   * This method sets the command as complete, implying the input given has been
   * read.
   */
  public void setComplete () {
    // Volatile makes the flag visible to other threads without locking. Nothing in this class ever
    // sets it back to false.
    complete = true;
  } // setComplete

  /**
   * Sets the value of the specified property.
   * 
   * @param key    The property key.
   * @param value  The property value.
   */
  public void setProperty (String key, Serializable value) {
    properties.put (key, value);
  } // setProperty

  /**
   * Sets the session properties as a Map.
   * 
   * @param sessionProperties A Map object containing name/value pairs for
   *                          some properties and the values.
   */
  public void setProperties (Map sessionProperties) {
    // Locking the map keeps other accessors from seeing a partial putAll. A null argument leaves
    // the properties unchanged.
    synchronized (properties) {
      if (sessionProperties != null) {
        properties.putAll (sessionProperties);
      }
    }
  } // setProperties

  /**
   * Returns a String representation of this session buffer.
   *
   * @return The string representing this class.
   */
  public String toString() {
    StringBuffer r = new StringBuffer ();

    r.append ("Complete: " + complete + "\n");
    r.append ("Properties: " + properties.toString () + "\n");
    r.append ("Standard error: \n" + error + "\n");
    r.append ("Standard input: \n" + input + "\n");
    r.append ("Standard output: \n" + output + "\n");

    return r.toString ();
  } // toString
} // SessionBuffer
