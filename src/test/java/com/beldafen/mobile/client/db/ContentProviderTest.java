/*
 * Exercises the app's content provider through Robolectric's ContentResolver. One history row
 * keyed by gid is inserted, read back, updated and deleted, then an unknown path is shown to give
 * null from both query and insert. name() is the only read, so every check on the row's name goes
 * through the same gid-filtered query.
 */
package com.beldafen.mobile.client.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app's tables are queried, inserted, updated and deleted through its provider's URIs. */
@RunWith(RobolectricTestRunner.class)
public class ContentProviderTest {

    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
    /**
     * The selection argument for every gid=? filter; the same one-element array is reused so
     * insert, update, delete and the read all address the one row.
     */
    private final String[] id = {"cp-test"};

    private String name() {
        try (Cursor c = resolver.query(DBContentProvider.historyUri, null, "gid=?", id, null)) {
            // Gives null when the filter matches no row, which is how the test sees the delete
            // took effect; try-with-resources closes the cursor on both branches.
            return c.moveToFirst() ? c.getString(c.getColumnIndexOrThrow("name")) : null;
        }
    }

    @Test
    public void aTableIsWorkedThroughItsUri() {
        ContentValues row = new ContentValues();
        row.put("gid", id[0]);
        row.put("name", "Block Drop");
        Uri added = resolver.insert(DBContentProvider.historyUri, row);
        // The returned Uri is the table Uri followed by a slash and the new row's id, so only the
        // prefix is fixed enough to check.
        assertTrue(added.toString().startsWith(DBContentProvider.historyUri + "/"));
        assertEquals("Block Drop", name());

        row.put("name", "Block Drop 2");
        // update and delete return how many rows they touched, so 1 shows the gid filter hit the
        // inserted row alone.
        assertEquals(1, resolver.update(DBContentProvider.historyUri, row, "gid=?", id));
        assertEquals("Block Drop 2", name());

        assertEquals(1, resolver.delete(DBContentProvider.historyUri, "gid=?", id));
        assertNull(name());

        // A path that names no table is answered with nothing.
        Uri unknown = Uri.parse("content://com.dugame.mobile.app.provider/no_table");
        assertNull(resolver.query(unknown, null, null, null, null));
        assertNull(resolver.insert(unknown, row));
    }
}
