/*
 * Android calls these two methods as the binding comes and goes; they share the activity's
 * serviceMessenger, which is set on connect and nulled on disconnect.
 */
package ctb.net.classicmusicformommies.activity;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Messenger;

import objects.TaskArgs;

/**
 * Keeps the service's Messenger while bound and registers the activity for replies (117).
 */
final class ClassicMusicServiceConnection implements ServiceConnection {
	final ClassicMusicActivity activity;

	ClassicMusicServiceConnection(final ClassicMusicActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		activity.serviceMessenger = new Messenger(service);
		activity.sendMessage(new TaskArgs(117));
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		// Android calls this when the service's process is lost, not on a normal unbind.
		activity.serviceMessenger = null;
	}
}
