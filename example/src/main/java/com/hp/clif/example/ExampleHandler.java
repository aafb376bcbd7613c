package com.hp.clif.example;

import com.hp.clif.ClifConstants;
import com.hp.clif.ClifExporterFactory;
import com.hp.clif.ClifSession;

import java.util.Map;
import java.util.TreeMap;

import javax.swing.table.DefaultTableModel;

/**
 * The example provider's handler object, registered in its ProviderMgr as "example"; actions of
 * the form "example:method" call its methods.
 */
public class ExampleHandler {

    /**
     * The command "props": each session property whose value is text, name and value, sorted by
     * name, in the format that the -format option asks for.
     */
    public int props(ClifSession session) {
        DefaultTableModel model = new DefaultTableModel(new Object[] {"Property", "Value"}, 0);
        Map<Object, Object> sorted = new TreeMap<Object, Object>(session.getProperties());
        for (Map.Entry<Object, Object> property : sorted.entrySet()) {
            if (property.getValue() instanceof String) {
                model.addRow(new Object[] {property.getKey(), property.getValue()});
            }
        }
        ClifExporterFactory.getExporter(model, session).export();
        return ClifConstants.OK;
    }
}
