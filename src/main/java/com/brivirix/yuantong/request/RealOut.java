/*
 * Wraps a list of OutRequest items so a batch travels as a single object. The list starts as null.
 */
package com.brivirix.yuantong.request;

import java.util.List;

public class RealOut {

    private List<OutRequest> list;

    public List<OutRequest> getList() {
        return list;
    }

    public void setList(List<OutRequest> list) {
        this.list = list;
    }
}
