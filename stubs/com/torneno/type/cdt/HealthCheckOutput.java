// Stand-in for the host platform, not the host: the HealthCheckOutput data type (the latest run's
// start, status, report and data zip), filled by the module and turned into a typed value.
package com.torneno.type.cdt;

import com.torneno.core.expr.portable.cdt.HealthCheckOutputConstants;
import com.torneno.suiteapi.type.Datatype;
import com.torneno.suiteapi.type.TypeService;
import com.torneno.suiteapi.type.TypedValue;
import com.torneno.type.AppianTypeLong;
import com.torneno.type.refs.DocumentRef;

import java.sql.Timestamp;

import static com.torneno.type.cdt.CdtFields.field;

public class HealthCheckOutput {
    /** The system data type's id (ids above 500 are CDTs). */
    public static final Long TYPE_ID = 502L;

    private static final Datatype DATATYPE = CdtFields.datatype(TYPE_ID,
        HealthCheckOutputConstants.QNAME.getLocalPart(), HealthCheckOutputConstants.QNAME.getNamespaceURI(),
        "The latest health check run",
        field(HealthCheckOutputConstants.START_DATE_TIME, AppianTypeLong.TIMESTAMP),
        field(HealthCheckOutputConstants.RUN_STATUS, AppianTypeLong.STRING),
        field(HealthCheckOutputConstants.REPORT, AppianTypeLong.DOCUMENT),
        field(HealthCheckOutputConstants.ZIP, AppianTypeLong.DOCUMENT));

    private final transient TypeService typeService;
    private final CdtFields fields = new CdtFields();

    public HealthCheckOutput(TypeService typeService) {
        this.typeService = typeService;
    }

    /** The system data type's definition (the type service serves it). */
    public static Datatype datatype() {
        return DATATYPE;
    }

    public void setStartDateTime(Timestamp startDateTime) {
        fields.set(HealthCheckOutputConstants.START_DATE_TIME, startDateTime);
    }

    public void setRunStatus(String runStatus) {
        fields.set(HealthCheckOutputConstants.RUN_STATUS, runStatus);
    }

    public void setReport(DocumentRef report) {
        fields.set(HealthCheckOutputConstants.REPORT, report);
    }

    public void setZip(DocumentRef zip) {
        fields.set(HealthCheckOutputConstants.ZIP, zip);
    }

    /** The output as a typed value of this data type; unset fields are null. */
    public TypedValue toTypedValue() {
        return fields.toTypedValue(typeService, DATATYPE);
    }
}
