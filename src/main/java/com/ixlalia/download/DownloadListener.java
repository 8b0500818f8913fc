package com.ixlalia.download;

/**
 * Listener of a Download: polled to stop, told of progress, and told once of the outcome.
 */
public interface DownloadListener {
	/**
	 * Returning true asks the running download to stop.
	 */
	boolean isBreak();

	void onProgress(int size, int curSize, int totalSize);

	void onFinish();

	void onFail();
}
