/*
 * Keeps two caches for health check lookups: one maps a (type, id) pair to an object's UUID, and
 * the other maps a UUID to its name, type id and readable type label. Misses in the first are
 * resolved through the BinderFacade, and misses in the second through a single AppianObjectService
 * selection. Resolved values are written back, so later lookups skip the service call. The batch
 * lookups return lists aligned with their input, with null wherever a value could not be found.
 * The label methods turn numeric type ids and content details into display strings such as
 * "Folder" or "Document [.pdf]".
 */
package com.torneno.healthcheck.cache;

import com.torneno.cache.Cache;
import com.torneno.core.data.Dictionary;
import com.torneno.expr.server.fn.object.ObjectPropertyName;
import com.torneno.ix.CoreTypeIxTypeMapping;
import com.torneno.ix.Type;
import com.torneno.ix.TypeIxTypeResolver;
import com.torneno.ix.binding.BinderFacade;
import com.torneno.ix.binding.UnresolvedException;
import com.torneno.object.AppianObjectSelection;
import com.torneno.object.AppianObjectSelectionResult;
import com.torneno.object.AppianObjectService;
import com.torneno.object.selector.Select;
import com.torneno.object.selector.SelectId;
import com.torneno.object.selector.SelectUnion;
import com.torneno.suiteapi.content.Content;
import com.torneno.suiteapi.knowledge.Document;
import com.torneno.suiteapi.type.TypedValue;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.log4j.Logger;

public class HealthCheckCache {
    /**
     * Fallback label for null content, a null type id, or any type id without its own case.
     */
    private static final String CONTENT_TYPE_NAME = "Content";
    private static final Logger LOG = Logger.getLogger(HealthCheckCache.class);
    private final BinderFacade binderFacade;
    private final AppianObjectService appianObjectService;
    /**
     * Keyed by TypedValue(type, id) and holding UUID strings; filled by put, by the single get and
     * by the batch get.
     */
    private final Cache typedIdToUuidCache;
    /**
     * Keyed by UUID and holding NameTypeString values; filled by putUuid, and by getByUuid when
     * shouldCache is true.
     */
    private final Cache uuidToNameTypeStringCache;


    public HealthCheckCache(BinderFacade binderFacade,  AppianObjectService appianObjectService, Cache typedIdToUuidCache, Cache uuidToNameTypeStringCache) {
        this.binderFacade = binderFacade;
        this.appianObjectService = appianObjectService;
        this.typedIdToUuidCache = typedIdToUuidCache;
        this.uuidToNameTypeStringCache = uuidToNameTypeStringCache;
    }

    /**
     * Clears only the (type, id) to UUID cache; clearUuidCache clears the other one.
     */
    public void clearCache() { typedIdToUuidCache.clear(); }
    public void clearUuidCache() { uuidToNameTypeStringCache.clear(); }

    /**
     * Stores the UUID under TypedValue(type, id) and returns it unchanged, so callers can use the
     * stored value directly.
     */
    public String put(Long type, Long id, String uuid) {
        return put(new TypedValue(type, id), uuid);
    }

    public String put(TypedValue typedValue, String uuid) {
        typedIdToUuidCache.fastPut(typedValue, uuid);
        return uuid;
    }

    public NameTypeString putUuid(String uuid, Long type, String name, String typeName) {
        return putUuid(uuid, new NameTypeString(name, type, typeName));
    }

    private NameTypeString putUuid(String uuid, NameTypeString nameTypeString) {
        uuidToNameTypeStringCache.fastPut(uuid, nameTypeString);
        return nameTypeString;
    }

