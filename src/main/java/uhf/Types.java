/*
 * Holds the constant values for a reader command protocol: one-byte command codes, the response
 * codes that answer them, sensor tag type codes, antenna selectors, sizes and result markers. The
 * class has no methods or state, and every member is a static final primitive or String set from a
 * constant, so Java inlines each value into the code that reads it, and changing one means
 * recompiling those callers too.
 */
package uhf;

public class Types {

    public static final int FREQUENCY_POINT_NUM = 128;

    /**
     * ID_LEN through PACKET_TAIL are int sizes rather than protocol bytes, so they need no cast
     * and can be used directly as array lengths or loop bounds.
     */
    public static final int ID_LEN = 5;
    public static final int PWD_LEN = 4;
    public static final int EPC_LEN = 16;
    public static final int FLITER_LEN = 2;
    public static final int PACKET_16 = 16;
    public static final int PACKET_TAIL = 2;

    /**
     * SHORT_ANT and LONG_ANT occupy different single bits (0x01 is bit 0, 0x08 is bit 3), so
     * OR-ing them gives 0x09 without either masking the other.
     */
    public static final byte SHORT_ANT = 0x01; //短距离天线
    public static final byte LONG_ANT = 0x08;  //长距离天线

    public static final int DEV_COMMAND_LEN = 7;

    /**
     * COMMAND_MAX_LEN is an int because 128 is above byte's maximum of 127; stored in a byte it
     * would wrap to -128.
     */
    public static final int COMMAND_MAX_LEN = 128;

    /**
     * READ_WRITE_TIMEOUT, SET_READ_WRITE_TIMEOUT and SET_POWER all equal 0x00, and
     * GET_READ_WRITE_TIMEOUT equals SET_GPIO at 0x01; Java rejects duplicate case labels, so one
     * switch over a byte cannot list two of these names.
     */
    public static final byte READ_WRITE_TIMEOUT = 0X00;
    public static final byte SET_READ_WRITE_TIMEOUT = 0x00;
    public static final byte GET_READ_WRITE_TIMEOUT = 0x01;

    //冷链宝Sensor标签类型
    public static final byte SensorTags_LTU27 = 0x01;
    public static final byte SensorTags_LTU = 0x02;
    public static final byte SensorTags_RFM = 0x20;
    public static final byte SensorTags_NMV2D = 0x30;

    public static final int INVALID_VALUE = -1;
    public static final String INITIALVALUE = "ERROR";
    public static final String OK = "OK";

    /**
     * For command codes below 0x30, each paired response here is the command plus 0x80: SET_POWER
     * 0x00 is answered by SET_POWER_RESPOND 0x80, and GET_FIRM_VERSION 0x0B by 0x8B.
     */
    public static final byte SET_POWER = 0x00;
    public static final byte SET_RF_LINK = 0x03;
    public static final byte SET_GEN2 = 0x07;
    public static final byte SET_WORK_ANT = 0x08;
    public static final byte SET_FREQUENCY_AREA = 0x09;

    public static final byte GET_FIRM_VERSION = 0x0B;
    public static final byte GET_POWER = 0x0C;
    public static final byte GET_FREQUENCY_POINT = 0x0D;
    public static final byte GET_RF_LINK = 0x0E;
    public static final byte GET_WORK_ANT = 0x10;
    public static final byte GET_FREQUENCY_AREA = 0x11;
    public static final byte GET_TEMPERATURE = 0x12;
    public static final byte GET_GEN2 = 0x14;
    public static final byte START_SINGLE_EPC = 0x16;
    public static final byte STOP_MULTI_EPC = 0x18;
    public static final byte GET_WORK_MODE = 0x34;
    public static final byte GET_EPC = 0x44;
    public static final byte STM32_EXTEND = 0x5B;
    /**
     * Values of 0x80 or more need the (byte) cast because Java's byte is signed; 0xF1 is 241 but
     * is stored as -15, so a byte read into an int as 0 to 255 must be masked with & 0xFF before
     * it is compared.
     */
    public static final byte GET_MULTI_ID = (byte) 0XF1;
    public static final byte GET_CARRIER = 0x0F;//获得载波频率
    public static final byte GET_CARRIER_RESPOND = (byte) 0x8F;

