/*
 * Holds the data part of an in-bound check response as mutable fields with paired accessors, plus
 * a static nested StationInfoBean that carries a fuller station record. There is no logic: each
 * getter returns its field and each setter overwrites it, so values enter only through setters and
 * leave only through getters, in any order. Every field is a reference type (String, Integer,
 * Boolean, Double, List or the nested bean), so any of them can be null. Several station and
 * employee values exist both at top level and inside StationInfoBean, and they are stored apart,
 * with nothing keeping the two copies in step.
 */
package com.brivirix.yuantong.response;

import java.util.List;

/**
 * No constructor is declared, so the implicit no-argument one leaves every field null, and a fresh
 * instance returns null from every getter until the matching setter has run.
 */
public class InBoundCheckResDataField {
  /** 运单号 */
  private String waybillNo;
  /** 首单号 */
  private String firstCode;
  /** 尾单号 */
  private String endCode;
  /** 收件人地址 */
  private String askAddress;
  /** RackNo */
  private String rackNo;
  /** 站点电话 */
  private String stationPhone;
  /** 代收货款金额 */
  private Integer collectionMoney;
  /** 收件人手机号码 */
  private String destPhone;
  /**
   * Stored as given, with no trimming or format check, and separate from StationInfoBean's own
   * empName, so setting one leaves the other unchanged.
   */
  private String empName;
  /** 运费 */
  private Integer freightMoney;
  /** 客户名称 */
  private String customerName;
  /** 公司代码 */
  private String logisticsCode;
  /**
   * Boolean wrapper, so it has three states: true, false, and null when never set; isIsnewClient
   * hands back the wrapper without defaulting null to false.
   */
  private Boolean isnewClient;
  /**
   * StationInfoBean has a field of the same name; the two are independent, and a value set here is
   * not seen through getStationInfo().getDeliveryEmpMobile().
   */
  private String deliveryEmpMobile;
  /** 越省通承 */
  private Boolean yTTC;
  /** 网点名称 */
  private String stationName;
  /** 地市件标识 */
  private Boolean roundWaybillMark;
  /** 特殊处理 */
  private String corssPass;
  /** gbs框信息标记 */
  private String qualitySelectionFlag;
  /** 运单类型（免面单用） */
  private String tag;
  /**
   * Kept only as a string; no code compares it with stationInfo's stationCode, so the two can hold
   * different values at the same time.
   */
  private String stationCode;
  /**
   * Read through isIssign, which returns null rather than false when this was never set.
   */
  private Boolean issign;
  /**
   * Like the other flags here it is a nullable Boolean, so callers that branch on it have to
   * decide what null means.
   */
  private Boolean privacyWaybill;
  /**
   * Accepted as any string, including null or empty, since setEmpCode does no validation.
   */
  private String empCode;
  /** 网点类型 */
  private String stationType;
  /** smsCount */
  private Integer smsCount;
  /** hkjFlag */
  private Boolean hkjFlag;
  /** 站点地址 */
  private String stationAddress;
  /** 简项短信地址 */
  private String smsAddress;
  /** 精准件标识 */
  private Boolean precisionWaybillMark;
  /** 收件虚号 */
  private String recipientVirtualNumber;
  /** 保鲜标识 */
  private Boolean freshFlag;
  /** 客户编码 */
  private String customerCode;
  /** orgPhone */
  private String orgPhone;
  /** remindMsg */
  private String remindMsg;
  /** stationInfo */
  private StationInfoBean stationInfo;
  /** stationTel */
  private String stationTel;
  /** doCustomerFunc */
  private Boolean doCustomerFunc;
  /** 网点到达时间 */
  private String stationCreateTime;
  /**
   * Also present in StationInfoBean; the top-level copy is what getSmsMobile returns, and it does
   * not fall back to the nested one when null.
   */
  private String smsMobile;
  /** stationMobile */
  private String stationMobile;
  /** doAsyncOcrFuncNew */
  private Boolean doAsyncOcrFuncNew;
  /** 虚号拼接分机号 */
  private String virtualNumberWithFenJi;
  /** salesmanList */
  private List<?> salesmanList;
  /** orgCode */
  private String orgCode;
  /** canQueryWdCenter */
  private Boolean canQueryWdCenter;
  /** doOperation463Code */
  private Boolean doOperation463Code;
  /** last4PhoneQueryFlag */
  private Boolean last4PhoneQueryFlag;
  /** cloudCallHaveResult */
  private Boolean cloudCallHaveResult;
  /** doCustomerFuncNew */
  private Boolean doCustomerFuncNew;
  /** logisticsName */
  private String logisticsName;
  /** ocrFlag */
  private Boolean ocrFlag;
  /** newDestPhone */
  private String newDestPhone;
  /** phoneList */
  private List<?> phoneList;
  /** customerAutoIbFlag */
  private Boolean customerAutoIbFlag;
  /** customerFlag */
  private Boolean customerFlag;
  /** tx */
  private Boolean tx;
  
