package com.hp.util.cof;

import com.hp.util.syntax.Parameters;
import com.hp.util.syntax.Syntax;

import java.util.Locale;

/**
 * Stand-in for the common output format library's CofOptionsParser, which no registry serves:
 * reads a command's output options; here the "format" option, table by default, or csv.
 */
public class CofOptionsParser {

    static final String FORMAT = "format";
    static final String TABLE = "table";
    static final String CSV = "csv";

    private final String format;

    public CofOptionsParser(Parameters parameters, Syntax syntax) {
        String value = parameters == null ? null : parameters.get(FORMAT);
        this.format = value == null ? TABLE : value;
    }

    String getFormat() {
        return this.format;
    }

    /**
     * "en_US" or "fr" to a Locale; null when the text is empty or no locale.
     */
    public static Locale parseLocale(String text) {
        if (text == null) {
            return null;
        }
        String[] parts = text.trim().split("_", 3);
        if (!parts[0].matches("[a-zA-Z]{2,8}")
            || (parts.length > 1 && !parts[1].matches("[a-zA-Z]{2}|[0-9]{3}|"))) {
            return null;
        }
        return new Locale(parts[0], parts.length > 1 ? parts[1] : "", parts.length > 2 ? parts[2] : "");
    }
}
