package com.brivirix.yuantong.response;

/**
 * Fields and accessors keep the underscore form, so bean-derived property names are logistics_code
 * and logistics_name, matching the fields.
 */
public class LogisticsInfo {
  /** 物流公司编码 */
  private String logistics_code;
  /** 物流公司名称 */
  private String logistics_name;
  /**
   * @return logistics_code
   */
  public String getLogistics_code() {
    return logistics_code;
  }
  /**
   * @return logistics_name
   */
  public String getLogistics_name() {
    return logistics_name;
  }
  /**
   * @param logistics_code
   *          赋值 logistics_code
   */
  public void setLogistics_code(String logistics_code) {
    this.logistics_code = logistics_code;
  }
  /**
   * @param logistics_name
   *          赋值 logistics_name
   */
  public void setLogistics_name(String logistics_name) {
    this.logistics_name = logistics_name;
  }
  
}
