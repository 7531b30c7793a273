/*
 * Stateless static helpers for health-check data collection. They render role maps as key=value
 * lines, find config files with Ant include patterns and resolve canonical paths, recognise
 * numbers and expand scientific notation, pick a localized string with fallback, convert lists and
 * HealthCheck records to Value form, and derive a site name from a host. The only shared state is
 * the static number formatter and regex, both set up once at class load.
 */
package com.torneno.healthcheck.utils;

import com.torneno.core.expr.portable.Value;
import com.torneno.core.expr.portable.string.Strings;
import com.torneno.core.util.FluentValueList;
import com.torneno.healthcheck.cache.HealthCheckCache;
import com.torneno.healthcheck.persistence.HealthCheck;
import com.torneno.security.acl.RoleMap;
import com.torneno.security.acl.RoleMapEntry;
import com.torneno.services.spring.ServiceContextProvider;
import com.torneno.suiteapi.common.LocaleString;
import com.torneno.suiteapi.common.Role;
import com.torneno.suiteapi.content.ContentRole;
import com.torneno.suiteapi.type.TypeService;
import com.torneno.type.AppianTypeLong;
import com.torneno.type.cdt.HealthCheckDto;

import java.io.File;
import java.io.IOException;
import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Pattern;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.apache.tools.ant.DirectoryScanner;

public final class DataCollectionUtils {
    private static final Logger LOG = Logger.getLogger(DataCollectionUtils.class);
    /**
     * The shared NumberFormat is not thread-safe, so each parse uses a clone. Up to 500 fraction
     * digits keeps expanded scientific values exact.
     */
    private static final NumberFormat numFormatter = DecimalFormat.getNumberInstance();
    private static final int WWW_INDEX = 4;

    static {
        numFormatter.setGroupingUsed(false);
        numFormatter.setMaximumFractionDigits(500);
        numFormatter.setMinimumFractionDigits(0);
    }

    /**
     * Accepts an optional minus sign, digits, an optional fraction and an optional lowercase
     * "e+digits". So "1.5e+10" and plain "3.14" match, while "1.5E+10" and "1e-5" do not.
     */
    private static Pattern pattern = Pattern.compile("^-?\\d+(\\.\\d+)?(e\\+\\d+)?$");

    private DataCollectionUtils() {
    }

    /**
     * Returns null for a null map. Otherwise each role yields up to two lines, such as
     * "viewer.users=u1,u2" and "viewer.groupUuids=g1". Roles with no users or groups add nothing,
     * so the result can be an empty string.
     */
    public static String getSecurityRoleMapAsString(RoleMap roleMap) {
        if (roleMap == null) {
            return null;
        }

        StringBuilder sb = new StringBuilder();
        Set<RoleMapEntry> roles = roleMap.getEntries();
        for (RoleMapEntry role : roles) {
            String roleName = role.getRole().getName();

            Set<String> userUuids = role.getUserUuids();
            if(!userUuids.isEmpty()) {
                sb.append(roleName).append(".users=").append(StringUtils.join(userUuids, ",") + "\n");
            }

            Set<String> groupUuids = role.getGroupUuids();
            if (!groupUuids.isEmpty()) {
                sb.append(roleName).append(".groupUuids=").append(StringUtils.join(groupUuids, ",") + "\n");
            }
        }

        return sb.toString();
    }

    /**
     * Writes the security and aggregateSecurity lines first, then for each role up to four actor
     * lines plus two lines for content roles. Group actors are resolved through the health-check
     * cache before they are joined.
     */
    public static String getSuiteApiRoleMapAsString(HealthCheckCache healthCheckCache, com.torneno.suiteapi.common.RoleMap suiteRoleMap) {
        // Build the string builder manually
        StringBuilder sb = new StringBuilder();
        if (suiteRoleMap.getSecurity() != null) {
            sb.append("security=").append(suiteRoleMap.getSecurity() + "\n");
        }
        if (suiteRoleMap.getAggregateSecurity() != null) {
            sb.append("aggregateSecurity=").append(suiteRoleMap.getAggregateSecurity() + "\n");
        }

        Role[] roles = suiteRoleMap.getRoles();
        for( Role role: roles) {
            String roleName = role.getName();
            addStringForRole(sb, suiteRoleMap, roleName, "users", healthCheckCache);
            addStringForRole(sb, suiteRoleMap, roleName, "aggregateUsers", healthCheckCache);
            addStringForRole(sb, suiteRoleMap, roleName, "groups", healthCheckCache);
            addStringForRole(sb, suiteRoleMap, roleName, "aggregateGroups", healthCheckCache);
            if(role instanceof ContentRole) {
                ContentRole contentRole = (ContentRole) role;
                sb.append(roleName).append(".inherit=").append(contentRole.isInherit()).append("\n");
                sb.append(roleName).append(".allowForAll=").append(contentRole.isAllowForAll()).append("\n");
            }
        }
        return sb.toString();
    }

