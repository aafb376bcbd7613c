package com.hp.util.syntax;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Stand-in for the syntax library's Syntax, which no registry serves: one command of a syntax
 * package, its action, description, options and parameters.
 */
public class Syntax implements Serializable {

    /**
     * A declared option (which takes a value) or parameter.
     */
    static class Item implements Serializable {
        final String name;
        final boolean option;
        final boolean optional;
        final boolean repeat;

        Item(String name, boolean option, boolean optional, boolean repeat) {
            this.name = name;
            this.option = option;
            this.optional = optional;
            this.repeat = repeat;
        }
    }

    private final String command;
    private final String actionName;
    private final String description;
    private final String resource;
    private final Locale locale;
    final List<Item> items = new ArrayList<Item>();

    Syntax(String command, String actionName, String description, String resource, Locale locale) {
        this.command = command;
        this.actionName = actionName;
        this.description = description;
        this.resource = resource;
        this.locale = locale;
    }

    public String getCommand() {
        return this.command;
    }

    public String getActionName() {
        return this.actionName;
    }

    public String getDescription() {
        return this.description;
    }

    /**
     * The bundle that the package's resource attribute names, for the compiled locale; null when
     * the package names none.
     */
    public ResourceBundle getResourceBundle() {
        return this.resource == null ? null : ResourceBundle.getBundle(this.resource, this.locale);
    }

    Item getOption(String name) {
        for (Item item : this.items) {
            if (item.option && item.name.equals(name)) {
                return item;
            }
        }
        return null;
    }

    /**
     * The usage line, such as "props [-format <format>] <file>...".
     */
    @Override
    public String toString() {
        StringBuilder usage = new StringBuilder(this.command);
        for (Item item : this.items) {
            String text = (item.option ? "-" + item.name + " " : "") + "<" + item.name + ">"
                + (item.repeat ? "..." : "");
            usage.append(' ').append(item.optional ? "[" + text + "]" : text);
        }
        return usage.toString();
    }
}
