/*
 * Serializable named list of strings; getItems returns the live list, so items are added and
 * removed through it directly.
 */
package unnamed;

import java.io.Serializable;
import java.util.ArrayList;

public class NamedList implements Serializable {
	private static final long serialVersionUID = 1L;
	private String name;
	private ArrayList<String> items = new ArrayList<String>();

	public ArrayList<String> getItems() {
		return items;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

}
