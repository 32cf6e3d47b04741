package com.fennovel.basesevice.http.request;

import com.fennovel.basesevice.http.okHttp.OkhttpStringRequest;
import com.fennovel.basesevice.http.response.ResponseListener;
import com.google.gson.JsonElement;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * Uploads files as a multipart POST, each in the form field "file". The listener's result is the
 * whole answer body as a JSON string (callers parse it again, e.g. into {"result": url}); code and
 * message come from its envelope.
 */
public class FileRequest {

    private final String mUrl;
    private final List<File> mFiles = new ArrayList<>();

    private FileRequest(String url) {
        mUrl = url;
    }

    public static FileRequest create(String url) {
        return new FileRequest(url);
    }

    public FileRequest addFile(File file) {
        mFiles.add(file);
        return this;
    }

    public void execute(final ResponseListener<String> listener) {
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (final File file : mFiles) {
            // A file that is not there (e.g. an image that is already a URL) fails before sending:
            // sent, it would leave a half-written request on a pooled connection.
            if (!file.isFile()) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onError(new FileNotFoundException(file.getPath()));
                    }
                });
                return;
            }
            String type = URLConnection.guessContentTypeFromName(file.getName());
            builder.addFormDataPart("file", file.getName(),
                    RequestBody.create(MediaType.parse(type != null ? type : "application/octet-stream"), file));
        }
        BaseRequest request = new OkhttpStringRequest().post(mUrl).setMultipartBody(builder.build());
        OpsRequest.send(request, listener, new OpsRequest.ResultParser<String>() {
            @Override
            public String parse(JsonElement result, String body) {
                return body;
            }
        });
    }
}
