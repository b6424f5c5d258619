package com.valtavex.multipart;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * A multipart/form-data body: each part after an opening boundary line (the part writes its own
 * headers, a blank line and its content, ending with CRLF), then the closing boundary line.
 */
public class MultipartEntity {

    private final Boundary mBoundary = new Boundary();
    private final List<Part> mParts = new ArrayList<Part>();

    public void writeTo(OutputStream os) throws IOException {
        for (Part part : mParts) {
            os.write(mBoundary.getStartingBoundary());
            part.writeTo(os, mBoundary);
        }
        os.write(mBoundary.getClosingBoundary());
    }

    public Header getContentType() {
        return new BasicHeader("Content-Type", "multipart/form-data; boundary=" + mBoundary.getBoundary());
    }
}
