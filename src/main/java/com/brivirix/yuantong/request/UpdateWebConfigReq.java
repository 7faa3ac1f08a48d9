/*
 * Wraps a list of WebConfigList entries so several configuration items go in one update. The list
 * is stored as given and starts as null.
 */
package com.brivirix.yuantong.request;

import java.util.List;

public class UpdateWebConfigReq {

    private List<WebConfigList> webConfigList;

    public List<WebConfigList> getWebConfigList() {
        return webConfigList;
    }

    public void setWebConfigList(List<WebConfigList> webConfigList) {
        this.webConfigList = webConfigList;
    }
}
