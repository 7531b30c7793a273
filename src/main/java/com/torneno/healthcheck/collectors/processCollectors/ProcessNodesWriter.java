/*
 * Turns each node of a process model into one row of named text columns for the "process-nodes"
 * output. The constructor gives the superclass the file name and a function that lists a model's
 * nodes. getMap builds a column-to-function map once and then caches it; each function derives one
 * cell from the model and the node. Attendance is resolved from the lane or the activity class,
 * and it gates the four form columns, which only inspect forms for attended nodes. Other helpers
 * read subprocess parameters, multiple-instance spawning settings and message producers or
 * triggers, and they report "NA" where a value does not apply.
 */
package com.torneno.healthcheck.collectors.processCollectors;

import com.torneno.ap2.portal.SiteLocaleSettingsProvider;
import com.torneno.healthcheck.collectors.CollectedObjectWriterMultiple;
import com.torneno.healthcheck.utils.DataCollectionUtils;
import com.torneno.services.spring.ServiceContextProvider;
import com.torneno.suiteapi.messaging.Mapping;
import com.torneno.suiteapi.process.ActivityClassParameter;
import com.torneno.suiteapi.process.Instances;
import com.torneno.suiteapi.process.MultipleInstance;
import com.torneno.suiteapi.process.ProcessModel;
import com.torneno.suiteapi.process.ProcessNode;
import com.torneno.suiteapi.process.Spawning;
import com.torneno.suiteapi.process.events.EventProducer;
import com.torneno.suiteapi.process.events.EventTrigger;
import com.torneno.suiteapi.process.events.MessageEventProducer;
import com.torneno.suiteapi.process.forms.FormConfig;
import com.torneno.suiteapi.process.forms.FormElement;
import com.torneno.suiteapi.process.gui.Lane;
import com.google.common.collect.ImmutableMap;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.function.BiFunction;

import org.apache.commons.lang3.StringUtils;

public class ProcessNodesWriter extends CollectedObjectWriterMultiple<ProcessModel, ProcessNode> {

  /**
   * Column map, built lazily on the first getMap call and returned as-is afterwards.
   */
  private Map<String, BiFunction<ProcessModel, ProcessNode, String>> map;
  private final ServiceContextProvider serviceContextProvider;
  private final SiteLocaleSettingsProvider siteLocaleSettingsProvider;


  private static final String NA = "NA";
  private static final String NO_MNI = "NO_MNI";
  private static final String FILE_NAME = "process-nodes";
  private static final String SUBPROCESS_NODE_KEY = "internal.38";
  private static final String TMUUID_KEY = "pmUUID";
  private static final String ASYNCHRONOUS_KEY = "isAsynchronous";
  private static final String INHERIT_SECURITY_KEY = "inheritSecurity";
  private static final String CHAINS_INTO_KEY = "chainsInto";
  private static final String INITIATOR = "INITIATOR";
  private static final String DESIGNER = "DESIGNER";
  private static final String UNKNOWN = "UNKNOWN";
  private static final String CDT_BY_REFERENCE = "CDT_BY_REFERENCE";
  private static final String CDT_BY_VALUE = "CDT_BY_VALUE";
  private static final String NO_CDTS = "NO_CDTS";
  private static final int MODE = 0;
  private static final int CONTEXT = 1;
  private static final int INSTANCES = 2;

  //MNI INSTANCE TYPES
  private static final String CONSTANT = "CONSTANT";
  private static final String PV_VALUE = "PV VALUE";
  private static final String PV_LIST_NEW = "PV_LIST_NEW";
  private static final String PV_LIST_ALL = "PV_LIST_ALL";
  private static final String ASSIGNEE_COUNT = "ASSIGNEE_COUNT";
  private static final String EXPRESSION = "EXPRESSION";

  //MNI Multiple Instance Merge Spawning Modes
  private static final String PARALLEL_EACH = "PARALLEL_EACH";
  private static final String PARALLEL_FIRST = "PARALLEL_FIRST";
  private static final String PARALLEL_ALL = "PARALLEL_ALL";
  private static final String PARALLEL_EXPRESSION = "PARALLEL_EXPRESSION";
  private static final String SEQUENTIAL = "SEQUENTIAL";

