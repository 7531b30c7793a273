// Stand-in for the host platform, not the host: a node's forms by locale; iterates over the forms.
package com.torneno.suiteapi.process.forms;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public class FormConfigMap implements Iterable<FormConfig> {
    private final Map<Locale, FormConfig> forms = new LinkedHashMap<>();

    public FormConfig get(Locale locale) {
        return forms.get(locale);
    }

    @Override
    public Iterator<FormConfig> iterator() {
        return forms.values().iterator();
    }
}