    private static void addStringForRole(StringBuilder sb, com.torneno.suiteapi.common.RoleMap suiteRoleMap, String roleName, String roleType, HealthCheckCache healthCheckCache) {
        Object[] objects = suiteRoleMap.getActorsInRole(roleName, roleType);
        if (!ArrayUtils.isEmpty(objects)) {
            if ("aggregateGroups".equals(roleType) || "groups".equals(roleType)) {
                // The cast requires the actors array to have the runtime type Long[]; any other
                // array type throws ClassCastException.
                objects = healthCheckCache.get(AppianTypeLong.GROUP, (Long[])objects).toArray();
            }
            sb.append(roleName).append(".").append(roleType).append("=").append(StringUtils.join(objects, ",") + "\n");
        }
    }


    /**
     * A null collection gives "" rather than "0", so an absent list can be told apart from an
     * empty one in the row.
     */
    public static String addListSizeToRow(Collection<?> collection) {
        if (collection == null) {
            return "";
        }
        return String.valueOf(collection.size());
    }

    /**
     * The override pattern wins over the base pattern. If several files match, only the first one
     * reported by the scanner is used, and the result goes through getPath, so it is canonical or
     * null.
     */
    public static String getConfigFilePath(String baseDirPath, String overridePattern, String basePattern) {
        DirectoryScanner ds = new DirectoryScanner();
        ds.setBasedir(baseDirPath);
        ds.setCaseSensitive(true);
        ds.setIncludes(new String[]{overridePattern});
        ds.scan();

        if (ds.getIncludedFilesCount() > 0){
            return getPath(baseDirPath + File.separator + ds.getIncludedFiles()[0]);
        }

        ds.setIncludes(new String[]{basePattern});
        ds.scan();

        if (ds.getIncludedFilesCount() > 0) {
            return getPath(baseDirPath + File.separator + ds.getIncludedFiles()[0]);
        }

        return null;
    }

    /**
     * Returns null for a null path, a path that does not exist, or a failed canonicalisation; each
     * case is logged only at debug level.
     */
    public static String getPath(String path) {
        if (path == null) {
            LOG.debug("Path value is null");
            return null;
        }

        File file = new File(path);
        if (!file.exists()) {
            LOG.debug("Path does not exist: " + path);
            return null;
        }
        try {
            return file.getCanonicalPath();
        } catch (IOException e) {
            LOG.debug("Unable to determine canonical path: " + path);
        }
        return null;
    }

    /**
     * Strings that parse as int are returned unchanged as String, as are strings that fail the
     * pattern. For example, "1.5e+3" loses the '+', is upper-cased to "1.5E3", and is parsed as a
     * Number equal to 1500. "12345678901" is too large for int, so it matches and comes back as a
     * Number.
     */
    public static Object getFormattedValue(String value) {
        Object result = value;
        if (!DataCollectionUtils.isInteger(value)) {
            if (DataCollectionUtils.isScientificNotationNumber(value)) {
                value = value.replace("+", "");
                value = value.toUpperCase();
                try {
                    result = ((NumberFormat) numFormatter.clone()).parse(value);
                } catch (ParseException e) {
                    LOG.error("Failed to convert the format of the number:" + value);
                }
            }
        }
        return result;
    }

    public static boolean isInteger(String value) {
        try {
            // Integer.parseInt rejects values outside the int range, and also null and decimal
            // strings.
            Integer.parseInt(value);
        } catch (NumberFormatException nfe) {
            return false;
        }
        return true;
    }

    public static boolean isDouble(String value) {
        try {
            // Double.parseDouble also accepts forms such as "NaN", "Infinity", "1e5" and values
            // with surrounding whitespace, so all of these count as doubles.
            Double.parseDouble(value);
        } catch (NumberFormatException nfe) {
            return false;
        }
        return true;
    }

