/*
 * Stand-in for Npth's multipart upload interface (not served by any registry): a form of fields
 * and files that is sent by finish().
 */
package com.bytedance.crash.service;

import android.util.Pair;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

public interface IMultipartService {
    void addFormField(String name, String value);

    void addFormField(String name, byte[] value);

    void addFilePart(String fileKey, File uploadFile);

    void addFilePart(File uploadFile, Map<String, String> fileNamePair) throws IOException;

    void addFilePart(File uploadFile, String filePathFromRemote, Map<String, String> fileNamePair) throws IOException;

    void addGZIPFilePart(String fieldName, List<File> updateDir);

    /** Sends the form; @return the HTTP status and the response body as text */
    Pair<Integer, String> finish() throws IOException;
}
