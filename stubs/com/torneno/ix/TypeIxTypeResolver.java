// Stand-in for the host platform, not the host: finds the ix type of a core type id.
package com.torneno.ix;

public final class TypeIxTypeResolver {
    private TypeIxTypeResolver() {
    }

    /** The ix type of a core type id; an id with no ix type is an IllegalArgumentException. */
    public static Type<?, ?, ?> getIxType(Long coreTypeId) {
        Type<?, ?, ?> ixType = coreTypeId == null ? null : CoreTypeIxTypeMapping.getTypeMapping().get(coreTypeId);
        if (ixType == null) {
            throw new IllegalArgumentException("No ix type for core type id " + coreTypeId);
        }
        return ixType;
    }
}
