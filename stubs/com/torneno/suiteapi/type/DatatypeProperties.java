// Stand-in for the host platform, not the host: the descriptive properties of a data type (id,
// name, namespace, description, creator, creation time, flags).
package com.torneno.suiteapi.type;

import java.io.Serializable;
import java.sql.Timestamp;
import javax.xml.namespace.QName;

public class DatatypeProperties implements Serializable {
    private static final long serialVersionUID = 1L;
    /** Flag of data types created from a web service. */
    public static final int FLAG_WEB_SERVICE = 32;

    private Long id;
    private String name;
    private String namespace;
    private String description;
    private String creator;
    private Timestamp creationTime = new Timestamp(System.currentTimeMillis());
    private int flags;

    public DatatypeProperties(Long id, String name, String namespace) {
        this.id = id;
        this.name = name;
        this.namespace = namespace;
    }

    public Long getId() {
        return id;
    }

    /** The local name, e.g. "Customer". */
    public String getName() {
        return name;
    }

    public String getNameWithinNamespace() {
        return name;
    }

    public String getNamespace() {
        return namespace;
    }

    public QName getQualifiedName() {
        return new QName(namespace == null ? "" : namespace, name);
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /** The username of the creator. */
    public String getCreator() {
        return creator;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public Timestamp getCreationTime() {
        return creationTime;
    }

    public void setCreationTime(Timestamp creationTime) {
        this.creationTime = creationTime;
    }

    public int getFlags() {
        return flags;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public boolean hasFlag(int flag) {
        return (flags & flag) != 0;
    }

    @Override
    public String toString() {
        return getQualifiedName() + " (" + id + ")";
    }
}
