// Stand-in for DBFlow 2.x (com.raizlabs.android.dbflow), which no package registry serves:
// a model whose writes go through its table's content provider.
package com.raizlabs.android.dbflow.structure.provider;

import android.net.Uri;

import com.raizlabs.android.dbflow.structure.BaseModel;

public abstract class BaseSyncableProviderModel<T extends BaseSyncableProviderModel<T>>
        extends BaseModel {

    public abstract Uri getDeleteUri();

    public abstract Uri getInsertUri();

    public abstract Uri getUpdateUri();

    public abstract Uri getQueryUri();

    @Override
    public void insert() {
        ContentUtils.insert(getInsertUri(), this);
    }

    @Override
    public void update() {
        ContentUtils.update(getUpdateUri(), this);
    }

    @Override
    public void save() {
        if (exists()) {
            update();
        } else {
            insert();
        }
    }

    @Override
    public void delete() {
        ContentUtils.delete(getDeleteUri(), this);
    }
}
