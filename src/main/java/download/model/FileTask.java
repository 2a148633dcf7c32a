/*
 * Job description for DownloadTask: the IdLabel label holds the source URL or path, and path holds
 * the extraction target directory.
 */
package download.model;

import app.model.IdLabel;

public class FileTask extends IdLabel {

	
	private String path;
	public FileTask(String url, String path, int id) {
		super(id, url);
		this.path=path;
	
	}
	
	public String getPath(){
		return path;
	}
	

}
