/*
 * Describes one box as the server reports it: board addressing, size, status, price, stock counts,
 * shelf layout coordinates, parcel and recipient data, expiry values, plus assorted SMS and
 * machine fields. It is the element type of Machine's three arrays, ChannelListWithCount and
 * QueryOther, it appears inside CheckPick and RemoteOpenCommand, and PutInBoxResponse.PutInBoxData
 * extends it. getChannelNumberReadable turns the stored channel_number into a short label, and
 * toString dumps every field this class declares.
 */
package com.daldavo.oneserver.data;

/*
 * 格口信息
 */
public class Channel extends ResponseData {
	public long pkid; // 格口ID
	public String channel_number; // 格口编号
	public String box_type; // 格口类型
	public int board_address; // 主控板ID
	public int channel_address; // 驱动板地址
	public int max_amount; // 最大存放数
	public String box_size; // 格口尺寸
	public String image_url; // 商品图片
	/**
	 * The status strings match ResponseData's BOX_STATE_ constants.
	 */
	public String box_status; // 格口状态:EMPTY,USED,APPLYED,DISABLED
	public int current_amount; // 当前数量
	public double cash_price; // 价格
	public boolean is_shelf_channel; // 是否货架格口
	public String dengtiao_sn; // 等条码
	public String receiver_phone; // 收件人手机号
	public String deliver_time; // 投递时间
	public String take_time; // 取件时间
	public String item_name; // 商品名称
	public int p_left; // 商品左边位置
	public int p_right; // 商品右边位置
	public int p_top; // 商品上部位置
	public int p_bottom; // 商品下部位置
	public String shelf_channel_number; //货架格口编号
    public String package_code; //包裹号码
    /**
     * The expiry fields start at 0, 0 and false.
     */
    public int epxired_day=0;
    public float epxired_price = 0;
    public boolean final_expired = false;
    public String verify_code;
    public String boxitem_id;
    public String sms_shunt;
    public String sms_shunt_err;
    public String channel_id;
    public String img_path;
    public boolean open_meicunsms;
    public int force_confirm;
    public String machine_sms_name;
    public String machine_yn;
    public String machine_id;

    public boolean isLinShi;

    public  boolean have_locally_pickup_mark = false;

    /**
     * Builds a short label: "???" for null, the value unchanged when it is three characters or
     * fewer, otherwise the parsed integer itself if it is 8000 or more, or that integer minus 1000
     * below 8000; for example, "1023" gives "23", "8005" stays "8005" and "12" stays "12".
     */
    public String getChannelNumberReadable(){
        if (channel_number==null){
            return "???";
        }
       if (channel_number.length()<=3){
           return channel_number;
       }else {
           try {
               // parseInt accepts leading zeros, so "01023" also parses to 1023 and gives "23".
               int code = Integer.parseInt(channel_number);
               if (code>=8000){
                   return code+"";
               }else {
                   return (code-1000)+"";
               }
           }catch (Exception e){
               // Values that are not numeric, or too large for an int, fall back to their last
               // three characters; for example, "A-105" gives "105".
               return channel_number.substring(channel_number.length()-3);
           }
       }
    }

    /**
     * Prints the fields this class declares but not the inherited code and error.
     */
    @Override
    public String toString() {
		return "Channel{" +
				"pkid=" + pkid +
				", channel_number='" + channel_number + '\'' +
				", box_type='" + box_type + '\'' +
				", board_address=" + board_address +
				", channel_address=" + channel_address +
				", max_amount=" + max_amount +
				", box_size='" + box_size + '\'' +
				", image_url='" + image_url + '\'' +
				", box_status='" + box_status + '\'' +
				", current_amount=" + current_amount +
				", cash_price=" + cash_price +
				", is_shelf_channel=" + is_shelf_channel +
				", dengtiao_sn='" + dengtiao_sn + '\'' +
				", receiver_phone='" + receiver_phone + '\'' +
				", deliver_time='" + deliver_time + '\'' +
				", take_time='" + take_time + '\'' +
				", item_name='" + item_name + '\'' +
				", p_left=" + p_left +
				", p_right=" + p_right +
				", p_top=" + p_top +
				", p_bottom=" + p_bottom +
				", shelf_channel_number='" + shelf_channel_number + '\'' +
				", package_code='" + package_code + '\'' +
				", epxired_day=" + epxired_day +
				", epxired_price=" + epxired_price +
				", final_expired=" + final_expired +
				", verify_code='" + verify_code + '\'' +
				", boxitem_id='" + boxitem_id + '\'' +
				", sms_shunt='" + sms_shunt + '\'' +
				", sms_shunt_err='" + sms_shunt_err + '\'' +
				", channel_id='" + channel_id + '\'' +
				", img_path='" + img_path + '\'' +
				", open_meicunsms=" + open_meicunsms +
				", force_confirm=" + force_confirm +
				", machine_sms_name='" + machine_sms_name + '\'' +
				", machine_yn='" + machine_yn + '\'' +
				", machine_id='" + machine_id + '\'' +
				", isLinShi=" + isLinShi +
                ", have_locally_pickup_mark=" + have_locally_pickup_mark +
				'}';
	}
}
