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
        this.logger.severe(message);
    }

    public void severe(String message, Object[] parameters) {
        log(Level.SEVERE, message, parameters);
    }

    public void warning(String message) {
        this.logger.warning(message);
    }

    public void warning(String message, Object[] parameters) {
        log(Level.WARNING, message, parameters);
    }

    public void fine(String message) {
        this.logger.fine(message);
    }

    public void finest(String message) {
        this.logger.finest(message);
    }

    /**
     * Appends each parameter to the message, separated by spaces.
     */
    private void log(Level level, String message, Object[] parameters) {
        if (this.logger.isLoggable(level)) {
            StringBuilder text = new StringBuilder(message);
            for (Object parameter : parameters) {
                text.append(' ').append(parameter);
            }
            this.logger.log(level, text.toString());
        }
    }
}
