// Stand-in for the host platform, not the host: the type service with the calls internal code
// uses, such as listing the site's data types. One object serves as TypeService and as this.
package com.torneno.type;

import com.torneno.suite.SiteRegistry;
import com.torneno.suiteapi.type.Datatype;
import com.torneno.suiteapi.type.TypeService;

import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

public class ExtendedTypeService extends TypeService {
    public ExtendedTypeService() {
    }

    /** The site's data types (those in the SiteRegistry, not the system types), by ascending id. */
    public List<Datatype> getAllDatatypes() {
        return SiteRegistry.get().all(Datatype.class).stream()
            .sorted(Comparator.comparing(Datatype::getId, Comparator.nullsLast(Comparator.naturalOrder())))
            .collect(Collectors.toList());
    }

    /** One page of getAllDatatypes(): at most batchSize types from startIndex on (empty past the end). */
    public Datatype[] getDatatypesPaging(int startIndex, int batchSize) {
        List<Datatype> all = getAllDatatypes();
        int from = Math.max(0, Math.min(startIndex, all.size()));
        int to = batchSize < 0 ? all.size() : (int) Math.min((long) from + batchSize, all.size());
        return all.subList(from, to).toArray(new Datatype[0]);
    }
}
