/*
 * Stand-in for the platform's former com.android.internal.http.multipart.Part (gone from Android).
 * It is commons-httpclient 3.1's multipart Part under the old name: the static getBoundary() and
 * sendParts(OutputStream, Part[]) that MultipartRequest calls are commons-httpclient's, which write
 * the boundary, each part's headers and data, and the closing boundary.
 */
package com.android.internal.http.multipart;

public abstract class Part extends org.apache.commons.httpclient.methods.multipart.Part {
}
