/*
 * Holds the reply of a package search as mutable beans. The top level holds success and a
 * ResultBean, which carries total, has_more and a list of DetailBean entries. Each DetailBean
 * holds waybill, pickup and customer fields plus a PickupCodeColorBean, a list of BtnListBean
 * (each with a TrackInfoBean) and a list of TagListBean. Values go in through setters and come
 * back unchanged through getters, with nothing computed or checked. Nested classes are static with
 * default constructors, so each can be built on its own and filled field by field.
 */
package com.brivirix.duoduo.response;

import java.util.List;

/**
 * As in the order-detail reply, only result and success are held, and success reads false when
 * never set.
 */
public class DdGetPackageIdResponse {

        /**
         * Null until setResult runs, so nothing below it can be reached without a null check.
         */
        private ResultBean result;
        private boolean success;

        public ResultBean getResult () {
            return result;
        }

        public boolean isSuccess () {
            return success;
        }

        public void setResult (ResultBean result) {
            this.result = result;
        }

        public void setSuccess (boolean success) {
            this.success = success;
        }

        /**
         * total and has_more are stored independently. Nothing compares total with the size of
         * detail, so they can disagree.
         */
        public static class ResultBean {

            /**
             * search_mode is a free string, and no set of allowed values is enforced.
             */
            private String search_mode;
            /**
             * total is an int defaulting to 0, so a reply without it reads as zero results even if
             * detail holds entries.
             */
            private int total;
            /**
             * aggregation_display and has_more are primitive booleans that read false when never
             * set.
             */
            private boolean aggregation_display;
            private boolean has_more;
            /**
             * detail is stored and returned by reference and is null until set. An empty list and
             * a null list are different states, and a caller must handle both.
             */
            private List<DetailBean> detail;

            public String getSearch_mode () {
                return search_mode;
            }

            public int getTotal () {
                return total;
            }

            public boolean isAggregation_display () {
                return aggregation_display;
            }

            public boolean isHas_more () {
                return has_more;
            }

            /**
             * Returns the very list stored by setDetail, so sorting or removing through it changes
             * this bean's state.
             */
            public List<DetailBean> getDetail () {
                return detail;
            }

            public void setSearch_mode (String search_mode) {
                this.search_mode = search_mode;
            }

            public void setTotal (int total) {
                this.total = total;
            }

            public void setAggregation_display (boolean aggregation_display) {
                this.aggregation_display = aggregation_display;
            }

            public void setHas_more (boolean has_more) {
                this.has_more = has_more;
            }

            public void setDetail (List<DetailBean> detail) {
                this.detail = detail;
            }

            /**
             * One search hit. Its 44 fields are all independent, so this class never keeps related
             * values such as waybill_status and waybill_status_desc in step.
             */
            public static class DetailBean {

