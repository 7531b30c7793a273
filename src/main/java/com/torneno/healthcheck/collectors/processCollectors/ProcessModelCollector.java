/*
 * Collects every process model, loading each one by id, and hands it to four writers. One is the
 * "process-models" row writer defined here; the others write nodes, node connections and tasks.
 * The props map holds the system auto-archive properties fetched from the process execution
 * service. It is refreshed in both getWriters and getNewIterator, and getCleanupDelay reads it for
 * models that use the system default. Other columns resolve folder UUIDs and role maps through
 * HealthCheckCache, localized names through the service context, and alert settings from each
 * model's notification settings.
 */
package com.torneno.healthcheck.collectors.processCollectors;

import com.torneno.ap2.portal.SiteLocaleSettingsProvider;
import com.torneno.common.config.LegacyServiceProvider;
import com.torneno.common.paging.LoadingIterator;
import com.torneno.healthcheck.cache.HealthCheckCache;
import com.torneno.healthcheck.collectors.AbstractAppianObjectCollector;
import com.torneno.healthcheck.collectors.CollectedObjectWriter;
import com.torneno.healthcheck.collectors.CollectedObjectWriterSingle;
import com.torneno.healthcheck.service.HealthCheckService;
import com.torneno.healthcheck.utils.DataCollectionUtils;
import com.torneno.ix.Type;
import com.torneno.process.design.ExtendedProcessDesignService;
import com.torneno.services.spring.ServiceContextProvider;
import com.torneno.suiteapi.common.LocalObject;
import com.torneno.suiteapi.common.LocaleString;
import com.torneno.suiteapi.common.exceptions.AppianException;
import com.torneno.suiteapi.process.AbstractProcessModel;
import com.torneno.suiteapi.process.ProcessModel;
import com.torneno.suiteapi.process.ProcessModelNotificationSettings;
import com.torneno.suiteapi.process.ProcessVariable;
import com.torneno.suiteapi.type.DatatypeProperties;
import com.torneno.suiteapi.type.TypeService;
import com.torneno.suiteapi.type.exceptions.InvalidTypeException;
import com.torneno.type.AppianTypeLong;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.log4j.Logger;

public class ProcessModelCollector extends AbstractAppianObjectCollector<ProcessModel> {

  private static final String FILE_NAME = "process-models";
  private static final Logger LOG = Logger.getLogger(ProcessModelCollector.class);
  private static final String SYSTEM_DEFAULT = "SYSTEM_DEFAULT";
  private static final String CUSTOM = "CUSTOM";
  private static final String NA = "NA";
  /**
   * Used both as arguments to getCustomAlertConfig and as the case labels it switches on, so the
   * two must stay identical.
   */
  private static final String ALERT_INITIATOR = "Initiator";
  private static final String ALERT_OWNER = "Owner";
  private static final String ALERT_EXPRESSION = "Expression";

  private final ExtendedProcessDesignService processDesignService;
  /**
   * Kept here as well as in the superclass, because the folder UUID and role map columns read it
   * directly.
   */
  private final HealthCheckCache healthCheckCache;
  private final ServiceContextProvider serviceContextProvider;
  private final TypeService typeService;
  private final LegacyServiceProvider legacyServiceProvider;
  private final SiteLocaleSettingsProvider siteLocaleSettingsProvider;
  private List<CollectedObjectWriter<ProcessModel>> writers;
  /**
   * Null until getWriters or getNewIterator loads it; getCleanupDelay reads it, so one of those
   * calls must come first.
   */
  private Map<?, ?> props;


  public ProcessModelCollector(ExtendedProcessDesignService processDesignService, HealthCheckCache healthCheckCache,
      ServiceContextProvider serviceContextProvider, TypeService typeService,
      LegacyServiceProvider legacyServiceProvider, SiteLocaleSettingsProvider siteLocaleSettingsProvider,
      HealthCheckService healthCheckService) {
    super(healthCheckService, healthCheckCache);
    this.processDesignService = processDesignService;
    this.healthCheckCache = healthCheckCache;
    this.serviceContextProvider = serviceContextProvider;
    this.typeService = typeService;
    this.legacyServiceProvider = legacyServiceProvider;
    this.siteLocaleSettingsProvider = siteLocaleSettingsProvider;

    constructWriters();
  }

  @Override
  protected List<CollectedObjectWriter<ProcessModel>> getWriters() {
    // Reloaded on each request so the cleanup delay column reflects the system settings at the
    // time of collection.
    props = legacyServiceProvider.getProcessExecutionService().getAutoArchiveProperties();
    return writers;
  }

