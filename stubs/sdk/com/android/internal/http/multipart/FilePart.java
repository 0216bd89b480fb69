/*
 * Stand-in for the platform's former com.android.internal.http.multipart.FilePart (gone from
 * Android). It hands every step to commons-httpclient 3.1's FilePart: the Content-Disposition header
 * with the field name and file name, the content type and transfer encoding headers, and the file's
 * bytes. Only the boundary comes from this Part, as set by Part.sendParts.
 */
package com.android.internal.http.multipart;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;

public class FilePart extends Part {
    private final Body body;

    public FilePart(String name, File file) throws FileNotFoundException {
        body = new Body(name, file);
    }

    @Override
    public String getName() {
        return body.getName();
    }

    @Override
    public String getContentType() {
        return body.getContentType();
    }

    @Override
    public String getCharSet() {
        return body.getCharSet();
    }

    @Override
    public String getTransferEncoding() {
        return body.getTransferEncoding();
    }

    @Override
    protected void sendDispositionHeader(OutputStream out) throws IOException {
        body.sendDispositionHeader(out);
    }

    @Override
    protected void sendData(OutputStream out) throws IOException {
        body.sendData(out);
    }

    @Override
    protected long lengthOfData() throws IOException {
        return body.lengthOfData();
    }

    /** commons-httpclient's FilePart, with its protected steps opened to FilePart above. */
    private static final class Body extends org.apache.commons.httpclient.methods.multipart.FilePart {
        Body(String name, File file) throws FileNotFoundException {
            super(name, file);
        }

        @Override
        protected void sendDispositionHeader(OutputStream out) throws IOException {
            super.sendDispositionHeader(out);
        }

        @Override
        protected void sendData(OutputStream out) throws IOException {
            super.sendData(out);
        }

        @Override
        protected long lengthOfData() throws IOException {
            return super.lengthOfData();
        }
    }
}
