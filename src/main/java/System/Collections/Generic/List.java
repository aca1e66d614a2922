/*
 * Gives ArrayList an Add method that simply appends the item.
 */
package System.Collections.Generic;

import java.util.ArrayList;

/**
 * Serialises as a JSON array.
 */
public class List<T> extends ArrayList<T> {
	public void Add(T item) {
		add(item);
	}
}
