package ctb.net.classicmusicformommies.activity;

/**
 * The screens the activity switches between. code is what the preferences keep as the app state,
 * so a fresh install, which reads 0, starts at NONE.
 */
public enum Screen {

	NONE(0), ALBUMS_SCREEN(1), PLAYER_SCREEN(2);

	public final int code;

	private Screen(int code) {
		this.code = code;
	}
}
