/*
 * Holds two keys and a centre name in memory, backed by a private SharedPreferences file. The
 * constructor loads any saved values, and the setters change only the in-memory copy. Nothing
 * reaches storage until updateCredentials writes all three values together. clearCredentials
 * blanks all three and persists that at once.
 */
package net.obtalia.freeswim2025.util;

import android.content.Context;
import android.content.SharedPreferences;

public class CredentialStorage {

    private final String PREFSNAME = "Credentials";

    private Context mContext;

    private final String PREFKEY1 = "Key1";
    private final String PREFKEY2 = "Key2";
    private final String PREFCENTRENAME = "CentreName";

    private String key1;
    private String key2;
    private String centreName;

    /**
     * The context is kept so that later writes go to the same preferences file the constructor
     * read.
     */
    public CredentialStorage(Context context)
    {
        mContext = context;
        loadExistingCredentials();
    }

    private void loadExistingCredentials()
    {
        // A key that was never saved reads back as an empty string.
        SharedPreferences prefs = mContext.getSharedPreferences(PREFSNAME, Context.MODE_PRIVATE);

        key1 = prefs.getString(PREFKEY1, "");
        key2 = prefs.getString(PREFKEY2, "");
        centreName = prefs.getString(PREFCENTRENAME, "");
    }

    public void updateCredentials()
    {
        SharedPreferences prefs = mContext.getSharedPreferences(PREFSNAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        editor.putString(PREFKEY1, key1);
        editor.putString(PREFKEY2, key2);
        editor.putString(PREFCENTRENAME, centreName);

        // commit writes synchronously and blocks the calling thread until the file is written,
        // unlike apply.
        editor.commit();
    }

    public void clearCredentials()
    {
        key1 = "";
        key2 = "";
        centreName = "";
        updateCredentials();
    }

    public String getKey1() {
        return key1;
    }

    public void setKey1(String key1) {
        this.key1 = key1;
    }

    public String getKey2() {
        return key2;
    }

    public void setKey2(String key2) {
        this.key2 = key2;
    }

    public String getCentreName() {
        return centreName;
    }

    public void setCentreName(String centreName) {
        this.centreName = centreName;
    }
}