    /**
     * ANDROID_MACHINE 0x70 and ANDROID_MACHINE_RESPOND 0xC0 differ by 0x50, so this response
     * cannot be derived from its command with the fixed offsets that the other pairs use.
     */
    public static final byte ANDROID_MACHINE = 0x70;
    public static final byte ACOUSTO_OPTIC_TAGS_FUNCTION = (byte) 0xF9; //声光标签透传协议
    public static final byte ACOUSTO_OPTIC_EXPANSION_TAGS_RESPOND = (byte) 0xF6;//声光拓展透传协议
    public static final byte ACOUSTO_OPTIC_TAGS_ALARM_RESPOND = (byte) 0xF5;//声光报警透传响应
    public static final byte ACOUSTO_OPTIC_TAGS_WORK = (byte) 0xF4;//声光标签工作


    public static final byte KILL_TAGS = 0x1C; //销毁标签
    public static final byte LOCK_TAGS = 0x1B; //锁标签
    /**
     * From 0x30 upward, each paired response here is the command plus 0x90 instead: SET_EPC 0x43
     * pairs with SET_EPC_RESPOND 0xD3, and INVENTORY_DATA 0x4A with INVENTORY_RESPOND 0xDA.
     */
    public static final byte SET_EPC = 0x43;   //设置标签EPC
    public static final byte INVENTORY_DATA = 0x4A;
    public static final byte INVENTORY_RESPOND = (byte) 0xDA;
    public static final byte FRAME_CMD_PORT_INVENTORY_MUL = 0x4F;
    public static final byte SET_TAGFOCUS = 0x29;
    public static final byte START_MULTI_EPC = 0x17;
    public static final byte DOWN_DATA = (byte) 0xFA;
    public static final byte START_INFO = (byte) 0xF3;

    /**
     * START_Battery_EPC has the same value, 0xF7, as READ_LTU27_TAGS_RESPOND, so the two cannot be
     * told apart by value.
     */
    public static final byte START_Battery_EPC = (byte) 0xF7;
    public static final byte ANDROID_MACHINE_RESPOND = (byte) 0xC0;
    public static final byte SET_POWER_RESPOND = (byte) 0x80;
    public static final byte SET_RF_LINK_RESPOND = (byte) 0x83;
    public static final byte GET_FIRM_VERSION_RESPOND = (byte) 0x8B;
    public static final byte GET_POWER_RESPOND = (byte) 0x8C;
    public static final byte GET_FREQUENCY_POINT_RESPOND = (byte) 0x8D;
    public static final byte GET_RF_LINK_RESPOND = (byte) 0x8E;
    public static final byte GET_FREQUENCY_AREA_RESPOND = (byte) 0x91;
    public static final byte DOWN_DATA_RESPOND = (byte) 0xFB;

    //获取工作过程中中断命令
    public static final byte GET_WORK_INTERRUPTED = 0x1E;
    public static final byte GET_WORK_INTERRUPTED_RESPOND = (byte) 0x9E;
    /**
     * SET_WORK_INTERRUPTED and SET_SINGLE_CHANNEL_ANT are both 0x1D, so the single response
     * constant 0x9D is the answer to either name.
     */
    public static final byte SET_WORK_INTERRUPTED = 0x1D;
    public static final byte SET_SINGLE_CHANNEL_ANT = 0x1D;
    public static final byte SET_SINGLE_CHANNEL_ANT_RESPOND = (byte) 0x9D;
    //销毁标签命令响应
    public static final byte KILL_TAGS_RESPOND = (byte) 0x9C;
    public static final byte LOCK_TAGS_RESPOND = (byte) 0x9B;
    public static final byte SET_BEEP = 0x49;
    public static final byte SET_BEEP_RESPOND = (byte) 0xD9;

    public static final byte SET_CARRIER = 0x05;
    public static final byte SET_FREQUENCY_POINT = 0x02;

