// Stand-in for the host platform, not the host: TempoSpringConfig, which here only pulls in the stand-in's beans.
package com.torneno.tempo;

@org.springframework.context.annotation.Configuration
@org.springframework.context.annotation.Import(com.torneno.common.config.AppianSharedSpringConfig.class)
public class TempoSpringConfig {}
