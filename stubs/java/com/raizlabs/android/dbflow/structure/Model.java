// Stand-in for DBFlow 2.x (com.raizlabs.android.dbflow), which no package registry serves:
// a row of a table.
package com.raizlabs.android.dbflow.structure;

public interface Model {

    /**
     * Updates the row when it exists, else inserts it.
     */
    void save();

    void delete();

    void update();

    void insert();

    boolean exists();
}