  //Form types
  private static final String FORM_TYPE_UNKNOWN = "UNKNOWN";
  private static final String FORM_TYPE_PORTAL = "PORTAL";
  private static final String FORM_TYPE_TEMPO = "TEMPO";
  private static final String FORM_TYPE_JSP = "JSP";
  private static final String FORM_TYPE_HTML = "HTML";
  private static final String FORM_TYPE_PDF = "PDF";
  private static final String FORM_TYPE_SAIL = "SAIL";

  //Messaging types
  private static final String MESSAGING_TYPE_NONE = "NO_MESSAGING";
  private static final String MESSAGING_TYPE_SEND = "SEND";
  private static final String MESSAGING_TYPE_RECEIVE = "RECEIVE";
  private static final String MESSAGING_TYPE_RECEIVE_EXCEPTION = "RECEIVE EXCEPTION";

  //CDT Keys
  private static final String IN_MAP = "inMap";
  private static final String ONE_INPUT_MAP = "oneInputMap";
  private static final String SPPV = "sppv";
  private static final String BYREFERENCE = "=byreference(";

  //Form Types
  private static final String HTML = "html";
  private static final String PDF = "pdf";
  private static final String FORM = "form";
  private static final String JS = "javascript";
  private static final String JS_DOCS = "\"jsDocs\"";

  public ProcessNodesWriter(
      final ServiceContextProvider serviceContextProvider,
      final SiteLocaleSettingsProvider siteLocaleSettingsProvider) {
    // The second argument turns a model into the list of its nodes, wrapping the array returned by
    // getProcessNodes.
    super(FILE_NAME,
        pm -> Arrays.asList(pm.getProcessNodes()));
    this.serviceContextProvider = serviceContextProvider;
    this.siteLocaleSettingsProvider = siteLocaleSettingsProvider;
  }

  @Override
  protected Map<String, BiFunction<ProcessModel, ProcessNode, String>> getMap() {
    if (map != null) {
      return map;
    }
    // ImmutableMap keeps insertion order, so the column order follows the put calls. A duplicate
    // header key would make build() throw IllegalArgumentException.
    map = ImmutableMap.<String, BiFunction<ProcessModel, ProcessNode, String>>builder()

        .put("Process Model UUID",
            (pm, node) -> pm.getUuid())
        .put("UUID",
            (pm, node) -> node.getUuid())
        .put("Local ID",
            (pm, node) -> String.valueOf(node.getId()))
        .put("GUIID",
            (pm, node) -> String.valueOf(node.getGuiId()))
        .put("Name",
            (pm, node) -> DataCollectionUtils.getLocaleString(node.getFriendlyName(), serviceContextProvider))
        .put("Activity Class Local ID",
            (pm, node) -> node.getActivityClass().getLocalId())
        .put("Activity Class Name",
            (pm, node) -> node.getActivityClass().getName())
        .put("Attended or Unattended",
            (pm, node) -> determineAttendance(pm, node).name())
        .put("Run As",
            this::determineRunAs)
        .put("CDTs By Reference",
            (pm, node) -> determineCDTsByReference(node))
        .put("Target Model UUID",
            (pm, node) -> isSubProcessOrNA(node, TMUUID_KEY))
        .put("Asynchronous",
            (pm, node) -> isSubProcessOrNA(node, ASYNCHRONOUS_KEY))
        .put("Inherit Security",
            (pm, node) -> isSubProcessOrNA(node, INHERIT_SECURITY_KEY))
        .put("Chains Into",
            (pm, node) -> isSubProcessOrNA(node, CHAINS_INTO_KEY))
        .put("Form Type",
            this::determineFormType)
        .put("Tempo Form",
            this::determineTempoForm)
        .put("Form Types Match",
            this::determineFormTypesMatch)
        .put("Portal Form Elements",
            this::determinePortalFormElements)
        .put("MNI Instances",
            (pm, node) -> determineMNI(node, INSTANCES))
        .put("MNI Context",
            (pm, node) -> determineMNI(node, CONTEXT))
        .put("MNI Mode",
            (pm, node) -> determineMNI(node, MODE))
        .put("Messaging Type",
            (pm, node) -> determineMessageType(node))
        .put("Messaging Destination Is Process",
            (pm, node) -> getPropertyMapping(node, "DestinationProcessID", true))
        .put("Messaging Destination PMIDs",
            (pm, node) -> getPropertyMapping(node, "DestinationPMID", false))
        .put("Messaging Destination Event Persistent IDs",
            (pm, node) -> getPropertyMapping(node, "DestinationEventPersistentID", false))
        .build();

    return map;
  }

