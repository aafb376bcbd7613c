package com.hp.util.cof;

import com.hp.util.io.MessageWriter;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.TableModel;

/**
 * Stand-in for the common output format library's ExporterFactory, which no registry serves:
 * the exporter of the format that the options ask for.
 */
public class ExporterFactory {

    /**
     * Table: columns padded to the widest cell. Csv: comma-separated, a cell quoted where it holds
     * a comma, a quote or a line break.
     *
     * @throws IllegalArgumentException for a format that is neither
     */
    public static Exporter getExporter(
        TableModel model,
        TableRowRenderer renderer,
        CofOptionsParser options,
        MessageWriter out
    ) {
        String format = options.getFormat();
        if (!format.equals(CofOptionsParser.TABLE) && !format.equals(CofOptionsParser.CSV)) {
            throw new IllegalArgumentException("Unknown format: " + format);
        }
        boolean csv = format.equals(CofOptionsParser.CSV);
        return () -> {
            List<String[]> lines = new ArrayList<String[]>();
            lines.add(renderer.getHeaders());
            for (int row = 0; row < model.getRowCount(); row++) {
                lines.add(renderer.getCells(model, row));
            }
            int[] widths = new int[model.getColumnCount()];
            for (String[] line : lines) {
                for (int i = 0; i < widths.length; i++) {
                    widths[i] = Math.max(widths[i], line[i].length());
                }
            }
            for (String[] line : lines) {
                StringBuilder text = new StringBuilder();
                for (int i = 0; i < line.length; i++) {
                    if (csv) {
                        text.append(i > 0 ? "," : "").append(quote(line[i]));
                    } else {
                        text.append(i > 0 ? "  " : "").append(line[i]);
                        if (i < line.length - 1) {
                            text.append(" ".repeat(widths[i] - line[i].length()));
                        }
                    }
                }
                out.println(text);
            }
            out.flush();
        };
    }

    private static String quote(String cell) {
        if (cell.contains(",") || cell.contains("\"") || cell.contains("\n") || cell.contains("\r")) {
            return "\"" + cell.replace("\"", "\"\"") + "\"";
        }
        return cell;
    }
}
