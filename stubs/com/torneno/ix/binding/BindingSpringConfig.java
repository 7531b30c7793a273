// Stand-in for the host platform, not the host: BindingSpringConfig, which here only pulls in the stand-in's beans.
package com.torneno.ix.binding;

@org.springframework.context.annotation.Configuration
@org.springframework.context.annotation.Import(com.torneno.common.config.AppianSharedSpringConfig.class)
public class BindingSpringConfig {}
