/*
 * Translates the two-digit nation code read from an identity card into a name, which IdCardReader
 * uses to fill the nationality field. The work is a single fixed switch: no state is kept, and
 * each call stands alone.
 */
package com.daldavo.idcard;

public class NationCodes {
    //译码查询表
    public static String getNationName(int which) {
        // IdCardReader also writes an empty field when the code text is not a number, so an
        // unknown code and an unreadable one end up looking the same.
        String returnNation = "";
        switch (which) {
            // For example, the code text "01" is parsed by IdCardReader to 1 and lands in this
            // case.
            case 1:
                returnNation = "汉";
                break;
            case 2:
                returnNation = "蒙古";
                break;
            case 3:
                returnNation = "回";
                break;
            case 4:
                returnNation = "藏";
                break;
            case 5:
                returnNation = "维吾尔";
                break;
            case 6:
                returnNation = "苗";
                break;
            case 7:
                returnNation = "彝";
                break;
            case 8:
                returnNation = "壮";
                break;
            case 9:
                returnNation = "布依";
                break;
            case 10:
                returnNation = "朝鲜";
                break;
            case 11:
                returnNation = "满";
                break;
            case 12:
                returnNation = "侗";
                break;
            case 13:
                returnNation = "瑶";
                break;
            case 14:
                returnNation = "白";
                break;
            case 15:
                returnNation = "土家";
                break;
            case 16:
                returnNation = "哈尼";
                break;
            case 17:
                returnNation = "哈萨克";
                break;
            case 18:
                returnNation = "傣";
                break;
            case 19:
                returnNation = "黎";
                break;
            case 20:
                returnNation = "傈僳";
                break;
            case 21:
                returnNation = "佤";
                break;
            case 22:
                returnNation = "畲";
                break;
            case 23:
                returnNation = "高山";
                break;
            case 24:
                returnNation = "拉祜";
                break;
            case 25:
                returnNation = "水";
                break;
            case 26:
                returnNation = "东乡";
                break;
            case 27:
                returnNation = "纳西";
                break;
            case 28:
                returnNation = "景颇";
                break;
            case 29:
                returnNation = "柯尔克孜";
                break;
            case 30:
                returnNation = "土";
                break;
            case 31:
                returnNation = "达斡尔";
                break;
            case 32:
                returnNation = "仫佬";
                break;
            case 33:
                returnNation = "羌";
                break;
            case 34:
                returnNation = "布朗";
                break;
            case 35:
                returnNation = "撒拉";
                break;
            case 36:
                returnNation = "毛南";
                break;
            case 37:
                returnNation = "仡佬";
                break;
            case 38:
                returnNation = "锡伯";
                break;
            case 39:
                returnNation = "阿昌";
                break;
            case 40:
                returnNation = "普米";
                break;
            case 41:
                returnNation = "塔吉克";
                break;
            case 42:
                returnNation = "怒";
                break;
            case 43:
                returnNation = "乌孜别克";
                break;
            case 44:
                returnNation = "俄罗斯";
                break;
            case 45:
                returnNation = "鄂温克";
                break;
            case 46:
                returnNation = "德昂";
                break;
            case 47:
                returnNation = "保安";
                break;
            case 48:
                returnNation = "裕固";
                break;
            case 49:
                returnNation = "京";
                break;
            case 50:
                returnNation = "塔塔尔";
                break;
            case 51:
                returnNation = "独龙";
                break;
            case 52:
                returnNation = "鄂伦春";
                break;
            case 53:
                returnNation = "赫哲";
                break;
            case 54:
                returnNation = "门巴";
                break;
            case 55:
                returnNation = "珞巴";
                break;
            case 56:
                returnNation = "基诺";
                break;
            // 97 and 98 stand apart from the 1 to 56 run, and 57 to 96 have no case at all.
            case 97:
                returnNation = "其他";
                break;
            case 98:
                returnNation = "外国血统中国籍人士";
                break;

        }
        // With no default branch, this single return serves matched and unmatched codes alike.
        return returnNation;
    }


}
