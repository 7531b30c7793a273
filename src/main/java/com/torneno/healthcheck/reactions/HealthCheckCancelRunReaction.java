/*
 * Lets a system administrator cancel the latest health check run. activate takes no arguments and
 * throws for any non-admin caller. cancelCollection then loads the last run and changes it only if
 * it is not already cancelled or cancelling and its step is data collection or review data. A run
 * in data collection is marked cancelling; a run in review data is marked cancelled at once, with
 * an end time. TRUE is returned whether or not a change was made; FALSE only when an exception
 * occurs.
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

public class HealthCheckCancelRunReaction implements ReactionFunction {
  private static final String HEALTH_CHECK_REACTION_KEY = "healthCheck_cancelRun_reaction";
  private static final Logger LOG =  Logger.getLogger(HealthCheckCancelRunReaction.class);
  /**
   * Only these two steps can be cancelled; a run at any other step is left unchanged.
   */
  private static final Set<HealthCheck.Step> CANCELLABLE_STEPS = Sets.newHashSet(HealthCheck.Step.DATA_COLLECTION, HealthCheck.Step.REVIEW_DATA);
  private HealthCheckService healthCheckService;
  private final GroupService groupService;

  HealthCheckCancelRunReaction(HealthCheckService healthCheckService, GroupService groupService) {
    this.healthCheckService = healthCheckService;
    this.groupService = groupService;
  }

  public String getKey() {
    return HEALTH_CHECK_REACTION_KEY;
  }

  @Override
  public Value activate(Value[] args){
    // Any argument makes checkArgument throw IllegalArgumentException before the admin check.
    Preconditions.checkArgument(args.length == 0);
    // Callers whose cached user type is not system administrator get an expression error instead
    // of a result.
    if (UserProfile.USER_TYPE_SYS_ADMIN.longValue() != groupService.getCachedCredentials().getUserType()) {
      throw new ExpressionRuntimeException(ErrorCode.START_HEALTH_CHECK_NOT_AUTHORIZED);
    }
    return cancelCollection();
  }

  private Value cancelCollection() {

    try {
      HealthCheck lastHealthCheck = healthCheckService.getLast();

      // The status checks make repeated calls harmless: a run that is already cancelled or
      // cancelling is not written again.
      if (!lastHealthCheck.getStatus().equals(HealthCheck.Status.CANCELLED) &&
          !lastHealthCheck.getStatus().equals(HealthCheck.Status.CANCELLING) &&
          isCancellable(lastHealthCheck.getStep()))
      {
        if (lastHealthCheck.getStep().equals(HealthCheck.Step.DATA_COLLECTION)){
          LOG.debug("---------------------Cancelling now--------------------------");
          lastHealthCheck.setStatus(HealthCheck.Status.CANCELLING);
        }
        else{
          LOG.debug("---------------------Cancelled now--------------------------");
          LOG.warn("Health Check was manually cancelled");

          lastHealthCheck.setStatus(HealthCheck.Status.CANCELLED);
          lastHealthCheck.setEndTs(System.currentTimeMillis());
          // Sets the status constraint to the run's own id as part of the final cancelled state.
          lastHealthCheck.setStatusConstraint(lastHealthCheck.getId());
        }
        healthCheckService.update(lastHealthCheck);
        LOG.debug("status for id = "+lastHealthCheck.getId()+" is " + lastHealthCheck.getStatus().name());
      }
      // TRUE also covers the case where no update was needed.
      return Value.TRUE;
    } catch (Exception e) {
      // Also catches the NullPointerException raised if getLast returns null, so the caller gets
      // FALSE instead of an exception.
      LOG.error("Error setting health check to cancelling state: ", e);
      return Value.FALSE;
    }
  }

  private boolean isCancellable(HealthCheck.Step step) {
    return CANCELLABLE_STEPS.contains(step);
  }
}