  /**
   * Returns the stored reference unchanged.
   */
  public String getAskAddress() {
    return askAddress;
  }

  /**
   * Returns the wrapper, so arithmetic unboxes it: getCollectionMoney() + getFreightMoney() with
   * collectionMoney null throws NullPointerException instead of giving the freight alone.
   */
  public Integer getCollectionMoney() {
    return collectionMoney;
  }

  public String getCorssPass() {
    return corssPass;
  }

  public String getCustomerCode() {
    return customerCode;
  }

  public String getCustomerName() {
    return customerName;
  }

  public String getDeliveryEmpMobile() {
    return deliveryEmpMobile;
  }

  public String getDestPhone() {
    return destPhone;
  }

  public String getEmpCode() {
    return empCode;
  }

  public String getEmpName() {
    return empName;
  }

  public String getEndCode() {
    return endCode;
  }

  public String getFirstCode() {
    return firstCode;
  }

  /**
   * No scaling or unit conversion is applied; the Integer comes back exactly as setFreightMoney
   * stored it, or null.
   */
  public Integer getFreightMoney() {
    return freightMoney;
  }

  public String getLogisticsCode() {
    return logisticsCode;
  }

  public String getLogisticsName() {
    return logisticsName;
  }

  public String getNewDestPhone() {
    return newDestPhone;
  }

  public String getOrgCode() {
    return orgCode;
  }

  public String getOrgPhone() {
    return orgPhone;
  }

  /**
   * Returns the same list object that setPhoneList stored, not a copy, so elements added or
   * removed through it also change this object's state. Because the type is List<?>, elements read
   * back as Object and cannot be added through this reference except as null.
   */
  public List<?> getPhoneList() {
    return phoneList;
  }

  public String getQualitySelectionFlag() {
    return qualitySelectionFlag;
  }

  public String getRackNo() {
    return rackNo;
  }

  public String getRecipientVirtualNumber() {
    return recipientVirtualNumber;
  }

  public String getRemindMsg() {
    return remindMsg;
  }

  /**
   * Same sharing as getPhoneList: the caller receives the stored list itself, typed List<?>, so
   * elements must be cast after reading.
   */
  public List<?> getSalesmanList() {
    return salesmanList;
  }

  public String getSmsAddress() {
    return smsAddress;
  }

  public Integer getSmsCount() {
    return smsCount;
  }

  public String getSmsMobile() {
    return smsMobile;
  }

  public String getStationAddress() {
    return stationAddress;
  }

  public String getStationCode() {
    return stationCode;
  }

  public String getStationCreateTime() {
    return stationCreateTime;
  }

  /**
   * Returns null until setStationInfo is called, so a chain like getStationInfo().getStatus()
   * throws NullPointerException on an unset instance.
   */
  public StationInfoBean getStationInfo() {
    return stationInfo;
  }

