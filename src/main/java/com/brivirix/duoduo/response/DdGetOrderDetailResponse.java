/*
 * Holds the reply of an order-detail lookup as a tree of mutable beans. The top level carries
 * success and a ResultDTO, which holds waybill and carrier fields plus a list of CustomerListBean;
 * each CustomerListBean holds a list of CustomerTagsBean. Every class only stores and returns
 * values, and nothing is validated, converted or computed. Accessor names keep the underscores of
 * the fields, so JavaBeans property names match the field names exactly: for example,
 * getWaybill_code gives the property waybill_code. Nested classes are static and declare no
 * constructor, so each can be created alone through its default constructor.
 */
package com.brivirix.duoduo.response;

import java.util.List;

/**
 * Unlike BaseResponse, there is no error code or message here. success is the only failure signal
 * this type can carry, and it reads false both when reported false and when never set.
 */
public class DdGetOrderDetailResponse {

        /**
         * Null until setResult is called, so callers reading nested fields must check it first.
         */
        private ResultDTO result;
        private boolean success;

        public ResultDTO getResult () {
            return result;
        }

        public boolean isSuccess () {
            return success;
        }

        public void setResult (ResultDTO result) {
            this.result = result;
        }

        public void setSuccess (boolean success) {
            this.success = success;
        }

        /**
         * Fields are private with a getter and setter each. Primitive ints and booleans default to
         * 0 and false, so an absent value cannot be told apart from an explicit 0 or false.
         */
        public static class ResultDTO {

            private String additional_info;
            private boolean allow_pre_query;
            private boolean has_off_line_record;
            /**
             * The boolean getter is isIs_virtual, so the JavaBeans property name is is_virtual,
             * keeping the field's own prefix rather than becoming virtual.
             */
            private boolean is_virtual;
            /**
             * mobile_recognize, platform_delivery and type are kept as raw ints. No code here maps
             * them to meanings, so any value an int can hold is accepted.
             */
            private int mobile_recognize;
            private int platform_delivery;
            private boolean play_customer_none;
            private boolean show_floating_layer;
            private int type;
            private String waybill_code;
            /**
             * wp_code and wp_name are independent strings, and nothing keeps them consistent with
             * each other.
             */
            private String wp_code;
            private String wp_name;
            /**
             * setCustomer_list keeps the given list and getCustomer_list returns that same object,
             * so changes made through either are seen by the other. It stays null if never set.
             */
            private List<CustomerListBean> customer_list;
            /**
             * The wildcard element type means readers get elements only as Object and cannot add
             * anything but null. No class here models the list's contents.
             */
            private List<?> waybill_type_tag_list;

            public String getAdditional_info () {
                return additional_info;
            }

            public boolean isAllow_pre_query () {
                return allow_pre_query;
            }

            public boolean isHas_off_line_record () {
                return has_off_line_record;
            }

            public boolean isIs_virtual () {
                return is_virtual;
            }

            public int getMobile_recognize () {
                return mobile_recognize;
            }

            public int getPlatform_delivery () {
                return platform_delivery;
            }

            public boolean isPlay_customer_none () {
                return play_customer_none;
            }

            public boolean isShow_floating_layer () {
                return show_floating_layer;
            }

            public int getType () {
                return type;
            }

            public String getWaybill_code () {
                return waybill_code;
            }

            public String getWp_code () {
                return wp_code;
            }

            public String getWp_name () {
                return wp_name;
            }

            public List<CustomerListBean> getCustomer_list () {
                return customer_list;
            }

            public List<?> getWaybill_type_tag_list () {
                return waybill_type_tag_list;
            }

            public void setAdditional_info (String additional_info) {
                this.additional_info = additional_info;
            }

            public void setAllow_pre_query (boolean allow_pre_query) {
                this.allow_pre_query = allow_pre_query;
            }

            public void setHas_off_line_record (boolean has_off_line_record) {
                this.has_off_line_record = has_off_line_record;
            }

            public void setIs_virtual (boolean is_virtual) {
                this.is_virtual = is_virtual;
            }

            public void setMobile_recognize (int mobile_recognize) {
                this.mobile_recognize = mobile_recognize;
            }

            public void setPlatform_delivery (int platform_delivery) {
                this.platform_delivery = platform_delivery;
            }

            public void setPlay_customer_none (boolean play_customer_none) {
                this.play_customer_none = play_customer_none;
            }

            public void setShow_floating_layer (boolean show_floating_layer) {
                this.show_floating_layer = show_floating_layer;
            }

            public void setType (int type) {
                this.type = type;
            }

