package com.hp.clif;

import com.hp.util.io.MessageWriter;
import com.hp.util.syntax.Parameters;
import com.hp.util.syntax.Syntax;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.Serializable;
import java.util.Locale;
import java.util.Map;

/**
 * Provides access to a CLIF session,
 * its standard streams and property values.
 * 
 */
public interface ClifSession {

	/**
     * Gets the arguments to the command as a String array.
	 */
	String[] getArgs();

	/**
	 * Locale of the session.
	 */
	Locale getLocale();

    /**
     * Together with getSyntax, feeds the CofOptionsParser that ClifExporterFactory builds when no
     * options are given.
     */
    Parameters getParameters();

    /**
     * Interval between polls of the session. setPollPeriod changes it.
     */
    long getPollPeriod();
        
    /**
     * Gets the value of a property for that session.
     */
    Serializable getProperty(String key);

    /**
     * Gets the Map of all defined properties.
     */
    Map getProperties();
    
    /**
     * The matched syntax of the command. ExecutorBean reads its action name to choose the handler
     * and method to call.
     */
    Syntax getSyntax();
    
    /**
     * Changes the value later returned by getPollPeriod.
     */
    void setPollPeriod(long pollPeriod);

    /**
     * Gets the standard input stream
     * as a BufferedReader.
     * 
     * @see    #getStdOutWriter
     * @see    #getStdIn
     * @return the BufferedReader associated to this session's 
     * input stream.
     */
    BufferedReader getStdInReader();
    
    /**
     * Gets the standard input stream
     * as a BufferedInputStream.
     * 
     * @see    #getStdOut
     * @see    #getStdInReader
     * @return the BufferedInputStream associated to this session's 
     * input stream.
     */
    BufferedInputStream getStdIn();
    
    /**
     * Gets the standard output stream
     * as a MessageWriter.
     * 
     * @see    #getStdOut
     * @see    #getStdInReader
     * @return the MessageWriter associated to this session's 
     * output stream.
     */
    MessageWriter getStdOutWriter();
    
    /**
     * Gets the standard output stream
     * as a BufferedOutputStream.
     * 
     * @see    #getStdOutWriter
     * @see    #getStdIn
     * @return the BufferedOutputStream associated to this session's 
     * output stream.
     */
    BufferedOutputStream getStdOut();

    /**
     * Gets the standard error stream
     * as a MessageWriter.
     * 
     * @see    #getStdErr
     * @see    #getStdInReader
     * @return the MessageWriter associated to this session's 
     * error stream.
     */
    MessageWriter getStdErrWriter();
    
    /**
     * Gets the standard error stream
     * as a BufferedOutputStream.
     * 
     * @see    #getStdErrWriter
     * @return the BufferedOutputStream associated to this session's 
     * error stream.
     */
    BufferedOutputStream getStdErr();
    
}
