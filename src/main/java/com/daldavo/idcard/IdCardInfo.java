/*
 * Holds the fields read from one identity card. IdCardReader.readInfo fills the package-private
 * fields directly, and callers read them back through the getters. Dates arrive as eight-digit
 * yyyyMMdd text, and parseDate turns them into Date objects, giving null instead of throwing.
 * errorCode carries the reader's status and starts at -99, which isErrorCodeUnset detects.
 * photoFile is set only when the photo decoded, which hasPhoto reports.
 */
package com.daldavo.idcard;

import com.daldavo.util.Mylog;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class IdCardInfo {

    /**
     * Trims, then parses with the shared yyyyMMdd format, so " 19900131 " becomes 31 January 1990;
     * null input or unparsable text is logged and gives null.
     */
    public static Date parseDate(String dateStr) {
        try {
            return dateFormat.parse(dateStr.trim());
        } catch (Throwable e) {
            Mylog.e(e);
        }
        return null;
    }

    private static DateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");

    public String getIssuingAuthority() {
        return issuingAuthority;
    }

    public Date getBirthday() {
        return birthday;
    }

    public File getDataFile() {
        return dataFile;
    }

    public String getGender() {
        return gender;
    }

    public String getIdNumber() {
        return idNumber;
    }

    public File getPhotoFile() {
        return photoFile;
    }

    public String getName() {
        return name;
    }

    public String getNationality() {
        return nationality;
    }

    public Date getValidFrom() {
        return validFrom;
    }

    public Date getValidTo() {
        return validTo;
    }

    String name;
    String idNumber;
    String gender;
    String nationality;
    Date birthday;
    String address;
    String issuingAuthority;
    Date validFrom;
    Date validTo;

    File photoFile;
    File dataFile;
    /**
     * -99 is also the status IdCardReader reports for an unknown failure, so isErrorCodeUnset is
     * true after such a failure as well.
     */
    int errorCode = -99;

    public boolean isErrorCodeUnset() {
        return errorCode == -99;
    }

    public String getAddress() {
        return address;
    }

    public boolean hasPhoto() {
        return photoFile != null;
    }

    @Override
    public String toString() {
        return "IDInfo{" +
                "name='" + name + '\'' +
                ", id='" + idNumber + '\'' +
                ", gender='" + gender + '\'' +
                ", nationality='" + nationality + '\'' +
                ", birthday=" + birthday +
                ", address='" + address + '\'' +
                ", author='" + issuingAuthority + '\'' +
                ", valid_from=" + validFrom +
                ", valid_to=" + validTo +
                ", error_code=" + errorCode +
                '}';
    }

    public void setDataFile(File file) {
        dataFile = file;
    }

    /**
     * Checks length only: any 18-character string passes, whatever its characters.
     */
    public boolean isIdNumberValid() {
        return idNumber != null && idNumber.length() == 18;
    }
}