    public static final byte SET_WORK_TIME = 0x1F;
    public static final byte SET_WORK_TIME_RESPOND = (byte) 0x9F;
    public static final byte GET_WORK_TIME = 0x20;
    public static final byte GET_WORK_TIME_RESPOND = (byte) 0xA0;
    public static final byte SET_FASTID = 0x21;
    public static final byte SET_FASTID_RESPOND = (byte) 0xA1;
    public static final byte GET_FASTID = 0x22;
    public static final byte GET_FASTID_RESPOND = (byte) 0xA2;
    public static final byte SET_TAGFOCUS_RESPOND = (byte) 0xA9;
    public static final byte GET_TAGFOCUS = 0x2A;
    public static final byte GET_TAGFOCUS_RESPOND = (byte) 0xAA;
    public static final byte SET_QT = 0x26;
    public static final byte SET_QT_RESPOND = (byte) 0xA6;
    public static final byte GET_QT = 0x27;
    public static final byte GET_QT_RESPOND = (byte) 0xA7;
    public static final byte GET_COMMUNICATION_INFO = 0x2B;
    public static final byte GET_COMMUNICATION_INFO_RESPOND = (byte) 0xAB;
    public static final byte SET_COMMUNICATION_INFO = 0x33;
    public static final byte SET_COMMUNICATION_INFO_RESPOND = (byte) 0xC3;

    //返回错误
    public static final byte ERROR_RESPOND = 0x0A;

    public static final byte HEART_BEAT = 0x40;//心跳
    public static final byte SET_WORK_ANT_RESPOND = (byte) 0x88;
    public static final byte SET_EPC_RESPOND = (byte) 0xD3;

    public static final byte SET_GEN2_RESPOND = (byte) 0x87;
    public static final byte SET_FREQUENCY_AREA_RESPOND = (byte) 0x89;
    public static final byte GET_WORK_ANT_RESPOND = (byte) 0x90;
    public static final byte GET_TEMPERATURE_RESPOND = (byte) 0x92;
    public static final byte GET_GEN2_RESPOND = (byte) 0x94;
    public static final byte START_SINGLE_EPC_RESPOND = (byte) 0x96;
    public static final byte GET_WORK_MODE_RESPOND = (byte) 0xC4;
    public static final byte GET_EPC_RESPOND = (byte) 0xD4;//获取EPC


    public static final byte GET_HARD_VERSION = 0x0A; //查询硬件版本号
    public static final byte GET_HARD_VERSION_RESPOND = (byte) 0x8A;

    public static final byte STOP_MULTI_EPC_RESPOND = (byte) 0x98;
    public static final byte WRITE_TAGS = 0x1A; //写标签

    /**
     * The 0xF5 to 0xF9 codes do not follow either offset step, and Set_Tag_Temp shares 0xF6 with
     * ACOUSTO_OPTIC_EXPANSION_TAGS_RESPOND.
     */
    public static final byte READ_SENSOR_TAGS_RESPOND = (byte) 0xF8;//读取冷链宝透传信息
    public static final byte READ_LTU27_TAGS_RESPOND = (byte) 0xF7;//读取冷链宝27透传信息
    public static final byte Set_Tag_Temp = (byte) 0xF6;//设置冷链固定用户内容
    public static final byte Storage_Dev_Send = (byte) 0xE1;
    public static final byte START_MULTI_EPC_RESPOND = (byte) 0x97;

    public static final byte READ_TAGS = 0x19;
    public static final byte READ_TAGS_RESPOND = (byte) 0x99;
    public static final byte WRITE_TAGS_RESPOND = (byte) 0x9A;
    public static final byte MULTI_TAGS_USER = 0x79;//组播
    /**
     * DOOR_STATE and DOOR_STATE_RESPOND are both 0xDC, which is SEL_DOOR_STATE 0x4C plus 0x90.
     */
    public static final byte DOOR_STATE = (byte) 0xDC;
    public static final byte SEL_DOOR_STATE = 0x4C;
    public static final byte DOOR_STATE_RESPOND = (byte) 0xDC;
    public static final byte GET_ACCESS_DIR_RESPOND = (byte) 0xDB;
    public static final byte STM32_EXTEND_RESPOND = (byte) 0xEB; //拓展响应
    public static final byte MUILT_ID_RESPOND = (byte) 0xDD;
    /**
     * OPER_OK is 0 but OPER_SUCCESS is 1, the same value as CHECK_DATA, so checking a result
     * against one of these gives a different outcome from checking it against the other.
     */
    public static final int OPER_OK = 0; //成功
    public static final int OPER_SUCCESS = 1;
    public static final int CHECK_DATA = 1; //检查命令的参数
    public static final byte SET_FREQUENCY_POINT_RESPOND = (byte) 0x82;

