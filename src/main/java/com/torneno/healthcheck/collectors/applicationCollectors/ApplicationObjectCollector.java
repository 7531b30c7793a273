/*
 * Writes the hc-application-objects CSV, one row per object reference found in each application,
 * with the application UUID, object UUID, type and name. For each application,
 * getApplicationObjects groups the associated ids by type key and resolves names through the
 * shared HealthCheckCache. It falls back to UNKNOWN when a type is not a design object or when the
 * lookup throws. collect prints those rows, then adds rows for actions and navigation items whose
 * process model or page belongs to the application. It checks for cancellation along the way and
 * clears both caches after all applications are done.
 */
package com.torneno.healthcheck.collectors.applicationCollectors;

import com.torneno.healthcheck.cache.HealthCheckCache;
import com.torneno.healthcheck.collectors.CollectorStatus;
import com.torneno.healthcheck.service.HealthCheckService;
import com.torneno.ix.GlobalIdMap;
import com.torneno.ix.Type;
import com.torneno.security.auth.SecurityEscalator;
import com.torneno.suiteapi.applications.Application;
import com.torneno.suiteapi.applications.ApplicationAction;
import com.torneno.suiteapi.applications.ApplicationNavigationItem;
import com.torneno.suiteapi.applications.ApplicationService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.xml.namespace.QName;

import org.apache.log4j.Logger;

/**
 * Extends the application collector to reuse getApplications, its constructor dependencies and the
 * protected cache, while replacing setup and collect.
 */
public class ApplicationObjectCollector extends ApplicationCollector {
	private static final Logger LOG = Logger.getLogger(ApplicationObjectCollector.class);
	private static final String fileName = "hc-application-objects";
	public static final String UNKNOWN_NAME = "UNKNOWN";
	/**
	 * Hides the parent's static fields array, so setup passes these four columns, which match the
	 * order used in handleApplicationObject.
	 */
	static String[] fields = {"Application UUID", "Object UUID", "Object Type", "Name"};
	private final HealthCheckService healthCheckService;
    /**
     * Computed once at class load. Only these design-object types get names from the cache; every
     * other type is written with UNKNOWN_NAME.
     */
    private static final Set<Type<?, ?, ?>> validTypes = Type.ALL_TYPES.stream().filter(Type::isDesignObject).collect(Collectors.toSet());

    ApplicationObjectCollector(ApplicationService applicationService, SecurityEscalator securityEscalator, HealthCheckService healthCheckService, HealthCheckCache healthCheckCache) {
		super(applicationService, securityEscalator, healthCheckService, healthCheckCache);
		this.healthCheckService = healthCheckService;
	}

	@Override
	public void setup(String outputPath) throws IOException {
		// Calls the inherited three-argument setup directly with this class's file name and
		// header, bypassing the parent's one-argument override.
		super.setup(outputPath, fileName, fields);
	}

	@Override
	public CollectorStatus collect() throws IOException {
        long collectCount = 0;
		Application[] apps = getApplications();

		for (Application application : apps) {
			Map<String, List<AppianObjectRef>> objectRefMap = getApplicationObjects(application);

			for (List<AppianObjectRef> objectRefs : objectRefMap.values()) {
				for (AppianObjectRef objectRef : objectRefs) {
					if (healthCheckService.isCancelled()) {
                        return CollectorStatus.builder()
                                .setCollectCount(collectCount)
                                .setStatus(CollectorStatus.Status.CANCELLED)
                                .build();
                    }
					printRecord(handleApplicationObject(application, objectRef));
                    ++collectCount;
				}
			}

            // Looked up under the key "processModel". getObjectUUIDsOfType iterates the map entry
            // for that key, so the keys produced by getApplicationObjects must include it.
            Set<String> validProcessModelUUIDs = getObjectUUIDsOfType("processModel", objectRefMap);
			for (ApplicationAction action : application.getActions()) {
				// Only actions whose process model is one of this application's own objects are
				// written, with type "action" and the action's label as the name. An action that
				// points at a model outside the application is skipped.
				if (validProcessModelUUIDs.contains(action.getProcessModelUuid())) {
					if (healthCheckService.isCancelled()) {
                        return CollectorStatus.builder()
                                .setCollectCount(collectCount)
                                .setStatus(CollectorStatus.Status.CANCELLED)
                                .build();
                    }

					printRecord(handleApplicationObject(application,
							new AppianObjectRef(action.getProcessModelUuid(), "action", action.getDisplayLabel())));
                    ++collectCount;
				}
			}

            Set<String> validPageUUIDs = getObjectUUIDsOfType("page", objectRefMap);
            for (ApplicationNavigationItem item : application.getNavigationItems()) {
                // Unlike the actions loop, this loop checks for cancellation on every navigation
                // item, including items the page filter then skips.
                if (healthCheckService.isCancelled()) {
                    return CollectorStatus.builder()
                            .setCollectCount(collectCount)
                            .setStatus(CollectorStatus.Status.CANCELLED)
                            .build();
                }
				if (validPageUUIDs.contains(item.getPageUuid())) {
					printRecord(handleApplicationObject(application,
							new AppianObjectRef(item.getPageUuid(), "navigationItems", item.getDisplayName())));
                    ++collectCount;
				}
			}
		}

		// Both caches are cleared only when the run finishes; the cancelled returns above leave
		// them as they are.
		healthCheckCache.clearCache();
		healthCheckCache.clearUuidCache();

        return CollectorStatus.builder()
                .setCollectCount(collectCount)
                .setStatus(CollectorStatus.Status.FINISHED)
                .build();
	}