    /**
     * A call with one type and exactly one id resolves to get(Long, Long) instead, which returns a
     * String; this form handles zero ids, several ids, or an array of ids.
     */
    public List<String> get(Long type, Long... ids) {
        // Holds one slot per input id in input order; a null slot marks a cache miss that the
        // second pass fills.
        List<String> availableUuids = new ArrayList<>();
        List<Long> idsToFetch = new ArrayList<>();
        for (Long id : ids) {
            TypedValue key = new TypedValue(type, id);
            String cached = (String) typedIdToUuidCache.get(key);
            if (cached != null) {
                availableUuids.add(cached);
            } else {
                availableUuids.add(null);
                idsToFetch.add(id);
            }
        }

        // All misses go to the binder in one call, so a request whose ids are all cached makes no
        // binder call.
        if (!idsToFetch.isEmpty()) {
            Type ixType = TypeIxTypeResolver.getIxType(type);
            Map<Long, String> idToUuidMap = binderFacade.getBindingsForIds(ixType, idsToFetch);

            // idIndex walks idsToFetch in the same order the null slots were added. Example: ids
            // [5, 7, 9] with only 7 cached give slots [null, u7, null] and idsToFetch [5, 9]; slot
            // 0 then gets the binding for 5 and slot 2 the binding for 9.
            int idIndex = 0;
            for (int i = 0; i < availableUuids.size(); i++) {
                String uuid = availableUuids.get(i);
                if (uuid == null) {
                    Long id = idsToFetch.get(idIndex);
                    idIndex++;
                    uuid = idToUuidMap.get(id);
                    availableUuids.set(i, uuid);
                    // Ids the binder did not resolve stay null in the result and are not cached,
                    // so the next lookup asks the binder again.
                    if (uuid != null) {
                        typedIdToUuidCache.fastPut(new TypedValue(type, id), uuid);
                    }
                }
            }
        }

        return availableUuids;
    }

    /**
     * Uses the same two-pass pattern as the batch get: cached entries fill their slots, the misses
     * are fetched together, and the result stays aligned with uuids. shouldCache decides whether
     * fetched entries are written to the cache; they are returned either way.
     */
    public List<NameTypeString> getByUuid(Type ixType, boolean shouldCache, String... uuids) {
        List<NameTypeString> availableEntries = new ArrayList<>();
        List<String> uuidsToFetch = new ArrayList<>();

        for (String uuid : uuids) {
            NameTypeString cached = (NameTypeString) uuidToNameTypeStringCache.get(uuid);
            if (cached != null) {
                availableEntries.add(cached);
            } else {
                availableEntries.add(null);
                uuidsToFetch.add(uuid);
            }
        }

        if (!uuidsToFetch.isEmpty()) {
            List<Select> selectors = new ArrayList<>();
            for (String uuid : uuidsToFetch) {
                // Each UUID is wrapped in a selector using the core type id mapped from ixType, so
                // every UUID in one call is looked up as that same type.
                selectors.add(SelectId.buildUuidReference(((com.torneno.core.expr.portable.Type) CoreTypeIxTypeMapping.getInverseTypeMapping().get(ixType)).getTypeId(), uuid));
            }
            // One union selection fetches id, UUID, type id, name, extension and content type id
            // for all misses at once.
            AppianObjectSelection selection = appianObjectService.select(new SelectUnion(selectors));
            AppianObjectSelectionResult result = selection.getAll(ObjectPropertyName.ID,
                    ObjectPropertyName.UUID, ObjectPropertyName.TYPE_ID,
                    ObjectPropertyName.NAME, ObjectPropertyName.EXTENSION, ObjectPropertyName.CONTENT_TYPE_ID);

            Map<String, Dictionary> uuidToPropertyMap = result.getListFacade().getUuidToPropertiesMap();

            int uuidIndex = 0;
            for (int i = 0; i < availableEntries.size(); i++) {
                NameTypeString nameTypeString = availableEntries.get(i);
                if (nameTypeString == null) {
                    String uuid = uuidsToFetch.get(uuidIndex);
                    uuidIndex++;
                    Dictionary properties = uuidToPropertyMap.get(uuid);
                    // A UUID absent from the selection result leaves its slot null and is not
                    // cached.
                    if (properties != null) {
                        nameTypeString = getNameTypeString(properties);
                        availableEntries.set(i, nameTypeString);
                        if (shouldCache) uuidToNameTypeStringCache.fastPut(uuid, nameTypeString);
                    }
                }
            }
        }
        return availableEntries;
    }

    public String get(Long type, Long id) {
        return get(new TypedValue(type, id));
    }

    /**
     * Single lookup: on a miss it asks the binder and caches the answer; an UnresolvedException is
     * logged, and null is returned without caching.
     */
    public String get(TypedValue typedValue) {
        String uuid = (String) typedIdToUuidCache.get(typedValue);
        if (uuid == null) {
            try {
                uuid = binderFacade.getUuidFromId(typedValue);
                typedIdToUuidCache.fastPut(typedValue, uuid);
            } catch (UnresolvedException e) {
                LOG.error("could not find UUID for object: " + typedValue, e);
                uuid = null;
            }
        }

        return uuid;
    }

