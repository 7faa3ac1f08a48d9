/*
 * Wraps a list of OutBoundCheckResDataField0 entries as its data, exposed through one getter and
 * setter.
 */
package com.brivirix.yuantong.response;

import java.util.List;

/**
 * @description 圆通查询出港返回对象
 *
 */
public class OutBoundCheckResponse {
  private List<OutBoundCheckResDataField0> data;

  public List<OutBoundCheckResDataField0> getData() {
    return data;
  }

  public void setData(List<OutBoundCheckResDataField0> data) {
    this.data = data;
  }
  
}
