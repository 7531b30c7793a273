// Stand-in for the host platform, not the host: the results of a query, as an array.
package com.torneno.suiteapi.common;

public class Result {
    private Object[] results;

    public Result() {
        this(new Object[0]);
    }

    public Result(Object[] results) {
        this.results = results;
    }

    public Object[] getResults() {
        return results;
    }

    public void setResults(Object[] results) {
        this.results = results;
    }
}
