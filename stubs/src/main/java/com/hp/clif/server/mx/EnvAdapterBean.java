package com.hp.clif.server.mx;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

/**
 * Sign-in stand-in: the bean behind EnvAdapterLocalHome, in place of the MX host's sign-in
 * service. It issues a fresh token for any user name and keeps the tokens in memory, shared by
 * every instance, until logoff.
 */
public class EnvAdapterBean implements SessionBean {

    private static final Map<String, String> USERS = new ConcurrentHashMap<String, String>();

    public void ejbCreate() {
    }

    public String getValidToken(String userName) {
        String token = UUID.randomUUID().toString();
        USERS.put(token, userName);
        return token;
    }

    public boolean isValidToken(String token) {
        return token != null && USERS.containsKey(token);
    }

    public String getUserForToken(String token) {
        return token == null ? null : USERS.get(token);
    }

    public void logoff(String token) {
        if (token != null) {
            USERS.remove(token);
        }
    }

    public void setSessionContext(SessionContext context) {
    }

    public void ejbRemove() {
    }

    public void ejbActivate() {
    }

    public void ejbPassivate() {
    }
}
