/*
 * List body with a results count, a total and rows of TargetPackInfo; the ints read as 0 when
 * missing while rows stays null, and any row can be placed in a ReSendSmsRequest.
 */
package com.brivirix.zhongyou.request;

import java.util.List;

/**
 * <p>快件信息列表的数据体</p>
 */
public class ReSendSmsBody {

    private int results;
    private int total;
    private List<TargetPackInfo> rows;

    public int getResults() {
        return results;
    }

    public List<TargetPackInfo> getRows() {
        return rows;
    }

    public int getTotal() {
        return total;
    }

    public void setResults(int results) {
        this.results = results;
    }

    public void setRows(List<TargetPackInfo> rows) {
        this.rows = rows;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}
