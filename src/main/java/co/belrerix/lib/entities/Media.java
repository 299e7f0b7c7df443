/*
 * Mutable description of a stored file: its id, module id, URL, path, MIME type, file name and
 * integer size, each read and written directly. It is Serializable with no explicit
 * serialVersionUID, so changing the fields changes the computed version.
 */
package co.belrerix.lib.entities;

import java.io.Serializable;

/**
 * A media file: id and path stay null until set, so callers can tell a new one apart.
 */
public class Media implements Serializable {

	private String id;
	private String idModule;
	private String url;
	private String path;
	/**
	 * The MIME type is a free string. Nothing here checks it against the file name's extension.
	 */
	private String mimeType;
	private String fileName;
	/**
	 * As an int, the size cannot hold a count above 2147483647. It defaults to 0, so 0 also means
	 * unset.
	 */
	private int size;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getIdModule() {
		return idModule;
	}

	public void setIdModule(String idModule) {
		this.idModule = idModule;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getMimeType() {
		return mimeType;
	}

	public void setMimeType(String mimeType) {
		this.mimeType = mimeType;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}
}