                /**
                 * can_out is only a stored flag; no logic here derives it from the status fields.
                 */
                private boolean can_out;
                private String customer_name;
                /**
                 * first_in_time, last_out_time and time are longs, so values beyond the int range
                 * fit. Their unit and epoch are not defined here.
                 */
                private long first_in_time;
                /**
                 * fulfillment_status and fulfillment_status_desc are set separately, and the
                 * description is not derived from the code.
                 */
                private int fulfillment_status;
                private String fulfillment_status_desc;
                /**
                 * id and package_id are two separate strings that this class never links or
                 * compares.
                 */
                private String id;
                /**
                 * inventory_date is an int, unlike the long time fields, so it cannot hold a value
                 * outside the int range.
                 */
                private int inventory_date;
                /**
                 * The getter isIs_new_customer makes the property name is_new_customer, matching
                 * the field.
                 */
                private boolean is_new_customer;
                /**
                 * is_stay and stay are distinct fields with distinct properties: is_stay comes
                 * from isIs_stay and stay from isStay. Setting one leaves the other unchanged, so
                 * the two can disagree.
                 */
                private boolean is_stay;
                private long last_out_time;
                /**
                 * mobile, mobile_id and mobile_last_four are independent strings. mobile_last_four
                 * is not computed from mobile, so setting mobile alone leaves mobile_last_four
                 * null.
                 */
                private String mobile;
                private String mobile_id;
                private String mobile_last_four;
                private int mobile_type;
                /**
                 * multi, multi_count and multiple_package are not linked here: multi_count can be
                 * 3 while multi reads false, since nothing ties them together.
                 */
                private boolean multi;
                private int multi_count;
                private boolean multiple_package;
                /**
                 * notify_status and sms_notify_status are separate ints, each defaulting to 0.
                 */
                private int notify_status;
                /**
                 * operate_mode, package_type and type are raw ints. Any int is accepted, and an
                 * unset one reads 0.
                 */
                private int operate_mode;
                private String package_id;
                private int package_type;
                /**
                 * pickup_code is a string, so leading zeros or letters are kept exactly as given.
                 * Its colors live in the separate pickup_code_color bean.
                 */
                private String pickup_code;
                /**
                 * A nested bean that stays null unless set, so reading its colors needs a null
                 * check first.
                 */
                private PickupCodeColorBean pickup_code_color;
                private String remark;
                /**
                 * returned_images is held as a single string rather than a list, and this class
                 * does not split it.
                 */
                private String returned_images;
                private String returned_message;
                /**
                 * returned_reason is a raw int stored next to the free-text returned_message, and
                 * neither is derived from the other.
                 */
                private int returned_reason;
                /**
                 * shelf_number is a free string and is not derived from pickup_code.
                 */
                private String shelf_number;
                private int sms_notify_status;
                private String station_code;
                private boolean stay;
                /**
                 * stay_days is an int defaulting to 0 and is not computed from first_in_time or
                 * time.
                 */
                private int stay_days;
                /**
                 * tag is a single string, separate from tag_list, so setting one does not fill the
                 * other.
                 */
                private String tag;
                /**
                 * temp_site_code is an int while station_code is a string, and the two are stored
                 * separately.
                 */
                private int temp_site_code;
                private long time;
                private int type;
                /**
                 * waybill_code, wp_code and wp_name are independent strings, with no check that
                 * they belong together.
                 */
                private String waybill_code;
                /**
                 * This waybill_status is separate from the waybill_status inside each button's
                 * TrackInfoBean, and the two copies are never synchronized.
                 */
                private int waybill_status;
                /**
                 * Color values are kept as plain strings with no format check, so any text is
                 * accepted and returned unchanged.
                 */
                private String waybill_status_color;
                private String waybill_status_desc;
                private String wp_code;
                private String wp_name;
                /**
                 * btn_list and tag_list are stored and returned by reference and are null until
                 * set.
                 */
                private List<BtnListBean> btn_list;
                private List<TagListBean> tag_list;

                public boolean isCan_out () {
                    return can_out;
                }

                public String getCustomer_name () {
                    return customer_name;
                }

                public long getFirst_in_time () {
                    return first_in_time;
                }

                public int getFulfillment_status () {
                    return fulfillment_status;
                }

                public String getFulfillment_status_desc () {
                    return fulfillment_status_desc;
                }

                public String getId () {
                    return id;
                }

                public int getInventory_date () {
                    return inventory_date;
                }

                public boolean isIs_new_customer () {
                    return is_new_customer;
                }

                public boolean isIs_stay () {
                    return is_stay;
                }

                public long getLast_out_time () {
                    return last_out_time;
                }

                public String getMobile () {
                    return mobile;
                }

                public String getMobile_id () {
                    return mobile_id;
                }

                public String getMobile_last_four () {
                    return mobile_last_four;
                }

                public int getMobile_type () {
                    return mobile_type;
                }

                public boolean isMulti () {
                    return multi;
                }

                public int getMulti_count () {
                    return multi_count;
                }

                public boolean isMultiple_package () {
                    return multiple_package;
                }

                public int getNotify_status () {
                    return notify_status;
                }

                public int getOperate_mode () {
                    return operate_mode;
                }

                public String getPackage_id () {
                    return package_id;
                }

                public int getPackage_type () {
                    return package_type;
                }

                public String getPickup_code () {
                    return pickup_code;
                }

                /**
                 * Returns the nested bean itself, not a copy, so setting colors on the returned
                 * object changes this DetailBean's data.
                 */
                public PickupCodeColorBean getPickup_code_color () {
                    return pickup_code_color;
                }

                public String getRemark () {
                    return remark;
                }

                public String getReturned_images () {
                    return returned_images;
                }

                public String getReturned_message () {
                    return returned_message;
                }

                public int getReturned_reason () {
                    return returned_reason;
                }

                public String getShelf_number () {
                    return shelf_number;
                }

                public int getSms_notify_status () {
                    return sms_notify_status;
                }

                public String getStation_code () {
                    return station_code;
                }

                public boolean isStay () {
                    return stay;
                }

                public int getStay_days () {
                    return stay_days;
                }

                public String getTag () {
                    return tag;
                }

