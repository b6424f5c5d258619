/*
 * Contract for one piece of a multipart body: report its byte length for a given boundary, then
 * write itself with that boundary to a stream.
 */
package com.valtavex.multipart;

import java.io.IOException;
import java.io.OutputStream;

public interface Part  {
    long getContentLength(Boundary boundary);
    
    void writeTo(OutputStream os, Boundary boundary) throws IOException;
}