  private void constructWriters() {
    // Each role column counts only the "groups" actors in that role, and ArrayUtils.getLength
    // turns a null array into "0". The alert columns report NA, or a count of 0, unless the model
    // uses custom notification settings.
    CollectedObjectWriter<ProcessModel> pmWriter = new CollectedObjectWriterSingle<>(FILE_NAME, ImmutableMap.<String, Function<ProcessModel,
        String>>builder()
        .put("Process Model Folder UUID", pm -> healthCheckCache.get(AppianTypeLong.PROCESS_MODEL_FOLDER, pm.getFolderId()))
        .put("UUID", this::getUuid)
        .put("Local ID", pm -> String.valueOf(pm.getId()))
        .put("Name", this::getName)
        .put("Process Name", pm -> getLocaleString(pm.getProcessName()))
        .put("Published By", AbstractProcessModel::getLastModifiedUsername)
        .put("# of Nodes", pm -> String.valueOf(ArrayUtils.getLength(pm.getProcessNodes())))
        .put("# of PVs", pm -> String.valueOf(ArrayUtils.getLength(pm.getVariables())))
        .put("# of Administrator Groups", pm -> getActorsInRole(pm, "ADMIN_OWNER"))
        .put("# of Editor Groups", pm -> getActorsInRole(pm, "EDITOR"))
        .put("# of Manager Groups", pm -> getActorsInRole(pm, "MANAGER"))
        .put("# of Viewer Groups", pm -> getActorsInRole(pm, "VIEWER"))
        .put("# of Initiator Groups", pm -> getActorsInRole(pm, "INITIATOR"))
        .put("# of Deny Groups", pm -> getActorsInRole(pm, "EXPLICIT_NONMEMBER"))
        .put("Role Map", pm -> DataCollectionUtils.getSuiteApiRoleMapAsString(healthCheckCache, pm.getSecurity().getNative()))
        .put("Process Variables from Web Service Node", this::getProcessVariablesFromWS)
        .put("Cleanup Action", CleanupAction::getStringForCleanupAction)
        .put("Cleanup Delay", this::getCleanupDelay)
        .put("Alert Configuration", this::getAlertConfig)
        .put("Alert Initiator", (pm) -> getCustomAlertConfig(pm, ALERT_INITIATOR))
        .put("Alert Owner", (pm) -> getCustomAlertConfig(pm, ALERT_OWNER))
        .put("Alert Expression", (pm) -> getCustomAlertConfig(pm, ALERT_EXPRESSION))
        // 4096 and 4097 are the local object type ids of groups and users
        .put("# of Alert Groups", (pm) -> getCustomAlertCount(pm, 4096))
        .put("# of Alert Users", (pm) -> getCustomAlertCount(pm, 4097))
        .build());

    ProcessNodesWriter nodesWriter = new ProcessNodesWriter(serviceContextProvider, siteLocaleSettingsProvider);

    ProcessNodeConnectionsWriter nodeConnectionsWriter = new ProcessNodeConnectionsWriter();

    ProcessTasksWriter processTasksWriter = new ProcessTasksWriter(legacyServiceProvider);

    // The list order fixes the order in which the writers are handed out: model rows first, then
    // nodes, connections and tasks.
    writers = ImmutableList.of(pmWriter, nodesWriter, nodeConnectionsWriter, processTasksWriter);
  }

  @Override
  protected Iterator<ProcessModel> getNewIterator() {
    props = legacyServiceProvider.getProcessExecutionService().getAutoArchiveProperties();
    // All ids are fetched once, when the iterator is created. Each model is then loaded by id only
    // as iteration reaches it, so the full set of models is never held at once.
    return new LoadingIterator<ProcessModel, Long>(Arrays.asList(processDesignService.getAllProcessModelIds())) {
      protected String getItemName() {
        return "process model";
      }


      @Override
      protected ProcessModel load(Long identifier) throws AppianException {
        return processDesignService.getProcessModel(identifier);
      }
    };
  }

  @Override
  protected String getName(ProcessModel object) {
    return getLocaleString(object.getName());
  }

  @Override
  protected String getUuid(ProcessModel object) {
    return object.getUuid();
  }

  @Override
  protected Type getIxType() {
    return Type.PROCESS_MODEL;
  }

  @Override
  protected Long getType() {
    return AppianTypeLong.PROCESS_MODEL;
  }

  private String getLocaleString(LocaleString localeString) {
    return DataCollectionUtils.getLocaleString(localeString, serviceContextProvider);
  }

  private String getActorsInRole(ProcessModel processModel, String role) {
    // Counts the groups in the given role. For example, two groups assigned EDITOR make the "# of
    // Editor Groups" column read "2".
    return String.valueOf(ArrayUtils.getLength(processModel.getSecurity().getNative().getActorsInRole(role, "groups")));
  }

  /**
   * Maps the integer cleanup action stored on a model to a name. Any value without a matching
   * constant falls back to NO_CLEANUP: for example, 2 gives "AUTO_DELETE" and 7 gives
   * "NO_CLEANUP".
   */
  private enum CleanupAction {
    SYSTEM_DEFAULT(3),
    AUTO_ARCHIVE(1),
    AUTO_DELETE(2),
    NO_CLEANUP(0);

