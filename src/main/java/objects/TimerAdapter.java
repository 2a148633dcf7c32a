/*
 * Countdown timer that forwards each tick's remaining milliseconds, and the finish event, to the
 * given ProgressListener. The listener must be non-null before the first tick.
 */
package objects;

import android.os.CountDownTimer;

import app.model.ProgressListener;

public class TimerAdapter extends CountDownTimer {

	private ProgressListener listener;
	public TimerAdapter(long millisInFuture, long countDownInterval,ProgressListener listener) {
		super(millisInFuture, countDownInterval);
		this.listener=listener;
	}

	@Override
	public void onFinish() {
		listener.onFinished();
	}

	@Override
	public void onTick(long millisUntilFinished) {
		listener.onProgress(millisUntilFinished);
	}

}
