/*
 * Pairs a file name with a file time and orders entries newest first.
 */
package com.calnotec.shequtong.bean;

public class DebugList implements Comparable<DebugList> {

	String fileName;
	Long fileTime;
	
	public String getFileName() {
		return fileName;
	}
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	public Long getFileTime() {
		return fileTime;
	}
	public void setFileTime(Long fileTime) {
		this.fileTime = fileTime;
	}
	
	// 按文件时间倒序排列
	@Override
	public int compareTo(DebugList another) {
		// The operands are swapped, so a larger time sorts first: times 200 and 100 give the order
		// 200, 100. A null time on either side throws.
		return another.getFileTime().compareTo(fileTime);
	}
}
