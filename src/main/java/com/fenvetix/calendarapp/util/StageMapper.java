package com.fenvetix.calendarapp.util;

/**
 * Abstraction that tells the current position of a baby in relation to a given
 * mother, and vice-versa.
 * 
 */
public interface StageMapper {
}
