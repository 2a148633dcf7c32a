/*
 * Static helpers over authors and the cache folder. One helper reorders authors so that free ones
 * come first. The other checks the cache for extracted album contents.
 */
package archive;

import android.content.Context;

import ctb.iab.Utils;
import ctb.iab.models.Author;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class FileUtils {
	
	/**
	 * Builds a new list in two passes and keeps the input order within each group. For example,
	 * paid A, free B, paid C, free D gives B, D, A, C.
	 */
	public static ArrayList<Author> sortFreeFirst(ArrayList<Author> authors) {
		ArrayList<Author> sortedList = new ArrayList<Author>();

		for (int i = 0; i < authors.size(); i++) {

			if (authors.get(i).getFree()) {
				sortedList.add(authors.get(i));
			}
		}
		for (int i = 0; i < authors.size(); i++) {
			if (!authors.get(i).getFree()) {
				sortedList.add(authors.get(i));
			}
		}
		return sortedList;
	}
	
	public static boolean isAlbumDownloaded(int albumId, Context context) throws IOException {
		File cacheFolder = Utils.getCacheFolder(context);
		boolean listExist = false;
		for (File folder : cacheFolder.listFiles()) {

			if(!folder.getName().contains(".zip")){
				try{
					// Only a directory named exactly by the album number counts, and a non-numeric
					// name throws, is logged and is skipped. The album counts as found only if
					// that folder holds an entry with the folder's own name that has at least one
					// child.
					if (Integer.parseInt(folder.getName())==albumId && folder.isDirectory()) {

						for (File f : folder.listFiles()) {

							if (f.getName().equalsIgnoreCase(folder.getName())) {

								if (f.list().length > 0) {
									listExist = true;
								}
							}
						}
					}
				}catch(NumberFormatException e){
					Utils.logInfo(FileUtils.class,"Number format exception");
				}
			}
		}

		return listExist;
	}
	
	
}
