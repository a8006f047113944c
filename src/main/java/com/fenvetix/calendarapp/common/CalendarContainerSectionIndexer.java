/*
 * Builds, once at construction, lookup tables between list positions and sections for Android's
 * SectionIndexer. Subclasses decide which positions start a section.
 */
package com.fenvetix.calendarapp.common;

import android.widget.SectionIndexer;

import java.util.ArrayList;

public abstract class CalendarContainerSectionIndexer implements SectionIndexer {
    private final Object[] sections;
    private final Integer[] positionForSection;
    private final Integer[] sectionForPosition;
    
    public final static int NO_SECTION = -1;
    
    public CalendarContainerSectionIndexer(Object[] items) {
        ArrayList<Object> sectionList = new ArrayList<Object>();
        ArrayList<Integer> positionForSectionList = new ArrayList<Integer>();
        
        sectionForPosition = new Integer[items.length];
        
        // Positions before the first header stay in NO_SECTION. Example: five items with headers
        // at 0 and 3 give sectionForPosition 0,0,0,1,1 and positionForSection 0,3.
        int section = NO_SECTION;
        for(int position = 0; position < items.length; ++position) {
            Object item = items[position];
            // This is called from the base constructor, so it runs before any subclass field
            // initializers or constructor body; it must not depend on subclass fields, which are
            // still unset.
            if(isSectionHeader(position)) {
                Object sectionObject = item;
                section = sectionList.size();
                sectionList.add(sectionObject);
                positionForSectionList.add(position);
            }
            sectionForPosition[position] = section;
        }
        
        
        sections = sectionList.toArray();
        positionForSection = positionForSectionList.toArray(new Integer[sections.length]);
    }
    
    abstract protected boolean isSectionHeader(int position);
    
    public int getPositionForSection(int sectionIndex) {
        // Out-of-range indexes return NO_SECTION instead of throwing.
        if(sectionIndex < 0 || sectionIndex >= positionForSection.length) {
            return NO_SECTION;
        }
        return positionForSection[sectionIndex];
    }

    public int getSectionForPosition(int position) {
        if(position < 0 || position >= sectionForPosition.length) {
            return NO_SECTION;
        }
        return sectionForPosition[position];
    }
    public Object[] getSections() {
        return sections;
    }

    public Object getSection(int sectionIndex) {
        // Unlike the two lookups above, this has no range check: an out-of-range index throws
        // ArrayIndexOutOfBoundsException.
        return sections[sectionIndex];
    }
}
