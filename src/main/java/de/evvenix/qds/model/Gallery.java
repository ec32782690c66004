/*
 * Holds one gallery row, linking an image path and its type to objectID, with no logic beyond
 * getters and setters.
 */
package de.evvenix.qds.model;

/**
 * A row of the gallery table: an image path of a given type for an object.
 */
public class Gallery extends ID {

	private String objectID;
	private String type;
	private String path;

	public Gallery() {}

	public String getObjectID() {
		return objectID;
	}

	public void setObjectID(String objectID) {
		this.objectID = objectID;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}
}