	private List<String> handleApplicationObject(Application application, AppianObjectRef objectRef) {
		LOG.debug("Handling application object: " + application.getUuid() + " - " + objectRef.getUuid() + " - " + objectRef.getType());
		List<String> newRow = new ArrayList<>();

		newRow.add(application.getUuid());
		newRow.add(objectRef.getUuid());
		newRow.add(objectRef.getType());
		newRow.add(objectRef.getName());

		return newRow;
	}

	private Set<String> getObjectUUIDsOfType(String type,  Map<String, List<AppianObjectRef>> objectRefMap) {
		Set<String> results = new HashSet<>();
		// Requires an entry for the given type in the map; a duplicate UUID collapses into a
		// single set member.
		for (AppianObjectRef objectRef: objectRefMap.get(type)) {
			results.add(objectRef.getUuid());
		}
		return results;
	}

	private Map<String, List<AppianObjectRef>> getApplicationObjects(Application application) {
		Map<String, List<AppianObjectRef>> objectMap = new HashMap<>();
		GlobalIdMap allObjectUuids = application.getAssociatedObjects().getGlobalIdMap();

		for (Type<?, ?, ?> type: Type.ALL_TYPES) {
			// The GlobalIdMap holds a collection of ids for each type, and its size fixes the
			// array length in both branches below.
			String[] uuidArray = new String[allObjectUuids.get(type).size()];

			// Datatype ids are QNames rather than strings, so each one is converted with toString.
			// For example, a QName with a namespace becomes "{namespace}localName".
			if (type.equals(Type.DATATYPE)) {
				// Convert the datatype QNames to an array of strings
				QName[] qnames = allObjectUuids.get(type).toArray(new QName[allObjectUuids.get(type).size()]);
				for (int i = 0; i < qnames.length; i++) {
					uuidArray[i] = qnames[i].toString();
				}
			} else {
				uuidArray = allObjectUuids.get(type).toArray(new String[allObjectUuids.get(type).size()]);
			}

			List<AppianObjectRef> objectRefList = new ArrayList<>();
			String typeKey = type.getKey();

		// Non-design types skip the cache lookup and are recorded with UNKNOWN_NAME under their
		// type key.
		if (!validTypes.contains(type)) {
			    logObjectsWithoutName(typeKey, uuidArray, objectRefList, objectMap);
				continue;
			}

			List<HealthCheckCache.NameTypeString> nameTypeString;
			try {
				nameTypeString = healthCheckCache.getByUuid(type, false, uuidArray);
			} catch(Exception e) {
			    logObjectsWithoutName(typeKey, uuidArray, objectRefList, objectMap);
				LOG.debug("Could not get the name for type: " + typeKey + " and uuids " + Arrays.toString(uuidArray), e);
				continue;
			}

			// Results are paired with UUIDs by index, so getByUuid must return one entry per UUID
			// in the same order. A null entry drops that object from the output entirely, unlike
			// the UNKNOWN fallback.
			for (int i = 0; i < uuidArray.length; i++) {
				HealthCheckCache.NameTypeString currentObject = nameTypeString.get(i);

				if (currentObject != null) {
					// The type string comes from the cache entry, not from the type key under
					// which the list is stored.
					objectRefList.add(new AppianObjectRef(uuidArray[i], currentObject.getTypeString(), currentObject.getName()));
				}
			}
			// Each of the three paths through this loop body stores a list for the type key, even
			// an empty one.
			objectMap.put(typeKey, objectRefList);
		}
		return objectMap;
	}

	/**
	 * Adds one UNKNOWN-named reference per UUID, typed by the key, to the caller's list, then
	 * stores that list in the map, replacing any earlier list under the same key.
	 */
	private void logObjectsWithoutName(String typeKey, String[] uuidArray, List<AppianObjectRef> objectRefList, Map<String, List<AppianObjectRef>> objectMap) {
		for (String uuid : uuidArray) {
			objectRefList.add(new AppianObjectRef(uuid, typeKey, UNKNOWN_NAME));
		}
		objectMap.put(typeKey, objectRefList);
	}
}
