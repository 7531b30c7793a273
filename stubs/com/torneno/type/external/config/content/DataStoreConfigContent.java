// Stand-in for the host platform, not the host: the content item (type 64, under the data store
// configs root) that holds a data store's configuration.
package com.torneno.type.external.config.content;

import com.torneno.suiteapi.content.Content;
import com.torneno.suiteapi.content.ContentConstants;
import com.torneno.type.external.config.PersistedDataStoreConfig;

public class DataStoreConfigContent extends Content {
    private PersistedDataStoreConfig dataStoreConfig;

    public DataStoreConfigContent() {
        super();
        setType(ContentConstants.TYPE_DATA_STORE_CONFIG);
        setParent(ContentConstants.DATA_STORE_CONFIGS_ROOT);
    }

    /** The content takes the config's uuid and name. */
    public DataStoreConfigContent(PersistedDataStoreConfig dataStoreConfig) {
        this();
        this.dataStoreConfig = dataStoreConfig;
        setUuid(dataStoreConfig.getUuid());
        setName(dataStoreConfig.getName());
    }

    public PersistedDataStoreConfig getDataStoreConfig() {
        return dataStoreConfig;
    }
}
