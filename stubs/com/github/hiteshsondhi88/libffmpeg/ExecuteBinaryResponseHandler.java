/*
 * Stand-in for the FFmpeg binary library's command handler (not served): onStart() as the
 * command starts, onProgress(String) for each line of output, onSuccess(String) on success,
 * onFailure(String) on failure, onFinish() at the end.
 */
package com.github.hiteshsondhi88.libffmpeg;

public class ExecuteBinaryResponseHandler {

    public void onStart() {
    }

    public void onProgress(String message) {
    }

    public void onSuccess(String message) {
    }

    public void onFailure(String message) {
    }

    public void onFinish() {
    }
}
