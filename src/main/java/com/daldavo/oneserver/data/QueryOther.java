package com.daldavo.oneserver.data;

import java.util.List;

/*网络接口
 * 
 */
public class QueryOther extends BaseResponse {
	//在取件时候 type赋值没有包裹1(投递) 2 已存在的取件码（获取）类型 3,锁定
	 //在选择再次操作界面type值为big_text赋值
    public List<Channel> data;
    /**
     * data stays null unless the response includes a channel list.
     */
    public int type;//整型或大文本
    public String type_msg;
}