  public String getStationMobile() {
    return stationMobile;
  }

  public String getStationName() {
    return stationName;
  }

  public String getStationPhone() {
    return stationPhone;
  }

  public String getStationTel() {
    return stationTel;
  }

  public String getStationType() {
    return stationType;
  }

  public String getTag() {
    return tag;
  }

  public String getVirtualNumberWithFenJi() {
    return virtualNumberWithFenJi;
  }

  public String getWaybillNo() {
    return waybillNo;
  }

  /**
   * A condition such as if (x.isCanQueryWdCenter()) unboxes the result and throws when the field
   * is null, while Boolean.TRUE.equals(x.isCanQueryWdCenter()) treats null as false.
   */
  public Boolean isCanQueryWdCenter() {
    return canQueryWdCenter;
  }

  public Boolean isCloudCallHaveResult() {
    return cloudCallHaveResult;
  }

  public Boolean isCustomerAutoIbFlag() {
    return customerAutoIbFlag;
  }

  public Boolean isCustomerFlag() {
    return customerFlag;
  }

  public Boolean isDoAsyncOcrFuncNew() {
    return doAsyncOcrFuncNew;
  }

  public Boolean isDoCustomerFunc() {
    return doCustomerFunc;
  }

  public Boolean isDoCustomerFuncNew() {
    return doCustomerFuncNew;
  }

  public Boolean isDoOperation463Code() {
    return doOperation463Code;
  }

  public Boolean isFreshFlag() {
    return freshFlag;
  }

  public Boolean isHkjFlag() {
    return hkjFlag;
  }

  /**
   * The property is named IsnewClient in the accessor pair, so isIsnewClient and setIsnewClient
   * are the methods to call.
   */
  public Boolean isIsnewClient() {
    return isnewClient;
  }

  public Boolean isIssign() {
    return issign;
  }

  public Boolean isLast4PhoneQueryFlag() {
    return last4PhoneQueryFlag;
  }

  public Boolean isOcrFlag() {
    return ocrFlag;
  }

  public Boolean isPrecisionWaybillMark() {
    return precisionWaybillMark;
  }

  public Boolean isPrivacyWaybill() {
    return privacyWaybill;
  }

  public Boolean isRoundWaybillMark() {
    return roundWaybillMark;
  }

  public Boolean isTx() {
    return tx;
  }

  /**
   * Accessors for the yTTC field are named isYTTC and setYTTC.
   */
  public Boolean isYTTC() {
    return yTTC;
  }

  public void setAskAddress(String askAddress) {
    this.askAddress = askAddress;
  }

  public void setCanQueryWdCenter(Boolean canQueryWdCenter) {
    this.canQueryWdCenter = canQueryWdCenter;
  }

  public void setCloudCallHaveResult(Boolean cloudCallHaveResult) {
    this.cloudCallHaveResult = cloudCallHaveResult;
  }

  /**
   * Null is accepted and replaces any earlier amount; nothing checks for negative values.
   */
  public void setCollectionMoney(Integer collectionMoney) {
    this.collectionMoney = collectionMoney;
  }

  public void setCorssPass(String corssPass) {
    this.corssPass = corssPass;
  }

  public void setCustomerAutoIbFlag(Boolean customerAutoIbFlag) {
    this.customerAutoIbFlag = customerAutoIbFlag;
  }

  public void setCustomerCode(String customerCode) {
    this.customerCode = customerCode;
  }

  public void setCustomerFlag(Boolean customerFlag) {
    this.customerFlag = customerFlag;
  }

  public void setCustomerName(String customerName) {
    this.customerName = customerName;
  }

  public void setDeliveryEmpMobile(String deliveryEmpMobile) {
    this.deliveryEmpMobile = deliveryEmpMobile;
  }

  public void setDestPhone(String destPhone) {
    this.destPhone = destPhone;
  }

  public void setDoAsyncOcrFuncNew(Boolean doAsyncOcrFuncNew) {
    this.doAsyncOcrFuncNew = doAsyncOcrFuncNew;
  }

