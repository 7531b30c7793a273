/*
 * Exposes the most recent health check run to expression callers as a HealthCheckOutput value.
 * eval delegates to latestHealthCheck, which first calls checkErrorScenarios. That call rejects
 * callers who are neither system administrators nor Health Check Viewer group members, and rejects
 * every caller while the configuration reports a first-time state. Only after those checks does it
 * read the last run from HealthCheckService and copy its start time, status and report reference
 * into the output. The data zip reference is added only for system administrators.
 */
package com.torneno.healthcheck.functions;

import com.torneno.ag.ExtendedUserProfileService;
import com.torneno.common.config.LegacyServiceProvider;
import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.Domain;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.EvaluationEnvironmentType;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.exceptions.ScriptException;
import com.torneno.core.expr.fn.PublicFunction;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.core.expr.portable.cdt.HealthCheckOutputConstants;
import com.torneno.healthcheck.persistence.HealthCheck;
import com.torneno.healthcheck.service.HealthCheckService;
import com.torneno.security.authz.SystemRoleAeImpl;
import com.torneno.services.spring.ServiceContextProvider;
import com.torneno.suite.cfg.HealthCheckConfiguration;
import com.torneno.suiteapi.common.exceptions.AppianRuntimeException;
import com.torneno.suiteapi.common.exceptions.ErrorCode;
import com.torneno.suiteapi.common.exceptions.InvalidGroupException;
import com.torneno.suiteapi.common.exceptions.PrivilegeException;
import com.torneno.suiteapi.content.ContentService;
import com.torneno.suiteapi.personalization.GroupService;
import com.torneno.suiteapi.type.TypeService;
import com.torneno.type.cdt.HealthCheckOutput;
import com.torneno.type.refs.DocumentRefImpl;

import java.sql.Timestamp;
import java.util.Set;

import org.apache.log4j.Logger;

/*
 * Returns the latest Health Check data as a cdt 
 */
public class LatestHealthCheckFunction extends PublicFunction {
    private static final long serialVersionUID = 1L;
    private static final Logger LOG = Logger.getLogger(LatestHealthCheckFunction.class);
    public static final String FN_NAME = "latestHealthCheck";
    public static final Id FN_ID = new Id(Domain.SYS, FN_NAME);
    /**
     * The injected services are transient, so they are skipped whenever this function object goes
     * through Java serialization.
     */
    private final transient TypeService typeService;
    private final transient LegacyServiceProvider legacyServiceProvider;
    private final transient ExtendedUserProfileService extendedUserProfileService;
    private final transient GroupService groupService;
    private final transient HealthCheckService healthCheckService;
    private final transient ServiceContextProvider serviceContextProvider;
    private final transient HealthCheckConfiguration healthCheckConfiguration;

    public LatestHealthCheckFunction(TypeService typeService, LegacyServiceProvider legacyServiceProvider,
            ExtendedUserProfileService extendedUserProfileService, GroupService groupService,
            HealthCheckService healthCheckService, ServiceContextProvider serviceContextProvider,
            HealthCheckConfiguration healthCheckConfiguration) {
        this.typeService = typeService;
        this.legacyServiceProvider = legacyServiceProvider;
        this.extendedUserProfileService = extendedUserProfileService;
        this.groupService = groupService;
        this.healthCheckService = healthCheckService;
        this.serviceContextProvider = serviceContextProvider;
        this.healthCheckConfiguration = healthCheckConfiguration;
    }

    /**
     * @return HealthCheckOutput cdt with relevant health check output fields
     */
    @Override
    public Value eval(EvalPath evalPath, Value[] value, AppianScriptContext context) throws ScriptException {
        // Arguments and evaluation path are not read; the result depends only on the caller's
        // permissions and the stored last run.
        HealthCheckOutput healthCheckOutput = latestHealthCheck();

        // When no run exists, a null typed as the HealthCheckOutput type is returned, so the
        // expression still receives a value of the expected type rather than a Java null.
        if (healthCheckOutput == null) {
            return Type.getType(HealthCheckOutputConstants.QNAME).nullValue();
        }

        return Value.fromTypedValue(healthCheckOutput.toTypedValue());
    }