                public int getTemp_site_code () {
                    return temp_site_code;
                }

                public long getTime () {
                    return time;
                }

                public int getType () {
                    return type;
                }

                public String getWaybill_code () {
                    return waybill_code;
                }

                public int getWaybill_status () {
                    return waybill_status;
                }

                public String getWaybill_status_color () {
                    return waybill_status_color;
                }

                public String getWaybill_status_desc () {
                    return waybill_status_desc;
                }

                public String getWp_code () {
                    return wp_code;
                }

                public String getWp_name () {
                    return wp_name;
                }

                /**
                 * Returns the stored list itself, so changes a caller makes to it show up in later
                 * calls on this DetailBean.
                 */
                public List<BtnListBean> getBtn_list () {
                    return btn_list;
                }

                public List<TagListBean> getTag_list () {
                    return tag_list;
                }

                public void setCan_out (boolean can_out) {
                    this.can_out = can_out;
                }

                public void setCustomer_name (String customer_name) {
                    this.customer_name = customer_name;
                }

                public void setFirst_in_time (long first_in_time) {
                    this.first_in_time = first_in_time;
                }

                public void setFulfillment_status (int fulfillment_status) {
                    this.fulfillment_status = fulfillment_status;
                }

                public void setFulfillment_status_desc (String fulfillment_status_desc) {
                    this.fulfillment_status_desc = fulfillment_status_desc;
                }

                public void setId (String id) {
                    this.id = id;
                }

                public void setInventory_date (int inventory_date) {
                    this.inventory_date = inventory_date;
                }

                public void setIs_new_customer (boolean is_new_customer) {
                    this.is_new_customer = is_new_customer;
                }

                public void setIs_stay (boolean is_stay) {
                    this.is_stay = is_stay;
                }

                public void setLast_out_time (long last_out_time) {
                    this.last_out_time = last_out_time;
                }

                public void setMobile (String mobile) {
                    this.mobile = mobile;
                }

                public void setMobile_id (String mobile_id) {
                    this.mobile_id = mobile_id;
                }

                public void setMobile_last_four (String mobile_last_four) {
                    this.mobile_last_four = mobile_last_four;
                }

                public void setMobile_type (int mobile_type) {
                    this.mobile_type = mobile_type;
                }

                public void setMulti (boolean multi) {
                    this.multi = multi;
                }

                public void setMulti_count (int multi_count) {
                    this.multi_count = multi_count;
                }

                public void setMultiple_package (boolean multiple_package) {
                    this.multiple_package = multiple_package;
                }

                public void setNotify_status (int notify_status) {
                    this.notify_status = notify_status;
                }

                public void setOperate_mode (int operate_mode) {
                    this.operate_mode = operate_mode;
                }

                public void setPackage_id (String package_id) {
                    this.package_id = package_id;
                }

                public void setPackage_type (int package_type) {
                    this.package_type = package_type;
                }

                public void setPickup_code (String pickup_code) {
                    this.pickup_code = pickup_code;
                }

                /**
                 * Stores the reference given; passing null clears the colors.
                 */
                public void setPickup_code_color (PickupCodeColorBean pickup_code_color) {
                    this.pickup_code_color = pickup_code_color;
                }

                public void setRemark (String remark) {
                    this.remark = remark;
                }

                public void setReturned_images (String returned_images) {
                    this.returned_images = returned_images;
                }

                public void setReturned_message (String returned_message) {
                    this.returned_message = returned_message;
                }

                public void setReturned_reason (int returned_reason) {
                    this.returned_reason = returned_reason;
                }

                public void setShelf_number (String shelf_number) {
                    this.shelf_number = shelf_number;
                }

                public void setSms_notify_status (int sms_notify_status) {
                    this.sms_notify_status = sms_notify_status;
                }

                public void setStation_code (String station_code) {
                    this.station_code = station_code;
                }

                public void setStay (boolean stay) {
                    this.stay = stay;
                }

                public void setStay_days (int stay_days) {
                    this.stay_days = stay_days;
                }

                public void setTag (String tag) {
                    this.tag = tag;
                }

                public void setTemp_site_code (int temp_site_code) {
                    this.temp_site_code = temp_site_code;
                }

                public void setTime (long time) {
                    this.time = time;
                }

                public void setType (int type) {
                    this.type = type;
                }

                public void setWaybill_code (String waybill_code) {
                    this.waybill_code = waybill_code;
                }

                public void setWaybill_status (int waybill_status) {
                    this.waybill_status = waybill_status;
                }

