// Stand-in for the host platform, not the host: thrown when content with children is deleted without its children.
package com.torneno.suiteapi.content.exceptions;

import com.torneno.suiteapi.common.exceptions.AppianException;

public class HasChildrenException extends AppianException {
    public HasChildrenException(String message) {
        super(message);
    }
}
