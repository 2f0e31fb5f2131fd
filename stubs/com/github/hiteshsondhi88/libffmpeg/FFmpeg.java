/*
 * Stand-in for the FFmpeg binary library (not served): it hands on to the ffmpeg that this
 * machine has. Commands run off the main thread; their handlers are called on the main thread.
 */
package com.github.hiteshsondhi88.libffmpeg;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class FFmpeg {

    private static final FFmpeg instance = new FFmpeg();
    private final AtomicBoolean running = new AtomicBoolean(false);

    private FFmpeg() {
    }

    /**
     * The context is ignored; one shared instance serves every caller.
     */
    public static FFmpeg getInstance(Context context) {
        return instance;
    }

    /** Finds ffmpeg on the PATH; onFinish() tells that loading has ended. */
    public void loadBinary(final LoadBinaryResponseHandler handler) throws FFmpegNotSupportedException {
        if (binary() == null) {
            throw new FFmpegNotSupportedException("no ffmpeg to run on this machine");
        }
        // Only onFinish is called. The library's own loader also reports onStart and onSuccess or
        // onFailure, which never arrive here.
        onMainThread(new Runnable() {
            @Override
            public void run() {
                handler.onFinish();
            }
        });
    }

    /**
     * Runs ffmpeg with the command's space-separated arguments: onStart() as it starts,
     * onProgress(line) for each line of output, then onSuccess(output) when it exits 0 or
     * onFailure(output) when it fails, and onFinish() at the end.
     */
    public void execute(String command, final ExecuteBinaryResponseHandler handler) throws FFmpegCommandAlreadyRunningException {
        if (!running.compareAndSet(false, true)) {
            throw new FFmpegCommandAlreadyRunningException("FFmpeg command is already running");
        }
        final List<String> arguments = new ArrayList<String>();
        arguments.add(binary());
        // Splitting on single spaces means an argument can't contain a space, and two spaces in a
        // row give an empty argument.
        arguments.addAll(Arrays.asList(command.split(" ")));
        new Thread(new Runnable() {
            @Override
            public void run() {
                onMainThread(new Runnable() {
                    @Override
                    public void run() {
                        handler.onStart();
                    }
                });
                final StringBuilder output = new StringBuilder();
                boolean succeeded = false;
                try {
                    Process process = new ProcessBuilder(arguments).redirectErrorStream(true).start();
                    process.getOutputStream().close();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                    for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                        output.append(line).append('\n');
                        final String message = line;
                        onMainThread(new Runnable() {
                            @Override
                            public void run() {
                                handler.onProgress(message);
                            }
                        });
                    }
                    succeeded = process.waitFor() == 0;
                } catch (IOException | InterruptedException e) {
                    output.append(e).append('\n');
                }
                // The flag is cleared before the final callbacks are posted, so a handler's
                // onSuccess or onFinish may start the next command without getting
                // FFmpegCommandAlreadyRunningException.
                running.set(false);
                final boolean success = succeeded;
                onMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (success) {
                            handler.onSuccess(output.toString());
                        } else {
                            handler.onFailure(output.toString());
                        }
                        handler.onFinish();
                    }
                });
            }
        }).start();
    }

    private static String binary() {
        for (String directory : System.getenv("PATH").split(File.pathSeparator)) {
            File ffmpeg = new File(directory, "ffmpeg");
            if (ffmpeg.canExecute()) {
                return ffmpeg.getPath();
            }
        }
        return null;
    }

    private static void onMainThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