                public void setWaybill_status_color (String waybill_status_color) {
                    this.waybill_status_color = waybill_status_color;
                }

                public void setWaybill_status_desc (String waybill_status_desc) {
                    this.waybill_status_desc = waybill_status_desc;
                }

                public void setWp_code (String wp_code) {
                    this.wp_code = wp_code;
                }

                public void setWp_name (String wp_name) {
                    this.wp_name = wp_name;
                }

                /**
                 * Stores the given list reference as is, so a later change to that list by the
                 * caller is visible here.
                 */
                public void setBtn_list (List<BtnListBean> btn_list) {
                    this.btn_list = btn_list;
                }

                public void setTag_list (List<TagListBean> tag_list) {
                    this.tag_list = tag_list;
                }

                /**
                 * Colors for the pickup code: border, start, end and text, each a free string.
                 */
                public static class PickupCodeColorBean {

                    private String border_color;
                    private String end_color;
                    private String start_color;
                    private String text_color;

                    public String getBorder_color () {
                        return border_color;
                    }

                    public String getEnd_color () {
                        return end_color;
                    }

                    public String getStart_color () {
                        return start_color;
                    }

                    public String getText_color () {
                        return text_color;
                    }

                    public void setBorder_color (String border_color) {
                        this.border_color = border_color;
                    }

                    public void setEnd_color (String end_color) {
                        this.end_color = end_color;
                    }

                    public void setStart_color (String start_color) {
                        this.start_color = start_color;
                    }

                    public void setText_color (String text_color) {
                        this.text_color = text_color;
                    }
                }

                /**
                 * One button entry made of colors, a title, an int type and a TrackInfoBean, all
                 * set independently.
                 */
                public static class BtnListBean {

                    /**
                     * bg_color, border_color and title_color are plain strings passed through
                     * unchanged.
                     */
                    private String bg_color;
                    private String border_color;
                    private String title;
                    private String title_color;
                    /**
                     * track_info is null unless set, and the button's own type is unrelated to it.
                     */
                    private TrackInfoBean track_info;
                    /**
                     * type is a raw int defaulting to 0, and nothing here maps it to an action.
                     */
                    private int type;

                    public String getBg_color () {
                        return bg_color;
                    }

                    public String getBorder_color () {
                        return border_color;
                    }

                    public String getTitle () {
                        return title;
                    }

                    public String getTitle_color () {
                        return title_color;
                    }

                    /**
                     * Returns the stored TrackInfoBean object, or null if setTrack_info was never
                     * called.
                     */
                    public TrackInfoBean getTrack_info () {
                        return track_info;
                    }

                    public int getType () {
                        return type;
                    }

                    public void setBg_color (String bg_color) {
                        this.bg_color = bg_color;
                    }

                    public void setBorder_color (String border_color) {
                        this.border_color = border_color;
                    }

                    public void setTitle (String title) {
                        this.title = title;
                    }

                    public void setTitle_color (String title_color) {
                        this.title_color = title_color;
                    }

                    public void setTrack_info (TrackInfoBean track_info) {
                        this.track_info = track_info;
                    }

                    public void setType (int type) {
                        this.type = type;
                    }

                    /**
                     * page_el_sn and waybill_status are its only fields, and waybill_status reads
                     * 0 when never set.
                     */
                    public static class TrackInfoBean {

                        /**
                         * page_el_sn is kept exactly as given, with no format check.
                         */
                        private String page_el_sn;
                        private int waybill_status;

                        public String getPage_el_sn () {
                            return page_el_sn;
                        }

                        public int getWaybill_status () {
                            return waybill_status;
                        }

                        public void setPage_el_sn (String page_el_sn) {
                            this.page_el_sn = page_el_sn;
                        }

                        public void setWaybill_status (int waybill_status) {
                            this.waybill_status = waybill_status;
                        }
                    }
                }

                /**
                 * A tag entry with text plus start and end colors. Unlike CustomerTagsBean in the
                 * order-detail reply, it has neither text_color nor a value flag.
                 */
                public static class TagListBean {

                    private String end_color;
                    private String start_color;
                    private String text;

                    public String getEnd_color () {
                        return end_color;
                    }

                    public String getStart_color () {
                        return start_color;
                    }

                    public String getText () {
                        return text;
                    }

                    public void setEnd_color (String end_color) {
                        this.end_color = end_color;
                    }

                    public void setStart_color (String start_color) {
                        this.start_color = start_color;
                    }

                    public void setText (String text) {
                        this.text = text;
                    }
                }
            }
        }

}
