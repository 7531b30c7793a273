// Stand-in for the host platform, not the host: writes a data type's definition as an XML schema
// (a complexType with one element per field, typed by the field types' qualified names).
package com.torneno.type.config.xsd;

import com.torneno.suiteapi.type.Datatype;
import com.torneno.suiteapi.type.NamedTypedValue;
import com.torneno.type.ExtendedTypeService;
import com.torneno.type.model.DatatypeModelRepositoryProvider;

import java.util.LinkedHashMap;
import java.util.Map;
import javax.xml.XMLConstants;
import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class DatatypeXsdHelper {
    private static final String XSD = XMLConstants.W3C_XML_SCHEMA_NS_URI;
    private static final String TARGET_PREFIX = "tns";

    private final Datatype datatype;
    private final ExtendedTypeService typeService;

    /** The repository provider is not kept: nothing reads it. */
    public DatatypeXsdHelper(Datatype datatype, ExtendedTypeService typeService,
            DatatypeModelRepositoryProvider repositoryProvider) {
        this.datatype = datatype;
        this.typeService = typeService;
    }

    /** The schema element; an unknown field type fails with InvalidTypeException. */
    public Element getXsdSchemaDom() throws ParserConfigurationException {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        Document document = factory.newDocumentBuilder().newDocument();
        String targetNamespace = datatype.getNamespace() == null ? "" : datatype.getNamespace();

        Element schema = document.createElementNS(XSD, "xsd:schema");
        schema.setAttributeNS(XMLConstants.XMLNS_ATTRIBUTE_NS_URI, "xmlns:xsd", XSD);
        schema.setAttribute("targetNamespace", targetNamespace);
        schema.setAttributeNS(XMLConstants.XMLNS_ATTRIBUTE_NS_URI, "xmlns:" + TARGET_PREFIX, targetNamespace);
        document.appendChild(schema);

        Element complexType = document.createElementNS(XSD, "xsd:complexType");
        complexType.setAttribute("name", datatype.getName());
        schema.appendChild(complexType);
        if (datatype.getDescription() != null && !datatype.getDescription().isEmpty()) {
            Element annotation = document.createElementNS(XSD, "xsd:annotation");
            Element documentation = document.createElementNS(XSD, "xsd:documentation");
            documentation.setTextContent(datatype.getDescription());
            annotation.appendChild(documentation);
            complexType.appendChild(annotation);
        }

        Element sequence = document.createElementNS(XSD, "xsd:sequence");
        complexType.appendChild(sequence);
        Map<String, String> prefixes = new LinkedHashMap<>();
        prefixes.put(XSD, "xsd");
        prefixes.put(targetNamespace, TARGET_PREFIX);
        for (NamedTypedValue field : datatype.getInstanceProperties()) {
            QName fieldType = typeService.getType(field.getInstanceType()).getQualifiedName();
            String prefix = prefixes.get(fieldType.getNamespaceURI());
            if (prefix == null) {
                prefix = "ns" + prefixes.size();
                prefixes.put(fieldType.getNamespaceURI(), prefix);
                schema.setAttributeNS(XMLConstants.XMLNS_ATTRIBUTE_NS_URI, "xmlns:" + prefix, fieldType.getNamespaceURI());
            }
            Element element = document.createElementNS(XSD, "xsd:element");
            element.setAttribute("name", field.getName());
            element.setAttribute("type", prefix + ":" + fieldType.getLocalPart());
            element.setAttribute("nillable", "true");
            sequence.appendChild(element);
        }
        return schema;
    }
}
