// Stand-in for DBFlow 2.x (com.raizlabs.android.dbflow), which no package registry serves:
// the base of a model; its table's adapter knows whether it has a row.
package com.raizlabs.android.dbflow.structure;

import com.raizlabs.android.dbflow.config.FlowManager;

/**
 * Unlike DBFlow's BaseModel, this stub leaves save, insert, update and delete to subclasses.
 */
public abstract class BaseModel implements Model {

    @Override
    @SuppressWarnings("unchecked")
    public boolean exists() {
        ModelAdapter<BaseModel> adapter =
                (ModelAdapter<BaseModel>) FlowManager.getModelAdapter(getClass());
        return adapter.exists(this);
    }
}
