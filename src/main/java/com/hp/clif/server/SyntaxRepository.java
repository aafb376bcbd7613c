package com.hp.clif.server;

import com.hp.clif.provider.CompilerHome;
import com.hp.mx.utilities.DebugSubsystem;
import com.hp.util.ejb.EJBHomeFactory;
import com.hp.util.syntax.BadUsageException;
import com.hp.util.syntax.Parameters;
import com.hp.util.syntax.Syntax;
import com.hp.util.syntax.SyntaxMatcher;
import com.hp.util.syntax.usage.SyntaxUsage;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.ejb.CreateException;
import javax.naming.Binding;
import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;

/**
 * This repository collects syntaxes available from all known compilers and
 * provides a way of matching requested command with syntaxes in the repository.
 */
public class SyntaxRepository {

  /** The name in the JNDI tree of the compiler home object. */
  public static final String COMPILER_ROOT = "ejb/clif/compiler";

  /** The locale of the syntaxes in this repository. */
  private Locale locale;

  /** Debugging facility. */
  private DebugSubsystem logger;

  /** A set of syntax keyed by their plug-ins name. */
  private Map syntaxMap;

  /** The syntax matcher. */
  private SyntaxMatcher matcher;

  /** The syntax usage information. */
  private SyntaxUsage usage;

  /**
   * Creates an instance of this class using the locale passed as argument.
   *
   * @param aLocale The locale of the syntaxes in this repository.
   */
  public SyntaxRepository (Locale aLocale) {
    super ();
    locale = aLocale;
    logger = new DebugSubsystem (SyntaxRepository.class);
    // Order matters: createMatcher reads syntaxMap, which findSyntax fills.
    findSyntax ();
    createMatcher ();
  } // SyntaxRepository


  /**
   * This method creates the <code>SyntaxMatcher</code> for this repository.
   */
  private void createMatcher () {
    matcher = new SyntaxMatcher (locale);
    usage = new SyntaxUsage (locale);
    Iterator iteration = syntaxMap.values ().iterator ();
    while (iteration.hasNext ()) {
      Set pkgs = (Set) iteration.next ();
      matcher.addPackages (pkgs);
      usage.addPackages (pkgs);
    } // while
  } // createMatcher


  /**
   * This method finds all the existing compilers using JNDI. It does not stop
   * if it cannot reach a compiler bean.
   */
  private void findSyntax () {
    // This counter only feeds the error message below.
    int compilersFound = 0;
    // constructs a mapping between compiler names and their syntaxes
    syntaxMap = new HashMap ();
    try {
      // get the initial context
      Context context =
       EJBHomeFactory.getInstance ().getInitialContext ();

      /** goes through the list of compilers */
      NamingEnumeration enumeration =
       context.listBindings (COMPILER_ROOT);

      // A NamingException part way through ends the loop. The compilers already added stay in the
      // map, and the repository is built from that partial set.
      while (enumeration.hasMore ()) {
        Binding binding = (Binding) enumeration.next ();
        String name = binding.getName ();
        // Every binding under COMPILER_ROOT must be a CompilerHome; any other object throws
        // ClassCastException, which escapes the constructor.
        CompilerHome compilerHome = (CompilerHome) binding.getObject ();
        compilersFound++;
        // The binding name becomes the topic that match reports. A repeated name replaces the
        // earlier set.
        syntaxMap.put (name, getSyntax (name, compilerHome));
      } // while

    } catch (NamingException exception) {
      exception.printStackTrace ();
      logger.severe ("An error occured while retrieving CLI syntax compilers. "
       + "Not all compilers could be contacted due to this error. A total of '"
       + compilersFound + "' compilers were discovered. The exception related "
       + "to this error was:", new Object[] {exception});
    }
  } // findSyntax


  /**
   * Gets the locale associated with syntaxes in this repository.
   *
   * @return The locale.
   */

  public Locale getLocale () {
    return locale;
  } // getLocale


  /**
   * Gets the syntax map for this repository.
   * 
   * @return The syntax map, which is a new instance every call.
   */

  public Map getSyntaxMap () {
    // This is a shallow copy, so the syntax sets are shared with the repository.
    return new HashMap (syntaxMap);
  } // getSyntaxMap


