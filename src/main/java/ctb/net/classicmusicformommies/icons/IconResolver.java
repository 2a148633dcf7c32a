/*
 * Maps a category label to a drawable resource id by case-insensitive comparison with five fixed
 * labels; any other label falls back to the getmoving drawable, and a null label throws
 * NullPointerException.
 */
package ctb.net.classicmusicformommies.icons;

import ctb.net.classicmusicformommies.R;

public class IconResolver {
	public static int iconFor(String category) {
		if(category.equalsIgnoreCase("Sleep & relax")) {
			return R.drawable.sleeprelax;
		} 
		if(category.equalsIgnoreCase("Stay positive!")) {
			return R.drawable.staypositive;
		}
		if(category.equalsIgnoreCase("Keep breathing!")) {
			return R.drawable.keepbreathing;
		}
		if(category.equalsIgnoreCase("Daydream & rest")) {
			return R.drawable.daydreamrest;
		}
		if(category.equalsIgnoreCase("Stay active!")) {
			return R.drawable.stayactive;
		}						
		return R.drawable.getmoving;
	}
}
