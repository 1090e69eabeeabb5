/*
 * Event search result: a count and the list of event summaries.
 */
package com.dorridex.model;

import java.util.ArrayList;

public class SearchResult {
    public int count;
    public ArrayList<EventSummary> events;
}
