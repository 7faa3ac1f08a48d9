/*
 * Lighter machine reply that Machine.updateMachineSimple copies onto a full Machine when the
 * machine ids match ignoring case; its defaults match Machine's, including a face_compare_level of
 * 82.
 */
package com.daldavo.oneserver.data;

public class MachineSimple extends ResponseData {
    public String machine_id;
    public String machine_sms_name;
    public String index_image;
    public String service_phone;
    public boolean weixin_only=false;
    public boolean get_bar_code_support= false;
    public String package_code_regex ;

    public boolean must_verify_id = false;
    public boolean must_verify_id_only_capture = false;
    public float face_compare_level = 82;


    public boolean pickup_ignore_box_error = false;

}
