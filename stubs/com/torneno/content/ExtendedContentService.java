// Stand-in for the host platform, not the host: the content service's internal extension
// (document versions, overwriting a document's bytes); one object serves both services.
package com.torneno.content;

import com.torneno.suiteapi.common.exceptions.InvalidVersionException;
import com.torneno.suiteapi.common.exceptions.PrivilegeException;
import com.torneno.suiteapi.content.ContentService;
import com.torneno.suiteapi.content.ContentUploadOutputStream;
import com.torneno.suiteapi.content.exceptions.InvalidContentException;
import com.torneno.suiteapi.knowledge.Document;

import java.io.FileNotFoundException;

public class ExtendedContentService extends ContentService {
    /** The document at the version (ContentConstants.VERSION_CURRENT for the current one). */
    public Document getVersion(Long id, Integer version)
        throws InvalidContentException, InvalidVersionException, PrivilegeException {
        return getDocumentVersion(id, version);
    }

    /** A stream that replaces the bytes of the document's current version; close it when done. */
    public ContentUploadOutputStream overwriteDocument(Long id)
        throws PrivilegeException, InvalidContentException, FileNotFoundException {
        try {
            return openForWriting(getDocumentVersion(id, null));
        } catch (InvalidVersionException e) {
            throw new InvalidContentException(e.getMessage(), e);
        }
    }
}
