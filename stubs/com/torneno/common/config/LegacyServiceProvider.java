// Stand-in for the host platform, not the host: hands out the legacy API services, one instance of
// each, created on first use. The content service and the extended content service are one object.
package com.torneno.common.config;

import com.torneno.content.ExtendedContentService;
import com.torneno.suiteapi.content.ContentService;
import com.torneno.suiteapi.process.ProcessAnalyticsService;
import com.torneno.suiteapi.process.ProcessExecutionService;

public class LegacyServiceProvider {
    private ExtendedContentService contentService;
    private ProcessExecutionService processExecutionService;
    private ProcessAnalyticsService processAnalyticsService;

    public synchronized ExtendedContentService getExtendedContentService() {
        if (contentService == null) {
            contentService = new ExtendedContentService();
        }
        return contentService;
    }

    public ContentService getContentService() {
        return getExtendedContentService();
    }

    public synchronized ProcessExecutionService getProcessExecutionService() {
        if (processExecutionService == null) {
            processExecutionService = new ProcessExecutionService();
        }
        return processExecutionService;
    }

    public synchronized ProcessAnalyticsService getProcessAnalyticsService() {
        if (processAnalyticsService == null) {
            processAnalyticsService = new ProcessAnalyticsService();
        }
        return processAnalyticsService;
    }
}