  /**
   * This method does the actual compilation of syntax information. This
   * catches RemoteExceptions and CreateExceptions. Failures to compile
   * results in the provided syntax list to default to the empty set.
   * 
   * @param name The name used to identify the compiler in the context
   *             information.
   * @param home The compiler factory interface
   */
  private Set getSyntax (String name, CompilerHome home) {
    logger.finest ("Compiling syntax for '" + name + "' in locale '"
                   + locale + "'.");
    Set r = null;
    try {
      com.hp.clif.provider.Compiler compiler = home.create ();
      r = compiler.compile (locale);
    } catch (RemoteException exception) {
      logger.warning ("Failed to compile syntax for '" + name
                      + "' due to a communication error. Error was:",
                      new Object[] {exception});
    } catch (CreateException exception) {
      logger.warning ("Failed to compile syntax for '" + name
                      + "' due to a failure to get bean interface. Error was:",
                      new Object[] {exception});
    } // catch

    // An empty set lets createMatcher and getSyntaxTopic use every entry without null checks.
    if (r == null) { // avoids detecting null pointers
      r = new HashSet ();
    }

    return r;
  } // getSyntax


  /**
   * This method looks-up the topic under which the syntax passed as argument
   * was compiled, <code>null</code> if no topic was found.
   *
   * @return The topic of the syntax argument, if any.
   * @param syntax The syntax to find.
   */
  private String getSyntaxTopic (Syntax syntax) {
    String r = null;
    Iterator iteration = syntaxMap.keySet ().iterator ();
    // Stops at the first topic whose set contains the syntax. If several sets contain it, HashMap
    // iteration order decides which topic is returned. Returns null when none contains it.
    while (r == null && iteration.hasNext ()) {
      String topic = (String) iteration.next ();
      Set syntaxes = (Set) syntaxMap.get (topic);
      if (syntaxes.contains (syntax)) {
        r = topic;
      }
    } // while
    return r;
  } // getSyntaxTopic


  /**
   * Returns the <code>Syntax</code> and <code>Parameters</code> matching
   * the command name and the arguments passed as arguments.
   * 
   * @param args An array of strings, the first of which is the command name
   *             and the rest of which are its arguments. Improper ordering will
   *             necessarily cause problems with this method.
   * @param env  The session properties, providing system information about
   *             the users local environment.
   * @return A structure containing both the matching <code>Syntax</code> and
   *         the <code>Parameters</code> extracted.
   * @throws BadUsageException If no syntax match the names and arguments
   *         passed as parameters.
   */
  public SyntaxMatch match (String[] args, Map env)
   throws BadUsageException {

    SyntaxMatch r;
    Parameters parameters = new Parameters ();

    // record the CWD in the parameters before performing the match
    parameters.add ("CWD", (String) env.get ("CWD"), false);
    // A BadUsageException from the matcher propagates unchanged to the caller.
    Syntax syntax = matcher.getMatchingSyntax (args, parameters);

    // associate the syntax to the topic under which it was registered
    String topic = getSyntaxTopic (syntax);
    r = new SyntaxMatch (parameters, syntax, topic);

    return r;
  } // match


  /**
   * Gets the syntax usage for this repository.
   * @return The usage information.
   */
  public SyntaxUsage getSyntaxUsage () {
    return usage;
  } // getSyntaxUsage

  /**
   * This method returns a text representation of the usage of the syntaxes
   * constructed.
   *
   * @return The usage of the syntaxes constructed as a string.
   */
  public String toString () {
    StringBuffer buffer = new StringBuffer ();
    // The printed total is the number of usage topics, not of individual syntaxes.
    Set usages = usage.getTopics ();
    buffer.append ("Total syntaxes defined: "
     + usages.size () +"\n");
    Iterator iteration = usages.iterator ();

    while (iteration.hasNext ()) {
      String topic = (String) iteration.next ();
      StringWriter stringBuffer = new StringWriter ();
      PrintWriter writer = new PrintWriter (stringBuffer);

      usage.printUsage (topic, writer, 0);

      buffer.append (stringBuffer.toString () + "\n");
    } // while

    return buffer.toString ();
  } // toString
} // SyntaxRepository