  /**
   * Maps the numeric unattended setting to a label: 0 attended, 1 unattended, 2 both, and any
   * other value to UNKNOWN.
   */
  private enum Attended {
    ATTENDED(0), UNATTENDED(1), BOTH(2), UNKNOWN(-1);
    private Long constantValue;

    /**
     * The value is stored as a Long because getAttendedValue compares it with equals against a
     * Long; an Integer would never equal a Long.
     */
    Attended(Integer constantValue) {
      this.constantValue = constantValue.longValue();
    }

    /**
     * Linear search over the constants. A null argument matches nothing and yields UNKNOWN, as
     * does -1, which is the UNKNOWN constant's own value.
     */
    public static Attended getAttendedValue(Long unattendedValue) {
      for (Attended attended : Attended.values()) {
        if (attended.constantValue.equals(unattendedValue)) {
          return attended;
        }
      }
      return UNKNOWN;

    }
  }

  /**
   * The lane's setting wins only when the lane does lane assignment and the node does not override
   * it. Example: a node in lane 2, where the lane assigns and has unattended=1, resolves to
   * UNATTENDED even if its activity class says 0.
   */
  private Attended determineAttendance(final ProcessModel pm, final ProcessNode node) {
    // By default use the activity class attendance setting
    Long unattended = -1L;
    if (node.getLane() != null && node.getLane() != -1L) { // If in a lane, check to see how it is configured
      // The node's lane number is used directly as an index into the model's lane array, so it
      // must lie within that array.
      Lane lane = pm.getLanes()[node.getLane().intValue()];
      if (lane != null && lane.getIsLaneAssignment() && !node.isOverrideLaneAssignment()) {
        unattended = lane.getUnattended();
      } else {
        unattended = node.getActivityClass().getUnattended();
      }
    } else {
      unattended = node.getActivityClass().getUnattended();
    }
    return Attended.getAttendedValue(unattended);
  }

  /**
   * Resolves run-as with the same lane-versus-activity-class precedence as determineAttendance. It
   * then maps 0 to INITIATOR, 1 to DESIGNER, -1 to UNKNOWN and any other value to an empty string.
   */
  private String determineRunAs(final ProcessModel pm, final ProcessNode node) {
    // By default use the activity class run-as setting
    Long runAs = -1L;
    if (node.getLane() != null && node.getLane() != -1L) { // If in a lane, check to see how it is configured
      Lane lane = pm.getLanes()[node.getLane().intValue()];
      if (lane != null && lane.getIsLaneAssignment() && !node.isOverrideLaneAssignment()) {
        runAs = lane.getRunAs();
      } else {
        runAs = node.getActivityClass().getRunAs();
      }
    } else {
      runAs = node.getActivityClass().getRunAs();
    }
    if (runAs == 0L) {
      return INITIATOR;
    } else if (runAs == 1L) {
      return DESIGNER;
    } else if (runAs == -1L) {
      return UNKNOWN;
    } else {
      return "";
    }
  }


  /**
   * A node counts as a subprocess only when its activity class local ID equals SUBPROCESS_NODE_KEY
   * exactly.
   */
  private boolean isSubProcess(final ProcessNode node) {
    return SUBPROCESS_NODE_KEY.equals(node.getActivityClass().getLocalId());
  }

  /**
   * For subprocess nodes, reads the named activity class parameter. A Long value is rendered as
   * "true" only when it is exactly 1, so 0 or 2 give "false"; other values go through
   * String.valueOf. Non-subprocess nodes and missing parameters give NA.
   */
  private String isSubProcessOrNA(final ProcessNode node, final String key) {
    if (isSubProcess(node)) {
      ActivityClassParameter value = ActivityClassParameter
          .findParameterByName(node.getActivityClass().getParameters(), key);
      if (value == null) {
        return NA;
      }
      if (value.getValue() instanceof Long) {
        return String.valueOf(((Long) value.getValue()) == 1L);
      }
      return String.valueOf(value.getValue());
      }
    return NA;
  }

