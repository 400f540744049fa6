/*
 * Wraps a file as a non-blocking HTTP entity, keeping the file and content type so that clone()
 * can build a fresh entity and getFile() can return the source file.
 */
package com.ni.eseries.aa.batch;

import java.io.File;

import org.apache.http.entity.ContentType;
import org.apache.http.nio.entity.NFileEntity;

public class MultipartEntity extends NFileEntity {
	
	private final File file;
	private final ContentType contentType;

	public MultipartEntity(File file, ContentType contentType) {
		super(file, contentType);
		this.file = file;
		this.contentType = contentType;
	}
	
	@Override
	public MultipartEntity clone() {
		// Builds a separate entity from the stored file and content type instead of calling the
		// parent's clone.
		return new MultipartEntity(file, contentType);
	}

	/*
	 * Returns the File for this entity.
	 * @return the File source
	 */
	public File getFile() {
		return file;
	}

}