  public void setDoCustomerFunc(Boolean doCustomerFunc) {
    this.doCustomerFunc = doCustomerFunc;
  }

  public void setDoCustomerFuncNew(Boolean doCustomerFuncNew) {
    this.doCustomerFuncNew = doCustomerFuncNew;
  }

  public void setDoOperation463Code(Boolean doOperation463Code) {
    this.doOperation463Code = doOperation463Code;
  }

  public void setEmpCode(String empCode) {
    this.empCode = empCode;
  }

  public void setEmpName(String empName) {
    this.empName = empName;
  }

  public void setEndCode(String endCode) {
    this.endCode = endCode;
  }

  public void setFirstCode(String firstCode) {
    this.firstCode = firstCode;
  }

  public void setFreightMoney(Integer freightMoney) {
    this.freightMoney = freightMoney;
  }

  public void setFreshFlag(Boolean freshFlag) {
    this.freshFlag = freshFlag;
  }

  public void setHkjFlag(Boolean hkjFlag) {
    this.hkjFlag = hkjFlag;
  }

  public void setIsnewClient(Boolean isnewClient) {
    this.isnewClient = isnewClient;
  }

  public void setIssign(Boolean issign) {
    this.issign = issign;
  }

  public void setLast4PhoneQueryFlag(Boolean last4PhoneQueryFlag) {
    this.last4PhoneQueryFlag = last4PhoneQueryFlag;
  }

  public void setLogisticsCode(String logisticsCode) {
    this.logisticsCode = logisticsCode;
  }

  public void setLogisticsName(String logisticsName) {
    this.logisticsName = logisticsName;
  }

  public void setNewDestPhone(String newDestPhone) {
    this.newDestPhone = newDestPhone;
  }

  public void setOcrFlag(Boolean ocrFlag) {
    this.ocrFlag = ocrFlag;
  }

  public void setOrgCode(String orgCode) {
    this.orgCode = orgCode;
  }

  public void setOrgPhone(String orgPhone) {
    this.orgPhone = orgPhone;
  }

  /**
   * Stores the caller's list reference directly, so later changes the caller makes to that list
   * show up through getPhoneList.
   */
  public void setPhoneList(List<?> phoneList) {
    this.phoneList = phoneList;
  }

  public void setPrecisionWaybillMark(Boolean precisionWaybillMark) {
    this.precisionWaybillMark = precisionWaybillMark;
  }

  public void setPrivacyWaybill(Boolean privacyWaybill) {
    this.privacyWaybill = privacyWaybill;
  }

  public void setQualitySelectionFlag(String qualitySelectionFlag) {
    this.qualitySelectionFlag = qualitySelectionFlag;
  }

  public void setRackNo(String rackNo) {
    this.rackNo = rackNo;
  }

  public void setRecipientVirtualNumber(String recipientVirtualNumber) {
    this.recipientVirtualNumber = recipientVirtualNumber;
  }

  public void setRemindMsg(String remindMsg) {
    this.remindMsg = remindMsg;
  }

  public void setRoundWaybillMark(Boolean roundWaybillMark) {
    this.roundWaybillMark = roundWaybillMark;
  }

  /**
   * Keeps the given reference as is; passing null clears the field, and no defensive copy is made.
   */
  public void setSalesmanList(List<?> salesmanList) {
    this.salesmanList = salesmanList;
  }

  public void setSmsAddress(String smsAddress) {
    this.smsAddress = smsAddress;
  }

  public void setSmsCount(Integer smsCount) {
    this.smsCount = smsCount;
  }

  public void setSmsMobile(String smsMobile) {
    this.smsMobile = smsMobile;
  }

  public void setStationAddress(String stationAddress) {
    this.stationAddress = stationAddress;
  }

  public void setStationCode(String stationCode) {
    this.stationCode = stationCode;
  }

