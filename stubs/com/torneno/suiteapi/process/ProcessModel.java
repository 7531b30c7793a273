// Stand-in for the host platform, not the host: one version of a process model: its nodes,
// variables, lanes, security, alert settings and cleanup (archive/delete) settings.
package com.torneno.suiteapi.process;

import com.torneno.ix.IdentifiedObject;
import com.torneno.ix.Type;
import com.torneno.suite.SiteRegistry;
import com.torneno.suiteapi.common.LocaleString;
import com.torneno.suiteapi.common.Security;
import com.torneno.suiteapi.process.gui.Lane;

import java.util.Locale;

public class ProcessModel extends AbstractProcessModel implements IdentifiedObject {
    public static final int CLEANUP_AUTO_DELETE = 2;
    public static final int CLEANUP_SYSTEM_DEFAULT = 3;

    private LocaleString processName = new LocaleString();
    private ProcessNode[] processNodes = new ProcessNode[0];
    private ProcessVariable[] variables = new ProcessVariable[0];
    private Lane[] lanes = new Lane[0];
    private Security security = new Security();
    private ProcessModelNotificationSettings ntfSettings = new ProcessModelNotificationSettings();
    private int cleanupAction = CLEANUP_SYSTEM_DEFAULT;
    private int autoArchiveDelay;
    private int autoDeleteDelay;

    /** Version 1 of a new model, with a new id and uuid from the registry (not yet added to it). */
    public ProcessModel(LocaleString name, Long folderId, String publishedBy) {
        setId(SiteRegistry.get().nextId());
        setUuid(SiteRegistry.get().newUuid());
        setName(name);
        setFolderId(folderId);
        setLastModifiedUsername(publishedBy);
    }

    /** The name given to the processes the model starts. */
    public LocaleString getProcessName() {
        return processName;
    }

    public void setProcessName(LocaleString processName) {
        this.processName = processName;
    }

    public ProcessNode[] getProcessNodes() {
        return processNodes;
    }

    public void setProcessNodes(ProcessNode[] processNodes) {
        this.processNodes = processNodes == null ? new ProcessNode[0] : processNodes;
    }

    public ProcessVariable[] getVariables() {
        return variables;
    }

    public Lane[] getLanes() {
        return lanes;
    }

    /** The model's security; its native role map gives the actors per role. */
    public Security getSecurity() {
        return security;
    }

    public void setSecurity(Security security) {
        this.security = security;
    }

    public ProcessModelNotificationSettings getNtfSettings() {
        return ntfSettings;
    }

    /** 0 none, 1 auto-archive, 2 auto-delete, 3 system default. */
    public int getCleanupAction() {
        return cleanupAction;
    }

    public void setCleanupAction(int cleanupAction) {
        this.cleanupAction = cleanupAction;
    }

    /** Days after completion before the processes are archived. */
    public int getAutoArchiveDelay() {
        return autoArchiveDelay;
    }

    /** Days after completion before the processes are deleted. */
    public int getAutoDeleteDelay() {
        return autoDeleteDelay;
    }

    public void setAutoDeleteDelay(int autoDeleteDelay) {
        this.autoDeleteDelay = autoDeleteDelay;
    }

    @Override
    public Type<?, ?, ?> getIxType() {
        return Type.PROCESS_MODEL;
    }

    /** The name in the default locale, else the first locale's non-empty one. */
    @Override
    public String getIxName() {
        LocaleString name = getName();
        if (name == null) {
            return null;
        }
        String text = name.get(Locale.getDefault());
        for (Locale locale : name.getLocales()) {
            if (text == null || text.isEmpty()) {
                text = name.get(locale);
            }
        }
        return text;
    }
}
