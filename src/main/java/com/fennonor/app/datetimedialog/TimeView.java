/*
 * Contract for a view holding one time span's text, start, end and out-of-bounds flag.
 */
package com.fennonor.app.datetimedialog;

public interface TimeView {
	public boolean isOutOfBounds();
	public String getTimeText();
	public long getStartTime();
	public long getEndTime();
	public void setVals(TimeObject o);
	public void setVals(TimeView v);
	public void setOutOfBounds(boolean b);
}
