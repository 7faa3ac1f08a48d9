/*
 * Full machine record: hardware addresses, display and contact strings, feature flags,
 * face-compare settings, and one box list for each type. getAvaliableVendingChannel filters the
 * vending list by stock. updateMachineSimple copies a subset of fields from a lighter
 * MachineSimple reply onto this record, but only when the reply belongs to the same machine.
 */
package com.daldavo.oneserver.data;

import com.daldavo.util.Mylog;

import java.util.ArrayList;

/*
 * 机器信息
 */
public class Machine extends ResponseData {
    public String machine_id;
    public String index_image;
    public String service_phone;
    public String adderss_id_reader;
    public String adderss_scanner;
    public String adderss_bill_accepter;
    public String adderss_hopper;
    public String adderss_coin;
    public String adderss_vending_board;
    public String adderss_devliver_board;
    public String adderss_fresh_board;
    public String machine_sms_name;
    public String layout_image;
    public boolean agreement_yn;

    //机器最新的微信扫码支持标志
    public boolean get_bar_code_support = false;
    public boolean weixin_only = false;

    //机器最新的服务码
    public String server_code = "请联系客服获取";

    //取件码正则表达式
    public String package_code_regex;

    public boolean must_verify_id = false;
    public boolean must_verify_id_only_capture = false;
    public float face_compare_level = 82;

    public boolean pickup_ignore_box_error = false;
    public boolean enable_post_support = false;

    /**
     * The three lists start null; vending_array is the only one this class null-checks.
     */
    public ArrayList<Channel> deliver_array ;
    public ArrayList<Channel> vending_array ;
    public ArrayList<Channel> fresh_array ;
    
    
    //取出可用的售货格口(当前库存>0)
    public ArrayList<Channel> getAvaliableVendingChannel(){
    	// Returns a new list on each call, empty when vending_array is null; for example, stock
    	// amounts 0, 3 and 1 keep the second and third boxes.
    	ArrayList<Channel> avaliableChannel = new ArrayList<>();
    	if ( vending_array ==null){
    		return avaliableChannel;
    	}
    	for (Channel channel : vending_array) {
    		if (channel.current_amount > 0 ) {
    			avaliableChannel.add(channel);
    		}
    	}
    	return avaliableChannel;
    }
    public boolean isWeiXinOnly() {
		return weixin_only;
	}
    public void updateMachineSimple(MachineSimple simple){
        Mylog.d("called");
        // A null reply, or one whose code is not 200, changes nothing.
        if (simple==null || !simple.success()){
            return;
        }
        // Machine ids are compared ignoring case; simple.machine_id must be non-null here.
        if (!simple.machine_id.equalsIgnoreCase(Machine.this.machine_id)){
            return;
        }
        // Copied values overwrite the old ones even when they are null. server_code, layout_image,
        // agreement_yn, enable_post_support, the addresses and the lists are left as they were.
        machine_sms_name = simple.machine_sms_name;
        index_image= simple.index_image;
        service_phone = simple.service_phone;
        weixin_only = simple.weixin_only;

        this.get_bar_code_support = simple.get_bar_code_support;
        this.package_code_regex = simple.package_code_regex;
        this.must_verify_id = simple.must_verify_id;
        this.face_compare_level = simple.face_compare_level;
        this.must_verify_id_only_capture = simple.must_verify_id_only_capture;
        this.pickup_ignore_box_error = simple.pickup_ignore_box_error;
        Mylog.d("updated !");
    }
}
