/*
 * Holds a build's number, build date and source branch.
 */
package com.fenvetix.calendarapp.app;

import org.joda.time.DateTime;

class BuildData {
    String buildNumber;
    DateTime buildDate;
    String scmBranch;
}
