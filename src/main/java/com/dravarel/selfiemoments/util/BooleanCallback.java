/*
 * Receives a true or false outcome, as ImageSaveTask reports success.
 */
package com.dravarel.selfiemoments.util;

public interface BooleanCallback {
	void onResult(Boolean result);
}
