package com.hp.util.syntax;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the syntax library's Parameters, which no registry serves: the values that a
 * command line gives to a syntax's options and parameters, by name.
 */
public class Parameters implements Serializable {

    private final Map<String, String> values = new LinkedHashMap<String, String>();

    /**
     * With append, a value is added to the one already there, separated by a space; otherwise it
     * replaces it.
     */
    public void add(String name, String value, boolean append) {
        String old = this.values.get(name);
        this.values.put(name, append && old != null ? old + " " + value : value);
    }

    public String get(String name) {
        return this.values.get(name);
    }

    @Override
    public String toString() {
        return this.values.toString();
    }
}
