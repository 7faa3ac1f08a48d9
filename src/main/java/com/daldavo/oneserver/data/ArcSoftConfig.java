/*
 * Holds a response payload carrying a numeric version, an app id, an SDK key, and a base URL plus
 * a list of file names for downloads, together with the code and error fields inherited from
 * ResponseData.
 */
package com.daldavo.oneserver.data;

public class ArcSoftConfig extends ResponseData {
    public long version;
    public String app_id;
    public String sdk_key;
    public String so_download_base_url;
    public String[] so_files;

    @Override
    public String toString() {
        return "ArcSoftConfig{" +
                "version=" + version +
                ", app_id='" + app_id + '\'' +
                ", sdk_key='" + sdk_key + '\'' +
                ", so_download_base_url='" + so_download_base_url + '\'' +
                ", so_files=" + so_files +
                '}';
    }
}
