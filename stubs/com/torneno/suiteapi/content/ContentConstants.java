// Stand-in for the host platform, not the host: constants of the content service (content types,
// system roots, versions, name uniqueness, the name sort column).
package com.torneno.suiteapi.content;

public final class ContentConstants {
    // Content types (bit values, combined in a ContentFilter).
    public static final int TYPE_DOCUMENT = 1;
    public static final int TYPE_FOLDER = 2;
    public static final int TYPE_PERSONAL_KC = 4;
    public static final int TYPE_KNOWLEDGE_CENTER = 8;
    public static final int TYPE_COMMUNITY = 16;
    public static final int TYPE_RULE = 32;
    public static final int TYPE_DATA_STORE_CONFIG = 64;

    // System roots: fixed ids (below the registry's own ids) and uuids; created on first use.
    public static final Long KNOWLEDGE_ROOT = 1L;
    public static final Long RULES_ROOT = 2L;
    public static final Long COMMUNITY_ROOT = 3L;
    public static final Long DATA_STORE_CONFIGS_ROOT = 4L;
    public static final String UUID_KNOWLEDGE_ROOT = "SYSTEM_KNOWLEDGE_ROOT";
    public static final String UUID_RULES_ROOT = "SYSTEM_RULES_ROOT";
    public static final String UUID_COMMUNITY_ROOT = "SYSTEM_COMMUNITY_ROOT";
    public static final String UUID_DATA_STORE_CONFIGS_ROOT = "SYSTEM_DATA_STORE_CONFIGS_ROOT";

    public static final Integer VERSION_CURRENT = -1;

    // Name uniqueness asked of new content.
    public static final Integer UNIQUE_NONE = 0;
    public static final Integer UNIQUE_FOR_PARENT = 1;
    public static final Integer UNIQUE_FOR_ALL = 2;

    // Sort column.
    public static final Integer COLUMN_NAME = 1;

    private ContentConstants() {
    }
}
