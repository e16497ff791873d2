/*
 * An immutable history row as AppPrefs.queryHistory reads it: the row id, the text and its save
 * time in epoch milliseconds.
 */
package com.syretro.scanplus.play.model;

public class HistoryItem {

	private final long id;
	private final String content;
	private final long time;

	public HistoryItem(long id, String content, long time) {
		this.id = id;
		this.content = content;
		this.time = time;
	}

	public long getId() {
		return id;
	}

	public String getContent() {
		return content;
	}

	public long getTime() {
		return time;
	}
}
