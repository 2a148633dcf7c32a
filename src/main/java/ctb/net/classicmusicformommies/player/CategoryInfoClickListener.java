/*
 * On click, builds a ContentValues with the current album's name and the current artist's short
 * description and hands it to the activity's showAlert under StatusCode.CATEGORY_INFO.
 */
package ctb.net.classicmusicformommies.player;

import android.content.ContentValues;
import android.view.View;

import ctb.net.classicmusicformommies.activity.StatusCode;

class CategoryInfoClickListener implements View.OnClickListener{
	
	final MusicPlayerScreen owner;
	

	@Override
	public void onClick(View v) {
		ContentValues aItem = new ContentValues();	
		aItem.put("name", owner.activity.getCurrentAlbum().getName());
		aItem.put("short_description",owner.activity.getCurrentArtist().getShortDescription());
		owner.activity.showAlert(StatusCode.CATEGORY_INFO,aItem);		
	}
	
	CategoryInfoClickListener(MusicPlayerScreen m) {
		owner = m;
	}

}
