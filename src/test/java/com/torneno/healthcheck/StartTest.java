package com.torneno.healthcheck;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest extends HostTestSupport {
    @Test
    public void statusFunctionAnswersThroughTheFunctionSupplierBeforeAnyRun() throws Exception {
        assertEquals("[running:false, success:false]", function("healthCheck_dataCollectionStatus_function").toString());
    }
}
