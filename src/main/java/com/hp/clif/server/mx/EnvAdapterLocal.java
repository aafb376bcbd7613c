package com.hp.clif.server.mx;

/**
 * This interface declares the services provided by the environmental adapter.
 * The environmental adapter manages the MX information associated with
 * CLIF, converting the constructs that are native to MX into constructs that
 * are native to CLIF, including things such as converting an MX user instance
 * into a string that identifies that user.
 * Reverse functions are also provided, that is converting an identifier back
 * to a user definition.
 */
public interface EnvAdapterLocal
 extends com.hp.clif.server.AbstractServerLocal {

  /**
   * This method returns a valid token for the user passed as argument.
   * 
   * @param userName The name of the user to get the associated token for.
   * @return The valid token for the user passed as argument.
   */
  public String getValidToken (String userName);


  /**
   * This method verifies if the token identifying the user session make the
   * session valid.
   * 
   * @param token The token.
   * @return <code>true</code> if the token represents a valid session.
   */
  public boolean isValidToken (String token);


  /**
   * This method returns the name of the user associated with the token.
   * 
   * @param token The token to resolve
   * @return The name of the user associate with the token.
   */
  public String getUserForToken (String token);

  /**
   * This method logs off the user associated with the token.
   * 
   * @param token The token to use for logoff.
   */
  public void logoff (String token);
} // EnvAdapterLocal