    public HealthCheckOutput latestHealthCheck() {
        // Admin status is read once and reused both for the permission check and for deciding
        // whether the zip reference is exposed.
        boolean isSysAdmin = extendedUserProfileService.isSystemAdministrator();
        // Runs before any data is read, so a rejected caller gets the thrown
        // AppianRuntimeException and no health check record or content lookup happens.
        checkErrorScenarios(isSysAdmin);
        HealthCheck last = healthCheckService.getLast();
        ContentService contentService = legacyServiceProvider.getExtendedContentService();
        if (last != null) {
            // The collection zip is a system document found by its fixed UUID, independent of
            // which run is the last one.
            Long collectionZipId = contentService.getIdByUuid("SYSTEM_DOCUMENT_HEALTH_CHECK_DATA");
            // getStartTs is passed to the Timestamp constructor, which treats it as milliseconds
            // since the epoch.
            Timestamp startDateTime = new Timestamp(last.getStartTs());
            String status;
            // The two cancel states are mapped to single-L spellings, e.g. CANCELLING becomes
            // "CANCELING" and CANCELLED becomes "CANCELED"; any other status uses its enum name,
            // and a missing status stays null.
            if(HealthCheck.Status.CANCELLING.equals(last.getStatus())){
                status = "CANCELING";
            }
            else if(HealthCheck.Status.CANCELLED.equals(last.getStatus())) {
                status = "CANCELED";
            } else {
                status = last.getStatus() != null ? last.getStatus().name(): null;
            }
            HealthCheckOutput healthCheckOutput = new HealthCheckOutput(typeService);
            healthCheckOutput.setStartDateTime(startDateTime);
            healthCheckOutput.setRunStatus(status);

            // set the fields we want to leak to non-admins and let the rest be handled by the toTypedValue call
            if (last.getReportDoc() != null) {
                healthCheckOutput.setReport(new DocumentRefImpl(last.getReportDoc()));
            }
            // Non-admin viewers get start time, status and report only; the zip reference is
            // attached for system administrators alone.
            if (isSysAdmin){
                healthCheckOutput.setZip(new DocumentRefImpl(collectionZipId));
            }
            return healthCheckOutput;
        }
        return null;
    }

    /**
     * Based on whether the user is a sys admin, or part of the HealthCheck Viewer group, check the error scenarios
     * configuration by HealthCheckConfiguration
     *
     * @param isSysAdmin
     */
    public void checkErrorScenarios(boolean isSysAdmin) {
        // Group membership is only looked up when the caller is not an admin, so admins never
        // trigger the group service call.
        if (!isSysAdmin && !isUserMemberOfHCViewerGroup()) {
            AppianRuntimeException exception = new AppianRuntimeException(
                    ErrorCode.LAST_HEALTH_CHECK_FUNCTION_INSUFFICIENT_ERROR);
            LOG.error(exception.getLocalizedMessage());
            throw exception;
        }
        // Checked after the permission check, so a caller without access sees the
        // insufficient-privilege error even before setup; the admin flag picks which not-set-up
        // error code is reported.
        if(healthCheckConfiguration.isFirstTime()){
            AppianRuntimeException exception = new AppianRuntimeException(isSysAdmin ? ErrorCode.LAST_HEALTH_CHECK_FUNCTION_NOT_SETUP_ERROR :
                            ErrorCode.LAST_HEALTH_CHECK_FUNCTION_NOT_SETUP_NOT_SYS_ADMIN_ERROR);
            LOG.error(exception.getLocalizedMessage());
            throw exception;
        }
    }

    /**
     * Takes the current user's name from the service context and asks the group service whether it
     * belongs to the Health Check Viewer system role group. An invalid group or a privilege error
     * counts as not a member, which leads to denial in checkErrorScenarios.
     */
    public boolean isUserMemberOfHCViewerGroup(){
        try {
            return groupService.isUserMember(serviceContextProvider.get().getName(), SystemRoleAeImpl.HEALTH_CHECK_VIEWER.getGroupId());
        } catch (InvalidGroupException |
                 PrivilegeException e) {
            return false;
        }
    }

    @Override
    public Set<EvaluationEnvironmentType> getSupportedEvaluationEnvironmentTypes() {
        // Declares the function unsupported in portal evaluation environments.
        return EvaluationEnvironmentType.UNSUPPORTED_IN_PORTALS;
    }
}
