package com.hp.util.cof;

/**
 * Stand-in for the common output format library's Exporter, which no registry serves: writes a
 * table in one format.
 */
public interface Exporter {

    void export();
}
