/*
 * Defines storage for recent web search terms: list them, add one, clear all.
 */
package com.fenvetix.calendarapp.app;

import java.util.List;

public interface SearchDatastore {

    List<String> getRecentWebSearchTerms();
    void addRecentWebSearchTerm(String searchTerm);
    void clearRecentWebSearchTerms();
}