    private static boolean isScientificNotationNumber(String value) {
        return pattern.matcher(value).find();
    }

    public static String getLocaleString(LocaleString localeString, ServiceContextProvider serviceContextProvider) {
        // Tries the current user's locale first. Only a null result triggers the fallback, which
        // walks the other stored locales until one gives a non-empty string. An empty string from
        // the first lookup is returned as is, and the result can still be null.
        String localizedString = localeString.get(serviceContextProvider.get().getLocale());
        if (localizedString == null) {
            for (Iterator<Locale> it = localeString.getLocales().iterator(); it.hasNext() && Strings.isNullOrEmpty(localizedString); ) {
                localizedString = localeString.get(it.next());
            }
        }
        return localizedString;
    }

    /**
     * Converts the cdt list to a Value type representation.
     * Note: Developed to handle List<Value> as a param instead of ModelCdtList since in some scenarios
     * we'll have to pass in data that might return an empty list.
     */
    public static Value cdtListToValue(List<Value> cdtList) {
        FluentValueList valueList = new FluentValueList();
        // Null items are added as null entries, so positions in the result line up with the input
        // list.
        cdtList.forEach(item -> {if (item == null) {
                valueList.add(null);
            } else {
                valueList.add(Value.fromTypedValue(item.toTypedValue()));
            }
        });
        return valueList.toValue();
    }

    public static String getSiteName(String hostName) {
        String host = hostName.startsWith("www.") ? hostName.substring(WWW_INDEX) : hostName;
        return  host.split("\\.")[0];
    }

    public static Value convertToDtoValue(HealthCheck healthCheck, TypeService typeService) {
        HealthCheckDto healthCheckDto = new HealthCheckDto(typeService);
        healthCheckDto.setId(healthCheck.getId());
        // startTs is wrapped directly, so it must be non-null. The other timestamps go through
        // getTimestampFromLong and may be null.
        healthCheckDto.setStartTs(new Timestamp(healthCheck.getStartTs()));
        healthCheckDto.setEndTs(getTimestampFromLong(healthCheck.getEndTs()));
        // The status must be non-null, because name() is called on it unconditionally.
        healthCheckDto.setStatus(healthCheck.getStatus().name());
        healthCheckDto.setServerName(healthCheck.getServerName());
        healthCheckDto.setRanBy(healthCheck.getRunBy());
        // approvedBy and approvedTs are filled from the same reviewed fields as reviewedBy and
        // reviewedTs below.
        healthCheckDto.setApprovedBy(healthCheck.getReviewedBy());
        healthCheckDto.setApprovedTs(getTimestampFromLong(healthCheck.getReviewedTs()));
        healthCheckDto.setReportDoc(healthCheck.getReportDoc());
        healthCheckDto.setAnalysisStartTs(getTimestampFromLong(healthCheck.getAnalysisStartTs()));
        healthCheckDto.setAnalysisEndTs(getTimestampFromLong(healthCheck.getAnalysisEndTs()));
        healthCheckDto.setReviewedBy(healthCheck.getReviewedBy());
        healthCheckDto.setReviewedTs(getTimestampFromLong(healthCheck.getReviewedTs()));
        healthCheckDto.setIsScheduled(healthCheck.getIsScheduled());
        healthCheckDto.setRequiresReview(healthCheck.getRequiresReview());
        healthCheckDto.setAnalysisPeriod(healthCheck.getAnalysisPeriod());
        healthCheckDto.setRunningCollector(healthCheck.getRunningCollector());
        healthCheckDto.setCollectorsRun(healthCheck.getCollectorsRun());
        healthCheckDto.setCollectorsTotal(healthCheck.getCollectorsTotal());
        healthCheckDto.setPreventedHealthCheckRun(healthCheck.getPreventedHealthCheckRun());
        healthCheckDto.setErrorCode(healthCheck.getErrorCode());
        healthCheckDto.setDataReviewStartTs(getTimestampFromLong(healthCheck.getDataReviewStartTs()));
        HealthCheck.Step step = healthCheck.getStep();
        // The step is left unset when the record has none.
        if (step != null) {
            healthCheckDto.setStep(healthCheck.getStep().name());
        }

        return Value.fromTypedValue(healthCheckDto.toTypedValue());
    }

    private static Timestamp getTimestampFromLong(Long ts){
        return ts == null ? null : new Timestamp(ts);
    }
}
