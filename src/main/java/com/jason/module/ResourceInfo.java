/*
 * A serializable record of four strings with plain getters and setters, so one can be put into an
 * Intent as an extra and passed to DownLoad or PlayerService.
 */
package com.jason.module;

import java.io.Serializable;

/**
 * One song: id and title name its files, size is a byte length, and down is a number for
 * DownLoad or, without an id, the file's path for PlayerService.
 */
public class ResourceInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String title;
	private String size;
	private String down;
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	/**
	 * Kept as text; FileUtil.getFileList fills it with a byte count, such as "3" for a three-byte
	 * file.
	 */
	public String getSize() {
		return size;
	}
	public void setSize(String size) {
		this.size = size;
	}
	public String getDown() {
		return down;
	}
	public void setDown(String down) {
		this.down = down;
	}
}
