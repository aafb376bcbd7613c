package com.hp.clif.provider;

/**
 * This interface is exported through JMX and used
 * by the ExecutorBean to find requested handler instances.
 * 
 */
public interface ProviderMgrMBean {
    
    public void sendMessage();

    public void requestClear();
    
    public void addHandler(String name, Object instance);
    
    public void removeHandler(String name);
    
    /**
     * ExecutorBean treats a null result as an unknown handler and calls nothing.
     */
    public Object getHandler(String name);   
    
    public String listHandlers();
    
}
