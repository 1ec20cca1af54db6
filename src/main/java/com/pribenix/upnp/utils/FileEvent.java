package com.pribenix.upnp.utils;

import android.os.FileObserver;

import java.util.ArrayList;
import java.util.List;

/**
 * Pairs each android FileObserver event bit with a readable name.
 */
public enum FileEvent {
	ACCESS(FileObserver.ACCESS, "ACCESS"),//file was accessed
	MODIFY(FileObserver.MODIFY, "MODIFY"),//file was modified (e.g., write(2), truncate(2))
	ATTRIB(FileObserver.ATTRIB, "ATTRIB"),//metadata changed (permissions, timestamps, extended attributes, link count, UID, GID, etc.)
	CLOSE_WRITE(FileObserver.CLOSE_WRITE, "CLOSE_WRITE"),//file opened for writing was closed
	CLOSE_NOWRITE(FileObserver.CLOSE_NOWRITE, "CLOSE_NOWRITE"),//file not opened for writing was closed
	OPEN(FileObserver.OPEN, "OPEN"),//file was opened
	MOVED_FROM(FileObserver.MOVED_FROM, "MOVED_FROM"),//generated for directory containing old filename when a file is renamed
	MOVED_TO(FileObserver.MOVED_TO, "MOVED_TO"),//generated for directory containing new filename when a file is renamed
	CREATE(FileObserver.CREATE, "CREATE"),//file/directory created in watched directory
	DELETE(FileObserver.DELETE, "DELETE"),//file/directory deleted from watched directory
	DELETE_SELF(FileObserver.DELETE_SELF, "DELETE_SELF"),//watched file/directory was itself deleted
	MOVE_SELF(FileObserver.MOVE_SELF, "MOVE_SELF"),//watched file/directory was itself moved
	;
	
	private int mEvent = -1;
	
	private String mName = null;
	
	private FileEvent(final int event, final String name) {
		this.mEvent = event;
		this.mName = name;
	}
	
	public int getEvent() {
		return this.mEvent;
	}
	
	public String getName() {
		return this.mName;
	}
	
	/**
	 * This is a bit test, not equality. It is true when any bit of this event is set in the given
	 * mask, so a combined mask matches several constants.
	 */
	public boolean equalsEvent(final int event) {
		return ((this.mEvent & event) != 0);
	}
	
	/**
	 * Splits a FileObserver mask into its constants in declaration order. A mask of 0, or one with
	 * no known bit, gives an empty array and never null.
	 */
	public static FileEvent[] getFileEventsWithEvent(final int event) {
		final List<FileEvent> fileEvents = new ArrayList<FileEvent>();
		
		for(FileEvent fileEvent: FileEvent.values()) {
			if(fileEvent.equalsEvent(event)) {
				fileEvents.add(fileEvent);
			}
		}
		
		return fileEvents.toArray(new FileEvent[fileEvents.size()]);
	}
}
