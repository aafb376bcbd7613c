package com.hp.mx.portal.res;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Stand-in for the MX portal's MxResourceBean, which no registry serves: the resource bundle of a
 * base name for a locale.
 */
public class MxResourceBean {

    private final Locale locale;
    private final String baseName;

    public MxResourceBean(Locale locale, String baseName) {
        this.locale = locale;
        this.baseName = baseName;
    }

    public ResourceBundle getBundle() {
        return ResourceBundle.getBundle(this.baseName, this.locale);
    }
}