  /**
   * Scans each oneInputMap entry inside the subprocess's inMap parameter and checks its sppv
   * child. By-reference outranks by-value, which outranks no CDTs. Example: one CDT input passed
   * plainly and another whose expression starts with "=byreference(" gives CDT_BY_REFERENCE. A
   * subprocess with only simple-typed inputs gives NO_CDTS, and a non-subprocess gives NA.
   */
  private String determineCDTsByReference(final ProcessNode node) {
    boolean isSubProcess = isSubProcess(node);
    boolean hasCdtInputs = false;
    boolean hasCdtInputByReference = false;
    if (isSubProcess) {
      ActivityClassParameter inMap = ActivityClassParameter
          .findParameterByName(node.getActivityClass().getParameters(), IN_MAP);

      if (inMap != null) {
        for (ActivityClassParameter parameter : (ActivityClassParameter[]) inMap.getValue()) {
          if (ONE_INPUT_MAP.equals(parameter.getName())) {
            ActivityClassParameter sppv = ActivityClassParameter
                .findParameterByName((ActivityClassParameter[]) parameter.getValue(), SPPV);
            if (sppv.getTypeRef().getId() > 500) { //is CDT
              hasCdtInputs =  true;
              if (sppv.getExpression().startsWith(BYREFERENCE)) {
                hasCdtInputByReference = true;
                // Stops scanning at the first by-reference CDT, since no later input can change
                // the result.
                break;
              }
            }
          }
        }
      }
    }
    if (hasCdtInputByReference) {
      return CDT_BY_REFERENCE;
    } else if (hasCdtInputs) {
      return CDT_BY_VALUE;
    } else  if (isSubProcess) {
      return NO_CDTS;
    }
    return NA;
  }
  /**
   * Type code 0 is split by bit 0x10 of the hidden sections. For example, 0x13 has the bit set and
   * gives TEMPO, while 0x03 gives PORTAL. Type code 2 depends on a case-sensitive match of the
   * internal form type against "html" or "pdf". Unrecognised codes give UNKNOWN.
   */
  private String getFormType(FormConfig fc) {
    switch (fc.getType()) {
      case 0:
        if ((fc.getHiddenSections() & 0x10) == 16) {
          return FORM_TYPE_TEMPO;
        }
        return FORM_TYPE_PORTAL;
      case 1:
        return FORM_TYPE_JSP;
      case 2:
        if (fc.getInternalForm().getInternalType().equals(HTML)) {
          return FORM_TYPE_HTML;
        } else if (fc.getInternalForm().getInternalType().equals(PDF)) {
          return FORM_TYPE_PDF;
        }
        return UNKNOWN;
      case 3:
        return FORM_TYPE_SAIL;
      default:
        return UNKNOWN;
    }
  }

  /**
   * Only attended nodes get a form type, read from the activity class's form config for the site's
   * primary locale. A missing or disabled config leaves NA.
   */
  private String determineFormType(final ProcessModel pm, final ProcessNode node) {
    String mainFormType = NA;
    if (determineAttendance(pm, node) == Attended.ATTENDED) {
      FormConfig mainFc = node.getActivityClass()
          .getFormConfig(siteLocaleSettingsProvider.get().getPrimaryLocale());
      if (mainFc != null && mainFc.isEnabled()) {
        mainFormType = getFormType(mainFc);
      }
    }
    return mainFormType;
  }

  /**
   * Attended nodes get "true" when the primary-locale form is SAIL or TEMPO. An attended node
   * without an enabled config gets "false", because its type stays NA. Unattended nodes get NA.
   */
  private String determineTempoForm(final ProcessModel pm, final ProcessNode node) {
    String tempoForm = NA;
    if (determineAttendance(pm, node) == Attended.ATTENDED) {
      String mainFormType = NA;
      FormConfig mainFc = node.getActivityClass()
          .getFormConfig(siteLocaleSettingsProvider.get().getPrimaryLocale());
      if (mainFc != null && mainFc.isEnabled()) {
        mainFormType = getFormType(mainFc);
      }
      tempoForm = String.valueOf(mainFormType.equals(FORM_TYPE_SAIL) || mainFormType.equals(FORM_TYPE_TEMPO));
    }
    return tempoForm;
  }

