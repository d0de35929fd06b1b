// Stand-in for the OkGo network library: an HTTP request run on the shared OkHttpClient whose
// body is downloaded into a file.
package com.network.http.request.base;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.network.http.HttpClient;
import com.network.http.callback.FileCallback;
import com.network.http.model.Progress;
import com.network.http.model.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.ResponseBody;

/**
 * Builds an OkHttp call from only the URL and tag and downloads its body into a file, so this stub
 * sends no headers, parameters, cache mode or retries, which OkGo's Request supports. Its execute
 * takes only a FileCallback, while OkGo's takes any callback type.
 */
public abstract class Request<T, R extends Request> {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    protected final String url;
    protected Object tag;

    public Request(String url) {
        this.url = url;
    }

    @SuppressWarnings("unchecked")
    public R tag(Object tag) {
        this.tag = tag;
        return (R) this;
    }

    /**
     * Finishes the builder, which already holds url and tag, with this request's method.
     */
    protected abstract okhttp3.Request generateRequest(okhttp3.Request.Builder builder);

    /**
     * Downloads the body into callback's file. Callbacks come on the main thread: onStart,
     * downloadProgress while writing, then onSuccess or onError, then onFinish. Once the call is
     * cancelled nothing more is called back.
     */
    @SuppressWarnings("unchecked")
    public void execute(final FileCallback callback) {
        final Call call = HttpClient.getInstance().getOkHttpClient()
                .newCall(generateRequest(new okhttp3.Request.Builder().url(url).tag(tag)));
        final Request<File, ? extends Request> self = (Request<File, ? extends Request>) (Request) this;
        post(call, new Runnable() {
            @Override
            public void run() {
                callback.onStart(self);
            }
        });
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                finish(call, callback, Response.<File>error(e));
            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) {
                File file = callback.getDestFile();
                try {
                    if (!response.isSuccessful()) {
                        finish(call, callback, Response.<File>error(
                                new IOException("HTTP " + response.code())));
                        return;
                    }
                    save(call, callback, response.body(), file);
                    finish(call, callback, Response.<File>success());
                } catch (IOException e) {
                    file.delete();
                    finish(call, callback, Response.<File>error(e));
                } finally {
                    response.close();
                }
            }
        });
    }

    private static void save(Call call, final FileCallback callback, ResponseBody body, File file)
            throws IOException {
        File dir = file.getParentFile();
        if (dir != null && !dir.exists() && !dir.mkdirs()) {
            throw new IOException("Cannot create " + dir);
        }
        long total = body.contentLength();
        long current = 0;
        long lastPost = 0;
        byte[] buffer = new byte[8192];
        InputStream in = body.byteStream();
        OutputStream out = new FileOutputStream(file);
        try {
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
                current += read;
                long now = SystemClock.uptimeMillis();
                // Progress is posted at most every 100 ms so the main thread is not flooded.
                if (now - lastPost >= 100) {
                    lastPost = now;
                    postProgress(call, callback, new Progress(current, total));
                }
            }
        } finally {
            out.close();
        }
        postProgress(call, callback, new Progress(current, total));
    }

    private static void postProgress(Call call, final FileCallback callback, final Progress progress) {
        post(call, new Runnable() {
            @Override
            public void run() {
                callback.downloadProgress(progress);
            }
        });
    }

    private static void finish(Call call, final FileCallback callback, final Response<File> response) {
        post(call, new Runnable() {
            @Override
            public void run() {
                if (response.getException() == null) {
                    callback.onSuccess(response);
                } else {
                    callback.onError(response);
                }
                callback.onFinish();
            }
        });
    }

    /**
     * Runs on the main thread unless the call has been cancelled by then.
     */
    private static void post(final Call call, final Runnable runnable) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (!call.isCanceled()) {
                    runnable.run();
                }
            }
        });
    }
}
