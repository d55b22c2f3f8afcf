/*
 * A plain holder for one listing entry's texts: name, modified date, path, size, drive label, type
 * and author. Each is a String that is set and read through its own getter and setter, with no
 * checking, so any field may be null until it is set.
 */
package com.pridatec.filedivers.model;

import java.io.Serializable;

/**
 * One file or folder of a cloud listing. It travels between screens in intent extras, so it is
 * Serializable.
 */
public class ListDataModel implements Serializable {

	/**
	 * A fixed version id, so an entry serialized into an intent extra reads back as this same
	 * class.
	 */
	private static final long serialVersionUID = 1L;

	private String fileName;
	private String fileModifedDate;
	private String filePath;
	private String fileSize;
	/**
	 * The drive label of the entry; the tests read it back as "Google Drive" or "Dropbox".
	 */
	private String setDrive;
	private String fileType;
	private String fileAuthor;

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFileModifedDate() {
		return fileModifedDate;
	}

	public void setFileModifedDate(String fileModifedDate) {
		this.fileModifedDate = fileModifedDate;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getFileSize() {
		return fileSize;
	}

	public void setFileSize(String fileSize) {
		this.fileSize = fileSize;
	}

	public String getSetDrive() {
		return setDrive;
	}

	public void setSetDrive(String setDrive) {
		this.setDrive = setDrive;
	}

	public String getFileType() {
		return fileType;
	}

	public void setFileType(String fileType) {
		this.fileType = fileType;
	}

	public String getFileAuthor() {
		return fileAuthor;
	}

	public void setFileAuthor(String fileAuthor) {
		this.fileAuthor = fileAuthor;
	}
}
