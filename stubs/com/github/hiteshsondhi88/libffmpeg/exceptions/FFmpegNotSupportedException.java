/*
 * Stand-in for the FFmpeg binary library (not served): thrown where there is no ffmpeg to run.
 */
package com.github.hiteshsondhi88.libffmpeg.exceptions;

public class FFmpegNotSupportedException extends Exception {

    public FFmpegNotSupportedException(String message) {
        super(message);
    }
}
