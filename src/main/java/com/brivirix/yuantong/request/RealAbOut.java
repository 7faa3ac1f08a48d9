/*
 * Wraps a list of AbOutRequest items in one object. The list is stored as given and starts as
 * null.
 */
package com.brivirix.yuantong.request;

import java.util.List;

public class RealAbOut {

    private List<AbOutRequest> list;

    public List<AbOutRequest> getList() {
        return list;
    }

    public void setList(List<AbOutRequest> list) {
        this.list = list;
    }
}
