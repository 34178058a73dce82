// Stand-in for the in-house OSS upload SDK class DorrivanOSS: PUTs the file to a local OSS base URL
// (system property oss.baseUrl, default http://127.0.0.1:80) and reports on the main thread.
package com.dorrivan.labapposs;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class DorrivanOSS {
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public interface OnUploadFileCall {
        void onSuccess(String etag, String url, String relativePath);

        void onFailure(Exception e);
    }

    public DorrivanOSS(Context context) {
    }

    public void simpleUploadFile(File file, String mac, String label, OnUploadFileCall call) {
        upload(file, label + "/" + mac + "/" + file.getName(), call);
    }

    public void simpleUploadCloudFile(File file, String mac, String dir, OnUploadFileCall call) {
        upload(file, mac + "/" + dir + "/" + file.getName(), call);
    }

    private void upload(File file, String key, final OnUploadFileCall call) {
        final String relativePath = key.replaceAll("/+", "/").replaceAll("^/", "");
        final HttpUrl url;
        try {
            if (!file.isFile()) {
                throw new IOException("no such file: " + file);
            }
            url = HttpUrl.get(System.getProperty("oss.baseUrl", "http://127.0.0.1:80"))
                    .newBuilder().addPathSegments(relativePath).build();
        } catch (IOException | IllegalArgumentException e) {
            MAIN.post(() -> call.onFailure(e));
            return;
        }
        RequestBody body = RequestBody.create(file, MediaType.get("application/octet-stream"));
        CLIENT.newCall(new Request.Builder().url(url).put(body).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                MAIN.post(() -> call.onFailure(e));
            }

            @Override
            public void onResponse(Call c, Response response) {
                try (Response r = response) {
                    String text = r.body().string();
                    if (!r.isSuccessful()) {
                        throw new IOException("HTTP " + r.code() + ": " + text);
                    }
                    JSONObject json = text.trim().startsWith("{") ? new JSONObject(text) : new JSONObject();
                    String stored = json.optString("url", url.toString());
                    String etag = json.optString("etag", r.header("ETag", "").replace("\"", ""));
                    MAIN.post(() -> call.onSuccess(etag, stored, relativePath));
                } catch (Exception e) {
                    MAIN.post(() -> call.onFailure(e));
                }
            }
        });
    }
}
