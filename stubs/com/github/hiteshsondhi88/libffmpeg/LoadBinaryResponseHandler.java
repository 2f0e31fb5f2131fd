/*
 * Stand-in for the FFmpeg binary library's load handler (not served): onFinish() is called when
 * loading ends; the other names stay for the callers that override them.
 */
package com.github.hiteshsondhi88.libffmpeg;

public class LoadBinaryResponseHandler {

    public void onStart() {
    }

    public void onFailure() {
    }

    public void onSuccess() {
    }

    public void onFinish() {
    }
}
