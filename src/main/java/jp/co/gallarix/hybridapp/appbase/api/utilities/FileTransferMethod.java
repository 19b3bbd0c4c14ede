/*
 * Dispatches script-side file transfer calls on an integer operation code to start or cancel an
 * HTTP download, an HTTP multipart upload or a zip extraction, all through a shared Utilities
 * object. Each starting call checks one field on Utilities (downloader, uploader or zipExtractor)
 * and refuses a second request of that kind while the field is set. When the work starts, the call
 * stores the worker and its callback id on Utilities, which is also the worker's listener, so the
 * outcome is reported later rather than by this class. The no-argument form cancels the matching
 * work and answers success at once, while argument errors are sent back immediately.
 */
package jp.co.gallarix.hybridapp.appbase.api.utilities;

import android.content.Context;
import android.util.Base64;
import android.util.Base64OutputStream;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.NoSuchElementException;
import java.util.UUID;

import jp.co.gallarix.hybridapp.ZipExtractor;
import jp.co.gallarix.hybridapp.appbase.ContentsManager;
import jp.co.gallarix.hybridapp.appbase.JSONUtilities;
import jp.co.gallarix.hybridapp.appbase.api.ApiExecutor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements both method shapes so one class serves start and cancel calls; the operation code
 * given at construction decides which action either invoke performs.
 */
public final class FileTransferMethod implements ApiExecutor.ObjectArgsMethod, ApiExecutor.NoArgMethod {

    /**
     * In invoke with arguments, 0 downloads, 2 uploads and any other value extracts a zip; in the
     * no-argument invoke, 1 cancels a download, 3 cancels an upload and any other value cancels
     * extraction.
     */
    public final int operation;
    /**
     * Holds the in-flight workers, their callback ids and the context, and is assigned as the
     * listener of each worker started here.
     */
    public final Utilities utilities;

    public FileTransferMethod(Utilities utilities, int operation) {
        this.operation = operation;
        this.utilities = utilities;
    }

    @Override
    public final void invoke(String callbackId) {
        switch (this.operation) {
            // Success is sent whether or not a transfer was active, so cancelling twice is not
            // reported as an error.
            case 1:
                utilities.cancelDownload();
                utilities.sendSuccess(callbackId);
                break;
            case 3:
                utilities.cancelUpload();
                utilities.sendSuccess(callbackId);
                break;
            default:
                // Extraction may not be running, so the null check keeps the cancel from failing
                // on an idle extractor.
                ZipExtractor zipExtractor = utilities.zipExtractor;
                if (zipExtractor != null) {
                    zipExtractor.cancel();
                }
                utilities.sendSuccess(callbackId);
                break;
        }
    }

