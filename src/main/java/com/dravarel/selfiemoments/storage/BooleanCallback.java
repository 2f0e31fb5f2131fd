/*
 * Receives one true-or-false outcome, as TranscodeTask reports it.
 */
package com.dravarel.selfiemoments.storage;

public interface BooleanCallback {
    void onResult(Boolean result);
}
