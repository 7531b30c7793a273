// Stand-in for the host platform, not the host: a data store's configuration: its data source
// and the entities (typed tables) it holds.
package com.torneno.type.external.config;

import java.util.ArrayList;
import java.util.List;

public class PersistedDataStoreConfig {
    private String uuid;
    private String name;
    private String dataSourceKey;
    private final ArrayList<PersistedEntity> entities = new ArrayList<>();

    public PersistedDataStoreConfig(String uuid, String name, String dataSourceKey) {
        this.uuid = uuid;
        this.name = name;
        this.dataSourceKey = dataSourceKey;
    }

    public String getUuid() {
        return uuid;
    }

    public String getName() {
        return name;
    }

    public String getDataSourceKey() {
        return dataSourceKey;
    }

    /** The entities, as the ArrayList the config holds. */
    public List<PersistedEntity> getEntities() {
        return entities;
    }

    public PersistedDataStoreConfig addEntity(PersistedEntity entity) {
        entities.add(entity);
        return this;
    }
}