    private final int constant;

    CleanupAction(int constant) {
      this.constant = constant;
    }

    static String getStringForCleanupAction(ProcessModel model) {
      int cleanupActionInt = model.getCleanupAction();
      CleanupAction cleanupAction = NO_CLEANUP;
      for (CleanupAction toTest : CleanupAction.values()) {
        if (toTest.constant == cleanupActionInt) {
          cleanupAction = toTest;
          break;
        }
      }
      return cleanupAction.name();
    }
  }

  /**
   * The cases mirror the CleanupAction constants: 1 uses the model's archive delay and 2 its
   * delete delay. Case 3 uses the system archive delay only when system auto-archive is on, and -1
   * otherwise. For example, action 3 with autoArchive false gives "-1", and with autoArchive true
   * and a system delay of 7 gives "7". Any other action also gives "-1".
   */
  private String getCleanupDelay(ProcessModel model) {
    Boolean sysAutoArchive = (Boolean) props.get("autoArchive");
    Integer sysAutoArchiveDelay = (Integer) props.get("autoArchiveDelay");
    int delay;

    switch (model.getCleanupAction()) {
    case 1:
      delay = model.getAutoArchiveDelay();
      break;
    case 2:
      delay = model.getAutoDeleteDelay();
      break;
    case 3:
      delay = sysAutoArchive.booleanValue() ? sysAutoArchiveDelay.intValue() : -1;
      break;
    default:
      delay = -1;
    }

    return String.valueOf(delay);
  }

  private String getAlertConfig(ProcessModel model) {
    ProcessModelNotificationSettings ntfs = model.getNtfSettings();
    return ntfs.isCustomSettings() ? CUSTOM : SYSTEM_DEFAULT;
  }

  /**
   * Returns NA when the model uses system notification settings. It returns null for any config
   * other than the three ALERT_ constants.
   */
  private String getCustomAlertConfig(ProcessModel model, String config) {
    ProcessModelNotificationSettings ntfs = model.getNtfSettings();
    if (!ntfs.isCustomSettings()) return NA;

    switch (config) {
    case ALERT_INITIATOR:
      return Boolean.toString(ntfs.isNotifyInitiator());
    case ALERT_OWNER:
      return Boolean.toString(ntfs.isNotifyOwner());
    case ALERT_EXPRESSION:
      return Boolean.toString(ntfs.isNotifyRecipientsInExpression());
    default:
      return null;
    }
  }

  /**
   * Counts only when custom settings are on and users and groups are notified; otherwise the
   * result is "0". The caller's id selects which LocalObjects count. For example, two groups and
   * one user give "2" for the groups column and "1" for the users column.
   */
  private String getCustomAlertCount(ProcessModel model, Integer objectTypeMapping) {
    ProcessModelNotificationSettings ntfs = model.getNtfSettings();
    long count = 0;

    if (ntfs.isCustomSettings() && ntfs.isNotifyUsersAndGroups()) {
      LocalObject[] usersAndGroupsObj = ntfs.getUsersAndGroups();
      count = Arrays.stream(usersAndGroupsObj).filter(localObject -> localObject.getType().equals(objectTypeMapping)).count();
    }

    return String.valueOf(count);
  }


  /**
   * Lists only variables whose datatype has the web service flag, one bracketed entry per line. A
   * variable whose type cannot be resolved is logged and skipped. For example, flags 36 (0x20 plus
   * 4) produce "[Name: n, Type: t, Flags: (36)  (Hidden) ]", while flags 32 produce "(Published)".
   * A model with no such variables yields "".
   */
  private String getProcessVariablesFromWS(ProcessModel model) {
    ProcessVariable[] pvs = model.getVariables();
    StringBuilder pvBuffer = new StringBuilder();
    //Select data type flags and determine if they are published or not published
    for (ProcessVariable pv : pvs) {
      DatatypeProperties dp = null;

      try {
        dp = typeService.getDatatypeProperties(pv.getTypeRef().getId());
      } catch (InvalidTypeException e) {
        LOG.error("error while retrieving data type info for pv: " + pv.getName());
        continue;
      }

      if (dp != null) {
        int flags = dp.getFlags();
        // 0x20 marks web service types, 4 hidden ones
        if ((flags & 0x20) != 0) {
          pvBuffer.append("[Name: ");
          pvBuffer.append(pv.getName());
          pvBuffer.append(", Type: ");
          pvBuffer.append(dp.getName());
          pvBuffer.append(", Flags: ");
          pvBuffer.append("(" + flags + ") ");
          if ((flags & 4) != 0) {
            pvBuffer.append(" (Hidden) ");
          } else {
            pvBuffer.append(" (Published) ");
          }
          pvBuffer.append("]\n");
        }
      }
    }

    return pvBuffer.toString();
  }

}
