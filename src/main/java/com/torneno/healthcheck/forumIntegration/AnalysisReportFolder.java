/*
 * Resolves the id of the knowledge folder that holds health check analysis reports, looking it up
 * by a fixed UUID and creating it when that UUID is not yet registered. Lookup and creation run
 * once per instance, with admin rights, inside the constructor, and getId then returns the cached
 * result.
 */
package com.torneno.healthcheck.forumIntegration;

import com.torneno.common.config.LegacyServiceProvider;
import com.torneno.security.auth.SpringSecurityContextHelper;
import com.torneno.security.authz.SystemRoleAeImpl;
import com.torneno.suiteapi.content.ContentConstants;
import com.torneno.suiteapi.content.ContentRoleMap;
import com.torneno.suiteapi.content.ContentService;
import com.torneno.suiteapi.content.Folder;
import com.torneno.suiteapi.knowledge.KnowledgeFolder;

import java.util.concurrent.Callable;

import org.apache.log4j.Logger;

public class AnalysisReportFolder {
	
	private static final Logger LOG = Logger.getLogger(AnalysisReportFolder.class);
	
	private final Long analysisReportFolderId;
	
	public AnalysisReportFolder(LegacyServiceProvider legacyServiceProvider) {
		// runAsAdmin hands back the Callable's result as an Object, so the cast restores the Long
		// id that call() returns.
		analysisReportFolderId = (Long) SpringSecurityContextHelper.runAsAdmin(new Callable<Long>() {
			
			@Override
			public Long call() {
				ContentService contentService = legacyServiceProvider.getContentService();
				Long folderId = contentService.getIdByUuid("FOLDER_HEALTH_CHECK_ANALYSIS_REPORT");
				if (folderId == null) {
					// If creation or the role map step throws, the error is only logged and the id
					// kept is whatever was reached: null if create failed, the new id if only the
					// role map failed.
					try {
						folderId = createReportFolder(contentService);
						ContentRoleMap contentRoleMap = new ContentRoleMap();
						// Readers are set only when the folder is first made here; an existing
						// folder found by UUID keeps its current role map.
						contentRoleMap.addReaderGroups(new Long[] {SystemRoleAeImpl.HEALTH_CHECK_VIEWER.getGroupId()});
						contentService.setRoleMap(folderId, contentRoleMap, Boolean.TRUE);
					} catch (Exception e) {
						LOG.error("Error creating report folder", e);
					}
				}
				return folderId;
				
			}
		});
	}
	
	public Long getId() {
		return analysisReportFolderId;
	}

	private Long createReportFolder(ContentService contentService) throws Exception {
		Folder reportFolder = new KnowledgeFolder();
		reportFolder.setName("Health Check Analysis Report Folder");
		reportFolder.setParent(ContentConstants.KNOWLEDGE_ROOT);
		reportFolder.setSecurity(1);
		reportFolder.removeSecurity(14);
		// Same UUID the constructor looks up, so later instances find this folder instead of
		// creating a second one.
		reportFolder.setUuid("FOLDER_HEALTH_CHECK_ANALYSIS_REPORT");
		reportFolder.setVisibility(4);
		return contentService.create(reportFolder, ContentConstants.UNIQUE_NONE);
	}

}
