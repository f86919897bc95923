/*
 * Holds one name–value pair read from a SAX element's attributes. The constructor copies both
 * strings once, and the two getters return them unchanged.
 */
package asjp.cuteworld.andengine.tmx;

import org.xml.sax.Attributes;

/**
 * A property parsed from a property element's name and value attributes.
 */
public class TMXProperty {

	// ===========================================================
	// Fields
	// ===========================================================

	private final String mName;
	private final String mValue;

	// ===========================================================
	// Constructors
	// ===========================================================

	public TMXProperty(final Attributes pAttributes) {
		// SAX Attributes.getValue returns null when an attribute is absent, so either field may be
		// null for an element without a name or value.
		this.mName = pAttributes.getValue("name");
		this.mValue = pAttributes.getValue("value");
	}

	// ===========================================================
	// Getter & Setter
	// ===========================================================

	public String getName() {
		return this.mName;
	}

	public String getValue() {
		return this.mValue;
	}

}
