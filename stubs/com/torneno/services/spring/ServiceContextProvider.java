// Stand-in for the host platform, not the host: hands out the service context of the current user
// (the holder in SecurityContextProvider).
package com.torneno.services.spring;

import com.torneno.services.ServiceContext;
import com.torneno.services.ServiceContextFactory;

public class ServiceContextProvider {
    public ServiceContext get() {
        return ServiceContextFactory.getCurrentServiceContext();
    }
}
