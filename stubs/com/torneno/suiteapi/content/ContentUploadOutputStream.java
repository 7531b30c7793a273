// Stand-in for the host platform, not the host: the stream that writes a document's bytes to its
// file; it knows the id of the document it writes.
package com.torneno.suiteapi.content;

import java.io.IOException;
import java.io.OutputStream;

public class ContentUploadOutputStream extends OutputStream {
    private final OutputStream out;
    private final Content content;

    public ContentUploadOutputStream(OutputStream out, Content content) {
        this.out = out;
        this.content = content;
    }

    public Long getContentId() {
        return content.getId();
    }

    @Override
    public void write(int b) throws IOException {
        out.write(b);
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        out.write(b, off, len);
    }

    @Override
    public void flush() throws IOException {
        out.flush();
    }

    @Override
    public void close() throws IOException {
        out.close();
    }
}
