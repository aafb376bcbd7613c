package com.hp.util.syntax;

/**
 * Stand-in for the syntax library's BadSyntaxException, which no registry serves: a syntax
 * package that is well-formed XML but breaks the package format.
 */
public class BadSyntaxException extends Exception {

    public BadSyntaxException(String message) {
        super(message);
    }
}
