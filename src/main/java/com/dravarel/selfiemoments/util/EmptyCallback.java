/*
 * Declares no methods; SelfieUploadTask takes one as its callback.
 */
package com.dravarel.selfiemoments.util;

public interface EmptyCallback {
}
