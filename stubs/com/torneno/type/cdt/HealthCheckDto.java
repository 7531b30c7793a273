// Stand-in for the host platform, not the host: the HealthCheckDto data type (one health check run
// as the interface sees it), filled by the module and turned into a typed value.
package com.torneno.type.cdt;

import com.torneno.core.expr.portable.Type;
import com.torneno.security.user.User;
import com.torneno.suiteapi.type.Datatype;
import com.torneno.suiteapi.type.TypeService;
import com.torneno.suiteapi.type.TypedValue;
import com.torneno.type.AppianTypeLong;

import java.sql.Timestamp;

import static com.torneno.type.cdt.CdtFields.field;

public class HealthCheckDto {
    /** The system data type's id (ids above 500 are CDTs). */
    public static final Long TYPE_ID = 501L;
    public static final String LOCAL_PART = "HealthCheckDto";

    private static final Datatype DATATYPE = CdtFields.datatype(TYPE_ID, LOCAL_PART, Type.SYSTEM_NAMESPACE,
        "One health check run",
        field("id", AppianTypeLong.INTEGER),
        field("startTs", AppianTypeLong.TIMESTAMP),
        field("endTs", AppianTypeLong.TIMESTAMP),
        field("status", AppianTypeLong.STRING),
        field("step", AppianTypeLong.STRING),
        field("serverName", AppianTypeLong.STRING),
        field("ranBy", AppianTypeLong.USERNAME),
        field("approvedBy", AppianTypeLong.USERNAME),
        field("approvedTs", AppianTypeLong.TIMESTAMP),
        field("reviewedBy", AppianTypeLong.USERNAME),
        field("reviewedTs", AppianTypeLong.TIMESTAMP),
        field("reportDoc", AppianTypeLong.DOCUMENT),
        field("analysisStartTs", AppianTypeLong.TIMESTAMP),
        field("analysisEndTs", AppianTypeLong.TIMESTAMP),
        field("dataReviewStartTs", AppianTypeLong.TIMESTAMP),
        field("isScheduled", AppianTypeLong.BOOLEAN),
        field("requiresReview", AppianTypeLong.BOOLEAN),
        field("analysisPeriod", AppianTypeLong.INTEGER),
        field("runningCollector", AppianTypeLong.STRING),
        field("collectorsRun", AppianTypeLong.INTEGER),
        field("collectorsTotal", AppianTypeLong.INTEGER),
        field("preventedHealthCheckRun", AppianTypeLong.BOOLEAN),
        field("errorCode", AppianTypeLong.STRING));

    private final transient TypeService typeService;
    private final CdtFields fields = new CdtFields();

    public HealthCheckDto(TypeService typeService) {
        this.typeService = typeService;
    }

    /** The system data type's definition (the type service serves it). */
    public static Datatype datatype() {
        return DATATYPE;
    }

    public void setId(Long id) { fields.set("id", id); }
    public void setStartTs(Timestamp startTs) { fields.set("startTs", startTs); }
    public void setEndTs(Timestamp endTs) { fields.set("endTs", endTs); }
    public void setStatus(String status) { fields.set("status", status); }
    public void setStep(String step) { fields.set("step", step); }
    public void setServerName(String serverName) { fields.set("serverName", serverName); }
    public void setRanBy(User ranBy) { fields.set("ranBy", ranBy); }
    public void setApprovedBy(User approvedBy) { fields.set("approvedBy", approvedBy); }
    public void setApprovedTs(Timestamp approvedTs) { fields.set("approvedTs", approvedTs); }
    public void setReviewedBy(User reviewedBy) { fields.set("reviewedBy", reviewedBy); }
    public void setReviewedTs(Timestamp reviewedTs) { fields.set("reviewedTs", reviewedTs); }
    public void setReportDoc(Long reportDoc) { fields.set("reportDoc", reportDoc); }
    public void setAnalysisStartTs(Timestamp analysisStartTs) { fields.set("analysisStartTs", analysisStartTs); }
    public void setAnalysisEndTs(Timestamp analysisEndTs) { fields.set("analysisEndTs", analysisEndTs); }
    public void setDataReviewStartTs(Timestamp dataReviewStartTs) { fields.set("dataReviewStartTs", dataReviewStartTs); }
    public void setIsScheduled(Boolean isScheduled) { fields.set("isScheduled", isScheduled); }
    public void setRequiresReview(Boolean requiresReview) { fields.set("requiresReview", requiresReview); }
    public void setAnalysisPeriod(Long analysisPeriod) { fields.set("analysisPeriod", analysisPeriod); }
    public void setRunningCollector(String runningCollector) { fields.set("runningCollector", runningCollector); }
    public void setCollectorsRun(Long collectorsRun) { fields.set("collectorsRun", collectorsRun); }
    public void setCollectorsTotal(Long collectorsTotal) { fields.set("collectorsTotal", collectorsTotal); }
    public void setPreventedHealthCheckRun(Boolean preventedHealthCheckRun) { fields.set("preventedHealthCheckRun", preventedHealthCheckRun); }
    public void setErrorCode(String errorCode) { fields.set("errorCode", errorCode); }

    /** The run as a typed value of this data type: a map of field name to typed field value. */
    public TypedValue toTypedValue() {
        return fields.toTypedValue(typeService, DATATYPE);
    }
}
