/*
 * Gives an Integer ArrayList an Add that boxes and appends an int.
 */
package System.Collections.Generic;

import java.util.ArrayList;

/**
 * Serialises as a JSON array of numbers.
 */
public class ListOfInt extends ArrayList<Integer> {
	public void Add(int item) {
		add(item);
	}
}