  public void setStationCreateTime(String stationCreateTime) {
    this.stationCreateTime = stationCreateTime;
  }

  /**
   * Stores the bean reference itself, so edits made afterwards through the bean's own setters are
   * visible through getStationInfo without calling this again.
   */
  public void setStationInfo(StationInfoBean stationInfo) {
    this.stationInfo = stationInfo;
  }

  public void setStationMobile(String stationMobile) {
    this.stationMobile = stationMobile;
  }

  public void setStationName(String stationName) {
    this.stationName = stationName;
  }

  public void setStationPhone(String stationPhone) {
    this.stationPhone = stationPhone;
  }

  public void setStationTel(String stationTel) {
    this.stationTel = stationTel;
  }

  public void setStationType(String stationType) {
    this.stationType = stationType;
  }

  public void setTag(String tag) {
    this.tag = tag;
  }

  public void setTx(Boolean tx) {
    this.tx = tx;
  }

  public void setVirtualNumberWithFenJi(String virtualNumberWithFenJi) {
    this.virtualNumberWithFenJi = virtualNumberWithFenJi;
  }

  public void setWaybillNo(String waybillNo) {
    this.waybillNo = waybillNo;
  }

  public void setYTTC(Boolean yTTC) {
    this.yTTC = yTTC;
  }

  /**
   * Declared static, so an instance can be built without an outer object and attached later with
   * setStationInfo; it holds no link back to the InBoundCheckResDataField that refers to it. Like
   * the outer class it has no constructor, so all its fields start null.
   */
  public static class StationInfoBean {
    /** 创建时间 */
    private String createTime;
    /** 电话 */
    private String stationMobile;
    /** 客户编码 */
    private String customerCode;
    /** 所属区县 */
    private String stationBelongCounty;
    /** 所属乡镇名称 */
    private String stationBelongTownsName;
    /** 简项短信地址 */
    private String smsAddress;
    /** smsMobile */
    private String smsMobile;
    /**
     * Plain string with no checks, reachable only through this nested bean since the outer class
     * has no counterpart.
     */
    private String modifyUserCode;
    /**
     * Stored apart from stationBelongTownsName; setting one does not fill in the other.
     */
    private String stationBelongTowns;
    /**
     * Typed String rather than Boolean, so any text is accepted and callers must compare it as a
     * string.
     */
    private String sendSmsFlag;
    /** 职位编码 */
    private String positionCode;
    /**
     * Independent of empMngCode; the two are set and read separately.
     */
    private String empMngId;
    /** 客户简称 */
    private String customerName;
    /** 站点名称 */
    private String stationName;
    /** 站点经度 */
    private Double stationLongitude;
    /** 操作人 */
    private String operateCode;
    /**
     * Duplicates the outer class's deliveryEmpMobile by name only; each is set through its own
     * setter.
     */
    private String deliveryEmpMobile;
    /** 所属乡镇编码 */
    private String townCountryCode;
    /** 电话 */
    private String orgPhone;
    /**
     * Carried as an opaque string; this class only stores and returns it.
     */
    private String reserve1;
    /** 营业时间 */
    private String businessTime;
    /** 所属区县名称 */
    private String stationBelongCountyName;
    /** 所属省市编码 */
    private String stationBelongProv;
    /** 组织机构编码 */
    private String orgCode;
    /** 联系人编号 */
    private String empCode;
    /** 所属城市名称 */
    private String stationBelongCityName;
    /** 所属省市名称 */
    private String stationBelongProvName;
    /** 站点类型 */
    private String stationType;
    /** 网点经理编号 */
    private String empMngCode;
    private String gloryNo;
    /** 网点状态(1-正常,0-已注销) */
    private String status;
    /** 如一标识 */
    private Integer ruyi;
    /** 网点id */
    private String stationCode;
    /** 物流公司编号 */
    private String logisticsCode;
    /** 站点地址 */
    private String stationAddress;
    /** 站点纬度 */
    private Double stationLatitude;
    /** 是否云呼（1,0） */
    private Integer isCloudCall;
    /** 所属城市编码 */
    private String stationBelongCity;
    /** 站点联系人名称 */
    private String empName;
    /**
     * Has no top-level counterpart, unlike orgCode and orgPhone, so it is reachable only through
     * getStationInfo().
     */
    private String orgName;
    
