/*
 * Builds a table exporter that writes a TableModel to a session's standard output. The three
 * shorter overloads pass null for the missing options parser or resource bundle to the
 * four-argument form. That form checks its inputs, derives the column names from the model and
 * hands everything to ExporterFactory, together with the session's output writer.
 */
package com.hp.clif;

import com.hp.util.cof.CofOptionsParser;
import com.hp.util.cof.Exporter;
import com.hp.util.cof.ExporterFactory;
import com.hp.util.cof.TableRowRenderer;
import com.hp.util.io.MessageWriter;
import com.hp.util.syntax.Parameters;
import com.hp.util.syntax.Syntax;

import java.util.ResourceBundle;

import javax.swing.table.TableModel;

public class ClifExporterFactory extends ExporterFactory {

    public static Exporter getExporter(TableModel model, ClifSession session)
    {
        return getExporter(model, session, null, null);
    }
    
    public static Exporter getExporter(
        TableModel model, 
        ClifSession session,
        CofOptionsParser cofOptions
    ) {
        return getExporter(model, session, cofOptions, null);
    }

    public static Exporter getExporter(
        TableModel model, 
        ClifSession session,
        ResourceBundle resource
    ) {
        return getExporter(model, session, null, resource);
    }
    
    public static Exporter getExporter(
        TableModel model, 
        ClifSession session,
        CofOptionsParser cofOptions,
        ResourceBundle resource
    ) {
        if (model == null) {
            throw new IllegalArgumentException("Model cannot be null.");
        }
        if (session == null) {
            throw new IllegalArgumentException("ClifSession cannot be null.");
        }
        Parameters parameters = session.getParameters();
        Syntax syntax = session.getSyntax();
        // A null parser is replaced by one built from the session's parameters and syntax, so
        // callers may leave options out.
        if (cofOptions == null) {
            cofOptions = new CofOptionsParser(parameters, syntax);
        }
        MessageWriter output = session.getStdOutWriter();
        return ExporterFactory.getExporter(
            model, 
            new TableRowRenderer(getFields(model), resource), 
            cofOptions,
            output
        );
    }
        
    /**
     * Returns the model's column names in column order; for example, a three-column model gives
     * three names, and zero columns gives an empty array.
     */
    private static String[] getFields(TableModel model)
    {
        String[] fields = new String[model.getColumnCount()];
        for (int i = 0; i < fields.length; i++) {
            fields[i] = model.getColumnName(i);
        }
        return fields;
    }

}
