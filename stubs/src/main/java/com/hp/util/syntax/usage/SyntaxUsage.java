package com.hp.util.syntax.usage;

import com.hp.util.syntax.Syntax;
import com.hp.util.syntax.SyntaxPackage;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Stand-in for the syntax library's SyntaxUsage, which no registry serves: usage lines and help
 * text of the syntaxes of a set of packages, by command.
 */
public class SyntaxUsage {

    private final Map<String, List<Syntax>> commands = new TreeMap<String, List<Syntax>>();

    public SyntaxUsage(Locale locale) {
    }

    /**
     * Takes a set of SyntaxPackage.
     */
    public void addPackages(Set packages) {
        for (Object syntaxPackage : packages) {
            for (Syntax syntax : ((SyntaxPackage) syntaxPackage).getSyntaxes()) {
                this.commands.computeIfAbsent(syntax.getCommand(), c -> new ArrayList<Syntax>()).add(syntax);
            }
        }
    }

    /**
     * The command names, sorted.
     */
    public Set getTopics() {
        return this.commands.keySet();
    }

    /**
     * A usage line for each syntax of the command.
     *
     * @throws IllegalArgumentException for a command that no syntax has
     */
    public void printUsage(String command, PrintWriter out, int indent) {
        List<Syntax> syntaxes = this.commands.get(command);
        if (syntaxes == null) {
            throw new IllegalArgumentException("Unknown command: " + command);
        }
        for (Syntax syntax : syntaxes) {
            out.println(" ".repeat(indent) + "Usage: " + syntax);
        }
    }

    /**
     * The usage line, then the description indented below it.
     */
    public void printHelpText(PrintWriter out, Syntax syntax, int indent) {
        out.println(" ".repeat(indent) + "Usage: " + syntax);
        if (syntax.getDescription() != null) {
            out.println(" ".repeat(indent + 4) + syntax.getDescription());
        }
    }
}
