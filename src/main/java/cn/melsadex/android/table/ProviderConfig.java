/*
 * Names the authority, database name and version, and table classes for a content provider.
 */
package cn.melsadex.android.table;

public interface ProviderConfig {

    public String getAuthority();
    public String getDataBaseName();
    public int getDataBaseVersion();
    public Class[] createClasses();

}
