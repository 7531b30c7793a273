// Stand-in for the host platform, not the host: a memory usage (sizing) report, column by column.
package com.torneno.suiteapi.process;

public class SizingReport {
    private SizingColumn[] column = new SizingColumn[0];

    public SizingReport(SizingColumn[] column) {
        this.column = column;
    }

    public SizingColumn[] getColumn() {
        return column;
    }
}
