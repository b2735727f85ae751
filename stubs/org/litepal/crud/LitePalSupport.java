// Stand-in for org.litepal.crud.LitePalSupport (the LitePal ORM's base class of stored beans, which no
// registry here serves), written from this app's callers: saveOrUpdate(String...) only. The fields are
// stored through org.litepal.LitePal (the stand-in beside it) in Android's SQLite.
package org.litepal.crud;

import org.litepal.LitePal;

public class LitePalSupport {

    /**
     * Updates the stored rows that match conditions[0], a where clause with '?' placeholders bound
     * to the conditions after it (e.g. "disName = ?", name), with this object's fields; stores this
     * object as a new row when none matches or no condition is given.
     */
    public boolean saveOrUpdate(String... conditions) {
        return LitePal.saveOrUpdate(this, conditions);
    }
}