            public void setWaybill_code (String waybill_code) {
                this.waybill_code = waybill_code;
            }

            public void setWp_code (String wp_code) {
                this.wp_code = wp_code;
            }

            public void setWp_name (String wp_name) {
                this.wp_name = wp_name;
            }

            public void setCustomer_list (List<CustomerListBean> customer_list) {
                this.customer_list = customer_list;
            }

            public void setWaybill_type_tag_list (List<?> waybill_type_tag_list) {
                this.waybill_type_tag_list = waybill_type_tag_list;
            }

            /**
             * One element of customer_list, holding identity, phone and status fields plus its own
             * tag list, each set independently.
             */
            public static class CustomerListBean {

                /**
                 * confidence_type, customer_type, name_source and status are raw ints that read 0
                 * when unset. This code attaches no meaning to any value.
                 */
                private int confidence_type;
                private String customer_extend_info;
                private String customer_name;
                private int customer_type;
                /**
                 * desensitization is only a stored flag; nothing in this class alters mobile or
                 * customer_name based on it.
                 */
                private boolean desensitization;
                /**
                 * mobile and mobile_desc are separate strings, and mobile_type is a separate int,
                 * so setting one does not touch the others.
                 */
                private String mobile;
                private String mobile_desc;
                private int mobile_type;
                private int name_source;
                /**
                 * isNew_customer gives the property new_customer, while the package search's
                 * DetailBean uses is_new_customer, so the two replies name this kind of flag
                 * differently.
                 */
                private boolean new_customer;
                private int status;
                private String tip;
                /**
                 * The list is stored and returned as is, the same way as customer_list, and is
                 * null until set.
                 */
                private List<CustomerTagsBean> customer_tags;

                public int getConfidence_type () {
                    return confidence_type;
                }

                public String getCustomer_extend_info () {
                    return customer_extend_info;
                }

                public String getCustomer_name () {
                    return customer_name;
                }

                public int getCustomer_type () {
                    return customer_type;
                }

                public boolean isDesensitization () {
                    return desensitization;
                }

                public String getMobile () {
                    return mobile;
                }

                public String getMobile_desc () {
                    return mobile_desc;
                }

                public int getMobile_type () {
                    return mobile_type;
                }

                public int getName_source () {
                    return name_source;
                }

                public boolean isNew_customer () {
                    return new_customer;
                }

                public int getStatus () {
                    return status;
                }

                public String getTip () {
                    return tip;
                }

                public List<CustomerTagsBean> getCustomer_tags () {
                    return customer_tags;
                }

                public void setConfidence_type (int confidence_type) {
                    this.confidence_type = confidence_type;
                }

                public void setCustomer_extend_info (String customer_extend_info) {
                    this.customer_extend_info = customer_extend_info;
                }

                public void setCustomer_name (String customer_name) {
                    this.customer_name = customer_name;
                }

                public void setCustomer_type (int customer_type) {
                    this.customer_type = customer_type;
                }

                public void setDesensitization (boolean desensitization) {
                    this.desensitization = desensitization;
                }

                public void setMobile (String mobile) {
                    this.mobile = mobile;
                }

                public void setMobile_desc (String mobile_desc) {
                    this.mobile_desc = mobile_desc;
                }

                public void setMobile_type (int mobile_type) {
                    this.mobile_type = mobile_type;
                }

                public void setName_source (int name_source) {
                    this.name_source = name_source;
                }

                public void setNew_customer (boolean new_customer) {
                    this.new_customer = new_customer;
                }

                public void setStatus (int status) {
                    this.status = status;
                }

                public void setTip (String tip) {
                    this.tip = tip;
                }

                public void setCustomer_tags (List<CustomerTagsBean> customer_tags) {
                    this.customer_tags = customer_tags;
                }

                /**
                 * A display tag made of text, three color strings and a boolean value. None of
                 * them is parsed or checked, so a color stays whatever text was set.
                 */
                public static class CustomerTagsBean {

                    private String text;
                    private String text_color;
                    private String start_color;
                    private String end_color;
                    /**
                     * value is a primitive boolean, so a tag never given one reads false.
                     */
                    private boolean value;

                    public String getEnd_color () {
                        return end_color;
                    }

                    public String getStart_color () {
                        return start_color;
                    }

                    public String getText () {
                        return text;
                    }

                    public String getText_color () {
                        return text_color;
                    }

                    public boolean isValue () {
                        return value;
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

                    public void setText_color (String text_color) {
                        this.text_color = text_color;
                    }

                    public void setValue (boolean value) {
                        this.value = value;
                    }
                }
            }
        }

}
