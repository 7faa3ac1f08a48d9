/*
 * Maps one JSON login reply into a tree of plain Jackson-bound objects: a top-level envelope with
 * status, identity and key strings, a data object with account, address and setting values, and a
 * menu that nests pages, modules and items. Jackson builds each level with the implicit
 * no-argument constructor, then fills fields by matching each @JsonProperty key exactly. The
 * classes hold values only: nothing is validated, parsed, defaulted or computed, so any meaning
 * the values carry is applied by callers. Every field is a boxed type, String or List, so any key
 * the reply leaves out stays null.
 */
package com.brivirix.yunda.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * With ignoreUnknown set, keys the reply sends that have no matching property are skipped instead
 * of making binding throw, so new keys from the service do not break parsing. Those skipped keys
 * are lost, so writing this object back out with Jackson yields only the mapped keys. The same
 * setting is repeated on every nested class because it applies per class, not to the whole tree.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class YdLoginResponse {

    /**
     * Kept as the raw text from the reply; this class never compares it against any value, so
     * deciding success or failure from it is the caller's job.
     */
    @JsonProperty("code")
    private String   code;
    /**
     * Holds the nested object bound from the "data" key; if that key is missing or JSON null this
     * stays null, so a chain such as getData().getMenu().getPages() needs a null check at each
     * step.
     */
    @JsonProperty("data")
    private DataDTO  data;
    /**
     * This string and the publicKey and token strings below are stored exactly as received, with
     * no decoding, trimming or format check.
     */
    @JsonProperty("openid")
    private String   openid;
    @JsonProperty("publicKey")
    private String   publicKey;
    /**
     * Boxed Boolean, so three states exist: true, false, and null when the key is absent or JSON
     * null.
     */
    @JsonProperty("result")
    private Boolean  result;
    @JsonProperty("token")
    private String   token;

    /**
     * Each getter here returns the field itself, so it yields null for any key the reply did not
     * carry.
     */
    public String getCode() {
        return code;
    }

    public DataDTO getData() {
        return data;
    }

    public String getOpenid() {
        return openid;
    }

    public String getPublicKey() {
        return publicKey;
    }

    public String getToken() {
        return token;
    }

    /**
     * The name uses the is-prefix on a boxed Boolean, but the JSON key binds through the annotated
     * field and setResult, so the getter name does not change mapping. Writing if (r.isResult())
     * unboxes the value and throws NullPointerException when the key was absent; compare with
     * Boolean.TRUE.equals(r.isResult()) to treat null as false.
     */
    public Boolean isResult() {
        return result;
    }

    /**
     * Setters store their argument with no check; Jackson may bind through them or through the
     * annotated fields, and both routes end in the same field, so either gives the same result,
     * including null for a JSON null.
     */
    public void setCode(String code) {
        this.code = code;
    }

    /**
     * Stores the given reference, so later changes made through that object are visible through
     * getData.
     */
    public void setData(DataDTO data) {
        this.data = data;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }

    public void setPublicKey(String publicKey) {
        this.publicKey = publicKey;
    }

    public void setResult(Boolean result) {
        this.result = result;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * Declared static so Jackson can construct it without an enclosing YdLoginResponse instance; a
     * non-static inner class would need one and could not be built from JSON directly.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class DataDTO {
        /**
         * Fields declared String accept JSON text and keep it verbatim; fields declared Integer
         * need a JSON number, and a non-numeric string there makes binding throw. Which type each
         * key gets decides which of these rules applies.
         */
        @JsonProperty("accType")
        private String   accType;
        @JsonProperty("address")
        private String   address;
        @JsonProperty("agentId")
        private String   agentId;
        @JsonProperty("agentName")
        private String   agentName;
        @JsonProperty("agentPerson")
        private String   agentPerson;
        @JsonProperty("agentPhone")
        private String   agentPhone;
        /**
         * Boxed Integer, as with every number field in this class, so an absent key reads as null
         * rather than 0 and unboxing it into an int throws NullPointerException.
         */
        @JsonProperty("agentType")
        private Integer  agentType;
        @JsonProperty("auditState")
        private String   auditState;
        /**
         * These three Integer fields keep whatever number is sent; no allowed range is enforced,
         * and a value beyond the int range makes Jackson fail the whole bind instead of wrapping.
         */
        @JsonProperty("bindBranch")
        private Integer  bindBranch;
        @JsonProperty("bindStore")
        private Integer  bindStore;
        @JsonProperty("bindUser")
        private Integer  bindUser;
        @JsonProperty("branchId")
        private String   branchId;
        @JsonProperty("branchName")
        private String   branchName;
        /**
         * Each of the many string fields ending in Switch is kept as plain text; no value set is
         * enforced here, so comparing them to specific strings is left to callers.
         */
        @JsonProperty("bsSpecialSwitch")
        private String   bsSpecialSwitch;
        /**
         * Time-like values in this class, including the pick-time fields and createTime, stay as
         * strings; nothing here parses them, so their format is whatever the reply uses.
         */
        @JsonProperty("businessTime")
        private String   businessTime;
        @JsonProperty("city")
        private String   city;
        @JsonProperty("cityName")
        private String   cityName;
        @JsonProperty("contactPhone")
        private String   contactPhone;
        @JsonProperty("county")
        private String   county;
        @JsonProperty("countyName")
        private String   countyName;
        @JsonProperty("createTime")
        private String   createTime;
        @JsonProperty("deBangSpecialSwitch")
        private String   deBangSpecialSwitch;
        @JsonProperty("distinctPickCodeSwitch")
        private String   distinctPickCodeSwitch;
        @JsonProperty("distributeSetting")
        private Integer  distributeSetting;
        @JsonProperty("doorReminderMode")
        private Integer  doorReminderMode;
        @JsonProperty("doorReminderSetting")
        private Integer  doorReminderSetting;
        @JsonProperty("firstReminderMode")
        private Integer  firstReminderMode;
        @JsonProperty("firstReminderSetting")
        private Integer  firstReminderSetting;
        @JsonProperty("firstUserSwitch")
        private String   firstUserSwitch;
        @JsonProperty("fwSpecialSwitch")
        private String   fwSpecialSwitch;
        @JsonProperty("getPhoneSwitch")
        private String   getPhoneSwitch;
        @JsonProperty("headIcon")
        private String   headIcon;
        @JsonProperty("jtSpecialSwitch")
        private String   jtSpecialSwitch;
        /**
         * Coordinates are held as text; a caller that needs arithmetic must parse them and handle
         * null or malformed values itself.
         */
        @JsonProperty("latitude")
        private String   latitude;
        @JsonProperty("longitude")
        private String   longitude;
        /**
         * The menu subtree bound from "menu"; null when that key is absent, otherwise a MenuDTO
         * whose lists may still be null.
         */
        @JsonProperty("menu")
        private MenuDTO  menu;
        @JsonProperty("merchantStatus")
        private String   merchantStatus;
        @JsonProperty("movePackMode")
        private Integer  movePackMode;
        @JsonProperty("normType")
        private Integer  normType;
        @JsonProperty("payFeeSwitch")
        private String   payFeeSwitch;
        @JsonProperty("phone")
        private String   phone;
        @JsonProperty("pickMode")
        private String   pickMode;
        @JsonProperty("pickTime")
        private String   pickTime;
        @JsonProperty("pickTimeEnd")
        private String   pickTimeEnd;
        @JsonProperty("pickTimeStart")
        private String   pickTimeStart;
        @JsonProperty("province")
        private String   province;
        @JsonProperty("provinceName")
        private String   provinceName;
        @JsonProperty("role")
        private String   role;
        @JsonProperty("settledAddr")
        private String   settledAddr;
        /**
         * This field and the mode and setting Integer fields around it are stored unchanged; no
         * mapping from number to meaning exists in this class.
         */
        @JsonProperty("signMode")
        private Integer  signMode;
        @JsonProperty("smsMode")
        private String   smsMode;
        @JsonProperty("specialSetting")
        private Integer  specialSetting;
        @JsonProperty("stSpecialSwitch")
        private String   stSpecialSwitch;
        @JsonProperty("staffCode")
        private String   staffCode;
        @JsonProperty("town")
        private String   town;
        /**
         * Identifiers such as userId, branchId and agentId are Strings, so leading zeros or
         * non-digit characters in the reply are kept as sent.
         */
        @JsonProperty("userId")
        private String   userId;
        @JsonProperty("username")
        private String   username;
        @JsonProperty("wxSwitch")
        private String   wxSwitch;
        @JsonProperty("ytSpecialSwitch")
        private String   ytSpecialSwitch;
        @JsonProperty("yzSpecialSwitch")
        private String   yzSpecialSwitch;
        @JsonProperty("ztSpecialSwitch")
        private String   ztSpecialSwitch;

        /**
         * Getters in this class return the stored field as is, so their results are null wherever
         * the matching key was missing.
         */
        public String getAccType() {
            return accType;
        }

        public String getAddress() {
            return address;
        }

        public String getAgentId() {
            return agentId;
        }

        public String getAgentName() {
            return agentName;
        }

        public String getAgentPerson() {
            return agentPerson;
        }

        public String getAgentPhone() {
            return agentPhone;
        }

        public Integer getAgentType() {
            return agentType;
        }

        public String getAuditState() {
            return auditState;
        }

        public Integer getBindBranch() {
            return bindBranch;
        }

        public Integer getBindStore() {
            return bindStore;
        }

        public Integer getBindUser() {
            return bindUser;
        }

        public String getBranchId() {
            return branchId;
        }

        public String getBranchName() {
            return branchName;
        }

        public String getBsSpecialSwitch() {
            return bsSpecialSwitch;
        }

        public String getBusinessTime() {
            return businessTime;
        }

        public String getCity() {
            return city;
        }

        public String getCityName() {
            return cityName;
        }

        public String getContactPhone() {
            return contactPhone;
        }

        public String getCounty() {
            return county;
        }

        public String getCountyName() {
            return countyName;
        }

        public String getCreateTime() {
            return createTime;
        }

        public String getDeBangSpecialSwitch() {
            return deBangSpecialSwitch;
        }

        public String getDistinctPickCodeSwitch() {
            return distinctPickCodeSwitch;
        }

        public Integer getDistributeSetting() {
            return distributeSetting;
        }

        public Integer getDoorReminderMode() {
            return doorReminderMode;
        }

        public Integer getDoorReminderSetting() {
            return doorReminderSetting;
        }

        public Integer getFirstReminderMode() {
            return firstReminderMode;
        }

        public Integer getFirstReminderSetting() {
            return firstReminderSetting;
        }

        public String getFirstUserSwitch() {
            return firstUserSwitch;
        }

        public String getFwSpecialSwitch() {
            return fwSpecialSwitch;
        }

        public String getGetPhoneSwitch() {
            return getPhoneSwitch;
        }

        public String getHeadIcon() {
            return headIcon;
        }

        public String getJtSpecialSwitch() {
            return jtSpecialSwitch;
        }

        public String getLatitude() {
            return latitude;
        }

        public String getLongitude() {
            return longitude;
        }

        /**
         * Returns the same MenuDTO instance that was bound, not a copy.
         */
        public MenuDTO getMenu() {
            return menu;
        }

        public String getMerchantStatus() {
            return merchantStatus;
        }

        public Integer getMovePackMode() {
            return movePackMode;
        }

        public Integer getNormType() {
            return normType;
        }

        public String getPayFeeSwitch() {
            return payFeeSwitch;
        }

        public String getPhone() {
            return phone;
        }

        public String getPickMode() {
            return pickMode;
        }

        public String getPickTime() {
            return pickTime;
        }

        public String getPickTimeEnd() {
            return pickTimeEnd;
        }

        public String getPickTimeStart() {
            return pickTimeStart;
        }

        public String getProvince() {
            return province;
        }

        public String getProvinceName() {
            return provinceName;
        }

        public String getRole() {
            return role;
        }

        public String getSettledAddr() {
            return settledAddr;
        }

        public Integer getSignMode() {
            return signMode;
        }

        public String getSmsMode() {
            return smsMode;
        }

        public Integer getSpecialSetting() {
            return specialSetting;
        }

        public String getStSpecialSwitch() {
            return stSpecialSwitch;
        }

        public String getStaffCode() {
            return staffCode;
        }

        public String getTown() {
            return town;
        }

        public String getUserId() {
            return userId;
        }

        public String getUsername() {
            return username;
        }

        public String getWxSwitch() {
            return wxSwitch;
        }

        public String getYtSpecialSwitch() {
            return ytSpecialSwitch;
        }

        public String getYzSpecialSwitch() {
            return yzSpecialSwitch;
        }

        public String getZtSpecialSwitch() {
            return ztSpecialSwitch;
        }

        /**
         * Setters replace the field with no validation, and passing null clears it.
         */
        public void setAccType(String accType) {
            this.accType = accType;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public void setAgentId(String agentId) {
            this.agentId = agentId;
        }

        public void setAgentName(String agentName) {
            this.agentName = agentName;
        }

        public void setAgentPerson(String agentPerson) {
            this.agentPerson = agentPerson;
        }

        public void setAgentPhone(String agentPhone) {
            this.agentPhone = agentPhone;
        }

        public void setAgentType(Integer agentType) {
            this.agentType = agentType;
        }

        public void setAuditState(String auditState) {
            this.auditState = auditState;
        }

        public void setBindBranch(Integer bindBranch) {
            this.bindBranch = bindBranch;
        }

        public void setBindStore(Integer bindStore) {
            this.bindStore = bindStore;
        }

        public void setBindUser(Integer bindUser) {
            this.bindUser = bindUser;
        }

        public void setBranchId(String branchId) {
            this.branchId = branchId;
        }

        public void setBranchName(String branchName) {
            this.branchName = branchName;
        }

        public void setBsSpecialSwitch(String bsSpecialSwitch) {
            this.bsSpecialSwitch = bsSpecialSwitch;
        }

        public void setBusinessTime(String businessTime) {
            this.businessTime = businessTime;
        }

        public void setCity(String city) {
            this.city = city;
        }

        public void setCityName(String cityName) {
            this.cityName = cityName;
        }

        public void setContactPhone(String contactPhone) {
            this.contactPhone = contactPhone;
        }

        public void setCounty(String county) {
            this.county = county;
        }

        public void setCountyName(String countyName) {
            this.countyName = countyName;
        }

        public void setCreateTime(String createTime) {
            this.createTime = createTime;
        }

        public void setDeBangSpecialSwitch(String deBangSpecialSwitch) {
            this.deBangSpecialSwitch = deBangSpecialSwitch;
        }

        public void setDistinctPickCodeSwitch(String distinctPickCodeSwitch) {
            this.distinctPickCodeSwitch = distinctPickCodeSwitch;
        }

        public void setDistributeSetting(Integer distributeSetting) {
            this.distributeSetting = distributeSetting;
        }

        public void setDoorReminderMode(Integer doorReminderMode) {
            this.doorReminderMode = doorReminderMode;
        }

        public void setDoorReminderSetting(Integer doorReminderSetting) {
            this.doorReminderSetting = doorReminderSetting;
        }

        public void setFirstReminderMode(Integer firstReminderMode) {
            this.firstReminderMode = firstReminderMode;
        }

        public void setFirstReminderSetting(Integer firstReminderSetting) {
            this.firstReminderSetting = firstReminderSetting;
        }

        public void setFirstUserSwitch(String firstUserSwitch) {
            this.firstUserSwitch = firstUserSwitch;
        }

        public void setFwSpecialSwitch(String fwSpecialSwitch) {
            this.fwSpecialSwitch = fwSpecialSwitch;
        }

        public void setGetPhoneSwitch(String getPhoneSwitch) {
            this.getPhoneSwitch = getPhoneSwitch;
        }

        public void setHeadIcon(String headIcon) {
            this.headIcon = headIcon;
        }

        public void setJtSpecialSwitch(String jtSpecialSwitch) {
            this.jtSpecialSwitch = jtSpecialSwitch;
        }

        public void setLatitude(String latitude) {
            this.latitude = latitude;
        }

        public void setLongitude(String longitude) {
            this.longitude = longitude;
        }

        /**
         * Keeps the caller's reference, so the menu object is shared between the caller and this
         * instance.
         */
        public void setMenu(MenuDTO menu) {
            this.menu = menu;
        }

        public void setMerchantStatus(String merchantStatus) {
            this.merchantStatus = merchantStatus;
        }

        public void setMovePackMode(Integer movePackMode) {
            this.movePackMode = movePackMode;
        }

        public void setNormType(Integer normType) {
            this.normType = normType;
        }

        public void setPayFeeSwitch(String payFeeSwitch) {
            this.payFeeSwitch = payFeeSwitch;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        public void setPickMode(String pickMode) {
            this.pickMode = pickMode;
        }

        public void setPickTime(String pickTime) {
            this.pickTime = pickTime;
        }

        public void setPickTimeEnd(String pickTimeEnd) {
            this.pickTimeEnd = pickTimeEnd;
        }

        public void setPickTimeStart(String pickTimeStart) {
            this.pickTimeStart = pickTimeStart;
        }

        public void setProvince(String province) {
            this.province = province;
        }

        public void setProvinceName(String provinceName) {
            this.provinceName = provinceName;
        }

        public void setRole(String role) {
            this.role = role;
        }

        public void setSettledAddr(String settledAddr) {
            this.settledAddr = settledAddr;
        }

        public void setSignMode(Integer signMode) {
            this.signMode = signMode;
        }

        public void setSmsMode(String smsMode) {
            this.smsMode = smsMode;
        }

        public void setSpecialSetting(Integer specialSetting) {
            this.specialSetting = specialSetting;
        }

        public void setStSpecialSwitch(String stSpecialSwitch) {
            this.stSpecialSwitch = stSpecialSwitch;
        }

        public void setStaffCode(String staffCode) {
            this.staffCode = staffCode;
        }

        public void setTown(String town) {
            this.town = town;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public void setUsername(String username) {
            this.username = username;
        }

        public void setWxSwitch(String wxSwitch) {
            this.wxSwitch = wxSwitch;
        }

        public void setYtSpecialSwitch(String ytSpecialSwitch) {
            this.ytSpecialSwitch = ytSpecialSwitch;
        }

        public void setYzSpecialSwitch(String yzSpecialSwitch) {
            this.yzSpecialSwitch = yzSpecialSwitch;
        }

        public void setZtSpecialSwitch(String ztSpecialSwitch) {
            this.ztSpecialSwitch = ztSpecialSwitch;
        }

        /**
         * A static nested class, so Jackson can create it on its own, as with DataDTO; it binds
         * only the md5 and pages keys of the menu object.
         */
        @JsonIgnoreProperties(ignoreUnknown = true)
        public static class MenuDTO {
            /**
             * Stored as an opaque string; nothing here computes or checks it against the page
             * list.
             */
            @JsonProperty("md5")
            private String      md5;
            /**
             * Jackson's default List implementation, an ArrayList, keeps the JSON array order; an
             * empty array gives an empty list, while a missing key leaves null.
             */
            @JsonProperty("pages")
            private List<PagesDTO> pages;

            public String getMd5() {
                return md5;
            }

            /**
             * Returns the live list, so adding or removing elements through it changes this
             * object's state.
             */
            public List<PagesDTO> getPages() {
                return pages;
            }

            public void setMd5(String md5) {
                this.md5 = md5;
            }

            /**
             * Stores the given list without copying it, so later changes to that list show through
             * getPages.
             */
            public void setPages(List<PagesDTO> pages) {
                this.pages = pages;
            }

            /**
             * One element of the pages array; each element becomes its own PagesDTO instance, in
             * array order.
             */
            @JsonIgnoreProperties(ignoreUnknown = true)
            public static class PagesDTO {
                /**
                 * Nested list of module objects; null when the key is absent, and possibly empty.
                 */
                @JsonProperty("modules")
                private List<ModulesDTO> modules;
                /**
                 * The three tabbar strings are kept verbatim; no check that icon values are
                 * well-formed is done here.
                 */
                @JsonProperty("tabbarIcon")
                private String        tabbarIcon;
                @JsonProperty("tabbarName")
                private String        tabbarName;
                @JsonProperty("tabbarSelIcon")
                private String        tabbarSelIcon;

                /**
                 * Returns the stored list itself, not a copy.
                 */
                public List<ModulesDTO> getModules() {
                    return modules;
                }

                public String getTabbarIcon() {
                    return tabbarIcon;
                }

                public String getTabbarName() {
                    return tabbarName;
                }

                public String getTabbarSelIcon() {
                    return tabbarSelIcon;
                }

                /**
                 * Keeps the given list reference unchanged.
                 */
                public void setModules(List<ModulesDTO> modules) {
                    this.modules = modules;
                }

                public void setTabbarIcon(String tabbarIcon) {
                    this.tabbarIcon = tabbarIcon;
                }

                public void setTabbarName(String tabbarName) {
                    this.tabbarName = tabbarName;
                }

                public void setTabbarSelIcon(String tabbarSelIcon) {
                    this.tabbarSelIcon = tabbarSelIcon;
                }

                /**
                 * One element of a page's modules array, bound as a separate static class for the
                 * same construction reason as the outer types.
                 */
                @JsonIgnoreProperties(ignoreUnknown = true)
                public static class ModulesDTO {
                    @JsonProperty("items")
                    private List<ItemsDTO> items;
                    /**
                     * ItemsDTO also has a moduleType key; the two fields belong to different JSON
                     * objects and are bound independently, so nothing keeps them equal.
                     */
                    @JsonProperty("moduleType")
                    private String      moduleType;

                    /**
                     * The live list of items, in JSON order; may be null.
                     */
                    public List<ItemsDTO> getItems() {
                        return items;
                    }

                    public String getModuleType() {
                        return moduleType;
                    }

                    public void setItems(List<ItemsDTO> items) {
                        this.items = items;
                    }

                    public void setModuleType(String moduleType) {
                        this.moduleType = moduleType;
                    }

                    /**
                     * One element of a module's items array and the deepest level of the tree;
                     * like the others it is a flat holder with no derived values.
                     */
                    @JsonIgnoreProperties(ignoreUnknown = true)
                    public static class ItemsDTO {
                        @JsonProperty("appId")
                        private String appId;
                        @JsonProperty("buildCode")
                        private String buildCode;
                        /**
                         * Like createTime and updateTime in this class, values stay as unparsed
                         * strings, and this createTime is separate from the one in DataDTO because
                         * each maps its own JSON object.
                         */
                        @JsonProperty("createTime")
                        private String createTime;
                        /**
                         * Boxed so absence is null; the class does not filter out items by this or
                         * any other field, so every array element is kept.
                         */
                        @JsonProperty("delFlag")
                        private Integer delFlag;
                        @JsonProperty("downloadNo")
                        private Integer downloadNo;
                        @JsonProperty("grayScope")
                        private String grayScope;
                        @JsonProperty("iconUrl")
                        private String iconUrl;
                        /**
                         * "id" and "itemId" are distinct keys with different types, Integer and
                         * String; each binds only to its own field.
                         */
                        @JsonProperty("id")
                        private Integer id;
                        @JsonProperty("isToken")
                        private Integer isToken;
                        @JsonProperty("itemId")
                        private String itemId;
                        @JsonProperty("itemName")
                        private String itemName;
                        @JsonProperty("moduleType")
                        private String moduleType;
                        /**
                         * A plain string; no link to any other item is resolved here, so following
                         * it to another item means searching the lists manually.
                         */
                        @JsonProperty("parentId")
                        private String parentId;
                        @JsonProperty("path")
                        private String path;
                        /**
                         * Kept as raw text; no role comparison happens in this class.
                         */
                        @JsonProperty("roleExclude")
                        private String roleExclude;
                        @JsonProperty("secondPath")
                        private String secondPath;
                        /**
                         * Stored only: the items list stays in JSON array order, so if elements
                         * need ordering by this number a caller must sort them, and null entries
                         * must be handled when sorting.
                         */
                        @JsonProperty("sortNo")
                        private Integer sortNo;
                        /**
                         * Same key name as the tabbarSelIcon on PagesDTO, but a separate field on
                         * a different object, so the two values can differ.
                         */
                        @JsonProperty("tabbarSelIcon")
                        private String tabbarSelIcon;
                        /**
                         * Boxed Integer; absent means null, so a switch on the unboxed value would
                         * throw.
                         */
                        @JsonProperty("type")
                        private Integer type;
                        @JsonProperty("uniAppUrl")
                        private String uniAppUrl;
                        @JsonProperty("updateTime")
                        private String updateTime;
                        /**
                         * Held as a string, so comparing versions needs parsing by the caller;
                         * nothing here orders or validates them.
                         */
                        @JsonProperty("version")
                        private String version;

                        /**
                         * Getters at this level, like the ones above, return fields directly and
                         * give null for absent keys.
                         */
                        public String getAppId() {
                            return appId;
                        }

                        public String getBuildCode() {
                            return this.buildCode;
                        }

                        public String getCreateTime() {
                            return createTime;
                        }

                        public Integer getDelFlag() {
                            return delFlag;
                        }

                        public Integer getDownloadNo() {
                            return downloadNo;
                        }

                        public String getGrayScope() {
                            return grayScope;
                        }

                        public String getIconUrl() {
                            return iconUrl;
                        }

                        public Integer getId() {
                            return id;
                        }

                        /**
                         * Boxed Integer like the other number fields here, so callers must handle
                         * null before unboxing.
                         */
                        public Integer getIsToken() {
                            return isToken;
                        }

                        public String getItemId() {
                            return itemId;
                        }

                        public String getItemName() {
                            return itemName;
                        }

                        public String getModuleType() {
                            return moduleType;
                        }

                        public String getParentId() {
                            return parentId;
                        }

                        public String getPath() {
                            return path;
                        }

                        public String getRoleExclude() {
                            return roleExclude;
                        }

                        public String getSecondPath() {
                            return secondPath;
                        }

                        public Integer getSortNo() {
                            return sortNo;
                        }

                        public String getTabbarSelIcon() {
                            return tabbarSelIcon;
                        }

                        public Integer getType() {
                            return type;
                        }

                        public String getUniAppUrl() {
                            return uniAppUrl;
                        }

                        public String getUpdateTime() {
                            return updateTime;
                        }

                        public String getVersion() {
                            return version;
                        }

                        /**
                         * Setters at this level store values without checks; Jackson can use them
                         * during binding and callers can use them to build an item by hand.
                         */
                        public void setAppId(String appId) {
                            this.appId = appId;
                        }

                        public void setBuildCode(String buildCode) {
                            this.buildCode = buildCode;
                        }

                        public void setCreateTime(String createTime) {
                            this.createTime = createTime;
                        }

                        public void setDelFlag(Integer delFlag) {
                            this.delFlag = delFlag;
                        }

                        public void setDownloadNo(Integer downloadNo) {
                            this.downloadNo = downloadNo;
                        }

                        public void setGrayScope(String grayScope) {
                            this.grayScope = grayScope;
                        }

                        public void setIconUrl(String iconUrl) {
                            this.iconUrl = iconUrl;
                        }

                        public void setId(Integer id) {
                            this.id = id;
                        }

                        public void setIsToken(Integer isToken) {
                            this.isToken = isToken;
                        }

                        public void setItemId(String itemId) {
                            this.itemId = itemId;
                        }

                        public void setItemName(String itemName) {
                            this.itemName = itemName;
                        }

                        public void setModuleType(String moduleType) {
                            this.moduleType = moduleType;
                        }

                        public void setParentId(String parentId) {
                            this.parentId = parentId;
                        }

                        public void setPath(String path) {
                            this.path = path;
                        }

                        public void setRoleExclude(String roleExclude) {
                            this.roleExclude = roleExclude;
                        }

                        public void setSecondPath(String secondPath) {
                            this.secondPath = secondPath;
                        }

                        public void setSortNo(Integer sortNo) {
                            this.sortNo = sortNo;
                        }

                        public void setTabbarSelIcon(String tabbarSelIcon) {
                            this.tabbarSelIcon = tabbarSelIcon;
                        }

                        public void setType(Integer type) {
                            this.type = type;
                        }

                        public void setUniAppUrl(String uniAppUrl) {
                            this.uniAppUrl = uniAppUrl;
                        }

                        public void setUpdateTime(String updateTime) {
                            this.updateTime = updateTime;
                        }

                        /**
                         * Last setter of the deepest class; like the rest it overwrites the field,
                         * and passing null clears it.
                         */
                        public void setVersion(String version) {
                            this.version = version;
                        }
                    }
                }
            }
        }
    }
}