    public static final byte GET_NET_NOTICE = 0x3A; //获取网络状态
    public static final byte SET_SIM_INFO = 0x3C; //SIM卡APN，APNName，APNPassword
    public static final byte GET_SIM_RESPOND = (byte) 0xCB; //SIM卡APN，APNName，APNPassword
    public static final byte SET_SIM_RESPOND = (byte) 0xCC; //SIM卡APN，APNName，APNPassword
    public static final byte SET_FACTORY = 0x3D; //复位
    public static final byte NET_NAME = 0x56;
    public static final byte NET_NAME_RESPOND = (byte) 0xE6;
    public static final byte SET_WORK_MODE = 0x37; //设置工作模式
    public static final byte SET_WORK_MODE_RESPOND = (byte) 0xC7; //设置工作模式响应
    public static final byte SET_MAC_ADD = 0x38;
    public static final byte SET_MAC_ADD_RESPOND = (byte) 0xC8;
    public static final byte GET_MAC_ADD = 0x39;
    public static final byte GET_MAC_ADD_RESPOND = (byte) 0xC9;
    /**
     * SET_FARSENSE 0x9a is the same byte as WRITE_TAGS_RESPOND and, unlike the command codes
     * around it, sits at or above 0x80.
     */
    public static final byte SET_FARSENSE = (byte) 0x9a;
    public static final byte GET_GPS = (byte) 0xE4;
    public static final byte Get_ThroughData_Respond = (byte) 0xE5;

    public static final byte SET_GPIO_DELAY = 0x3E;
    public static final byte SET_GPIO_DELAY_RESPOND = (byte) 0xCE;
    public static final byte SET_WIFI = 0x3F;
    public static final byte SET_WIFI_RESPOND = (byte) 0xCF;

    public static final byte Send_ThroughData = 0x55;
    public static final byte SET_GPIO = 0x01;
    public static final byte SET_GPIO_RESPOND = (byte) 0x81; //-127
    public static final byte GET_WIFI = 0x41;
    public static final byte GET_WIFI_RESPOND = (byte) 0xD1;
    public static final byte Storage_PC_Send = 0x51;
    public static final byte AntPercentage = (byte) 0xAC;

    public static final byte GET_GPIO = 0x13;
    public static final byte GET_GPIO_RESPOND = (byte) 0x93; //-109
    public static final byte SET_CARRIER_RESPOND = (byte) 0x85; //-123

    //冷链宝65升级9200透传命令
    public static final byte SET_MODULE_VERSION_9200_RESPOND = (byte) 0xFE;
    /**
     * SET_EAT 0x52 and GET_EAT 0x53 are answered by 0xE2 and 0xE3, following the plus-0x90 step.
     */
    public static final byte GET_EAT = 0x53;
    public static final byte GET_EAT_RESPOND = (byte) 0xE3;
    public static final byte GET_MODULE_VERSION_9200_RESPOND = (byte) 0xFD;
    public static final byte SET_EAT = 0x52;
    public static final byte SET_EAT_RESPOND = (byte) 0xE2;

    /**
     * The four MQTT commands run consecutively from 0x45 to 0x48, and their responses run from
     * 0xD5 to 0xD8 in the same order.
     */
    public static final byte SET_MQTT = 0x45;
    public static final byte SET_MQTT_RESPOND = (byte) 0xD5;
    public static final byte GET_MQTT = 0x46;
    public static final byte GET_MQTT_RESPOND = (byte) 0xD6;
    public static final byte SET_MQTT_THEME = 0x47;
    public static final byte SET_MQTT_THEME_RESPOND = (byte) 0xD7;
    public static final byte GET_MQTT_THEME = 0x48;
    public static final byte GET_MQTT_THEME_RESPOND = (byte) 0xD8;
    public static final byte GET_SIM_INFO = 0x3B; //SIM卡APN，APNName，APNPassword
    /**
     * MODULE_CONFIG 0x15 is answered by 0x95, following the plus-0x80 step for codes below 0x30.
     */
    public static final byte MODULE_CONFIG = 0x15;      //模块识别标签，输入天线数量，协议，区域
    public static final byte MODULE_CONFIG_RESPOND = (byte) 0x95;

}
