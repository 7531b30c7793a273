// Stand-in for the host platform, not the host: one column of a sizing report: a header and one
// value per row.
package com.torneno.suiteapi.process;

public class SizingColumn {
    private String header;
    private String[] values = new String[0];

    public SizingColumn(String header, String[] values) {
        this.header = header;
        this.values = values;
    }

    public String getHeader() {
        return header;
    }

    public String[] getValues() {
        return values;
    }
}
