/*
 * Holds one stop's id, name, JSON array of timepoints and an integer position, all set by the
 * constructor.
 */
package ru.dordavex;

import com.google.gson.JsonArray;

public class BottomTableItem {
		
		public String stopId = "";
		public String stopName = "";
		public JsonArray timepoints;
		int postPos = 0;
		
		public BottomTableItem(String stopId, String stopName,JsonArray timepoints, int postPos)
		{
			this.stopId = stopId;
			this.stopName = stopName;
			this.timepoints = timepoints;
			this.postPos = postPos;
		}
		
	}
