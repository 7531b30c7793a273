// Stand-in for the host platform, not the host: names of the HealthCheckOutput data type.
package com.torneno.core.expr.portable.cdt;

import com.torneno.core.expr.portable.Type;

import javax.xml.namespace.QName;

public final class HealthCheckOutputConstants {
    public static final String LOCAL_PART = "HealthCheckOutput";
    public static final QName QNAME = new QName(Type.SYSTEM_NAMESPACE, LOCAL_PART);

    public static final String START_DATE_TIME = "startDateTime";
    public static final String RUN_STATUS = "runStatus";
    public static final String REPORT = "report";
    public static final String ZIP = "zip";

    private HealthCheckOutputConstants() {
    }
}
