/*
 * Expands each data store config into one row per persisted entity, pairing the entity's UUID,
 * name and qualified data type name with the owning store's UUID and name. Unlike the single-row
 * collectors, handleContent returns a list of rows. printRows is overridden to print each inner
 * list as its own record and to count rows rather than stores.
 */
package com.torneno.healthcheck.collectors.contentCollectors;

import com.torneno.common.config.LegacyServiceProvider;
import com.torneno.healthcheck.cache.HealthCheckCache;
import com.torneno.healthcheck.collectors.AbstractContentCollector;
import com.torneno.healthcheck.service.HealthCheckService;
import com.torneno.suiteapi.content.Content;
import com.torneno.suiteapi.content.ContentFilter;
import com.torneno.suiteapi.type.TypeService;
import com.torneno.type.external.config.PersistedDataStoreConfig;
import com.torneno.type.external.config.PersistedEntity;
import com.torneno.type.external.config.content.DataStoreConfigContent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class DataStoreEntityCollector extends AbstractContentCollector {

	// Data store content type (64), up to 100000 results
	private static final ContentFilter contentFilter = new ContentFilter(64, 100000);
	/**
	 * Column order that each row built in handleContent follows.
	 */
	static String[] fields = new String[] { "UUID", "Name", "Data Type UUID", "Data Store UUID", "Data Store Name" };

	private String fileName = "hc-data-store-entities";
	private TypeService typeService;

	public DataStoreEntityCollector(LegacyServiceProvider legacyServiceProvider, HealthCheckCache healthCheckCache, HealthCheckService healthCheckService, TypeService typeService) {
		super(legacyServiceProvider, healthCheckCache, healthCheckService, "SYSTEM_DATA_STORE_CONFIGS_ROOT", contentFilter);
		contentFilter.setAccessLevel(1);
		this.typeService = typeService;
	}

	@Override
	public List handleContent(Content content)  {
		// The raw element type matches the overridden method's bare List return, which here holds
		// rows rather than cell values.
		List<ArrayList> multipleRows = new ArrayList<ArrayList>();
		DataStoreConfigContent dataStoreConfigContent = (DataStoreConfigContent) content;
		PersistedDataStoreConfig pdsc = dataStoreConfigContent.getDataStoreConfig();
		ArrayList<PersistedEntity> entities = (ArrayList<PersistedEntity>) pdsc.getEntities();

		// A store with no entities yields an empty list, so it prints nothing and leaves
		// collectCount unchanged.
		for(PersistedEntity entity : entities) {
			ArrayList<String> newRow = new ArrayList<String>();
			newRow.add(entity.getUuid());
			newRow.add(entity.getName());
			// Resolves the entity's type reference id through TypeService and writes the type's
			// qualified name as text.
			newRow.add(typeService.getType(entity.getTypeRef().getId()).getQualifiedName().toString());
			newRow.add(pdsc.getUuid());
			newRow.add(pdsc.getName());
			multipleRows.add(newRow);
		}

		return multipleRows;
	}

	@Override
	public void setup(String outputPath) throws IOException
	{
		super.setup(outputPath, fileName, fields);
	}

	@Override
	public void printRows(List rows) throws IOException {
		for (Object row : rows) {
			printRecord((List) row);
		}
		// Adds the number of rows printed, so a store with 3 entities adds 3 rather than 1.
		this.collectCount += rows.size();
	}

}
