// Stand-in for the host platform, not the host: a process model's alert settings (system default,
// or custom recipients).
package com.torneno.suiteapi.process;

import com.torneno.suiteapi.common.LocalObject;

public class ProcessModelNotificationSettings {
    private boolean customSettings;
    private boolean notifyInitiator;
    private boolean notifyOwner;
    private boolean notifyRecipientsInExpression;
    private boolean notifyUsersAndGroups;
    private LocalObject[] usersAndGroups = new LocalObject[0];

    public boolean isCustomSettings() {
        return customSettings;
    }

    public boolean isNotifyInitiator() {
        return notifyInitiator;
    }

    public boolean isNotifyOwner() {
        return notifyOwner;
    }

    public boolean isNotifyRecipientsInExpression() {
        return notifyRecipientsInExpression;
    }

    public boolean isNotifyUsersAndGroups() {
        return notifyUsersAndGroups;
    }

    /** The users and groups to alert (local objects typed as user or group). */
    public LocalObject[] getUsersAndGroups() {
        return usersAndGroups;
    }
}
