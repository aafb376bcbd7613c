package com.hp.util.cof;

import java.util.ResourceBundle;

import javax.swing.table.TableModel;

/**
 * Stand-in for the common output format library's TableRowRenderer, which no registry serves:
 * the header labels and the cells of a table's rows as text.
 */
public class TableRowRenderer {

    private final String[] fields;
    private final ResourceBundle resources;

    public TableRowRenderer(String[] fields, ResourceBundle resources) {
        this.fields = fields;
        this.resources = resources;
    }

    /**
     * The bundle's text for a field where it has one, else the field.
     */
    String[] getHeaders() {
        String[] headers = new String[this.fields.length];
        for (int i = 0; i < headers.length; i++) {
            boolean known = this.resources != null && this.resources.containsKey(this.fields[i]);
            headers[i] = known ? this.resources.getString(this.fields[i]) : this.fields[i];
        }
        return headers;
    }

    /**
     * A null value gives an empty cell.
     */
    String[] getCells(TableModel model, int row) {
        String[] cells = new String[this.fields.length];
        for (int i = 0; i < cells.length; i++) {
            Object value = model.getValueAt(row, i);
            cells[i] = value == null ? "" : value.toString();
        }
        return cells;
    }
}
