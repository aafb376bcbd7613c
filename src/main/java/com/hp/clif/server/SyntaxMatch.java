package com.hp.clif.server;

import com.hp.util.syntax.Parameters;
import com.hp.util.syntax.Syntax;

/**
 * This class provides a deliberately simple Value Object design, mainly to be
 * able to pass a syntax match (parameters + matching syntax) object from the
 * server to a client.
 */
public class SyntaxMatch
 implements java.io.Serializable
{

  /** The parameters extract from the matching syntax. */
  private Parameters parameters;

  /** The matching syntax object. */
  private Syntax syntax;

  /** The topic name. */
  private String topicName;

  /**
   * Creates an instance of this class, populating its attributes to
   * from the constructor argument.
   * 
   * @param parameters The extracted parameters.
   * @param syntax     The matching syntax.
   * @param topicName  The topic name of the matching syntax.
   */
  public SyntaxMatch(Parameters parameters, Syntax syntax, String topicName)
  {
    // The arguments are stored as given, not copied. Serializing this object requires Parameters
    // and Syntax to be serializable, and topicName may be null when no topic contains the syntax.
    super ();
    this.parameters = parameters;
    this.syntax = syntax;
    this.topicName = topicName;
  } // SyntaxMatch

  /**
   * Gets the parameter instance extracted for this match.
   * 
   * @return The parameter instance.
   */

  public Parameters getParameters()
  {
    return parameters;
  } // getParameters

  /**
   * Gets the syntax that matched.
   * 
   * @return The matching syntax
   */

  public Syntax getSyntax()
  {
    return syntax;
  } // getSyntax

  /**
   * Gets the topic name of the syntax that matched.
   * 
   * @return The topic name.
   */

  public String getTopicName()
  {
    return topicName;
  } // getTopicName

  /**
   * Returns the string representation of this class.
   * 
   * @return The string.
   */

  public String toString()
  {
    // The topic name is not included in this text.
    return "Syntax: " + syntax + ": Parameters: " + parameters;
  } // toString
} // SyntaxMatch
