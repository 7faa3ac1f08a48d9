/*
 * Storage account payload: an id and key, a region, a bucket name and a sub-directory, all kept as
 * strings.
 */
package com.daldavo.oneserver.data;

public class CosAccountConfig extends ResponseData {
    public String secret_id;
    public String secret_key;
    public String region;
    public String bucketname;
    public String sub_dir;
}
