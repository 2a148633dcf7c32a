/*
 * Pairs one DownloadItem with a list of further items. The list starts empty, and setItems
 * replaces it with the given reference.
 */
package download.model;

import java.util.ArrayList;
import java.util.List;

public class DownloadQueue {

	private DownloadItem item;
	private List items;
	
	public DownloadQueue(DownloadItem item){
		this.item=item;
		items= new ArrayList();
	}

	public DownloadItem getItem() {
		return item;
	}

	public void setItems(List items) {
		this.items = items;
	}

	public List getItems() {
		return items;
	}
	
}
