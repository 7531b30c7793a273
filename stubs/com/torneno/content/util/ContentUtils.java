// Stand-in for the host platform, not the host: helpers around the content service.
package com.torneno.content.util;

import com.torneno.suiteapi.common.exceptions.InvalidVersionException;
import com.torneno.suiteapi.common.exceptions.PrivilegeException;
import com.torneno.suiteapi.content.ContentConstants;
import com.torneno.suiteapi.content.ContentService;
import com.torneno.suiteapi.content.exceptions.HasChildrenException;
import com.torneno.suiteapi.content.exceptions.InvalidContentException;
import com.torneno.suiteapi.knowledge.Document;

import java.util.Arrays;

public final class ContentUtils {
    private ContentUtils() {
    }

    /**
     * The current version of an uploaded document whose extension is one of the allowed ones (any,
     * when none are given). Anything else is an InvalidContentException; with deleteIfInvalid the
     * document of a wrong kind is deleted first.
     */
    public static Document retrieveUploadedDocument(Long documentId, String[] allowedExtensions, ContentService contentService,
        boolean deleteIfInvalid) throws InvalidContentException, HasChildrenException {
        Document document;
        try {
            document = contentService.download(documentId, ContentConstants.VERSION_CURRENT, Boolean.FALSE)[0];
        } catch (InvalidVersionException | PrivilegeException e) {
            throw new InvalidContentException("Cannot read document " + documentId + ": " + e.getMessage(), e);
        }
        boolean allowed = allowedExtensions == null || allowedExtensions.length == 0
            || Arrays.stream(allowedExtensions).anyMatch(ext -> ext.equalsIgnoreCase(document.getExtension()));
        if (!allowed) {
            if (deleteIfInvalid) {
                try {
                    contentService.delete(documentId, Boolean.FALSE);
                } catch (PrivilegeException e) {
                    throw new InvalidContentException("Cannot delete document " + documentId + ": " + e.getMessage(), e);
                }
            }
            throw new InvalidContentException("Document " + documentId + " (." + document.getExtension()
                + ") is not one of " + Arrays.toString(allowedExtensions));
        }
        return document;
    }
}
