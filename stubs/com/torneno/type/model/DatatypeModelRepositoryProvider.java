// Stand-in for the host platform, not the host: gives access to the data type models for one
// service context (here only held for the XSD helper).
package com.torneno.type.model;

import com.torneno.services.ServiceContext;

public interface DatatypeModelRepositoryProvider {
    ServiceContext getServiceContext();
}
