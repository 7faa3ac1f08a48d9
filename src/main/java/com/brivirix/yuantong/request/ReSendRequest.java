/*
 * Pairs a channel string with a list of QueryResponse records, so items returned by a query can be
 * sent back in one request. The list reference is stored as given and may be null.
 */
package com.brivirix.yuantong.request;

import com.brivirix.yuantong.response.QueryResponse;

import java.util.List;

public class ReSendRequest {
    private String channel;
    private List<QueryResponse> list;

    public String getChannel() {
        return channel;
    }

    public List<QueryResponse> getList() {
        return list;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setList(List<QueryResponse> list) {
        this.list = list;
    }
}
