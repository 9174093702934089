package unnamed;

import android.annotation.SuppressLint;

/**
 * CONTACTS_IMPORT_PERMISSION - true if user has granted permission to import contacts else false
 * CONTACTS_READ_TIMESTAMP - last read time (milliseconds) of contacts
 * CONTACTS_CONTACTS_UPLOADED - number of contacts uploaded
 */
public class ContactsImportPrefs {
    private final PreferenceStore prefs =
            new KitPreferenceStore(KitRegistry.getKitContext(Digits.class));

    @SuppressLint("CommitPrefEdits")
    public void setImportPermission() {
        // The lint warning is suppressed because the editor is handed to prefs.save instead of
        // being committed or applied here.
        prefs.save(prefs.edit().putBoolean("CONTACTS_IMPORT_PERMISSION", true));
    }

    @SuppressLint("CommitPrefEdits")
    public void setReadTimestamp(long timestamp) {
        prefs.save(prefs.edit().putLong("CONTACTS_READ_TIMESTAMP", timestamp));
    }

    @SuppressLint("CommitPrefEdits")
    public void setUploadedCount(int count) {
        prefs.save(prefs.edit().putInt("CONTACTS_CONTACTS_UPLOADED", count));
    }
}
