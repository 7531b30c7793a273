/*
 * Lets a system administrator record the uploaded collection zip on the latest run and then
 * continue analysis. activate needs exactly two arguments, a validity flag and a document value.
 * After the admin check, updateUploadedZip stores the document id only when the flag is true. The
 * controller's continuation result for the requesting-analysis step is then returned as TRUE or
 * FALSE.
 */
package com.torneno.healthcheck.reactions;

import com.torneno.core.expr.exceptions.ExpressionRuntimeException;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.core.expr.reaction.ReactionFunction;
import com.torneno.healthcheck.controller.HealthCheckController;
import com.torneno.healthcheck.persistence.HealthCheck;
import com.torneno.healthcheck.service.HealthCheckService;
import com.torneno.suiteapi.common.exceptions.ErrorCode;
import com.torneno.suiteapi.personalization.GroupService;
import com.torneno.suiteapi.personalization.UserProfile;
import com.google.common.base.Preconditions;

public class HealthCheckRequestAnalysisReaction implements ReactionFunction {
  private static final String HEALTH_CHECK_REACTION_KEY = "healthCheck_requestAnalysis_reaction";
  private final HealthCheckService healthCheckService;
  private final GroupService groupService;
  private final HealthCheckController healthCheckController;

  HealthCheckRequestAnalysisReaction(
      HealthCheckService healthCheckService,
      GroupService groupService,
      HealthCheckController healthCheckController) {
    this.healthCheckService = healthCheckService;
    this.groupService = groupService;
    this.healthCheckController = healthCheckController;
  }

  public String getKey() {
    return HEALTH_CHECK_REACTION_KEY;
  }

  @Override
  public Value activate(Value[] args){
    // Exactly two arguments: index 0 is the validity flag and index 1 the document value.
    Preconditions.checkArgument(args.length == 2);
    if (UserProfile.USER_TYPE_SYS_ADMIN.longValue() != groupService.getCachedCredentials().getUserType()) {
      throw new ExpressionRuntimeException(ErrorCode.START_HEALTH_CHECK_NOT_AUTHORIZED);
    }
    updateUploadedZip(args);
    // Runs even when the flag is false, in which case the run is not updated before analysis
    // continues.
    return healthCheckController.continueAnalysisWithEscalation(HealthCheck.Step.REQUESTING_ANALYSIS) ? Value.TRUE : Value.FALSE;
  }

  private void updateUploadedZip(Value[] args) {
    boolean isValid = args[0].booleanValue();
    Long uploadedZipId = null;
    // A null document value leaves the id null; otherwise the value is read as an Integer and
    // widened, so 42 becomes 42L.
    if (!Type.DOCUMENT.nullValue().equals(args[1])) {
      uploadedZipId = ((Integer)args[1].getValue()).longValue();
    }

    // With a true flag and a null document, null is stored, clearing any earlier uploaded zip id
    // on the run.
    if(isValid) {
      HealthCheck runningHealthCheck = healthCheckService.getLast();
      runningHealthCheck.setUploadedCollectionZip(uploadedZipId);
      healthCheckService.update(runningHealthCheck);
    }
  }
}
