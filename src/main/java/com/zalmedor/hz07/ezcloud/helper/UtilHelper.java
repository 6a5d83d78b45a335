/*
 * Static helpers for an Android client: they build login tokens and transaction IDs, hash text to
 * MD5 hex, format and convert date strings, and map numeric or string codes to display labels.
 * Most date helpers parse one pattern and print another with the device's default locale, and
 * return "-" if anything throws. The transaction-ID builders reuse md5, getDateCode and
 * getTimeCode, so their output depends on the current day and time. The address builders share
 * getHost, so one system property redirects all of them. JSON helpers look up entries in an array
 * of objects that arrives as text.
 */
package com.zalmedor.hz07.ezcloud.helper;

import android.content.Context;
import android.util.Base64;
import android.util.Log;
import android.util.Patterns;

import com.zalmedor.hz07.ezcloud.R;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.Seconds;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.json.JSONArray;
import org.json.JSONException;

public class UtilHelper {

    /**
     * Joins the username, a fixed literal, the first three characters of cpu and today's date in
     * the default locale's year-month-day form. A null cpu or one shorter than three characters
     * makes substring throw, and the method then returns an "Error : " string instead of a token.
     * The token changes when the date changes.
     */
    public static String getTokenLogin(String username, String cpu) {
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat("y-MM-dd");
            String tanggalSegar = dateFormat.format(new Date());
            return username + "ZALMEDOR" + cpu.substring(0, 3) + tanggalSegar;
        } catch (Exception ex) {
            return "Error : " + ex.toString();
        }
    }

    /**
     * Builds the same string as getTokenLogin, with the same error return.
     */
    public static String getTokenAgentList(String username, String cpu) {
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat("y-MM-dd");
            String tanggalSegar = dateFormat.format(new Date());
            return username + "ZALMEDOR" + cpu.substring(0, 3) + tanggalSegar;
        } catch (Exception ex) {
            return "Error : " + ex.toString();
        }
    }

    /**
     * Returns the lowercase hex MD5 of the string's bytes in the platform default charset, two hex
     * digits per byte, so the result is always 32 characters. If MD5 is unavailable it returns an
     * empty string.
     */
    public static String md5(String s) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            StringBuilder hexString = new StringBuilder();
            for (byte aMessageDigest : messageDigest) {
                // Masking with 0xFF keeps a negative byte from sign-extending, so byte -1 gives
                // "ff" and not "ffffffff".
                String h = Integer.toHexString(0xFF & aMessageDigest);
                // Pads single-digit values, so byte 10 gives "a" and becomes "0a"; without this
                // the hex length would vary.
                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String getDateTime() {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        return df.format(new Date());
    }

    public static String getDate() {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        return df.format(new Date());
    }

    public static String getTime() {
        SimpleDateFormat df = new SimpleDateFormat("HH:mm", Locale.getDefault());
        return df.format(new Date());
    }

    public static String getIndonesianDateNow() {
        SimpleDateFormat df = new SimpleDateFormat("d MMM yyyy", Locale.getDefault());
        return df.format(new Date());
    }

    /**
     * Subtracts one calendar day and keeps the time of day. Calendar rolls the month and year as
     * needed, so the first day of a month gives the last day of the month before.
     */
    public static String getYesterdayDateTime() {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, - 1);
        return df.format(cal.getTime());
    }

    /**
     * The compact yyyyMMddHHmmss form is the "code" that getDateTimeFromCode and getTimeFromCode
     * parse back.
     */
    public static String getDateTimeCode() {
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
        return df.format(new Date());
    }

    public static String getDateTimeFromCode(String code) {
        try {
            SimpleDateFormat codeDF = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
            SimpleDateFormat df = new SimpleDateFormat("dd MMMM yyyy HH:mm:ss", Locale.getDefault());
            return df.format(codeDF.parse(code));
        } catch (Exception e) {
            e.printStackTrace();
            return "-";
        }
    }

    public static String getTimeFromCode(String code) {
        try {
            SimpleDateFormat codeDF = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
            SimpleDateFormat df = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
            return df.format(codeDF.parse(code));
        } catch (Exception e) {
            e.printStackTrace();
            return "-";
        }
    }

    public static String getDateCode() {
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
        return df.format(new Date());
    }

    public static String getTimeCode() {
        SimpleDateFormat df = new SimpleDateFormat("HHmmss", Locale.getDefault());
        return df.format(new Date());
    }

    /**
     * Day, hour, minute and second as one number. The largest value is 31235959, which fits in an
     * int, so Integer.valueOf cannot overflow here.
     */
    public static Integer getDateTimeCodeNotif() {
        SimpleDateFormat df = new SimpleDateFormat("ddHHmmss", Locale.getDefault());
        return Integer.valueOf(df.format(new Date()));
    }

    //region switch keterangan

    public static String getLocation(Integer location) {
        // Switching on a null Integer unboxes it and throws NullPointerException; this holds for
        // every Integer switch in this class. Codes outside 0 to 8 return "Tidak Ada".
        switch (location) {
            case 0:
                return "Head Office";
            case 1:
                return "Jakarta";
            case 2:
                return "Semarang";
            case 3:
                return "Yogyakarta";
            case 4:
                return "Solo";
            case 5:
                return "Surabaya";
            case 6:
                return "Malang";
            case 7:
                return "Denpasar";
            case 8:
                return "Balikpapan";
            default:
                return "Tidak Ada";
        }
    }

    public static String getJabatan(Integer jabatan) {
        // Code 99 sits apart from the 0 to 10 range; any other value returns "Tidak Ada".
        switch (jabatan) {
            case 0:
                return "Admin";
            case 1:
                return "Logistik HO";
            case 2:
                return "Logistik Cabang";
            case 3:
                return "Online Support";
            case 4:
                return "Branch Manager";
            case 5:
                return "Supervisor";
            case 6:
                return "Admin Marketing";
            case 7:
                return "Marketing";
            case 8:
                return "Koordinator Teknisi";
            case 9:
                return "Teknisi";
            case 10:
                return "Admin Support";
            case 99:
                return "Owner";
            default:
                return "Tidak Ada";
        }
    }

    public static String getSumber(Integer sumber) { // Sumber pesan = 1-YM, 2-email kana, 3-email zalmedor, 4-jivo
        switch (sumber) {
            case 1:
                return "YM";
            case 2:
                return "Email Kana";
            case 3:
                return "Email Zalmedor";
            case 4:
                return "Jivo";
            default:
                return "-";
        }
    }

    /**
     * Only 1 and 2 are known; every other value returns "Tidak Ada".
     */
    public static String getTipePelanggan(Integer tp) {
        switch (tp) {
            case 1:
                return "Dealer";
            case 2:
                return "User";
            default:
                return "Tidak Ada";
        }
    }

    public static String getLogType(Integer lt) {
        switch (lt) {
            case 0:
                return "Scan In";
            case 1:
                return "Scan Out";
            case 2:
                return "Break In";
            case 3:
                return "Break Out";
            default:
                return "Tidak Ada";
        }
    }

    public static String getStatusUser(Integer status) {
        switch (status) {
            case 0:
                return "No Active";
            case 1:
                return "Active";
            case 2:
                return "Suspend";
            default:
                return "Tidak Ada";
        }
    }

    //endregion

    public static String toDateString(String str) {
        try {
            SimpleDateFormat codeDF = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            SimpleDateFormat df = new SimpleDateFormat("dd MMMM yyyy", Locale.getDefault());
            return df.format(codeDF.parse(str));
        } catch (Exception e) {
            e.printStackTrace();
            return "-";
        }
    }

    /**
     * Reverse of toDateString. It returns "-" when the text does not parse, for example a month
     * name written in another locale.
     */
    public static String fromDateString(String str) {
        try {
            SimpleDateFormat codeDF = new SimpleDateFormat("dd MMMM yyyy", Locale.getDefault());
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            return df.format(codeDF.parse(str));
        } catch (Exception e) {
            e.printStackTrace();
            return "-";
        }
    }

    public static String toIndonesianDate(String date) {
        try {
            SimpleDateFormat code = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.getDefault());
            return df.format(code.parse(date));
        } catch (Exception e) {
            e.printStackTrace();
            return "-";
        }
    }

    public static String toIndonesianDateOnly(String date) {
        try {
            SimpleDateFormat code = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
            return df.format(code.parse(date));
        } catch (Exception e) {
            e.printStackTrace();
            return "-";
        }
    }

    /**
     * Overload of getTime(): it formats a given yyyy-MM-dd HH:mm:ss string instead of the current
     * time.
     */
    public static String getTime(String str) {
        try {
            SimpleDateFormat codeDF = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            SimpleDateFormat df = new SimpleDateFormat("HH:mm", Locale.getDefault());
            return df.format(codeDF.parse(str));
        } catch (Exception e) {
            e.printStackTrace();
            return "-";
        }
    }

    public static String getDateTime(String str) {
        try {
            SimpleDateFormat codeDF = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            SimpleDateFormat df = new SimpleDateFormat("dd MMM yyyy HH:mm:ss", Locale.getDefault());
            return df.format(codeDF.parse(str));
        } catch (Exception e) {
            e.printStackTrace();
            return "-";
        }
    }

    /**
     * Drops the time part of a yyyy-MM-dd HH:mm:ss string by parsing and re-formatting it, not by
     * cutting the text.
     */
    public static String getDateOnly(String str) {
        try {
            SimpleDateFormat codeDF = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            return df.format(codeDF.parse(str));
        } catch (Exception e) {
            e.printStackTrace();
            return "-";
        }
    }

    /**
     * Returns the seconds from the parsed time to now: positive for a past time, negative for a
     * future one. For example, a time 90 seconds ago gives 90. Any failure returns 1000.
     */
    public static Integer calculateSecondDiffer(String str) {
        try {
            SimpleDateFormat codeDF = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy HH:mm:ss", Locale.getDefault());
            Date date1 = codeDF.parse(str);
            Date date2 = new Date();
            return Seconds.secondsBetween(new DateTime(date1), new DateTime(date2)).getSeconds();
        } catch (Exception e) {
            e.printStackTrace();
            return 1000;
        }
    }

    /**
     * Takes the month number, looks up its Indonesian name through getMonth, and puts that name
     * into the output pattern as quoted literal text so the formatter prints it as written.
     */
    public static String getIndonesianDateString(String str) {
        try {
            SimpleDateFormat codeDF = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            // Pattern "M" gives the month without padding, for example "3" for March, which
            // getMonth turns into a number.
            SimpleDateFormat month = new SimpleDateFormat("M", Locale.getDefault());
            Date date = codeDF.parse(str);
            String m = month.format(date);
            // The quotes keep the month name's letters from being read as pattern letters; none of
            // the names contains an apostrophe, which would end the quote.
            SimpleDateFormat df = new SimpleDateFormat("d '" + getMonth(m) + "' yyyy", Locale.getDefault());
            return df.format(date);
        } catch (Exception e) {
            e.printStackTrace();
            return "-";
        }
    }

    /**
     * Same steps as getIndonesianDateString, with the time of day added after the year.
     */
    public static String getIndonesianDateTimeString(String str) {
        try {
            SimpleDateFormat codeDF = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            SimpleDateFormat month = new SimpleDateFormat("M", Locale.getDefault());
            Date date = codeDF.parse(str);
            String m = month.format(date);
            SimpleDateFormat df = new SimpleDateFormat("d '" + getMonth(m) + "' yyyy HH:mm:ss", Locale.getDefault());
            return df.format(date);
        } catch (Exception e) {
            e.printStackTrace();
            return "-";
        }
    }

    //region Hari dan Bulan

    public static String getMonth(String month) {
        // Integer.valueOf throws NumberFormatException for null or non-numeric text, and this
        // method does not catch it. Numbers outside 1 to 12 return "-".
        switch (Integer.valueOf(month)) {
            case 1:
                return "Januari";
            case 2:
                return "Februari";
            case 3:
                return "Maret";
            case 4:
                return "April";
            case 5:
                return "Mei";
            case 6:
                return "Juni";
            case 7:
                return "Juli";
            case 8:
                return "Agustus";
            case 9:
                return "September";
            case 10:
                return "Oktober";
            case 11:
                return "November";
            case 12:
                return "Desember";
            default:
                return "-";
        }
    }

    public static String getMonthAcr(String month) {
        // Short three-letter forms of the names in getMonth, with the same parsing and the same
        // "-" for out-of-range numbers.
        switch (Integer.valueOf(month)) {
            case 1:
                return "Jan";
            case 2:
                return "Feb";
            case 3:
                return "Mar";
            case 4:
                return "Apr";
            case 5:
                return "Mei";
            case 6:
                return "Jun";
            case 7:
                return "Jul";
            case 8:
                return "Agu";
            case 9:
                return "Sep";
            case 10:
                return "Okt";
            case 11:
                return "Nov";
            case 12:
                return "Des";
            default:
                return "-";
        }
    }

    //endregion

    // encode code: Base64, swap first and last 4 chars, wrap with "FIN" ... "SPOT"
    public static String encodeData(String data) {
        // NO_WRAP keeps the Base64 on one line, so the four-character swap sees the real first and
        // last characters. Input under four bytes gives fewer than eight Base64 characters, and
        // the substrings then throw. For "abcd" the Base64 is "YWJjZA==", the swap gives
        // "ZA==YWJj", and the result is "FINZA==YWJjSPOT".
        String e = Base64.encodeToString(data.getBytes(), Base64.NO_WRAP);
        String first4 = e.substring(0, 4);
        e = e.substring(e.length() - 4, e.length()) + e.substring(4, e.length() - 4) + first4;
        String set = "FIN" + e + "SPOT";
        // Writes the encoded value to the debug log.
        Log.d("Encode ", set);
        return set;
    }

    // decode code: reverse of encodeData
    public static String decodeData(String data) {
        try {
            // Strips three characters from the front and four from the end without checking what
            // they are.
            String d = data.substring(3, data.length() - 4);
            String last4 = d.substring(d.length() - 4, d.length());
            String first4 = d.substring(0, 4);
            // Swapping the first and last four characters again restores the original Base64,
            // because the swap is its own inverse. Text that is too short or not valid Base64
            // throws, and the method returns "Data Not Valid".
            byte[] decodeBytes = Base64.decode(last4
                    + d.substring(4, d.length() - 4) + first4, Base64.NO_WRAP);
            return new String(decodeBytes);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return "Data Not Valid";
    }

    /**
     * Lowercases the text, then uppercases the first letter after the start or after whitespace, a
     * period, an apostrophe or a comma. "JOHN o'neil" becomes "John O'Neil". Non-letters do not
     * reset the flag, so "3rd" becomes "3Rd".
     */
    public static String capitalizeString(String s) {
        char[] chars = s.toLowerCase().toCharArray();
        boolean found = false;
        for (int i = 0; i < chars.length; i++) {
            if (!found && Character.isLetter(chars[i])) {
                chars[i] = Character.toUpperCase(chars[i]);
                found = true;
            } else if (Character.isWhitespace(chars[i]) || chars[i] == '.' || chars[i] == '\''
                    || chars[i] == ',') { // You can add other chars here
                found = false;
            }
        }
        return String.valueOf(chars);
    }

    public static String getVerifyType(Integer type) {
        // The default label sits above case 9, but switch order does not affect matching, so 9
        // still returns "Scan GPS". Codes 5 to 8 and unknown codes return "Lainnya".
        switch (type) {
            case 1:
                return "Sidik Jari";
            case 2:
                return "Password";
            case 3:
                return "Card";
            case 4:
                return "Wajah";
            case 5:
            case 6:
            case 7:
            case 8:
            default:
                return "Lainnya";
            case 9:
                return "Scan GPS";
        }
    }

    /**
     * Parses the JSON array and, for level 1, 2 or 3, matches each object's "_nama" field against
     * nama and reads the integer "_id" field. For a single name the last matching id is returned.
     * Any other level leaves the key empty, getString then throws JSONException, and the method
     * returns an empty string.
     */
    public static String getPembagianID(String allPembagian, String nama, Integer pembagian) {
        String id = "";
        String name = "";
        String array = "";
        try {
            JSONArray jArr = new JSONArray(allPembagian);
            switch (pembagian) {
                case 1:
                    id = "pembagian1_nama";
                    name = "pembagian1_id";
                    break;
                case 2:
                    id = "pembagian2_nama";
                    name = "pembagian2_id";
                    break;
                case 3:
                    id = "pembagian3_nama";
                    name = "pembagian3_id";
                    break;
            }

            // For "All", every entry whose name is not "All" adds its id and a comma. Ids 4 and 7
            // give "4,7,", with a trailing comma.
            if (!nama.equals("All")) {
                for (int i = 0; i < jArr.length(); i++) {
                    if (jArr.getJSONObject(i).getString(id).equals(nama)) {
                        array = String.valueOf(jArr.getJSONObject(i).getInt(name));
                    }
                }
            } else {
                for (int i = 0; i < jArr.length(); i++) {
                    if (!jArr.getJSONObject(i).getString(id).equals(nama)) {
                        array += String.valueOf(jArr.getJSONObject(i).getInt(name)) + ",";
                    }
                }
            }
            return array;

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Keeps the first and last four characters of data and puts between them the MD5 of id, data
     * and today's date code, then the current HHmmss. The result is 4+32+6+4 = 46 characters. The
     * length check keeps the two four-character slices from going out of range.
     */
    public static String encodeTransID(String data, String id) {
        if (data.length() < 8) {
            return "Data Not Valid";
        }
        String cek1 = data.substring(0, 4);
        String cek2 = data.substring(data.length() - 4, data.length());
        String cek3 = id + "#" + data + "#" + getDateCode();
        String cek = cek1 + md5(cek3) + getTimeCode() + cek2;

        return cek;
    }

    /**
     * Same as encodeTransID, except the caller supplies the time part, so a known time reproduces
     * the ID; the hash still includes today's date.
     */
    public static String encodeTransIDTime(String data, String id, String time) {
        if (data.length() < 8) {
            return "Data Not Valid";
        }
        String cek1 = data.substring(0, 4);
        String cek2 = data.substring(data.length() - 4, data.length());
        String cek3 = id + "#" + data + "#" + getDateCode();
        String cek = cek1 + md5(cek3) + time + cek2;

        return cek;
    }

    /**
     * Returns the first four and last four characters of id joined together, so the result is
     * always eight characters, or "Data Not Valid" when id is shorter than eight.
     */
    public static String getEZID(String id) {
        if (id.length() < 8) {
            return "Data Not Valid";
        }
        String cek1 = id.substring(0, 4);
        String cek2 = id.substring(id.length() - 4, id.length());
        String cek = cek1 + cek2;

        return cek;
    }

    public static boolean isValidEmail(CharSequence target) {
        if (target == null)
            return false;
        // Uses the Android platform's email pattern, which must match the whole input.
        return Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    public static String getJenisSocket(String jenis) {
        String jenis_npk = "";
        // A string switch on null throws NullPointerException; unknown codes, including C5, return
        // "Tidak Ada".
        switch (jenis) {
            case "C0":
                jenis_npk = "Logout";
                break;
            case "C1":
                jenis_npk = "Login";
                break;
            case "C2":
                jenis_npk = "Izin";
                break;
            case "C3":
                jenis_npk = "Scan";
                break;
            case "C4":
                jenis_npk = "Personnel Status";
                break;
            case "C6":
                jenis_npk = "Log Activity";
                break;
            default:
                jenis_npk = "Tidak Ada";
        }
        return jenis_npk;
    }

    // The setting ezcloud.host (a Java system property) points every address at another host, such as this machine.
    public static String getHost(String host) {
        return System.getProperty("ezcloud.host", host);
    }

    public static String getUrl() {
        // Each address builder uses the same host and port and differs only in its path suffix, so
        // one override of the system property moves them all.
        return "http://" + getHost("app-server.example") + ":8017/";
    }

    public static String getUrlImage() {
        return "http://" + getHost("app-server.example") + ":8017/upload/";
    }

    public static String getUrlImageOri() {
        return "http://" + getHost("app-server.example") + ":8017/upload/ori_";
    }

    public static String getUrl_server() {
        return "http://" + getHost("app-server.example") + ":8017/m_api/";
    }

    /**
     * Builds the key names from the prefix in nPembagian plus "_id" and "_nama", and returns the
     * name of the first entry whose id text equals IDPembagian. It returns an empty string when no
     * entry matches or the JSON cannot be read.
     */
    public static String getPembagianName(String allPembagian, String nPembagian, String IDPembagian) {
        try {
            JSONArray jArr = new JSONArray(allPembagian);
            for (int i = 0; i < jArr.length(); i++) {
                if (jArr.getJSONObject(i).getString(nPembagian + "_id").equals(IDPembagian)) {
                    return jArr.getJSONObject(i).getString(nPembagian + "_nama");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String getJenisPerfomance(String jenis) {
        String hasil = "";
        // Codes 5, 7 and 9 all return "Menit"; code 1 and unknown codes return an empty string.
        switch (jenis) {
            case "1":
                hasil = "";
                break;
            case "2":
                hasil = "Mangkir";
                break;
            case "3":
                hasil = "Izin";
                break;
            case "4":
                hasil = "Terlambat";
                break;
            case "5":
                hasil = "Menit";
                break;
            case "6":
                hasil = "Kali";
                break;
            case "7":
                hasil = "Menit";
                break;
            case "8":
                hasil = "Istirahat";
                break;
            case "9":
                hasil = "Menit";
                break;
            default:
                hasil = "";
        }
        return hasil;
    }

    //format yyyy-MM-dd'T'HH:mm:ss'.000Z
    public static boolean isDateValid(String strDate) {
        // Returns true only if Joda-Time parses the text with the pattern; a parse failure throws
        // IllegalArgumentException, which gives false.
        try {
            DateTimeFormatter formatter = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss'.000Z");
            formatter.parseDateTime(strDate);
            return true;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    /**
     * Turns the numeric text into an int and returns the localized string resource for it. Text
     * that is not a number is caught, and the method, like an unknown code, returns "-".
     */
    public static String getJenisIzinNanme(Context context, String jenis) {
        try {
            switch (Integer.parseInt(jenis)) {
                case 100:
                    return context.getString(R.string.no_scan_in);
                case 101:
                    return context.getString(R.string.no_scan_out);
                case 102:
                    return context.getString(R.string.no_scan_break_in);
                case 103:
                    return context.getString(R.string.no_scan_break_out);
                case 104:
                    return context.getString(R.string.no_scan_overtime_in);
                case 105:
                    return context.getString(R.string.no_scan_overtime_out);
                case 110:
                    return context.getString(R.string.other_permit);
                case 60:
                    return context.getString(R.string.permit_leaving_the_workplace);
                case 70:
                    return context.getString(R.string.official_duty2);
                case 71:
                    return context.getString(R.string.late_to_office_task);
                case 72:
                    return context.getString(R.string.home_early_to_office_task);
                case 10:
                    return context.getString(R.string.permit_absent);
                case 20:
                    return context.getString(R.string.permit_home_early);
                case 30:
                    return context.getString(R.string.permit_late);
                case 40:
                    return context.getString(R.string.sick_with_medical_certificate);
                case 50:
                    return context.getString(R.string.sick_without_medical_certificate);
                case 80:
                    return context.getString(R.string.normative_leave);
                case 90:
                    return context.getString(R.string.private_leave);
                case 120:
                    return context.getString(R.string.holiday_leave);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return "-";
    }
}
