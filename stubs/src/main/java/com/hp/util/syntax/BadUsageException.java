package com.hp.util.syntax;

/**
 * Stand-in for the syntax library's BadUsageException, which no registry serves: a command line
 * that no syntax matches.
 */
public class BadUsageException extends Exception {

    private final Syntax syntax;

    BadUsageException(String message, Syntax syntax) {
        super(message);
        this.syntax = syntax;
    }

    /**
     * A syntax of the command the line names, or null when no syntax has that command.
     */
    public Syntax getSyntax() {
        return this.syntax;
    }
}
