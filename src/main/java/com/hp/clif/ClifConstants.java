/*
 * Holds the numeric exit codes a command can end with, and the string keys under which session
 * properties are stored.
 */
package com.hp.clif;

/**
 * Exit codes and session property keys used by CLIF.
 */
public class ClifConstants {
	
	/**
	 * The codes run from 0 to 9 with no gaps, and each sits at the same index as its name in
	 * resource_names; for example, ACCESS_DENIED (4) pairs with "access_denied". Add a code and
	 * its name together so the two stay in step.
	 */
	public final static int OK =  0;
    public final static int ERROR = 1;
    public final static int BAD_USAGE = 2;
    public final static int NO_SUCH_COMMAND = 3;
    public final static int ACCESS_DENIED  = 4;
    public final static int TERMINATED  = 5;
    public final static int INVALID_LICENSE  = 6;        
    public final static int IN_PROGRESS  = 7;
    public final static int INVALID_TOKEN = 8;
    public final static int INVALID_SESSION_ID = 9;
    
    
    public static final String[] resource_names = new String[] {
    	"success", 
        "error", 
        "bad_usage", 
        "no_such_command", 
        "access_denied",
        "terminated",
        "invalid_license", 
        "in_progress",
        "invalid_token",
        "invalid_session_id"
    };
    
    
    public static final String ARGS = "ARGS";
    public static final String LOCALE = "LOCALE";
    public static final String ENCODING = "ENCODING";
    public static final String LINE_END = "LINE_END";
    
    /**
     * The key's text carries an MX_ prefix that the constant's name lacks, so refer to it through
     * the constant.
     */
    public static final String POLL_PERIOD = "MX_POLL_PERIOD";
    public static final String SYNTAX_MATCH = "SYNTAX_MATCH";
    public static final String EXIT_CODE = "EXIT_CODE";

    public static final String GET_INPUT = "GET_INPUT";
    public static final String USER = "USER";
    public static final String CWD = "CWD";
    
}
