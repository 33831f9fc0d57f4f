package com.prilavia.date.http.request;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.ProgressBar;

import com.prilavia.date.listener.OnDownloadListener;
import com.prilavia.date.listener.OnDownloadProgressListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one file (the update APK) in the background, showing the percentage on the given
 * ProgressBar and reporting it, and the outcome, to the listeners on the main thread.
 */
public class DownloadHaveProgress {

	private final ProgressBar progressBar;
	private OnDownloadListener downloadListener;
	private OnDownloadProgressListener progressListener;
	private DownloadTask task;

	public DownloadHaveProgress(Context context, ProgressBar progressBar) {
		this.progressBar = progressBar;
		progressBar.setMax(100);
	}

	public void setOnDownloadListener(OnDownloadListener listener) {
		downloadListener = listener;
	}

	public void setDownloadProgressListener(OnDownloadProgressListener listener) {
		progressListener = listener;
	}

	/**
	 * Saves url to dir/fileName, creating dir when needed. The download listener gets the File on
	 * success.
	 */
	public void download(String url, String dir, String fileName) {
		task = new DownloadTask();
		task.execute(url, dir, fileName);
	}

	/**
	 * Stops a running download; the listener then gets cancelled(). Does nothing when no download
	 * is running.
	 */
	public void cancle(boolean mayInterruptIfRunning) {
		if (task != null) {
			task.cancel(mayInterruptIfRunning);
		}
	}

	private final class DownloadTask extends AsyncTask<String, Integer, File> {

		@Override
		protected File doInBackground(String... args) {
			HttpURLConnection connection = null;
			try {
				File dir = new File(args[1]);
				dir.mkdirs();
				File file = new File(dir, args[2]);
				connection = (HttpURLConnection) new URL(args[0]).openConnection();
				if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
					return null;
				}
				// -1 when the server sends no length; no percentage is shown then.
				int total = connection.getContentLength();
				InputStream in = connection.getInputStream();
				OutputStream out = new FileOutputStream(file);
				try {
					byte[] buffer = new byte[8192];
					long done = 0;
					int lastPercent = -1;
					int read;
					while ((read = in.read(buffer)) != -1) {
						if (isCancelled()) {
							return null;
						}
						out.write(buffer, 0, read);
						done += read;
						if (total > 0) {
							int percent = (int) (done * 100 / total);
							if (percent != lastPercent) {
								lastPercent = percent;
								publishProgress(percent);
							}
						}
					}
				} finally {
					out.close();
					in.close();
				}
				return file;
			} catch (IOException e) {
				return null;
			} finally {
				if (connection != null) {
					connection.disconnect();
				}
			}
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			progressBar.setProgress(values[0]);
			progressListener.proress(values[0]);
		}

		@Override
		protected void onPostExecute(File file) {
			if (file != null) {
				downloadListener.success(file);
			} else {
				downloadListener.failed();
			}
		}

		@Override
		protected void onCancelled() {
			downloadListener.cancelled();
		}
	}
}