    @Override
    public final void invoke(String callbackId, JSONObject argsObject) {
        switch (this.operation) {
            case 0: {
                // A non-null downloader marks a download in progress, so a second one is refused
                // with code 1000 instead of overwriting the first one's state.
                if (utilities.downloader != null) {
                    utilities.sendError(callbackId, 1000);
                    return;
                }
                String source;
                String destination;
                JSONObject headers;
                try {
                    // source is required, and a missing key surfaces as NoSuchElementException
                    // from get(); destination and headers may be absent and then become null.
                    source = (String) JSONUtilities.getValue("source", argsObject).get();
                    destination = JSONUtilities.optString(argsObject, "destination", null).orNull();
                    headers = JSONUtilities.optJSONObject(argsObject, "headers").orNull();
                } catch (JSONException | NoSuchElementException e) {
                    utilities.sendError(callbackId, 1);
                    return;
                }
                // An unparseable source skips all file work and falls through to the final error
                // 1.
                URL url = Utilities.parseUrl(source);
                if (url != null) {
                    Context context = utilities.context;
                    File destinationFile;
                    // An explicit destination is resolved through ContentsManager; without one the
                    // body goes to a new file in the cache dir named like
                    // api_download_<random>.tmp.
                    if (destination != null) {
                        destinationFile = ContentsManager.getInstance().resolveFile(context, destination, null);
                    } else {
                        try {
                            destinationFile = File.createTempFile("api_download_", ".tmp", context.getCacheDir());
                        } catch (IOException e) {
                            utilities.sendError(callbackId, 1001);
                            return;
                        }
                    }
                    if (destinationFile != null) {
                        File parentFile = destinationFile.getParentFile();
                        if (parentFile != null) {
                            // Missing parent folders are created first so the downloader can open
                            // the file; failure to create them is reported as 1001, like a failed
                            // temp file.
                            if (!parentFile.exists() && !parentFile.mkdirs()) {
                                utilities.sendError(callbackId, 1001);
                                return;
                            }
                            HashMap headerMap = null;
                            if (headers != null) {
                                // toHeaderMap returns null for headers it cannot convert, which is
                                // treated as an argument error.
                                headerMap = Utilities.toHeaderMap(headers);
                                if (headerMap == null) {
                                    // The temporary file made for a download without destination is removed.
                                    if (destination == null) destinationFile.delete();
                                    utilities.sendError(callbackId, 1);
                                    return;
                                }
                            }
                            // State is stored on utilities before execute so the worker's
                            // callbacks find the downloader and callbackId already set; nothing is
                            // sent here, leaving the result to the listener.
                            HttpDownloader httpDownloader = new HttpDownloader(url, headerMap, destinationFile);
                            utilities.downloader = httpDownloader;
                            utilities.downloadCallbackId = callbackId;
                            httpDownloader.listener = utilities;
                            httpDownloader.executor.execute(httpDownloader);
                            return;
                        }
                    }
                }
                // Reached when the URL is invalid or the destination file or its parent cannot be
                // resolved.
                utilities.sendError(callbackId, 1);
                return;
            }
            case 2: {
                // Only one upload at a time: a non-null uploader means one is in progress.
                if (utilities.uploader != null) {
                    utilities.sendError(callbackId, 1000);
                    return;
                }
                // source may be one object or an array of objects; any element that is not an
                // object or that parseUploadFile rejects fails the whole call with code 1.
                ArrayList uploadFiles = new ArrayList();
                String destination;
                JSONObject headers;
                try {
                    Object sourceValue = argsObject.opt("source");
                    if (sourceValue instanceof JSONObject) {
                        HttpUploader.UploadFile uploadFile = utilities.parseUploadFile((JSONObject) sourceValue);
                        if (uploadFile == null) {
                            utilities.sendError(callbackId, 1);
                            return;
                        }
                        uploadFiles.add(uploadFile);
                    } else if (!(sourceValue instanceof JSONArray)) {
                        utilities.sendError(callbackId, 1);
                        return;
                    } else {
                        JSONArray sourceArray = (JSONArray) sourceValue;
                        int length = sourceArray.length();
                        for (int i = 0; i < length; i++) {
                            Object item = sourceArray.opt(i);
                            HttpUploader.UploadFile uploadFile = item instanceof JSONObject ? utilities.parseUploadFile((JSONObject) item) : null;
                            if (uploadFile == null) {
                                utilities.sendError(callbackId, 1);
                                return;
                            }
                            uploadFiles.add(uploadFile);
                        }
                    }
                    // destination is required here, unlike in the download case.
                    destination = (String) JSONUtilities.getValue("destination", argsObject).get();
                    headers = JSONUtilities.optJSONObject(argsObject, "headers").orNull();
                } catch (JSONException | NoSuchElementException e) {
                    utilities.sendError(callbackId, 1);
                    return;
                }
                // An empty source array leaves uploadFiles empty, which is treated like a bad URL:
                // source [] gives error 1 without parsing destination.
                URL url = !uploadFiles.isEmpty() ? Utilities.parseUrl(destination) : null;
                if (url == null) {
                    utilities.sendError(callbackId, 1);
                    return;
                }
                HashMap headerMap = null;
                if (headers != null) {
                    headerMap = Utilities.toHeaderMap(headers);
                    if (headerMap == null) {
                        utilities.sendError(callbackId, 1);
                        return;
                    }
                }
                HttpUploader httpUploader = new HttpUploader(url, headerMap, uploadFiles);
                // The uploader is stored before the body is written, so it also blocks a
                // concurrent upload during that step; the failure path at the end clears it again.
                utilities.uploader = httpUploader;
                Context context = utilities.context;
                byte[] buffer = httpUploader.buffer;
                // Writes the multipart request body into a temporary file before sending.
                boolean bodyWritten = false;
                if (httpUploader.bodyFile == null) {
                    // The boundary is a random UUID with hyphens removed and lowercased, giving 32
                    // hex characters; it starts each part and, with a trailing --, ends the body.
                    httpUploader.boundary = UUID.randomUUID().toString().replace("-", "").toLowerCase();
                    try {
                        httpUploader.bodyFile = File.createTempFile("api_upload_", ".tmp", context.getCacheDir());
                        try (FileOutputStream out = new FileOutputStream(httpUploader.bodyFile)) {
                            for (HttpUploader.UploadFile uploadFile : httpUploader.files) {
                                // Each part reads from its file when one is set and otherwise from
                                // its in-memory data; the third resource only aliases whichever
                                // stream was opened.
                                try (FileInputStream fileIn = uploadFile.file != null ? new FileInputStream(uploadFile.file) : null;
                                     ByteArrayInputStream dataIn = fileIn == null ? new ByteArrayInputStream(uploadFile.data) : null;
                                     InputStream in = fileIn != null ? fileIn : dataIn) {
                                    HttpUploader.TransferEncoding transferEncoding = uploadFile.transferEncoding;
                                    // For BASE64 parts the content goes through a
                                    // Base64OutputStream with NO_CLOSE, so closing it at the end
                                    // of this block flushes the last encoded bytes without closing
                                    // the shared body stream; CRLF ends encoded lines with CRLF.
                                    try (Base64OutputStream base64Out = transferEncoding == HttpUploader.TransferEncoding.BASE64
                                            ? new Base64OutputStream(out, Base64.NO_CLOSE | Base64.CRLF) : null) {
                                        // With name file, filename a.txt and type text/plain the
                                        // part starts with --<boundary>, then Content-Disposition:
                                        // form-data; name="file"; filename="a.txt", then
                                        // Content-Type: text/plain, then the transfer-encoding
                                        // line and a blank line, each ended by CRLF.
                                        StringBuilder header = new StringBuilder(String.format("--%s\r\n", httpUploader.boundary));
                                        header.append("Content-Disposition: form-data");
                                        String name = uploadFile.name;
                                        if (name != null) {
                                            header.append(String.format("; name=\"%s\"", name));
                                        }
                                        String fileName = uploadFile.fileName;
                                        if (fileName != null) {
                                            header.append(String.format("; filename=\"%s\"", fileName));
                                        }
                                        header.append("\r\n");
                                        String contentType = uploadFile.contentType;
                                        if (contentType != null) {
                                            header.append(String.format("Content-Type: %s\r\n", contentType));
                                        }
                                        // Headers go to the raw stream, never through the encoder,
                                        // so only the content is base64 encoded.
                                        out.write(header.append(String.format("Content-Transfer-Encoding: %s\r\n",
                                                transferEncoding.headerValue)).append("\r\n").toString().getBytes());
                                        int read;
                                        // Content is copied in chunks through the uploader's
                                        // buffer, to the encoder for BASE64 parts and straight to
                                        // the file otherwise.
                                        while ((read = in.read(buffer)) >= 0) {
                                            (base64Out != null ? base64Out : out).write(buffer, 0, read);
                                        }
                                    }
                                    // This CRLF is written after the encoder has been closed, so
                                    // the padded base64 tail comes before it.
                                    out.write("\r\n".getBytes());
                                }
                            }
                            out.write(String.format("--%s--\r\n", httpUploader.boundary).getBytes());
                            out.flush();
                        }
                        bodyWritten = true;
                    } catch (IOException e) {
                        bodyWritten = false;
                    }
                    // On an I/O failure the partial body file is deleted and bodyFile cleared, so
                    // no truncated body is left behind.
                    if (!bodyWritten) {
                        File bodyFile = httpUploader.bodyFile;
                        if (bodyFile != null) {
                            bodyFile.delete();
                            httpUploader.bodyFile = null;
                        }
                    }
                }
                // Only a body written in this call starts the upload; otherwise the uploader slot
                // is freed and code 1 is sent.
                if (bodyWritten) {
                    utilities.uploadCallbackId = callbackId;
                    HttpUploader currentUploader = utilities.uploader;
                    currentUploader.listener = utilities;
                    currentUploader.executor.execute(currentUploader);
                    return;
                }
                utilities.uploader = null;
                utilities.sendError(callbackId, 1);
                return;
            }
            default: {
                // As with the other kinds, only one extraction may run, and the zipExtractor field
                // is the busy flag.
                if (utilities.zipExtractor != null) {
                    utilities.sendError(callbackId, 1000);
                    return;
                }
                String source;
                String destination;
                try {
                    // Both paths are required; a missing key ends the call with code 1.
                    source = (String) JSONUtilities.getValue("source", argsObject).get();
                    destination = (String) JSONUtilities.getValue("destination", argsObject).get();
                } catch (NoSuchElementException e) {
                    utilities.sendError(callbackId, 1);
                    return;
                }
                ContentsManager contentsManager = ContentsManager.getInstance();
                Context context = utilities.context;
                // Both paths are resolved through ContentsManager, and a null result for either
                // sends error 1.
                File sourceFile = contentsManager.resolveFile(context, source, null);
                if (sourceFile != null) {
                    File destinationFile = ContentsManager.getInstance().resolveFile(context, destination, null);
                    if (destinationFile != null) {
                        // The extractor is stored before open so the slot is taken; if open fails
                        // the field is reset so a later call is not refused with 1000.
                        utilities.zipExtractor = new ZipExtractor();
                        // The listener is held weakly, so the extractor does not keep utilities
                        // alive.
                        utilities.zipExtractor.listener = new WeakReference<>(utilities);
                        if (!utilities.zipExtractor.open(sourceFile)) {
                            utilities.sendError(callbackId, 1001);
                            utilities.zipExtractor = null;
                            return;
                        }
                        // The callback id and both files are kept on utilities before extractTo so
                        // the listener can use them when extraction reports back; this method
                        // sends nothing on success.
                        utilities.unzipCallbackId = callbackId;
                        utilities.unzipSourceFile = sourceFile;
                        utilities.unzipDestinationFile = destinationFile;
                        utilities.zipExtractor.extractTo(destinationFile);
                        return;
                    }
                }
                utilities.sendError(callbackId, 1);
                return;
            }
        }
    }
}
