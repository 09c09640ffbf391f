package com.evvavik.uid;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import evvavik.pub.OUDigitalList;
import evvavik.pub.User;

/**
 * 12 bytes for a health card user (type 3), whose uid is the three-character country (capital
 * letters or '-') and up to nine digits, and who must have a birthday. As hex digits, bytes 0..8
 * hold the type, the uid's digits padded with F to nine, and the birthday as yyyyMMdd; bytes
 * 9..11 hold the country in ASCII. Uid "TWN123456789" born 1980-01-02 gives
 * 31 23 45 67 89 19 80 01 02 54 57 4E.
 */
public class UidOfHealthCard implements UidInterface {
    private static final int SIZE = 12;
    private static final int DIGITS = 9;

    @Override
    public User parse(byte[] uid) {
        if (uid == null || uid.length != SIZE || ((uid[0] & 0xff) >> 4) != User.TYPE_HEALTH_CARD) {
            return null;
        }
        String hex = new OUDigitalList().push(Arrays.copyOfRange(uid, 0, 9)).toString();
        String digits = hex.substring(1, 1 + DIGITS);
        int end = digits.indexOf('f');
        if (end != -1) {
            // Padding only at the end, so each uid has one encoding.
            if (!digits.substring(end).matches("f+")) {
                return null;
            }
            digits = digits.substring(0, end);
        }
        String birthday = hex.substring(1 + DIGITS);
        String country = new String(Arrays.copyOfRange(uid, 9, SIZE), StandardCharsets.US_ASCII);

        User user = new User();
        user.setType(User.TYPE_HEALTH_CARD);
        user.setCountry(country);
        user.setUid(country + digits);
        user.setYearOfBirth(birthday.substring(0, 4));
        user.setMonthOfBirth(birthday.substring(4, 6));
        user.setDayOfBirth(birthday.substring(6, 8));
        if (!isValid(user)) {
            return null;
        }
        return user;
    }

    @Override
    public byte[] parse(User user) {
        if (!isValid(user)) {
            return null;
        }
        String digits = user.getUid().substring(3);
        while (digits.length() < DIGITS) {
            digits += "f";
        }
        String hex = Integer.toHexString(User.TYPE_HEALTH_CARD) + digits + user.getBirthday().replace("-", "");
        byte[] uid = new byte[SIZE];
        System.arraycopy(new OUDigitalList().push(hex).getBytes(9), 0, uid, 0, 9);
        System.arraycopy(user.getUid().substring(0, 3).getBytes(StandardCharsets.US_ASCII), 0, uid, 9, 3);
        return uid;
    }

    @Override
    public boolean isValid(User user) {
        return user.getType() == User.TYPE_HEALTH_CARD
                && user.getUid() != null && user.getUid().matches("^[A-Z-]{3}\\d{0,9}$")
                && user.getBirthday() != null && user.getBirthday().matches("^\\d{4}-\\d{2}-\\d{2}$");
    }
}
