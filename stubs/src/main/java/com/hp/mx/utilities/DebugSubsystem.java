package com.hp.mx.utilities;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Stand-in for the MX debug library's DebugSubsystem, which no registry serves: logs through
 * java.util.logging under the owning class's name, with only the members CLIF calls.
 */
public class DebugSubsystem {

    private final Logger logger;

    public DebugSubsystem(Class owner) {
        this.logger = Logger.getLogger(owner.getName());
    }

    public void severe(String message) {
        log(Level.SEVERE, message, new Object[0]);
    }

    public void severe(String message, Object[] parameters) {
        log(Level.SEVERE, message, parameters);
    }

    public void warning(String message) {
        log(Level.WARNING, message, new Object[0]);
    }

    public void warning(String message, Object[] parameters) {
        log(Level.WARNING, message, parameters);
    }

    public void fine(String message) {
        log(Level.FINE, message, new Object[0]);
    }

    public void finest(String message) {
        log(Level.FINEST, message, new Object[0]);
    }

    /**
     * Appends each parameter to the message, separated by spaces; the record names the owning
     * class as its source.
     */
    private void log(Level level, String message, Object[] parameters) {
        if (this.logger.isLoggable(level)) {
            StringBuilder text = new StringBuilder(message);
            for (Object parameter : parameters) {
                text.append(' ').append(parameter);
            }
            this.logger.logp(level, this.logger.getName(), null, text.toString());
        }
    }
}
