/*
 * Downloads a URL into a sibling temp file with a .tmp suffix and renames it onto the target once
 * the body is complete. With breakpoint support, an existing target counts as already done, and an
 * existing temp file is resumed from its length with a Range request. Without breakpoint support,
 * both files are deleted first. Events go to an optional listener, and cancellation is polled from
 * a CancelableProgressListener after each buffer.
 */
package com.soldador.iwifi.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtil {
	private static final String			TAG					= "HttpUtil";

	private static HttpUtil				instance			= null;
	private static final int			CONNECT_TIMEOUT		= 15000;
	private static final int			BUFFER_SIZE			= 1024;
	public static final String			TEMP_SUFFIX			= ".tmp";
	/**
	 * Shared sentinel: prepareTempFile returns it when the target already exists, and
	 * getContentLength returns it when the length is unknown.
	 */
	public static final int				NO_VALUE			= -1;
	public static final int				NOT_SET				= 0;

	public static enum DownloadResult {
		SUCCESS, FAILED, CANCELED
	};

	public interface ProgressListener {
		/**
		 * Start Downloading
		 */
		void onStart();

		/**
		 * Downloading
		 * 
		 * @param totalSize
		 *            total size to download
		 * @param currentSize
		 *            downloaded size
		 */
		void onProgress(int currentSize, int totalSize);

		/**
		 * Download error
		 * 
		 * @param msg
		 *            error message
		 */
		void onError(String msg);

		/**
		 * Download Finished
		 */
		void onFinish();
	}

	public interface CancelableProgressListener extends ProgressListener {
		/**
		 * Download Cancelled
		 */
		void onCancel();

		/**
		 * if download canceled
		 * 
		 * @return return true if download were canceled
		 */
		boolean isCancelled();
	}

	private HttpUtil() {
	}

	/**
	 * Creates the single instance on the first call; the class holds no per-instance state.
	 */
	public static HttpUtil getInstance() {
		if (null == instance) {
			instance = new HttpUtil();
		}
		return instance;
	}

	/**
	 * Download from url, and save to target file, e.g. /sdcard/some/path/filename
	 * 
	 * @param url
	 *            url
	 * @param targetFile
	 *            the target file to save data
	 * @return return download result
	 */
	public DownloadResult download(final String url, final File targetFile) {
		return downloadWithProgress(url, targetFile, false, null);
	}

	/**
	 * @param url
	 *            url
	 * @param targetFile
	 *            the target file to save data
	 * @param breakpointSupport
	 *            whether supports break point
	 * @param listener
	 *            progress download listner
	 * @return return download result
	 */
	public DownloadResult downloadWithProgress(final String url, final File targetFile, final boolean breakpointSupport,
			final ProgressListener listener) {
		return doDownload(url, targetFile, breakpointSupport, true, listener);
	}

	/**
	 * create downloading temp file
	 * 
	 * @param targetFile
	 *            the target file object to download to
	 * @param tmpTarget
	 *            the path of the temp file to download to
	 * @param breakpointSupport
	 *            whether supports break point
	 * @return the file starting position, if the file already download finished, return -1
	 */
	private long prepareTempFile(File targetFile, String tmpTarget, boolean breakpointSupport) {
		// Returns 0 to start fresh, -1 to skip the download, or the temp file length to resume;
		// e.g. a 4096-byte temp file gives 4096, and the request then asks for bytes=4096-.
		long start = 0;

		File parentDir = targetFile.getParentFile();
		if (!parentDir.exists() || !parentDir.isDirectory()) {
			parentDir.mkdirs();
		}

		File tmpDownFile = new File(tmpTarget);

		if (!breakpointSupport) {
			if (targetFile.exists()) {
				targetFile.delete();
			}

			if (tmpDownFile.exists()) {
				tmpDownFile.delete();
			}
		} else {
			if (targetFile.exists()) {
				start = NO_VALUE;
			} else if (tmpDownFile.exists()) {
				start = tmpDownFile.length();
			}
		}

		return start;
	}

	private boolean renameFile(String srcPath, String destPath) {
		File file = new File(srcPath);
		return file.renameTo(new File(destPath));
	}

	/**
	 * Thrown from the read loop only to unwind to the cancel handler, which calls onCancel and
	 * returns CANCELED.
	 */
	private static class CancelledException extends Exception {
		private static final long serialVersionUID = -5919037716942543855L;
	}

	/**
	 * 
	 * @param url
	 *            url
	 * @param targetFile
	 *            the target file to save downloaded data
	 * @param breakpointSupport
	 *            whether supports break point
	 * @param enableProgress
	 *            enable report download progress to listener
	 * @param listener
	 *            progress download listener
	 * @return download result
	 */
	public DownloadResult doDownload(final String url, final File targetFile, final boolean breakpointSupport,
			final boolean enableProgress, final ProgressListener listener) {
		HttpURLConnection httpConnection = null;
		int interval = 0;
		int reportInterval = 0;
		int downloaded = NOT_SET;
		int size = 0;
		InputStream is = null;
		RandomAccessFile randomFile = null;
		String strTmpDownPath = null; // 下载临时文件的路径
		boolean downloadFailure = false;

		try {
			strTmpDownPath = targetFile.getAbsolutePath() + TEMP_SUFFIX;

			long start = prepareTempFile(targetFile, strTmpDownPath, breakpointSupport);
			// rwd mode creates the temp file if it is absent and writes each content update
			// synchronously to storage. The file is opened even when nothing will be downloaded,
			// and in that case finally deletes it.
			randomFile = new RandomAccessFile(strTmpDownPath, "rwd");

			if (NO_VALUE != start) {
				URL mURL = new URL(url);
				httpConnection = (HttpURLConnection) mURL.openConnection();
				httpConnection.setConnectTimeout(CONNECT_TIMEOUT);

				// Asking for the unencoded body keeps Content-Length and Range offsets in the same
				// bytes that are written to the file.
				httpConnection.setRequestProperty("Accept-Encoding", "identity");
				httpConnection.setRequestMethod("GET");

				if (start > 0) {
					httpConnection.setRequestProperty("RANGE", "bytes=" + start + "-");
				}

				httpConnection.connect();
				size = httpConnection.getContentLength();
				// A 206 reply's length covers only the remaining bytes, so start is added back;
				// e.g. start 4096 and length 6000 give size 10096.
				if (NO_VALUE != size && start > 0 && httpConnection.getResponseCode() == HttpURLConnection.HTTP_PARTIAL) {
					size += start;
				}

				if (NO_VALUE == size) {
					// Marking the failure keeps the temp file in finally, so a later resumed call
					// can continue from it.
					downloadFailure = true;
					if (null != listener) {
						listener.onError("\u83b7\u53d6\u6587\u4ef6\u5927\u5c0f\u5931\u8d25");
					}
					return DownloadResult.FAILED;
				} else if (start >= size) {
					renameFile(strTmpDownPath, targetFile.getAbsolutePath());
					return DownloadResult.SUCCESS;
				}

				int responseCode = httpConnection.getResponseCode();
				// 206 is accepted only with breakpoint support. This path leaves downloadFailure
				// false, so finally removes the temp file.
				if (responseCode != HttpURLConnection.HTTP_OK && !(breakpointSupport && responseCode == 206)) {
					if (null != listener) {
						listener.onError(String.valueOf(responseCode));
					}
					return DownloadResult.FAILED;
				}

				// A 200 reply to a Range request carries the whole body, so the temp file is
				// truncated and writing restarts at 0.
				if (responseCode == HttpURLConnection.HTTP_OK && start > 0) {
					start = 0;
					randomFile.setLength(0);
				}

				if (null != listener) {
					listener.onStart();
				}

				is = httpConnection.getInputStream();

				byte[] buffer = new byte[BUFFER_SIZE];
				int n;
				downloaded = (int) start;
				randomFile.seek(start);

				if (enableProgress) {
					// Aims at about 100 reports: size 250000 gives interval 2500, and a size under
					// 100 gives 0, which is raised to 1 so every read reports.
					interval = size / 100; // 100 times report
					if (0 == interval) {
						interval = 1;
					}
					reportInterval = 0;
				}

				while ((n = is.read(buffer)) != -1) {
					randomFile.write(buffer, 0, n);

					if (null != listener) {
						if (listener instanceof CancelableProgressListener) {
							CancelableProgressListener clistener = (CancelableProgressListener) listener;

							// Cancellation is checked after the buffer is written. Cancel does not
							// mark failure, so finally deletes the partial temp file.
							if (clistener.isCancelled()) {
								throw new CancelledException();
							}
						}

						downloaded += n;

						if (enableProgress) {
							int offset = downloaded - reportInterval;

							if (offset >= interval) {
								// reportInterval becomes the last multiple of interval reached;
								// e.g. with interval 2500 and downloaded 2600 it becomes 2500, and
								// the next report waits for 5000.
								reportInterval = downloaded - (downloaded % interval);
								listener.onProgress(downloaded, size);
							}
						} else {
							listener.onProgress(downloaded, size);
						}
					}
				}

				renameFile(strTmpDownPath, targetFile.getAbsolutePath());

				if (null != listener) {
					listener.onFinish();
				}

				return DownloadResult.SUCCESS;
			} else {
				// The target already existed with resume enabled, so nothing is fetched and no
				// listener event fires.
				return DownloadResult.SUCCESS;
			}
		} catch (CancelledException e) {
			if (null != listener && listener instanceof CancelableProgressListener) {
				CancelableProgressListener cListener = (CancelableProgressListener) listener;
				cListener.onCancel();
			}
			return DownloadResult.CANCELED;
		} catch (Exception e) {
			downloadFailure = true;
			e.printStackTrace();

			if (null != listener) {
				listener.onError(e.getMessage());
			}
			return DownloadResult.FAILED;
		} finally {
			if (null != is) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			if (null != randomFile) {
				try {
					randomFile.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			if (!breakpointSupport && downloadFailure && null != targetFile) {
				try {
					targetFile.delete();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			File tmpDownFile = new File(strTmpDownPath);
			// The temp file survives only a marked failure; after a successful rename it no longer
			// exists under this path.
			if (downloadFailure) {
				// do nothing
			} else {
				if (tmpDownFile.exists()) {
					tmpDownFile.delete();
				}
			}
		}
	}
}
