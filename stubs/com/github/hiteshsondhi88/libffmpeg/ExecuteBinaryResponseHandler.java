/*
 * Stand-in for the FFmpeg binary library's command handler (not served): a() as the command
 * starts, b(String) for each line of output, a(String) on success, c(String) on failure, b() at
 * the end.
 */
package com.github.hiteshsondhi88.libffmpeg;

public class ExecuteBinaryResponseHandler {

    public void a() {
    }

    public void b(String message) {
    }

    public void a(String message) {
    }

    public void c(String message) {
    }

    public void b() {
    }
}
