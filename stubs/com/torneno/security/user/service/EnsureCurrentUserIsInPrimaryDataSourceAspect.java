// Stand-in for the host platform, not the host: the aspect that makes sure the current user exists
// in the primary data source before a marked method runs. The stand-in stores users by username,
// so there is nothing to copy: only the marker annotation is needed, and no advice is applied.
package com.torneno.security.user.service;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

public class EnsureCurrentUserIsInPrimaryDataSourceAspect {

    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.METHOD)
    public @interface RequiresCurrentUserInPrimaryDataSource {
    }
}
