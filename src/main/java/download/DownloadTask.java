package download;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Build;

import app.model.IdLabel;
import app.model.Observer;
import archive.ZipExtractor;
import ctb.iab.Utils;
import download.callback.TaskHandle;
import download.model.DownloadResult;
import download.model.DownloadUi;
import download.model.FileTask;
import objects.ProgressInfo;

import java.io.File;
import java.io.IOException;

public class DownloadTask extends AsyncTask implements TaskHandle {

	private DownloadUi listener;
	private ZipExtractor extractor;
	private Activity activity;

	public DownloadTask(DownloadUi listener,Activity activity) {
		this.listener = listener;
		extractor = ZipExtractor.getInstance();
		this.activity=activity;
	}

	/**
	 * Only args[0] is used, and an empty call gives a failed result with id -1. An asset job
	 * reports 10, 20, 40, 60, 85 and 100, while a plain path skips 20 and 40.
	 */
	protected DownloadResult downloadFile(FileTask... args) {

		DownloadResult result;
		int id=-1;
		if (args.length != 0) {

			FileTask task = args[0];
			try {
				String path = task.getLabel();
				Utils.logWarning(getClass(), "PATH " + path);
				id = task.getId();

				publishStep(task, 10);

				if (path.startsWith("file://")) {
					publishStep(task, 20);
					path = Utils.extractAsset(activity,id + ".zip");
					publishStep(task, 40);
				}

				// Here null can come only from extractAsset, so a missing asset ends at 100 with a
				// failed result instead of an exception.
				if (path == null) {
					publishStep(task, 100);
					result = new DownloadResult(id, false);
				} else {
					publishStep(task, 60);
					extractor.unzip(path, task.getPath());
					publishStep(task, 85);
					if(task.getId()!=1){
						new File(task.getLabel()).delete();
					}
					publishStep(task, 100);
					result = new DownloadResult(id, true);
				}

			} catch (IOException e) {
				e.printStackTrace();
				result = new DownloadResult(id, false);
			}
		} else {

			result = new DownloadResult(-1, false);
		}

		return result;
	}

	/**
	 * Publishes one step in its own ProgressInfo: the UI reads it later, on its own thread, so a
	 * shared one would show only the latest step.
	 */
	private void publishStep(FileTask task, int percent) {
		ProgressInfo progress = new ProgressInfo(task);
		progress.setMax(task.getId());
		progress.setProgress(percent);
		publishProgress(new ProgressInfo[]{progress});
	}

	/**
	 * item must be a FileTask, or the cast throws. From Honeycomb on, the thread pool executor
	 * lets several tasks run at once instead of one after another.
	 */
	public void start(IdLabel item) {
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
					new FileTask[]{(FileTask) item});
		} else {
			execute(new FileTask[]{(FileTask) item});
		}
	}

	@Override
	public void setListener(Observer listener) {

		this.listener = (DownloadUi) listener;
	}

	/**
	 * Runs on the UI thread via onPostExecute, so whichever listener was set last receives the
	 * result.
	 */
	protected void deliverResult(DownloadResult result) {
		listener.showResult(result);
	}

	@Override
	public void cancelTask(boolean ifRunning) {
		cancel(ifRunning);
	}

	protected void deliverProgress(ProgressInfo... progress) {
		listener.showProgress(progress[0]);
	}

	@Override
	protected Object doInBackground(Object... params) {

		return downloadFile((FileTask[]) params);
	}

	@Override
	public boolean equals(Object o) {
		return o.hashCode() == hashCode();
	}

	@Override
	public int hashCode() {
		return 112;// the same value for every instance, so tasks of this class compare as equal
	}

	@Override
	protected void onPostExecute(Object o) {

		deliverResult((DownloadResult) o);
	}

	@Override
	protected void onProgressUpdate(Object... progress) {
		deliverProgress((ProgressInfo[]) progress);
	}

}
