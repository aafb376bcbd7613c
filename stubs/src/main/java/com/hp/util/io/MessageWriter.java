package com.hp.util.io;

import java.io.PrintWriter;
import java.io.Writer;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

/**
 * Stand-in for the MessageWriter utility, which no registry serves: a PrintWriter whose lines end
 * with the client's line end. Only the members CLIF calls are kept; the bundle, arguments and
 * locale serve message keys that nothing here prints.
 */
public class MessageWriter extends PrintWriter {

    private final boolean autoFlush;
    private final String lineEnd;

    /**
     * A null lineEnd ends lines with the system's separator.
     */
    public MessageWriter(
        Writer out,
        boolean autoFlush,
        ResourceBundle resources,
        Map arguments,
        Locale locale,
        String lineEnd
    ) {
        super(out, autoFlush);
        this.autoFlush = autoFlush;
        this.lineEnd = lineEnd != null ? lineEnd : System.lineSeparator();
    }

    public MessageWriter(Writer out, ResourceBundle resources, Locale locale) {
        this(out, false, resources, null, locale, null);
    }

    /**
     * Every println ends here, so all of them use the line end.
     */
    @Override
    public void println() {
        synchronized (this.lock) {
            write(this.lineEnd);
            if (this.autoFlush) {
                flush();
            }
        }
    }
}
