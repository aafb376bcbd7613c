package com.hp.util.syntax;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Stand-in for the syntax library's SyntaxMatcher, which no registry serves: finds the syntax
 * that a command line matches. args[0] names the command; "-name value" fills a declared option,
 * the other words fill the parameters in order, a repeated parameter taking the rest.
 */
public class SyntaxMatcher {

    private final List<Syntax> syntaxes = new ArrayList<Syntax>();

    public SyntaxMatcher(Locale locale) {
    }

    /**
     * Takes a set of SyntaxPackage.
     */
    public void addPackages(Set packages) {
        for (Object syntaxPackage : packages) {
            this.syntaxes.addAll(((SyntaxPackage) syntaxPackage).getSyntaxes());
        }
    }

    /**
     * The first syntax of the command that the words fit, its values added to the parameters. A
     * missing required item or a word left over is bad usage.
     */
    public Syntax getMatchingSyntax(String[] args, Parameters parameters)
    throws BadUsageException {
        Syntax named = null;
        for (Syntax syntax : this.syntaxes) {
            if (syntax.getCommand().equals(args[0])) {
                List<String[]> values = bind(syntax, args);
                if (values != null) {
                    for (String[] value : values) {
                        parameters.add(value[0], value[1], true);
                    }
                    return syntax;
                }
                if (named == null) {
                    named = syntax;
                }
            }
        }
        throw new BadUsageException(
            (named == null ? "Unknown command: " : "Bad usage of ") + args[0], named
        );
    }

    /**
     * Name and value pairs, or null when the words do not fit the syntax.
     */
    private static List<String[]> bind(Syntax syntax, String[] args) {
        List<String[]> values = new ArrayList<String[]>();
        Set<String> given = new HashSet<String>();
        Iterator<Syntax.Item> items = syntax.items.iterator();
        Syntax.Item param = null;
        for (int i = 1; i < args.length; i++) {
            Syntax.Item item = args[i].startsWith("-") ? syntax.getOption(args[i].substring(1)) : null;
            if (item != null) {
                if (++i == args.length) {
                    return null;
                }
            } else {
                if (param == null || !param.repeat) {
                    param = null;
                    while (param == null && items.hasNext()) {
                        Syntax.Item next = items.next();
                        param = next.option ? null : next;
                    }
                    if (param == null) {
                        return null;
                    }
                }
                item = param;
            }
            values.add(new String[] {item.name, args[i]});
            given.add(item.name);
        }
        for (Syntax.Item item : syntax.items) {
            if (!item.optional && !given.contains(item.name)) {
                return null;
            }
        }
        return values;
    }
}
