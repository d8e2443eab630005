/*
 * Builds the upload field from a file sent as octet-stream. The field is named file, and its file
 * name joins md5 and format with a dot: abc and png give abc.png.
 */
package app.http;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * The file part of a scene image upload, named after the image's md5 and format.
 */
public class MultipartUtils {

    public static MultipartBody.Part createFilePart(File file, String md5, String format) {
        RequestBody body = RequestBody.create(MediaType.parse("application/octet-stream"), file);
        return MultipartBody.Part.createFormData("file", md5 + "." + format, body);
    }
}
