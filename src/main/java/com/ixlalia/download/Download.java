/*
 * Downloads one URL into a directory, resuming a partial temp file when the server honours a byte
 * range, then renames the temp file onto the final name. All work runs synchronously inside the
 * full constructor. It checks arguments, then downloadTask derives the temp and save paths from
 * the URL and directory through OKHttp.getUrlInfo. It compares the local temp size with the server
 * length and either finishes at once or calls download. Each path out of downloadTask ends in
 * downloadFinish, which renames on success and calls the listener's onFinish or onFail.
 */
package com.ixlalia.download;

import android.util.Log;

import com.ixlalia.base.WtFile;
import com.ixlalia.http.OKHttp;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;

//下载文件
public class Download{
	String TAG = "Download";
	/**
	 * Timeout in milliseconds; download uses it for both connect and read, getUrlFileSize only for
	 * connect, and a constructor timeout of 0 keeps 10000.
	 */
	int mTimeout = 10000;
	/**
	 * Extension appended to the temp file name, so for a URL ending in game.zip the partial data
	 * lives in game.zip.wttemp beside the final file.
	 */
	String mFormat = "wttemp";

	String mUrl = null;
	String mDir = null;
	/**
	 * Optional base name for the temp file; when set, the URL's extension is kept and only the
	 * part before it is replaced.
	 */
	String mTemp = null;
	DownloadListener mOnProgress = null;

	/**
	 * Both paths are filled by downloadTask before download or downloadFinish reads them, and they
	 * stay null if the constructor rejected its arguments.
	 */
	String mTempPath = null;
	String mSavePath = null;

	public Download(String url, String dir){
		this(url, dir, null, 0, null);
	}

	public Download(String url, String dir, int timeout){
		this(url, dir, null, timeout, null);
	}

	//timeout单位：毫秒
	public Download(String url, String dir, int timeout, DownloadListener onProgress){
		this(url, dir, null, timeout, onProgress);
	}

	public Download(String url, String dir, DownloadListener onProgress){
		this(url, dir, null, 0, onProgress);
	}

	public Download(String url, String dir, String temp){
		this(url, dir, temp, 0, null);
	}

	/**
	 * The whole download runs before this returns, so the caller blocks for the network time. A
	 * null url or dir only logs and returns, and the listener is not called.
	 */
	public Download(String url, String dir, String temp, int timeout, DownloadListener onProgress){
		if(url == null) {
			error("url cannot be empty!");
			return;
		}
		if(dir == null) {
			error("dir cannot be empty!");
			return;
		}
		if(timeout != 0) {
			mTimeout = timeout;
		}

		mUrl = url;
		mDir = dir;
		mTemp = temp;
		mOnProgress = onProgress;
		downloadTask();
	}

	public Download(String url, String dir, String temp, DownloadListener onProgress){
		this(url, dir, temp, 0, onProgress);
	}

	/**
	 * Appends to fileName starting from byte completed when the server returns that range, else
	 * rewrites it from the start; returns true only when the stream reaches
	 * end without the listener asking to stop. Any exception leaves it false.
	 */
	boolean download(int completed, int total, String fileName){
		InputStream is = null;
		FileOutputStream fos = null;
		boolean succ = false;
		try {
			URLConnection conn = new URL(mUrl).openConnection();
			// A Range header is sent only when the server size is known; with total 0 or -1 the
			// whole body is requested and replaces whatever the temp file already holds.
			if(total > 0) {
				conn.setRequestProperty("Range", "bytes=" + completed + "-" + total);
			}
			conn.setConnectTimeout(mTimeout);
			conn.setReadTimeout(mTimeout);
			conn.connect();
			// Progress needs a positive total. When the server length is unknown (0 or -1), 500 is
			// reported instead, and later reports use the larger of that and the bytes written. So
			// with total -1, after 800 bytes the listener sees 800 of 800.
			int zero = total;
			if(total <= 0) {
				zero = 500;
			}
			if(mOnProgress != null) {
				mOnProgress.onProgress(0, completed, zero);
			}
			is = conn.getInputStream();
			// Without a Content-Range reply the server sent the whole file, so completed is reset
			// and progress counts the full body from zero.
			boolean resume = completed > 0 && conn.getHeaderField("Content-Range") != null;
			if(!resume) {
				completed = 0;
			}
			fos = new FileOutputStream(fileName, resume);
			int step = 1024;
			byte[] data = new byte[step];
			int count;
			//被中断时视为下载失败
			boolean broken = false;
			while ((count = is.read(data)) != -1) {
				// The stop request is checked after a chunk is read but before it is written, so
				// that chunk is dropped; the temp file keeps what was written, and a later run
				// resumes from its size.
				if(mOnProgress != null && mOnProgress.isBreak()) {
					broken = true;
					break;
				}
				completed += count;
				fos.write(data, 0, count);
				if(mOnProgress != null) {
					mOnProgress.onProgress(count, completed, Math.max(completed, zero));
				}
			}
			succ = !broken;
		}
		catch (Exception e) {
			error("download error: ", e);
		}
		if (fos != null) {
			try {
				fos.close();
			}
			catch (Exception e) {
				error("download fos error: ", e);
			}
		}
		if (is != null) {
			try {
				is.close();
			}
			catch (Exception e) {
				error("download is error: ", e);
			}
		}
		return succ;
	}

