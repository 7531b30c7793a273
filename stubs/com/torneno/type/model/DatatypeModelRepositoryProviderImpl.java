// Stand-in for the host platform, not the host: the data type model access of one service context
// (the context is not kept: nothing reads it).
package com.torneno.type.model;

import com.torneno.services.ServiceContext;

public class DatatypeModelRepositoryProviderImpl implements DatatypeModelRepositoryProvider {
    public DatatypeModelRepositoryProviderImpl(ServiceContext serviceContext) {
    }
}
