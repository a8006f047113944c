// Stand-in for DBFlow 2.x (com.raizlabs.android.dbflow), which no package registry serves:
// a transaction that loads the rows of a query as a list of models.
package com.raizlabs.android.dbflow.runtime.transaction;

import com.raizlabs.android.dbflow.sql.language.Where;
import com.raizlabs.android.dbflow.structure.Model;

import java.util.List;

public class SelectListTransaction<M extends Model> extends BaseTransaction<List<M>> {

    private final Where<M> mWhere;

    public SelectListTransaction(Where<M> where, TransactionListener<List<M>> listener) {
        super(listener);
        mWhere = where;
    }

    @Override
    public List<M> onExecute() {
        return mWhere.queryList();
    }
}
