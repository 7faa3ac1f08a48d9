package com.daldavo.oneserver.data;

/*
 * 格口灯条颜色的应答: the server lights the channel's strip; callers only check the code.
 */
public class DtuColor extends ResponseData {
}
