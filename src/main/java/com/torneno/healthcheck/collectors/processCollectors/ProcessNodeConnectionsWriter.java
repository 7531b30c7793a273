/*
 * Writes the connections between a process model's nodes to "process-connections", one row per
 * connection. The constructor hands the base writer a function that expands a model into rows. For
 * each node in order, that function takes the node's ordinary connections wrapped with the
 * exception-flow flag false, then the node's exception flow, if it has one, with the flag true.
 * getMap supplies the column functions, each of which reads the owning model and one wrapped
 * connection.
 */
package com.torneno.healthcheck.collectors.processCollectors;

import com.torneno.healthcheck.collectors.CollectedObjectWriterMultiple;
import com.torneno.suiteapi.process.Connection;
import com.torneno.suiteapi.process.ProcessModel;
import com.google.common.collect.ImmutableMap;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;
import java.util.stream.Collectors;

public class ProcessNodeConnectionsWriter extends CollectedObjectWriterMultiple<ProcessModel, ConnectionWithExceptionFlowFlag>{
    /**
     * Built lazily by getMap on its first call and reused after that.
     */
    private Map<String, BiFunction<ProcessModel, ConnectionWithExceptionFlowFlag, String>> map;
    private static final String FILE_NAME = "process-connections";

    public ProcessNodeConnectionsWriter () {
        super(FILE_NAME,
                pm -> Arrays.stream(pm.getProcessNodes())
                        .map(node -> {
                            List<ConnectionWithExceptionFlowFlag> itemList = Arrays.stream(node.getConnections())
                                    .map(connection -> new ConnectionWithExceptionFlowFlag(connection, false))
                                    .collect(Collectors.toList());
                            // A node with no exception flow adds only its regular connections to
                            // the list.
                            if (node.getExceptionFlow() != null)
                                    itemList.add(new ConnectionWithExceptionFlowFlag(node.getExceptionFlow(), true));
                            return itemList;
                        })
                        .flatMap(Collection::stream)
                        .collect(Collectors.toList()));
    }

    @Override
    protected Map<String, BiFunction<ProcessModel, ConnectionWithExceptionFlowFlag, String>> getMap() {
        if (map != null) {
            return map;
        }

        // ImmutableMap keeps insertion order, which fixes the column order. The model UUID column
        // ties each connection row back to its model.
        map = ImmutableMap.<String, BiFunction<ProcessModel, ConnectionWithExceptionFlowFlag, String>>builder()
                .put("Process Model UUID", (pm, conn) -> pm.getUuid())
                .put("Start GUIID", (pm, conn) -> String.valueOf(conn.getConnection().getStartNodeGuiId()))
                .put("End GUIID", (pm, conn) -> String.valueOf(conn.getConnection().getEndNodeGuiId()))
                .put("End Type", (pm, conn) -> conn.getConnection().getEndObjectType())
                .put("Label", (pm, conn) -> conn.getConnection().getLabel())
                .put("Exception Flow", (pm, conn) -> Boolean.toString(conn.isExceptionFlow()))
                .put("Synchronize Data", (pm, conn) -> String.valueOf(conn.getConnection().getSynchronizeData()))
                .put("Chained", (pm, conn) -> String.valueOf(conn.getConnection().isChained()))
                .put("Overrides Assignment", (pm, conn) -> overridesAssignment(conn.getConnection()))
                .build();
        return map;
    }

    @Override
    public long writeObject(ProcessModel object) throws IOException {
        return super.writeObject(object);
    }

    private String overridesAssignment(Connection conn) {
        // The assignment override is reported only for chained connections; an unchained
        // connection gets "NA" instead of a boolean.
        if (conn.isChained()) return String.valueOf(conn.isOverridesAssignment());
        return "NA";
    }
}
