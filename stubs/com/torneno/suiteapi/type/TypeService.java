// Stand-in for the host platform, not the host: the type service. It finds data types by id or
// qualified name among the site's data types (Datatype objects in the SiteRegistry) and the
// system types (the built-in value and object types, and the system CDTs HealthCheckDto and
// HealthCheckOutput).
package com.torneno.suiteapi.type;

import com.torneno.core.expr.portable.Type;
import com.torneno.suite.SiteRegistry;
import com.torneno.suiteapi.type.exceptions.InvalidTypeException;
import com.torneno.type.cdt.HealthCheckDto;
import com.torneno.type.cdt.HealthCheckOutput;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import javax.xml.namespace.QName;

public class TypeService {
    private static final String SYSTEM_CREATOR = "system";

    public Datatype getType(Long id) throws InvalidTypeException {
        Datatype datatype = id == null ? null : findDatatype(id);
        if (datatype == null) {
            throw new InvalidTypeException("No data type with id " + id);
        }
        return datatype;
    }

    public DatatypeProperties getDatatypeProperties(Long id) throws InvalidTypeException {
        return getType(id);
    }

    public Datatype getTypeByQualifiedName(QName qualifiedName) throws InvalidTypeException {
        Datatype datatype = qualifiedName == null ? null : findDatatype(qualifiedName);
        if (datatype == null) {
            throw new InvalidTypeException("No data type named " + qualifiedName);
        }
        return datatype;
    }

    /** The data type with this id (site types first, then system types), or null. */
    public static Datatype findDatatype(Long id) {
        return SiteRegistry.get().find(Datatype.class, d -> Objects.equals(id, d.getId()))
            .orElseGet(() -> SystemTypes.ALL.stream().filter(d -> Objects.equals(id, d.getId())).findFirst().orElse(null));
    }

    /** The data type with this qualified name (site types first, then system types), or null. */
    public static Datatype findDatatype(QName qualifiedName) {
        return SiteRegistry.get().find(Datatype.class, d -> qualifiedName.equals(d.getQualifiedName()))
            .orElseGet(() -> SystemTypes.ALL.stream().filter(d -> qualifiedName.equals(d.getQualifiedName()))
                .findFirst().orElse(null));
    }

    /** Built on first use, after the core types are initialized. */
    private static final class SystemTypes {
        static final List<Datatype> ALL;

        static {
            List<Datatype> all = new ArrayList<>();
            for (Type<?> type : Type.getBuiltInTypes()) {
                Datatype datatype = new Datatype(type.getTypeId(), type.getName(), type.getQName().getNamespaceURI());
                datatype.setCreator(SYSTEM_CREATOR);
                datatype.setCreationTime(new Timestamp(0));
                all.add(datatype);
            }
            all.add(HealthCheckDto.datatype());
            all.add(HealthCheckOutput.datatype());
            ALL = Collections.unmodifiableList(all);
        }
    }
}
