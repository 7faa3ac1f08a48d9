/*
 * Check-in reply whose defaults mark the machine as found and every operation as enabled, with no
 * warning and an empty message.
 */
package com.daldavo.oneserver.data;

public class MachineCheckinResponse extends ResponseData {
    public boolean machine_found = true;
    public boolean show_warning_message = false;
    public boolean is_deliver_enable = true;
    public boolean is_get_enabled = true;
    public boolean is_post_enabled = true;
    public String message_to_show = "";


}
