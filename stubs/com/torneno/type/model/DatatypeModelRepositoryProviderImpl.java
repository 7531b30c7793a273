// Stand-in for the host platform, not the host: the data type model access of one service context.
package com.torneno.type.model;

import com.torneno.services.ServiceContext;

public class DatatypeModelRepositoryProviderImpl implements DatatypeModelRepositoryProvider {
    private final ServiceContext serviceContext;

    public DatatypeModelRepositoryProviderImpl(ServiceContext serviceContext) {
        this.serviceContext = serviceContext;
    }

    @Override
    public ServiceContext getServiceContext() {
        return serviceContext;
    }
}
