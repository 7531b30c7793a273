/*
 * Exposes a reaction that starts a health check run when activated, but only for a system
 * administrator.
 */
package com.torneno.healthcheck;

import com.torneno.core.expr.exceptions.ExpressionRuntimeException;
import com.torneno.core.expr.portable.Value;
import com.torneno.core.expr.reaction.ReactionFunction;
import com.torneno.healthcheck.controller.HealthCheckController;
import com.torneno.suiteapi.common.exceptions.ErrorCode;
import com.torneno.suiteapi.personalization.GroupService;
import com.torneno.suiteapi.personalization.UserProfile;
import com.google.common.base.Preconditions;

public class StartHealthCheckReaction implements ReactionFunction {
    /**
     * Value returned by getKey, which is how this reaction is identified.
     */
    private static final String HEALTH_CHECK_REACTION_KEY = "start_healthCheck_reaction";
    private final HealthCheckController healthCheckController;
    private final GroupService groupService;

    StartHealthCheckReaction(HealthCheckController healthCheckController, GroupService groupService) {
        this.healthCheckController = healthCheckController;
        this.groupService = groupService;
    }

    @Override
    public String getKey() {
        return HEALTH_CHECK_REACTION_KEY;
    }

    @Override
    public Value activate(Value[] args) {
        // The reaction takes no arguments; passing any makes Preconditions throw
        // IllegalArgumentException before the permission check runs.
        Preconditions.checkArgument(args.length == 0);
        // Compares the cached credentials' user type with the system administrator constant; every
        // other user type gets START_HEALTH_CHECK_NOT_AUTHORIZED and nothing is started.
        if (UserProfile.USER_TYPE_SYS_ADMIN.longValue() != groupService.getCachedCredentials().getUserType()) {
            throw new ExpressionRuntimeException(ErrorCode.START_HEALTH_CHECK_NOT_AUTHORIZED);
        }
        // Passes false to startWithEscalation and turns its boolean result into the expression
        // Value TRUE or FALSE.
        return healthCheckController.startWithEscalation(false) ? Value.TRUE : Value.FALSE;
    }
}
