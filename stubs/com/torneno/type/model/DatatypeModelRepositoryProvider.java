// Stand-in for the host platform, not the host: gives access to the data type models for one
// service context (here only a parameter type of the XSD helper, which does not keep it).
package com.torneno.type.model;

public interface DatatypeModelRepositoryProvider {
}
