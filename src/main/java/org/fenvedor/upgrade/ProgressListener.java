/*
 * Single-method callback through which progress is reported as an int.
 */
package org.fenvedor.upgrade;

public interface ProgressListener {
	void onProgress(int  progress);
}
