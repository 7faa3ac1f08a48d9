package com.brivirix.yuantong.response;

/**
 * 驿站包裹查询结果，stationDigestDto 为重发取件短信所需的包裹摘要
 */
public class PackageResponse {
    private StationDigestDtoBean stationDigestDto;

    public StationDigestDtoBean getStationDigestDto() {
        return stationDigestDto;
    }

    public static class StationDigestDtoBean {
        private String id;
        private String waybillNo;
        private String logisticsCode;
        private String stationCode;
        private String destPhone;
        private String takeCode;

        public void setTakeCode(String takeCode) {
            this.takeCode = takeCode;
        }
    }
}
