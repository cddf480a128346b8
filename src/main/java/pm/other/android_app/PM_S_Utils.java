/*
 * Formats numbers and strings into fixed-width fields, turns dotted session strings such as "3.12"
 * into numbers, and computes a lowercase hex MD5 of a stream or file. The File overload opens a
 * FileInputStream and passes it to the stream overload, which calls getMessageDigest to read and
 * close the stream and then hex-encodes the result with byteArrayToHex. Only the first 5120 bytes
 * feed the digest, so inputs that share that prefix give the same string.
 */
package pm.other.android_app;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class PM_S_Utils {


    public static String intToString(int number, int length) {
        // Pads with twelve zeros on the left and keeps the last length characters, so 42 with
        // length 5 gives "00042"; extra digits are cut from the left (12345 with length 3 gives
        // "345"), and a length beyond the padded size throws.
        String t = "000000000000" + Integer.toString(number);
        return t.substring(t.length() - length);
    }


    public static String stringToString(String string, int length) {
        // Same left-padding scheme with spaces; a string longer than length loses its leading
        // characters.
        String t = "                                                                  " + string;
        return t.substring(t.length() - length);
    }


    public static int getMajorSessionID(String s) throws Exception {
        int p;

        if (s.isEmpty())
            return 0;

        // The part before the first dot is the major number, so "3.12" gives 3; text that is not a
        // number throws NumberFormatException.
        p = s.indexOf(".");
        if (p >= 0) {
            s.substring(0,p);
            return Integer.parseInt(s.substring(0,p));
        }
        else {
            return Integer.parseInt(s);
        }
    }


    public static int getMinorSessionID(String s) throws Exception {
        int p;

        if (s.isEmpty())
            return 0;

        p = s.indexOf(".");
        // The part after the first dot is the minor number, so "3.12" gives 12 and "3" gives 0;
        // "3." throws because the remainder is empty.
        if (p >= 0)
            return Integer.parseInt(s.substring(p + 1));
        else
            return 0;
    }


    public static int getSessionID(String s) throws Exception {

        // For example, "3.12" gives 3 * 10000 + 12 = 30012; a minor number of 10000 or more runs
        // into the next major value.
        return (getMajorSessionID(s) * 10000) + getMinorSessionID(s);
    }


    public static MessageDigest getMessageDigest(InputStream inputStream) {
        MessageDigest messageDigest;
        DigestInputStream digestInputStream ;

        try {
            messageDigest = MessageDigest.getInstance("MD5");      /* Create an instance of the MD5 digest algorithm */

            digestInputStream = new DigestInputStream(inputStream, messageDigest);

            byte[] buffer = new byte[5120];

            // only the first buffer.length bytes of the stream are digested
            int remain = buffer.length;
            int read;
            // remain shrinks with each read, so reading stops after 5120 bytes in total or at the
            // end of the stream, whichever comes first.
            while ((read = digestInputStream.read(buffer, 0, remain)) != -1) {
                remain -= read;
                if (remain <= 0)
                    break;
            }


        } catch (NoSuchAlgorithmException e) {
            System.out.println("[ error] NoSuchAlgorithmException" + e);
            // On either failure the method returns null before the close below, so the stream
            // stays open.
            return null;
        }

        catch (IOException e) {
            System.out.println("[error] reading/writing files!");
            return null;
        }

        messageDigest = digestInputStream.getMessageDigest();

        try {
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return messageDigest;

    }


    private static String byteArrayToHex(byte[] byteArray) {
        StringBuilder md5 = new StringBuilder(byteArray.length*2);


        // Masking with 0xff keeps negative bytes from sign-extending, so each byte becomes exactly
        // two hex digits.
        for ( byte b: byteArray )
            md5.append(String.format("%02x",b&0xff));

        return md5.toString();

    }

    /** returns the md5 code as lowercase() */
    public static String getMD5_android(InputStream inputStream) {
        String md5;

        MessageDigest messageDigest = getMessageDigest(inputStream);
        if (messageDigest == null)
            md5 = "";
        else
            md5 = byteArrayToHex(messageDigest.digest());

        return md5.toLowerCase();
    }


    /** returns the md5 code as lowercase() */
    public static String getMD5_android(File file) {

        FileInputStream fileInputStream = null;
        try {
            fileInputStream = new FileInputStream(file);
        } catch (FileNotFoundException e) {
            // Unlike the stream overload, an unreadable file gives null instead of "".
            return null;
        }
        return getMD5_android(fileInputStream).toLowerCase();
    }




}
