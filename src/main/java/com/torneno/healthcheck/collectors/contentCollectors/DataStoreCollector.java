/*
 * Builds one row per data store config under the data store root for the hc-data-stores output,
 * covering its identity, creator, reader access, full role map, data source key and entity count.
 * The constructor passes the root UUID and a filter to the base collector, setup passes the file
 * name and column headers, and handleContent turns each content item into a row whose values must
 * line up with fields.
 */
package com.torneno.healthcheck.collectors.contentCollectors;

import com.torneno.common.config.LegacyServiceProvider;
import com.torneno.healthcheck.cache.HealthCheckCache;
import com.torneno.healthcheck.collectors.AbstractContentCollector;
import com.torneno.healthcheck.service.HealthCheckService;
import com.torneno.healthcheck.utils.DataCollectionUtils;
import com.torneno.suiteapi.common.exceptions.AppianException;
import com.torneno.suiteapi.content.Content;
import com.torneno.suiteapi.content.ContentFilter;
import com.torneno.suiteapi.content.ContentRole;
import com.torneno.suiteapi.content.ContentRoleMap;
import com.torneno.type.external.config.content.DataStoreConfigContent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class DataStoreCollector extends AbstractContentCollector {

	private static final String FILE_NAME = "hc-data-stores";
	/**
	 * handleContent must add values in exactly this order.
	 */
	static final String[] fields = new String[] {"UUID", "ID", "Name", "Published By", "Viewers", "Role Map", "Datasource Key", "# of Entities"};
	private static final String ROOT_UUID = "SYSTEM_DATA_STORE_CONFIGS_ROOT";

	DataStoreCollector(LegacyServiceProvider legacyServiceProvider, HealthCheckCache healthCheckCache, HealthCheckService healthCheckService) {
		// getContentFilter has to be static because an instance method cannot be called inside the
		// arguments of super(...).
		super(legacyServiceProvider, healthCheckCache, healthCheckService, ROOT_UUID, getContentFilter());
	}

	public void setup(String outputPath) throws IOException {
		super.setup(outputPath, FILE_NAME, fields);
	}

	public List<String> handleContent(Content content) throws AppianException
	{
		List<String> newRow = new ArrayList<String>();
		// The cast assumes the filter yields only DataStoreConfigContent; any other content type
		// would throw ClassCastException here.
		DataStoreConfigContent dataStore = (DataStoreConfigContent) content;
		newRow.add(dataStore.getUuid());
		newRow.add(String.valueOf(dataStore.getId()));
		newRow.add(dataStore.getName());
		// The creator value fills the Published By column.
		newRow.add(dataStore.getCreator());

		// One role map lookup feeds both the Viewers column and the Role Map column below.
		ContentRoleMap roleMap = cs.getRoleMap(dataStore.getId(), Boolean.TRUE);
		// Only the first "readers" role fills the Viewers column: all users, inherited all users, or
		// otherwise the count of reader groups; with none the cell is empty.
		String viewers = "";
		for (ContentRole role : roleMap.getRoles()) {
			if ("readers".equals(role.getName())) {
				// allowForAll is tested before inherit, so a readers role with both flags reports
				// ALL_USERS; a role with neither flag and 3 group ids reports "3".
				if(role.isAllowForAll()) {
					viewers = "ALL_USERS";
				} else if (role.isInherit()) {
					viewers = "INHERIT_ALL_USERS";
				} else {
					viewers = String.valueOf(role.getGroupIds().size());
				}
				break;
			}
		}
		newRow.add(viewers);
		newRow.add(DataCollectionUtils.getSuiteApiRoleMapAsString(this.healthCheckCache, roleMap));

		newRow.add(dataStore.getDataStoreConfig().getDataSourceKey());
		// The entity count, e.g. "4" for a config with four entities, equals the number of rows
		// DataStoreEntityCollector builds for the same store.
		newRow.add(String.valueOf(dataStore.getDataStoreConfig().getEntities().size()));
		return newRow;
	}

	// Data store content type (64), up to 100000 results, access level 1
	private static ContentFilter getContentFilter() {
		ContentFilter filter = new ContentFilter(64, 100000);
		filter.setAccessLevel(1);
		return filter;
	}
}
