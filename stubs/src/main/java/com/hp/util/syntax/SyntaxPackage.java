package com.hp.util.syntax;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the syntax library's SyntaxPackage, which no registry serves: the syntaxes that
 * one package file declares.
 */
public class SyntaxPackage implements Serializable {

    private final String name;
    private final List<Syntax> syntaxes = new ArrayList<Syntax>();

    SyntaxPackage(String name) {
        this.name = name;
    }

    public List<Syntax> getSyntaxes() {
        return this.syntaxes;
    }

    @Override
    public String toString() {
        return this.name;
    }
}
