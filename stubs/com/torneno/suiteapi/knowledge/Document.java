// Stand-in for the host platform, not the host: a document; its bytes live in a file under
// <AE home>/documents/, written through ContentService.uploadDocument.
package com.torneno.suiteapi.knowledge;

import com.torneno.kougar.driver.AeHome;
import com.torneno.suiteapi.common.exceptions.AppianStorageException;
import com.torneno.suiteapi.content.Content;
import com.torneno.suiteapi.content.ContentConstants;

import java.io.File;

public class Document extends Content {
    private String extension;
    private int version = 1;

    public Document() {
        super();
        setType(ContentConstants.TYPE_DOCUMENT);
    }

    public Document(Long parent, String name, String extension) {
        this();
        setParent(parent);
        setName(name);
        this.extension = extension;
    }

    /** The file extension without the dot; null when there is none. */
    public String getExtension() {
        return extension;
    }

    @Override
    public String getIxExtension() {
        return extension;
    }

    /** The number of the current version. */
    public int getVersion() {
        return version;
    }

    /** The size of the stored file in KB, rounded up; 0 when nothing is stored. */
    public long getSizeInKB() {
        File file = getStorageFile();
        return file.isFile() ? (file.length() + 1023) / 1024 : 0;
    }

    /** The stored file, to be read only. */
    public File accessAsReadOnlyFile() throws AppianStorageException {
        File file = getStorageFile();
        if (!file.isFile()) {
            throw new AppianStorageException("No file stored for document " + getId() + ": " + file);
        }
        return file;
    }

    /** Where the stand-in keeps the document's bytes: <AE home>/documents/<id>[.<extension>]. */
    public File getStorageFile() {
        String fileName = getId() + (extension == null || extension.isEmpty() ? "" : "." + extension);
        return new File(new File(AeHome.getAeHome(), "documents"), fileName);
    }
}
