// Stand-in for the host platform, not the host: maps core type ids (AppianTypeLong) to ix types
// and back.
package com.torneno.ix;

import com.torneno.type.AppianTypeLong;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public final class CoreTypeIxTypeMapping {
    /** Core type id to ix type; several core types (folders, rules, documents, ...) are content. */
    private static final Map<Long, Type<?, ?, ?>> CORE_TO_IX = new LinkedHashMap<>();
    /** Ix type to its main core type id. */
    private static final Map<Type<?, ?, ?>, Long> IX_TO_CORE = new LinkedHashMap<>();

    static {
        main(AppianTypeLong.CONTENT_ITEM, Type.CONTENT);
        main(AppianTypeLong.DATATYPE, Type.DATATYPE);
        main(AppianTypeLong.PROCESS_MODEL, Type.PROCESS_MODEL);
        main(AppianTypeLong.PROCESS_MODEL_FOLDER, Type.PROCESS_MODEL_FOLDER);
        main(AppianTypeLong.GROUP, Type.GROUP);
        main(AppianTypeLong.GROUP_TYPE, Type.GROUP_TYPE);
        main(AppianTypeLong.APPLICATION, Type.APPLICATION);
        main(AppianTypeLong.SITE, Type.SITE);
        main(AppianTypeLong.DATA_STORE, Type.DATA_STORE);
        main(AppianTypeLong.RECORD_TYPE_ID, Type.RECORD_TYPE);
        main(AppianTypeLong.TEMPO_REPORT, Type.TEMPO_REPORT);
        main(AppianTypeLong.TEMPO_FEED, Type.TEMPO_FEED);
        main(AppianTypeLong.PAGE, Type.PAGE);
        main(AppianTypeLong.PORTLET, Type.PORTLET);
        main(AppianTypeLong.FORUM, Type.FORUM);
        content(AppianTypeLong.FOLDER);
        content(AppianTypeLong.RULE_FOLDER);
        content(AppianTypeLong.CONTENT_RULE);
        // The content type ids the module labels (HealthCheckCache.getContentTypeName): folders,
        // documents, knowledge centers, communities, rules, constants, interfaces, ...
        for (long id : new long[]{12, 13, 19, 20, 36, 39, 40, 63, 83, 85, 86, 248, 250, 260}) {
            content(id);
        }
    }

    private CoreTypeIxTypeMapping() {
    }

    private static void main(long coreTypeId, Type<?, ?, ?> ixType) {
        CORE_TO_IX.putIfAbsent(coreTypeId, ixType);
        IX_TO_CORE.putIfAbsent(ixType, coreTypeId);
    }

    private static void content(long coreTypeId) {
        CORE_TO_IX.putIfAbsent(coreTypeId, Type.CONTENT);
    }

    /** Core type id to ix type, for every core type that has one. */
    public static Map<Long, Type<?, ?, ?>> getTypeMapping() {
        return Collections.unmodifiableMap(CORE_TO_IX);
    }

    /** Ix type to the core type of its main core type id. */
    public static Map<Type<?, ?, ?>, com.torneno.core.expr.portable.Type<?>> getInverseTypeMapping() {
        Map<Type<?, ?, ?>, com.torneno.core.expr.portable.Type<?>> inverse = new LinkedHashMap<>();
        for (Map.Entry<Type<?, ?, ?>, Long> entry : IX_TO_CORE.entrySet()) {
            inverse.put(entry.getKey(), com.torneno.core.expr.portable.Type.getType(entry.getValue()));
        }
        return inverse;
    }

    /** The main core type id of an ix type, or null for none. */
    public static Long getCoreTypeId(Type<?, ?, ?> ixType) {
        return IX_TO_CORE.get(ixType);
    }
}
