/*
 * An ordered stack of CuteLayer objects, bottom first, with a name and the grid size its layers
 * share.
 */
package asjp.cuteworld.android;

import java.util.ArrayList;

public class TMXGroup extends ArrayList<CuteLayer> {

	public final String name;
	public final int tileColumns;
	public final int tileRows;

	public TMXGroup(String name, int columns, int rows) {
		this.name = name;
		this.tileColumns = columns;
		this.tileRows = rows;
	}

}
