// Stand-in for the host platform, not the host: the ids of the core types (values and object
// types). Ids 1-499 are built in; 500 and above are custom data types (CDTs).
package com.torneno.type;

public final class AppianTypeLong {
    // Value types.
    public static final Long NULL = 0L;
    public static final Long INTEGER = 1L;
    public static final Long DOUBLE = 2L;
    public static final Long STRING = 3L;
    public static final Long BOOLEAN = 4L;
    public static final Long USERNAME = 5L;
    public static final Long TIMESTAMP = 9L;
    public static final Long DICTIONARY = 90L;
    public static final Long LIST_OF_VARIANT = 99L;

    // Object types. The content ids follow the labels of the module's content type names
    // (12 folder, 13 document, 36 rule, 85 rule folder, 86 application).
    public static final Long GROUP = 6L;
    public static final Long CONTENT_ITEM = 11L;
    public static final Long FOLDER = 12L;
    public static final Long DOCUMENT = 13L;
    public static final Long PROCESS_MODEL = 21L;
    public static final Long PROCESS_MODEL_FOLDER = 22L;
    public static final Long FORUM = 23L;
    public static final Long PAGE = 24L;
    public static final Long PORTLET = 25L;
    public static final Long GROUP_TYPE = 26L;
    public static final Long DATA_STORE = 27L;
    public static final Long TEMPO_FEED = 28L;
    public static final Long DATATYPE = 29L;
    public static final Long RECORD_TYPE_ID = 30L;
    public static final Long SITE = 31L;
    public static final Long TEMPO_REPORT = 32L;
    public static final Long CONTENT_RULE = 36L;
    public static final Long RULE_FOLDER = 85L;
    public static final Long APPLICATION = 86L;

    private AppianTypeLong() {
    }
}