    /**
     * Derives a label from a Content object. Null content gives the fallback label, content type 1
     * is cast to Document and labelled with its extension, and content type 4 is labelled as
     * personal. Any other content type uses the type id alone.
     */
    public String getContentTypeName(Long typeId, Content c) {
        if (c == null) {
            return CONTENT_TYPE_NAME;
        }
        Integer id = c.getType();
        if (id.equals(1)) {
            Document document = (Document) c;
            if (document.getExtension() == null) {
                return getContentTypeName(typeId, null, false);
            }
            return getContentTypeName(typeId, document.getExtension(), false);
        }
        if (id.equals(4)) {
            return getContentTypeName(typeId, null, true);
        }
        return getContentTypeName(typeId, null, false);
    }

    /**
     * Maps a type id to a display label; extension matters only for 13 and isPersonal only for 19.
     * Example: (13, "pdf", false) gives "Document [.pdf]", (13, null, false) gives "Document
     * [???]", (19, null, true) gives "Personal & Teams KC", and unlisted ids give "Content".
     */
    public String getContentTypeName(Long typeId, String extension, boolean isPersonal) {
        if (typeId == null) return CONTENT_TYPE_NAME;
        switch (typeId.intValue()) {
            case 12:
                return "Folder";
            case 13:
                if (extension == null) {
                    return "Document [???]";
                }
                return "Document [." + extension + "]";
            case 63:
            // Both 63 and 20 fall through to the same label.
            case 20:
                return "Community";
            case 36:
                return "Rule";
            case 39:
                return "Expression Rule";
            case 40:
                return "Constant";
            case 248:
                return "Decision";
            case 260:
                return "Interface";
            case 250:
                return "Integration";
            case 83:
                return "Query Rule";
            case 85:
                return "Rule Folder";
            case 86:
                return "Application";
            case 19:
                if (isPersonal) {
                    return "Personal & Teams KC";
                }
                return "KC";
            default:
                return CONTENT_TYPE_NAME;
        }
    }

    /**
     * Builds a NameTypeString from one selection row. The TYPE_ID property is read as an Integer
     * and widened to long, and the ix type key becomes the label unless that key is "content".
     */
    private NameTypeString getNameTypeString(Dictionary properties) {
        Long typeId = (long) (Integer) properties.get(ObjectPropertyName.TYPE_ID.getParameterName()).getValue();
        String typeName = TypeIxTypeResolver.getIxType(typeId).getKey();

        // For content, a content type id of 4 selects the personal label; otherwise the EXTENSION
        // property is passed on, and getContentTypeName uses it only for type id 13.
        if (typeName.equals("content")) {
            if(properties.get(ObjectPropertyName.CONTENT_TYPE_ID.getParameterName()) != null &&
                    properties.get(ObjectPropertyName.CONTENT_TYPE_ID.getParameterName()).getValue().equals(Integer.valueOf(4))) typeName = getContentTypeName(typeId, null, true);
            else typeName = getContentTypeName(typeId, (String) properties.get(ObjectPropertyName.EXTENSION.getParameterName()).getValue(), false);
        }
        return new NameTypeString((String) properties.get(ObjectPropertyName.NAME.getParameterName()).getValue(), typeId, typeName);
    }

    /**
     * Value cached per UUID: object name, numeric type id and display label. It is Serializable,
     * and equals and hashCode compare all three fields.
     */
    public static class NameTypeString implements Serializable {
        private String name;
        private Long type;
        private String typeString;

        public NameTypeString(String name, Long type, String typeString) {
            this.name = name;
            this.type = type;
            this.typeString = typeString;
        }

        public String getName() {
            return name;
        }

        public Long getType() {
            return type;
        }

        public String getTypeString() {
            return typeString;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            NameTypeString that = (NameTypeString) o;
            return name.equals(that.name) &&
                    type.equals(that.type) &&
                    typeString.equals(that.typeString);
        }

        @Override
        public int hashCode() {
            return Objects.hash(name, type, typeString);
        }
    }
}