	//下载完成
	void downloadFinish(boolean succ){
		if(succ) {
			// Any old file at the save path is removed first, then the finished temp file takes
			// its place; on failure the temp file is left in place for a later resume.
			WtFile.delete(mSavePath);
			WtFile.rename(mTempPath, mSavePath);
		}

		if(mOnProgress != null) {
			if(succ){
				mOnProgress.onFinish();
			}
			else {
				mOnProgress.onFail();
			}
		}
	}

	//下载文件
	void downloadTask(){
		// Temp path and its parent directory come first; a failure in either, or in the save path,
		// ends in onFail before any network call.
		mTempPath = getTempPath();
		if(mTempPath == null
		|| !mkFileDir(mTempPath)) {
			downloadFinish(false);
			return;
		}
		mSavePath = getSavePath();
		if(mSavePath == null){
			downloadFinish(false);
			return;
		}
		int completedSize = getFileSize(mTempPath);
		// getUrlFileSize gives -1 when the server sends no length and 0 when the probe throws, so
		// the checks below also see unknown sizes.
		int totalSize = getUrlFileSize();
		// An equal, nonzero local size means an earlier run already fetched everything, so only
		// the rename and onFinish happen.
		if(completedSize > 0
		&& completedSize == totalSize){
			downloadFinish(true);
			return;
		}
		// A temp file larger than the server length restarts from 0. This also catches unknown
		// lengths: a 300-byte temp with length -1 gives a full download that overwrites it.
		if(completedSize > totalSize) {
			completedSize = 0;
		}

		downloadFinish(
			download(completedSize, totalSize, mTempPath)
		);
	}

	void error(String msg){
		error(msg, null);
	}
	void error(String msg, Exception e){
		Log.e("IxlaLia", TAG + ": "+ msg, e);
	}

	/**
	 * Size of an existing file, taken from available() on a freshly opened stream; 0 when the file
	 * is missing or cannot be opened.
	 */
	int getFileSize(String file) {
		int size = 0;
		if(WtFile.exists(file)) {
			FileInputStream fis = null;
			try {
				fis = new FileInputStream(file);
				size = fis.available();
			}
			catch (Exception e) {

			}
			if(fis != null) {
				try {
					fis.close();
				}
				catch (Exception e) {
					error("downloadTask fis error: ", e);
				}
			}
		}
		return size;
	}

	/**
	 * Parses mDir with getUrlInfo and returns its path with a trailing separator. A last segment
	 * containing a dot is taken as a file name and dropped, so a dir of /sdcard/my.res yields
	 * /sdcard/.
	 */
	String getSaveDir(){
		Map<String, Map<String, String>> Info = OKHttp.getUrlInfo(mDir);
		Map<String, String> hostInfo = Info.get("info");
		if(hostInfo != null){
			String path = hostInfo.get("path");
			if(path != null){
				return path.endsWith(File.separator)
					? path
					: path + File.separator;
			}
		}
		return null;
	}

	String getSavePath(){
		Map<String, Map<String, String>> urlInfo = OKHttp.getUrlInfo(mUrl);
		Map<String, String> hostInfo = urlInfo.get("info");
		if(hostInfo != null){
			String fullName = hostInfo.get("fullname");
			if(fullName != null){
				String path = getSaveDir();
				if(path != null) {
					return path + fullName;
				}
					error("getSavePath error: get saveDir fail!");
			}
			else {
				error("getSavePath error: get url fullname fail!");
			}
		}
		error("getSavePath error: get url info fail!");
		return null;
	}

	/**
	 * The temp name is the URL's file name, or mTemp plus the URL's extension, followed by
	 * .wttemp. With mTemp set to t, the example above becomes /sdcard/res/t.zip.wttemp.
	 */
	String getTempPath(){
		Map<String, Map<String, String>> urlInfo = OKHttp.getUrlInfo(mUrl);
		Map<String, String> hostInfo = urlInfo.get("info");
		if(hostInfo != null){
			String fullName = hostInfo.get("fullname");
			if(mTemp != null){
				String format = hostInfo.get("format");
				if(format != null){
					fullName = mTemp + "." + format;
				}
				else {
					error("getTempPath error: get url format fail!");
					return null;
				}
			}
			if(fullName != null){
				String path = getSaveDir();
				if(path != null){
					return path + fullName + "." + mFormat;
				}
				else {
					error("getTempPath error: get saveDir fail!");
				}
			}
			else {
				error("getTempPath error: get url fullname fail!");
			}
		}
		error("getTempPath error: get url info fail!");
		return null;
	}

	/**
	 * Opens a separate connection just to read Content-Length before any transfer; any exception
	 * leaves the result 0.
	 */
	int getUrlFileSize() {
		int size = 0;
		try {
			URLConnection conn = new URL(mUrl).openConnection();
			conn.setConnectTimeout(mTimeout);
			conn.connect();
			size = conn.getContentLength();
		}
		catch (Exception e) {

		}
		return size;
	}

	/**
	 * Creates the parent directory of path when it does not exist yet; a path with no separator
	 * returns false.
	 */
	boolean mkFileDir(String path) {
		boolean succ = false;
		int sep = path.lastIndexOf(File.separator);
		if (sep > -1) {
			String dir = path.substring(0, sep);
			if(WtFile.exists(dir)
			|| WtFile.mkdirs(dir)) {
				succ = true;
			}
		}
		return succ;
	}
}