    public String getBusinessTime() {
      return businessTime;
    }

    public String getCreateTime() {
      return createTime;
    }

    public String getCustomerCode() {
      return customerCode;
    }

    public String getCustomerName() {
      return customerName;
    }

    public String getDeliveryEmpMobile() {
      return deliveryEmpMobile;
    }

    public String getEmpCode() {
      return empCode;
    }

    public String getEmpMngCode() {
      return empMngCode;
    }

    public String getEmpMngId() {
      return empMngId;
    }

    public String getEmpName() {
      return empName;
    }

    public String getGloryNo() {
      return gloryNo;
    }

    /**
     * Returns an Integer that may be null; Integer.valueOf(1).equals(getIsCloudCall()) tests for 1
     * without the NullPointerException that isCloudCall == 1 would throw on null.
     */
    public Integer getIsCloudCall() {
      return isCloudCall;
    }

    public String getLogisticsCode() {
      return logisticsCode;
    }

    public String getModifyUserCode() {
      return modifyUserCode;
    }

    public String getOperateCode() {
      return operateCode;
    }

    public String getOrgCode() {
      return orgCode;
    }

    public String getOrgName() {
      return orgName;
    }

    public String getOrgPhone() {
      return orgPhone;
    }

    public String getPositionCode() {
      return positionCode;
    }

    public String getReserve1() {
      return reserve1;
    }

    /**
     * Nullable Integer; unboxing it into an int throws when it was never set.
     */
    public Integer getRuyi() {
      return ruyi;
    }

    public String getSendSmsFlag() {
      return sendSmsFlag;
    }

    public String getSmsAddress() {
      return smsAddress;
    }

    public String getSmsMobile() {
      return smsMobile;
    }

    public String getStationAddress() {
      return stationAddress;
    }

    public String getStationBelongCity() {
      return stationBelongCity;
    }

    public String getStationBelongCityName() {
      return stationBelongCityName;
    }

    public String getStationBelongCounty() {
      return stationBelongCounty;
    }

    public String getStationBelongCountyName() {
      return stationBelongCountyName;
    }

    public String getStationBelongProv() {
      return stationBelongProv;
    }

    public String getStationBelongProvName() {
      return stationBelongProvName;
    }

    public String getStationBelongTowns() {
      return stationBelongTowns;
    }

    public String getStationBelongTownsName() {
      return stationBelongTownsName;
    }

    public String getStationCode() {
      return stationCode;
    }

    /**
     * Nullable Double; passing it to Math methods or comparing it with < unboxes it and throws
     * when unset.
     */
    public Double getStationLatitude() {
      return stationLatitude;
    }

    public Double getStationLongitude() {
      return stationLongitude;
    }

    public String getStationMobile() {
      return stationMobile;
    }

    public String getStationName() {
      return stationName;
    }

    public String getStationType() {
      return stationType;
    }

    /**
     * Status is a String, so a check like "1".equals(getStatus()) is true only for exactly "1": it
     * is false for null and for "01" or " 1".
     */
    public String getStatus() {
      return status;
    }

    public String getTownCountryCode() {
      return townCountryCode;
    }

    public void setBusinessTime(String businessTime) {
      this.businessTime = businessTime;
    }

    public void setCreateTime(String createTime) {
      this.createTime = createTime;
    }

    public void setCustomerCode(String customerCode) {
      this.customerCode = customerCode;
    }

    public void setCustomerName(String customerName) {
      this.customerName = customerName;
    }

    public void setDeliveryEmpMobile(String deliveryEmpMobile) {
      this.deliveryEmpMobile = deliveryEmpMobile;
    }

