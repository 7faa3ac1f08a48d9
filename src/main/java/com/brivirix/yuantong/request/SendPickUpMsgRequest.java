/*
 * Carries one PackageResponse.StationDigestDtoBean on top of the MomStationBaseRequest fields.
 */
package com.brivirix.yuantong.request;

import com.google.gson.annotations.SerializedName;
import com.brivirix.yuantong.response.PackageResponse;

public class SendPickUpMsgRequest extends MomStationBaseRequest {
    /**
     * Gson reads and writes this field under the JSON key "package", because package is a Java
     * keyword and cannot be used as a field name.
     */
    @SerializedName("package")
    private PackageResponse.StationDigestDtoBean packageInfo;

    public PackageResponse.StationDigestDtoBean getPackageInfo() {
        return packageInfo;
    }

    public void setPackageInfo(PackageResponse.StationDigestDtoBean packageInfo) {
        this.packageInfo = packageInfo;
    }
}
