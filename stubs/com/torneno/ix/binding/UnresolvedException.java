// Stand-in for the host platform, not the host: the binder could not resolve a reference.
package com.torneno.ix.binding;

public class UnresolvedException extends Exception {
    private static final long serialVersionUID = 1L;

    public UnresolvedException(String message) {
        super(message);
    }
}
