/*
 * Writes one row per datatype to the "data-types" output through a single
 * CollectedObjectWriterSingle, whose Guava ImmutableMap keeps the columns in insertion order and
 * turns each Datatype into column strings. The writer list is built once in the constructor and
 * returned unchanged by getWriters. getNewIterator supplies the datatypes from a
 * PagedIteratorOverAllDatatypes over extendedTypeService. Most columns read properties directly.
 * The XSD column serializes a schema DOM built by DatatypeXsdHelper, and the Fields column
 * resolves each field's type name through extendedTypeService.
 */
package com.torneno.healthcheck.collectors.datatypeCollectors;

import com.torneno.healthcheck.cache.HealthCheckCache;
import com.torneno.healthcheck.collectors.AbstractAppianObjectCollector;
import com.torneno.healthcheck.collectors.CollectedObjectWriter;
import com.torneno.healthcheck.collectors.CollectedObjectWriterSingle;
import com.torneno.healthcheck.service.HealthCheckService;
import com.torneno.ix.Type;
import com.torneno.ix.analysis.PagedIteratorOverAllDatatypes;
import com.torneno.services.spring.ServiceContextProvider;
import com.torneno.suiteapi.type.Datatype;
import com.torneno.suiteapi.type.DatatypeProperties;
import com.torneno.suiteapi.type.NamedTypedValue;
import com.torneno.suiteapi.type.exceptions.InvalidTypeException;
import com.torneno.type.AppianTypeLong;
import com.torneno.type.ExtendedTypeService;
import com.torneno.type.config.xsd.DatatypeXsdHelper;
import com.torneno.type.model.DatatypeModelRepositoryProvider;
import com.torneno.type.model.DatatypeModelRepositoryProviderImpl;
import com.torneno.util.DOMUtils;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import java.io.ByteArrayOutputStream;
import java.util.Iterator;
import java.util.List;
import java.util.function.Function;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.log4j.Logger;
import org.w3c.dom.Element;

public class DatatypeCollector extends AbstractAppianObjectCollector<Datatype> {

  private static final Logger LOG = Logger.getLogger(DatatypeCollector.class);

  private final ExtendedTypeService extendedTypeService;
  private final ServiceContextProvider serviceContextProvider;
  /**
   * Reassigned on every getDataTypeXSD call from the service context current at that moment, and
   * read only by that method.
   */
  private DatatypeModelRepositoryProvider dtmRepoProvider;
  /**
   * Assigned once by constructWriters and never changed afterwards, so every getWriters call
   * returns the same immutable list.
   */
  private List<CollectedObjectWriter<Datatype>> writers;

  public DatatypeCollector(ExtendedTypeService extendedTypeService, ServiceContextProvider serviceContextProvider,
      HealthCheckService healthCheckService, HealthCheckCache healthCheckCache) {
    super(healthCheckService, healthCheckCache);
    this.extendedTypeService = extendedTypeService;
    this.serviceContextProvider = serviceContextProvider;

    // The column lambdas read fields only when a row is written, so the writers can be built here
    // with no further setup.
    constructWriters();
  }

  @Override
  protected List<CollectedObjectWriter<Datatype>> getWriters() {
    return writers;
  }

  @Override
  protected Iterator<Datatype> getNewIterator() {
    // A new iterator is built on each call, so every collection pass starts over from a fresh
    // iterator.
    return new PagedIteratorOverAllDatatypes(extendedTypeService, 1000);
  }

  @Override
  protected String getName(Datatype datatype) {
    return datatype.getNameWithinNamespace();
  }

  @Override
  protected String getUuid(Datatype datatype) {
    // The qualified name's string form is reported as the UUID column. Name, by contrast, is only
    // the name within the namespace.
    return datatype.getQualifiedName().toString();
  }

  @Override
  protected Type getIxType() {
    return Type.DATATYPE;
  }

  @Override
  protected Long getType() {
    return AppianTypeLong.DATATYPE;
  }

  private void constructWriters() {
    // A null description becomes an empty string instead of failing, and other descriptions are
    // trimmed. ArrayUtils.getLength returns 0 for a null array, so the count columns read "0" when
    // versions or fields are absent. XSD can be null when schema generation fails.
    CollectedObjectWriter<Datatype> datatypeWrite = new CollectedObjectWriterSingle<>("data-types", ImmutableMap.<String, Function<Datatype,
        String>>builder()
        .put("Name", this::getName)
        .put("Namespace", DatatypeProperties::getNamespace)
        .put("UUID", this::getUuid)
        .put("Description", dt -> dt.getDescription() == null ? "" : dt.getDescription().trim())
        .put("Creator", DatatypeProperties::getCreator)
        .put("Published", dt -> dt.getCreationTime().toString())
        .put("# Versions", dt -> String.valueOf(ArrayUtils.getLength(dt.getVersions())))
        .put("# of Fields", dt -> String.valueOf(ArrayUtils.getLength(dt.getInstanceProperties())))
        .put("Fields", dt -> prettyPrintInstanceProperties(dt.getInstanceProperties()))
        .put("XSD", this::getDataTypeXSD)
        .put("Source", this::handleSource)
        .build());

    writers = ImmutableList.of(datatypeWrite);
  }

  /**
   * Any Throwable is logged and turned into a null XSD value, so one datatype whose schema cannot
   * be built does not stop the rest of the row or the collection. The DOM is serialized into a
   * growable buffer with an initial size of 1024 bytes, and the bytes are decoded as UTF-8.
   */
  private String getDataTypeXSD(Datatype type) {
    try {
      dtmRepoProvider = new DatatypeModelRepositoryProviderImpl(serviceContextProvider.get());
      DatatypeXsdHelper xsdHelper = new DatatypeXsdHelper(type, extendedTypeService, dtmRepoProvider);
      Element element = xsdHelper.getXsdSchemaDom();
      ByteArrayOutputStream out = new ByteArrayOutputStream(1024);
      DOMUtils.serialize(element, out);
      return out.toString("UTF-8");
    } catch (Throwable e) {
      LOG.error("Failed to get datatype definition", e);
      return null;
    }
  }

  // Flag 32 marks web service types, flag 2 types built in the designer interface
  private String handleSource(Datatype type) {
    // Flag 32 is tested first, so a type that carries both flags reports WEB_SERVICE. A type with
    // neither flag reports XSD.
    if (type.hasFlag(32)) {
      return "WEB_SERVICE";
    } else if (type.hasFlag(2)) {
      return "DATA_TYPE_DESIGNER_INTERFACE";
    }
    return "XSD";
  }

  /**
   * Builds "name [typeName], " for each field and then cuts everything from the last comma onward.
   * For example, fields f1 of type T1 and f2 of type T2 give "f1 [T1], f2 [T2], ", which is
   * trimmed to "f1 [T1], f2 [T2]". An empty array leaves nothing to cut, so the result is "".
   */
  private String prettyPrintInstanceProperties(NamedTypedValue[] fields) {
    StringBuilder bd = new StringBuilder();
    for (NamedTypedValue field : fields) {
      bd.append(field.getName());
      Long type = field.getInstanceType();
      bd.append(" [");
      try {
        bd.append(extendedTypeService.getType(type).getName());
      } catch (InvalidTypeException e) {
        LOG.error("error while retrieving the type name for field: " + field);
        bd.append("error retrieving this value");
      }
      bd.append("], ");
    }
    final int commaIndex = bd.lastIndexOf(",");
    if (commaIndex != -1) {
      bd.delete(commaIndex, bd.length());
    }
    return bd.toString();
  }


}
