// Stand-in for the host platform, not the host: a data type, its properties plus its fields
// (instance properties) and the ids of its versions. Site data types live in the SiteRegistry.
package com.torneno.suiteapi.type;

import com.torneno.ix.IdentifiedObject;
import com.torneno.ix.Type;

public class Datatype extends DatatypeProperties implements IdentifiedObject {
    private static final long serialVersionUID = 1L;
    private NamedTypedValue[] instanceProperties = new NamedTypedValue[0];
    private Long[] versions;

    public Datatype(Long id, String name, String namespace, NamedTypedValue... instanceProperties) {
        super(id, name, namespace);
        setInstanceProperties(instanceProperties);
    }

    /** The fields: each a name and the id of its type. */
    public NamedTypedValue[] getInstanceProperties() {
        return instanceProperties.clone();
    }

    public void setInstanceProperties(NamedTypedValue[] instanceProperties) {
        this.instanceProperties = instanceProperties == null ? new NamedTypedValue[0] : instanceProperties.clone();
    }

    /** The ids of the type's versions; by default the type itself is the only version. */
    public Long[] getVersions() {
        return versions != null ? versions.clone() : getId() == null ? new Long[0] : new Long[]{getId()};
    }

    /** The global id: the qualified name as text ({namespace}name). */
    @Override
    public String getUuid() {
        return getQualifiedName().toString();
    }

    @Override
    public Type<?, ?, ?> getIxType() {
        return Type.DATATYPE;
    }
}
