// Stand-in for the host platform, not the host: a JSON array whose toString() is the JSON text.
package com.torneno.jsonrpc;

import java.util.ArrayList;
import java.util.List;

public class JSONArray {
    private final List<Object> items = new ArrayList<>();

    public JSONArray put(Object value) {
        items.add(value);
        return this;
    }

    @Override
    public String toString() {
        StringBuilder out = new StringBuilder("[");
        for (int i = 0; i < items.size(); i++) {
            if (i > 0) {
                out.append(',');
            }
            JSONObject.write(items.get(i), out);
        }
        return out.append(']').toString();
    }
}
