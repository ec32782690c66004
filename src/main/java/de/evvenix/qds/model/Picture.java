/*
 * Holds one picture row with getters and setters only, without checks or derived values.
 */
package de.evvenix.qds.model;

/**
 * A photo row of the picture table: parentID is the inspection it belongs to, path the image
 * file and folderpath the folder that holds it.
 */
public class Picture extends ID {

	private String parentID;
	private String path;
	private String type;
	/**
	 * Free text; the class does not restrict which status values are stored.
	 */
	private String status;
	/**
	 * Stored apart from path, so nothing here keeps the two consistent.
	 */
	private String folderpath;

	public Picture() {}

	public String getParentID() {
		return parentID;
	}

	public void setParentID(String parentID) {
		this.parentID = parentID;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getFolderpath() {
		return folderpath;
	}

	public void setFolderpath(String folderpath) {
		this.folderpath = folderpath;
	}
}
