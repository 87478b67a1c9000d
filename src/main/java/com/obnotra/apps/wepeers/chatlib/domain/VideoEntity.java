/*
 * Plain mutable holder for one video's id, duration, size, file path and title.
 */
package com.obnotra.apps.wepeers.chatlib.domain;

public class VideoEntity {

	public int ID;
	
	public int duration;
	
	public int size;
	
	public String filePath;
	
	public String title;
	
	
}
