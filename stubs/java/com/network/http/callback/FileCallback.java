// Stand-in for the OkGo network library: callback of a download into a file. All methods run on
// the main thread.
package com.network.http.callback;

import com.network.http.model.Progress;
import com.network.http.model.Response;
import com.network.http.request.base.Request;

import java.io.File;

public abstract class FileCallback {

    private final String destFileDir;
    private final String destFileName;

    public FileCallback(String destFileDir, String destFileName) {
        this.destFileDir = destFileDir;
        this.destFileName = destFileName;
    }

    /**
     * The file the download is written to.
     */
    public File getDestFile() {
        return new File(destFileDir, destFileName);
    }

    public abstract void onSuccess(Response<File> response);

    public void onStart(Request<File, ? extends Request> request) {
    }

    public void downloadProgress(Progress progress) {
    }

    public void onError(Response<File> response) {
        Throwable exception = response.getException();
        if (exception != null) {
            exception.printStackTrace();
        }
    }

    public void onFinish() {
    }
}