  /**
   * Compares the form type of every entry in the form config map with the primary-locale type and
   * stops at the first mismatch. An empty map yields "true". When the main config is missing or
   * disabled, the main type stays "NA", which getFormType never returns, so any map entry yields
   * "false".
   */
  private String determineFormTypesMatch(final ProcessModel pm, final ProcessNode node) {
    String result = NA;
    if (determineAttendance(pm, node) == Attended.ATTENDED) {
      String mainFormType = NA;
      FormConfig mainFc = node.getActivityClass()
          .getFormConfig(siteLocaleSettingsProvider.get().getPrimaryLocale());
      Iterator<FormConfig>  fcIterator = node.getActivityClass().getFormConfigMap().iterator();
      FormConfig fc;
      boolean allFormTypesMatch = true;
      if (mainFc != null && mainFc.isEnabled()) {
        mainFormType = getFormType(mainFc);
      }
      while (fcIterator.hasNext()) {
        fc = fcIterator.next();
        if (!getFormType(fc).equals(mainFormType)) {
          allFormTypesMatch = false;
          break;
        }
      }
      result = String.valueOf(allFormTypesMatch);
    }
    return result;
  }

  /**
   * Only a PORTAL primary form is inspected. Its distinct element type names are gathered in a
   * set, so duplicates collapse, and they are joined with commas in the set's unspecified order.
   * Elements without a type name are skipped, and an element list with no named elements gives an
   * empty string rather than NA.
   */
  private String determinePortalFormElements(final ProcessModel pm, final ProcessNode node) {
    String portalFormElements = NA;
    if (determineAttendance(pm, node) == Attended.ATTENDED) {
      String mainFormType = NA;
      FormConfig mainFc = node.getActivityClass()
          .getFormConfig(siteLocaleSettingsProvider.get().getPrimaryLocale());
      if (mainFc != null && mainFc.isEnabled()) {
        mainFormType = getFormType(mainFc);
        if (mainFormType.equals(FORM_TYPE_PORTAL)) {
          Set<String> formElementSet = new HashSet<>();
          for (FormElement formElement :
              mainFc.getDynamicForm().getElements()) {
            if (formElement.getTypeName() != null) {
              formElementSet.add(formElement.getTypeName());
              // A form element whose extra text contains the quoted jsDocs marker also adds
              // "javascript" to the set.
              if (formElement.getTypeName().equals(FORM) && formElement.getExtra().contains(JS_DOCS)) {
                formElementSet.add(JS);
              }
            }
          }
          portalFormElements = StringUtils.join(formElementSet, ',');
        }
      }
    }
    return portalFormElements;
  }

  /**
   * Returns the instances expression with a single leading "=" removed, for example "=pv!count"
   * becomes "pv!count". Spawning without instances gives NA.
   */
  private String getMniContext(Spawning miSpawn) {
    Instances miSpawnInst = miSpawn.getInstances();
    if (miSpawnInst != null) {
      if (miSpawnInst.getExpression().startsWith("=")) {
        return miSpawnInst.getExpression().substring(1);
      } else {
        return miSpawnInst.getExpression();
      }
    }
    return NA;
  }

  /**
   * Parallel execution maps merge types 0 to 3 to their labels. Non-parallel spawning and
   * unrecognised merge types both report SEQUENTIAL.
   */
  private String getMniMode(Spawning miSpawn) {
    if (miSpawn.isParallelExecution()) {
      switch (miSpawn.getParallelMergeType()) {
        case 0:
          return PARALLEL_EACH;
        case 1:
          return PARALLEL_FIRST;
        case 2:
          return PARALLEL_ALL;
        case 3:
          return PARALLEL_EXPRESSION;
        default:
          return SEQUENTIAL;
      }
    } else {
      return SEQUENTIAL;
    }
  }

  /**
   * Maps instance type codes 0 to 4 to labels; type 2 is split further by the next-spawn-new flag.
   * Missing instances or unknown codes give NA.
   */
  private String getMniInstances(Spawning miSpawn) {
    Instances miSpawnInst = miSpawn.getInstances();
    if (miSpawnInst != null) {
      switch (miSpawnInst.getInstanceType()) {
        case 0:
          return CONSTANT;
        case 1:
          return PV_VALUE;
        case 2:
          if (miSpawnInst.getNextSpawnNew()) {
            return PV_LIST_NEW;
          } else {
            return PV_LIST_ALL;
          }
        case 3:
          return ASSIGNEE_COUNT;
        case 4:
          return EXPRESSION;
        default:
          return NA;
      }
    }
    return NA;
  }

