/*
 * hasItems reads count and never looks at channel_list, so the two can disagree; the list starts
 * empty rather than null.
 */
package com.daldavo.oneserver.data;

import java.util.ArrayList;

public class ChannelListWithCount extends ResponseData {
    public int count;
    public ArrayList<Channel> channel_list  = new ArrayList<>();
    public boolean hasItems(){
        return count>0;
    }
}
