/*
 * Parses a recording's file name into its parts when the object is built: a one-letter record
 * type, date text, time text, a start time in milliseconds, a duration and an end-time string. The
 * constructor stores the name and calls init at once, so the parsed fields reflect only the name
 * given there; setFileName does not parse again. Equality uses the file name, and compareTo sorts
 * by start time with the latest recording first.
 */
package com.landalia.entity;

import android.text.TextUtils;

import com.landalia.utils.Utils;

import java.io.Serializable;

public class RecordFileName implements Serializable,Comparable<RecordFileName> {
	/**
	 * One-letter type codes; init stores the single character before the first dot in recordType,
	 * which can be compared with these.
	 */
	public final static String TIMING_RECODE = "S";
	public final static String MANUAL_RECODE = "M";
	public final static String ALARM_RECODE = "A";
	public final static String VOICE_RECORD = "V";
	String fileName;
	String recordType;
	String date;
	String time;
	String eTime;
	long startTime;
	/**
	 * Number parsed from between the parentheses; init adds it times 1000 to startTime to get the
	 * end time.
	 */
	long duration;

	/**
	 * init runs here and nowhere else, so the name must already be complete when passed in.
	 */
	public RecordFileName(String fileName) {
		this.fileName = fileName;
		init();
	}

	public String getFileName() {

		return fileName;
	}

	public void setFileName(String fileName) {

		this.fileName = fileName;
	}

	public String getRecordType() {

		return recordType;
	}

	public void setRecordType(String recordType) {

		this.recordType = recordType;
	}

	public String getDate() {

		return date;
	}

	public void setDate(String date) {

		this.date = date;
	}

	public String getTime() {

		return time;
	}

	public void setTime(String time) {

		this.time = time;
	}

	public String geteTime() {
		return eTime;
	}

	public void seteTime(String eTime) {

		this.eTime = eTime;
	}

	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	private void init() {
		// 去掉前6个字符后，解析录像类型、日期、时间和时长
		String name = fileName.substring(6, fileName.length());
		int onceIdx = -1;
		int duraIdxl = -1;
		int duraIdxr = -1;

		if (!TextUtils.isEmpty(name)) {
			onceIdx = name.indexOf(".");
			if (onceIdx > 0){
				// Takes the character just before the first dot: for the remainder "D_T_(30s)M.x"
				// this is "M".
				recordType = name.substring(onceIdx - 1, onceIdx);
			}
			onceIdx = name.indexOf("_");
			if (onceIdx > 0){
				// Text before the first underscore, "D" in the example; without an underscore,
				// date stays null.
				date = name.substring(0, onceIdx);
			}
			// Searches for a second underscore after the first, so time becomes the text between
			// them, "T" in the example.
			duraIdxl = name.indexOf("_", onceIdx + 1);
			if (duraIdxl > 0) {
				time = name.substring(onceIdx + 1, duraIdxl);
			}
			long dura = 0;
			
			String dateAndTime=date+" "+time;
			// Joins date and time with a space and passes the result to Utils to get startTime.
			startTime = Utils.ConvertLongbyTime(dateAndTime);

			duraIdxl = name.indexOf("(");
			duraIdxr = name.indexOf(")");
			if (duraIdxl > 0 && duraIdxr > duraIdxl) {
				try {
					// The end index is ")" minus one, so the character just before ")" is dropped:
					// "(30s)" yields "30". A result that is not a number is caught below, leaving
					// duration 0 and eTime null.
					dura = Long.parseLong(name.substring(duraIdxl + 1,
							duraIdxr - 1));
					duration = dura;
					eTime = Utils.ConvertTimeByLong(startTime + dura * 1000);
					// Keeps only the part after the first space of the formatted end time,
					// dropping its date part.
					eTime = eTime.substring(eTime.indexOf(" ") + 1,
							eTime.length());
				} catch (NumberFormatException e) {
				}
			}
		}
	}

	@Override
	public boolean equals(Object o) {

		// Casts the argument and compares file names.
		RecordFileName record = (RecordFileName) o;
		return getFileName().equals(record.getFileName());
	}

	@Override
	public int compareTo(RecordFileName another) {
		// Reverses the usual order: another.startTime 200 against this.startTime 100 gives 1, so
		// the later recording sorts first.
		int temp = 0;
		if(another.startTime > startTime)
			temp = 1;
		else if(another.startTime < startTime)
			temp = -1;
		else
			temp = 0;
		return temp;
				
	}

}
