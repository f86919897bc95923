/*
 * Builds a TMXProperty subtype from SAX element attributes, adding no fields or behaviour of its
 * own.
 */
package asjp.cuteworld.andengine.tmx;

import org.xml.sax.Attributes;

public class TMXTiledMapProperty extends TMXProperty {

	// ===========================================================
	// Constructors
	// ===========================================================

	public TMXTiledMapProperty(final Attributes pAttributes) {
		// Any reading of the attributes is left to the TMXProperty constructor.
		super(pAttributes);
	}

}