    public void setEmpCode(String empCode) {
      this.empCode = empCode;
    }

    public void setEmpMngCode(String empMngCode) {
      this.empMngCode = empMngCode;
    }

    public void setEmpMngId(String empMngId) {
      this.empMngId = empMngId;
    }

    public void setEmpName(String empName) {
      this.empName = empName;
    }

    public void setGloryNo(String gloryNo) {
      this.gloryNo = gloryNo;
    }

    public void setIsCloudCall(Integer isCloudCall) {
      this.isCloudCall = isCloudCall;
    }

    public void setLogisticsCode(String logisticsCode) {
      this.logisticsCode = logisticsCode;
    }

    public void setModifyUserCode(String modifyUserCode) {
      this.modifyUserCode = modifyUserCode;
    }

    public void setOperateCode(String operateCode) {
      this.operateCode = operateCode;
    }

    public void setOrgCode(String orgCode) {
      this.orgCode = orgCode;
    }

    public void setOrgName(String orgName) {
      this.orgName = orgName;
    }

    public void setOrgPhone(String orgPhone) {
      this.orgPhone = orgPhone;
    }

    public void setPositionCode(String positionCode) {
      this.positionCode = positionCode;
    }

    public void setReserve1(String reserve1) {
      this.reserve1 = reserve1;
    }

    public void setRuyi(Integer ruyi) {
      this.ruyi = ruyi;
    }

    public void setSendSmsFlag(String sendSmsFlag) {
      this.sendSmsFlag = sendSmsFlag;
    }

    public void setSmsAddress(String smsAddress) {
      this.smsAddress = smsAddress;
    }

    public void setSmsMobile(String smsMobile) {
      this.smsMobile = smsMobile;
    }

    public void setStationAddress(String stationAddress) {
      this.stationAddress = stationAddress;
    }

    public void setStationBelongCity(String stationBelongCity) {
      this.stationBelongCity = stationBelongCity;
    }

    public void setStationBelongCityName(String stationBelongCityName) {
      this.stationBelongCityName = stationBelongCityName;
    }

    public void setStationBelongCounty(String stationBelongCounty) {
      this.stationBelongCounty = stationBelongCounty;
    }

    public void setStationBelongCountyName(String stationBelongCountyName) {
      this.stationBelongCountyName = stationBelongCountyName;
    }

    public void setStationBelongProv(String stationBelongProv) {
      this.stationBelongProv = stationBelongProv;
    }

    public void setStationBelongProvName(String stationBelongProvName) {
      this.stationBelongProvName = stationBelongProvName;
    }

    public void setStationBelongTowns(String stationBelongTowns) {
      this.stationBelongTowns = stationBelongTowns;
    }

    public void setStationBelongTownsName(String stationBelongTownsName) {
      this.stationBelongTownsName = stationBelongTownsName;
    }

    public void setStationCode(String stationCode) {
      this.stationCode = stationCode;
    }

    /**
     * No range check is made, so a value outside -90 to 90 is stored as given.
     */
    public void setStationLatitude(Double stationLatitude) {
      this.stationLatitude = stationLatitude;
    }

    /**
     * Like the latitude setter, it accepts any Double, including null or values outside -180 to
     * 180.
     */
    public void setStationLongitude(Double stationLongitude) {
      this.stationLongitude = stationLongitude;
    }

    public void setStationMobile(String stationMobile) {
      this.stationMobile = stationMobile;
    }

    public void setStationName(String stationName) {
      this.stationName = stationName;
    }

    public void setStationType(String stationType) {
      this.stationType = stationType;
    }

    /**
     * Accepts any string, not only the "1" and "0" named on the field, and null clears it.
     */
    public void setStatus(String status) {
      this.status = status;
    }

    public void setTownCountryCode(String townCountryCode) {
      this.townCountryCode = townCountryCode;
    }
  }

}
