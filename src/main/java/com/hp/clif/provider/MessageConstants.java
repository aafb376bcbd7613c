package com.hp.clif.provider;

/**
 * Keys of the values in the MapMessage read by the ExecutorBean.
 * 
 * @see javax.jms.MapMessage
 */
public class MessageConstants {
    
    /**
     * Session id, used by the ExecutorBean to retrieve
     * the CLIF session.
     * @see ExecutorBean
     *
     */
    public static final String SESSION_ID = "SESSION_ID";
    
    /**
     * Handler id.
     */
    public static final String HANDLER_ID = "HANDLER_ID";

    /**
     * Private, so no instance can exist and no subclass can call a constructor.
     */
    private MessageConstants() {
        // Make it a utility class.
    }
}
