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

    public void setCustomSettings(boolean customSettings) {
        this.customSettings = customSettings;
    }

    public boolean isNotifyInitiator() {
        return notifyInitiator;
    }

    public void setNotifyInitiator(boolean notifyInitiator) {
        this.notifyInitiator = notifyInitiator;
    }

    public boolean isNotifyOwner() {
        return notifyOwner;
    }

    public void setNotifyOwner(boolean notifyOwner) {
        this.notifyOwner = notifyOwner;
    }

    public boolean isNotifyRecipientsInExpression() {
        return notifyRecipientsInExpression;
    }

    public void setNotifyRecipientsInExpression(boolean notifyRecipientsInExpression) {
        this.notifyRecipientsInExpression = notifyRecipientsInExpression;
    }

    public boolean isNotifyUsersAndGroups() {
        return notifyUsersAndGroups;
    }

    public void setNotifyUsersAndGroups(boolean notifyUsersAndGroups) {
        this.notifyUsersAndGroups = notifyUsersAndGroups;
    }

    /** The users and groups to alert (local objects typed as user or group). */
    public LocalObject[] getUsersAndGroups() {
        return usersAndGroups;
    }

    public void setUsersAndGroups(LocalObject[] usersAndGroups) {
        this.usersAndGroups = usersAndGroups == null ? new LocalObject[0] : usersAndGroups;
    }
}