  /**
   * The int selects which MNI column is produced. The INSTANCES column defaults to NO_MNI when the
   * node has no multiple-instance or spawning settings, while MODE and CONTEXT default to NA.
   */
  private String determineMNI(final ProcessNode node, int type) {
    MultipleInstance mi = node.getMultipleInstance();
    String result = NA;
    if (type == INSTANCES) {
      result = NO_MNI;
    }
    if (mi != null) {
      Spawning miSpawn = mi.getSpawning();
      if (miSpawn != null) {
        switch (type) {
          case MODE:
            result = getMniMode(miSpawn);
            break;
          case CONTEXT:
            result = getMniContext(miSpawn);
            break;
          case INSTANCES:
            result = getMniInstances(miSpawn);
            break;
          default:
            result = NA;
            break;
        }
      }
    }
    return result;
  }

  /**
   * Later checks override earlier ones: a JMSType mapping sets SEND, a message pre-trigger
   * replaces that with RECEIVE, and a message exception-flow trigger returns RECEIVE EXCEPTION at
   * once. Example: a node with both a JMSType mapping and a message pre-trigger reports RECEIVE.
   */
  private String determineMessageType(final ProcessNode node) {
    // message send can be determined by existence of JMSType property mapping
    // message receive can be determined by message trigger event
    String result = MESSAGING_TYPE_NONE;

    EventProducer[] eventProducers = node.getEventProducers();
    if (eventProducers != null) {
      for (EventProducer ep : eventProducers) {
        if (ep.getType().equals(EventProducer.MESSAGE_EVENT_PRODUCER)) {
          Mapping[] propertyMappings = ((MessageEventProducer) ep).getPropertyMappings();
          for (Mapping mappingEntry : propertyMappings) {
            if (mappingEntry.getName().equals("JMSType")) {
              result = MESSAGING_TYPE_SEND;
              // The break leaves only the mapping loop; the remaining producers are still scanned,
              // though they can only set SEND again.
              break;
            }
          }
        }
      }
    }

    EventTrigger[] eventTriggers = node.getPreTriggers();
    if (eventTriggers != null) {
      for (EventTrigger eventTrigger : eventTriggers) {
        if (eventTrigger.getType().equals(EventTrigger.MESSAGE_EVENT_TRIGGER)) {
          result = MESSAGING_TYPE_RECEIVE;
          break;
        }
      }
    }

    EventTrigger[] exceptionTriggers = node.getExceptionFlowTriggers();
    if (exceptionTriggers != null) {
      for (EventTrigger exceptionTrigger : exceptionTriggers) {
        if (exceptionTrigger.getType().equals(EventTrigger.MESSAGE_EVENT_TRIGGER)) {
          result = MESSAGING_TYPE_RECEIVE_EXCEPTION;
          return result;
        }
      }
    }

    return result;

  }

  /**
   * Returns NA when the node has no event producers. Within each message producer, the first
   * mapping with the given name decides the result, and a later producer with a matching mapping
   * overwrites it.
   */
  private String getPropertyMapping(final ProcessNode node, final String property, boolean checkExpression) {
    // returns a CSV String for PMIDs or an existence boolean if expression is populated
    String result = NA;
    EventProducer[] eventProducers = node.getEventProducers();
    if (eventProducers != null) {
      if (checkExpression) {
        // In expression mode the default becomes "false" only once the node has producers, so a
        // node without producers still reports NA.
        result = Boolean.FALSE.toString();
      }
      for (EventProducer ep : eventProducers) {
        if (ep.getType().equals(EventProducer.MESSAGE_EVENT_PRODUCER)) {
          Mapping[] propertyMappings = ((MessageEventProducer) ep).getPropertyMappings();
          for (Mapping map : propertyMappings) {
            if (map.getName().equals(property)) {
              if (checkExpression && StringUtils.isNotEmpty(map.getExpression())) {
                result = Boolean.TRUE.toString();
                break;
              } else {
                // The cast to Object[] selects the array overload of StringUtils.join, so each
                // destination value is joined with commas.
                result = StringUtils.join((Object[]) map.getValue(), ",");
                break;
              }
            }
          }
        }
      }
    }
    return result;
  }
}
