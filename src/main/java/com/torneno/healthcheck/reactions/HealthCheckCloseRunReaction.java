/*
 * Lets a system administrator clear the step of the latest health check run once it has reached
 * view report or download zip, or has failed. After the no-argument and admin checks,
 * closeHealthCheck sets the step to null and saves the run. TRUE is returned only when that update
 * is made; any other state, or any exception, gives FALSE.
 */
package com.torneno.healthcheck.reactions;

import com.torneno.core.expr.exceptions.ExpressionRuntimeException;
import com.torneno.core.expr.portable.Value;
import com.torneno.core.expr.reaction.ReactionFunction;
import com.torneno.healthcheck.persistence.HealthCheck;
import com.torneno.healthcheck.service.HealthCheckService;
import com.torneno.suiteapi.common.exceptions.ErrorCode;
import com.torneno.suiteapi.personalization.GroupService;
import com.torneno.suiteapi.personalization.UserProfile;
import com.google.common.base.Preconditions;
import com.google.common.collect.Sets;

import java.util.Set;

import org.apache.log4j.Logger;

public class HealthCheckCloseRunReaction implements ReactionFunction {
  private static final String HEALTH_CHECK_REACTION_KEY = "healthCheck_closeRun_reaction";
  private static final Logger LOG =  Logger.getLogger(HealthCheckCloseRunReaction.class);

  /**
   * Steps at which a run counts as finished and may be closed; a failed run may also be closed at
   * any step.
   */
  private static final Set<HealthCheck.Step> completedSteps = Sets.newHashSet(HealthCheck.Step.VIEW_REPORT, HealthCheck.Step.DOWNLOAD_ZIP);

  private final HealthCheckService healthCheckService;
  private final GroupService groupService;

  HealthCheckCloseRunReaction(HealthCheckService healthCheckService, GroupService groupService){
    this.healthCheckService = healthCheckService;
    this.groupService = groupService;
  }

  public String getKey() {
    return HEALTH_CHECK_REACTION_KEY;
  }

  @Override
  public Value activate(Value[] args){
    Preconditions.checkArgument(args.length == 0);
    if (UserProfile.USER_TYPE_SYS_ADMIN.longValue() != groupService.getCachedCredentials().getUserType()) {
      throw new ExpressionRuntimeException(ErrorCode.START_HEALTH_CHECK_NOT_AUTHORIZED);
    }
    return closeHealthCheck();
  }

  private Value closeHealthCheck() {

    try {
      HealthCheck lastHealthCheck = healthCheckService.getLast();
      // Either a finished step or FAILED status allows the close; for example, a run failed during
      // data collection is closed too.
      if(completedSteps.contains(lastHealthCheck.getStep()) || lastHealthCheck.getStatus().equals(HealthCheck.Status.FAILED)){
        lastHealthCheck.setStep(null);
        healthCheckService.update(lastHealthCheck);
        return Value.TRUE;
      }
    } catch (Exception e) {
      LOG.error("Error clearing health check steps: ", e);
    }
    // Reached both for runs not yet eligible and after a logged exception.
    return Value.FALSE;
  }
}
