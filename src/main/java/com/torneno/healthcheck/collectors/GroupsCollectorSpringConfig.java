package com.torneno.healthcheck.collectors;

import com.torneno.ag.AgSpringConfig;
import com.torneno.ag.ExtendedUserService;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;
import org.springframework.core.annotation.Order;

/**
 * Registers the groups collector; the imported config supplies the user service it counts users
 * with.
 */
@Configuration
@Import({AgSpringConfig.class})
public class GroupsCollectorSpringConfig {

    // Same order value as the other collectors that do not depend on the shared cache.
    @Order(1)
    @Bean
    public GroupsCollector groupsCollector(ExtendedUserService extendedUserService) {
        // The constructor is package-private, which is why the bean is built in this package.
        // @Order ranks the bean where collectors are injected as an ordered list; it does not set
        // the order of bean creation.
        return new GroupsCollector(extendedUserService);
    }
}
