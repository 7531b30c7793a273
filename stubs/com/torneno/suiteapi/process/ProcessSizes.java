// Stand-in for the host platform, not the host: estimates, in bytes, how much memory the process
// engines spend on models, nodes and processes, from the objects' actual content (strings count two
// bytes a character plus a fixed overhead per object; an empty list or map counts 0). Used by ProcessExecutionService's sizing report.
package com.torneno.suiteapi.process;

import com.torneno.suiteapi.common.LocaleString;
import com.torneno.suiteapi.process.forms.FormConfig;
import com.torneno.suiteapi.process.forms.FormElement;

import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

final class ProcessSizes {
    private ProcessSizes() {
    }

    static long sizeOf(Object o) {
        if (o == null) {
            return 0;
        }
        if (o instanceof CharSequence) {
            return 40 + 2L * ((CharSequence) o).length();
        }
        if (o instanceof Number || o instanceof Boolean || o instanceof Character) {
            return 16;
        }
        if (o instanceof Date) {
            return 24;
        }
        if (o instanceof LocaleString) {
            LocaleString ls = (LocaleString) o;
            long size = 32;
            for (Iterator<Locale> it = ls.getLocales().iterator(); it.hasNext(); ) {
                size += 16 + sizeOf(ls.get(it.next()));
            }
            return size;
        }
        if (o instanceof ActivityClassParameter) {
            ActivityClassParameter p = (ActivityClassParameter) o;
            return 48 + sizeOf(p.getName()) + sizeOf(p.getExpression()) + sizeOf(p.getValue())
                + (p.getTypeRef() == null ? 0 : 16);
        }
        if (o instanceof FormElement) {
            FormElement fe = (FormElement) o;
            return 32 + sizeOf(fe.getTypeName()) + sizeOf(fe.getExtra());
        }
        if (o instanceof Object[]) {
            long size = 16;
            for (Object item : (Object[]) o) {
                size += 8 + sizeOf(item);
            }
            return size;
        }
        if (o instanceof Collection) {
            if (((Collection<?>) o).isEmpty()) {
                return 0;
            }
            long size = 32;
            for (Object item : (Collection<?>) o) {
                size += 8 + sizeOf(item);
            }
            return size;
        }
        if (o instanceof Map) {
            if (((Map<?, ?>) o).isEmpty()) {
                return 0;
            }
            long size = 48;
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                size += 32 + sizeOf(e.getKey()) + sizeOf(e.getValue());
            }
            return size;
        }
        return 40 + 2L * String.valueOf(o).length();
    }

    /** The node's own data: identity, name, activity class, lines and events (not forms or parameters). */
    static long nodeMetadataSize(ProcessNode node) {
        long size = 128 + sizeOf(node.getUuid()) + sizeOf(node.getFriendlyName());
        ActivityClass ac = node.getActivityClass();
        size += 64 + sizeOf(ac.getLocalId()) + sizeOf(ac.getName());
        size += 48L * (node.getConnections().length + (node.getExceptionFlow() == null ? 0 : 1));
        for (Connection c : node.getConnections()) {
            size += sizeOf(c.getLabel());
        }
        size += 32L * (length(node.getEventProducers()) + length(node.getPreTriggers())
            + length(node.getExceptionFlowTriggers()));
        if (node.getMultipleInstance() != null) {
            Spawning spawning = node.getMultipleInstance().getSpawning();
            size += 64 + (spawning == null || spawning.getInstances() == null ? 0
                : sizeOf(spawning.getInstances().getExpression()));
        }
        return size;
    }

    static long formElementsCount(ProcessNode node) {
        long count = 0;
        for (FormConfig fc : node.getActivityClass().getFormConfigMap()) {
            if (fc.getDynamicForm() != null) {
                count += fc.getDynamicForm().getElements().length;
            }
        }
        return count;
    }

    static long formElementsSize(ProcessNode node) {
        long size = 0;
        for (FormConfig fc : node.getActivityClass().getFormConfigMap()) {
            if (fc.getDynamicForm() != null) {
                for (FormElement fe : fc.getDynamicForm().getElements()) {
                    size += sizeOf(fe);
                }
            }
        }
        return size;
    }

    static long parametersSize(ProcessNode node) {
        long size = 0;
        for (ActivityClassParameter p : node.getActivityClass().getParameters()) {
            size += sizeOf(p);
        }
        return size;
    }

    /** One version of a model: its own data plus its nodes, forms, parameters, variables and lanes. */
    static long modelSize(ProcessModel pm) {
        long size = 256 + sizeOf(pm.getUuid()) + sizeOf(pm.getName()) + sizeOf(pm.getProcessName())
            + sizeOf(pm.getLastModifiedUsername());
        for (ProcessNode node : pm.getProcessNodes()) {
            size += nodeMetadataSize(node) + formElementsSize(node) + parametersSize(node);
        }
        for (ProcessVariable pv : pm.getVariables()) {
            size += 48 + sizeOf(pv.getName()) + sizeOf(pv.getValue());
        }
        size += 64L * pm.getLanes().length;
        return size;
    }

    /** A process's own data (not its variables, notes, attachments or history). */
    static long processMetadataSize(ProcessSummary process) {
        return 200 + sizeOf(process.getName()) + sizeOf(process.getInitiator())
            + sizeOf(process.getStartTime()) + sizeOf(process.getEndTime());
    }

    static long sum(Collection<Long> values) {
        long total = 0;
        for (Long v : values) {
            total += v == null ? 0 : v;
        }
        return total;
    }

    private static int length(Object[] array) {
        return array == null ? 0 : array.length;
    }
}
