package com.evvavik.uid;

import java.util.Arrays;

import evvavik.pub.OUDigitalList;
import evvavik.pub.User;

/**
 * 12 bytes for a user entered by hand (type 4). Such a user has no id of its own, so the bytes
 * name its slot on this phone and what the thermometer needs of it: byte 0 the type (high
 * nibble), byte 1 the position, bytes 2..5 the birthday as yyyyMMdd hex digits (zero when
 * unset), byte 6 the gender, bytes 7..8 the height in tenths of a centimetre, big-endian
 * (FFFF when unset), bytes 9..11 zero. Position 2, born 1980-01-02, female, 165.5 cm gives
 * 40 02 19 80 01 02 02 06 77 00 00 00.
 */
public class UidOfManual implements UidInterface {
    private static final int SIZE = 12;
    private static final int NO_HEIGHT = 0xFFFF;

    @Override
    public User parse(byte[] uid) {
        if (uid == null || uid.length != SIZE || uid[0] != (byte) (User.TYPE_MANUAL << 4)) {
            return null;
        }
        for (int i = 9; i < SIZE; i++) {
            if (uid[i] != 0) {
                return null;
            }
        }
        User user = new User();
        user.setType(User.TYPE_MANUAL);
        user.setPosition(uid[1] & 0xff);
        String birthday = new OUDigitalList().push(Arrays.copyOfRange(uid, 2, 6)).toString();
        if (!birthday.equals("00000000")) {
            if (!birthday.matches("^\\d{8}$")) {
                return null;
            }
            user.setYearOfBirth(birthday.substring(0, 4));
            user.setMonthOfBirth(birthday.substring(4, 6));
            user.setDayOfBirth(birthday.substring(6, 8));
        }
        user.setGender(uid[6] & 0xff);
        int height = ((uid[7] & 0xff) << 8) | (uid[8] & 0xff);
        user.setHeight(height == NO_HEIGHT ? -1 : height / 10f);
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
        byte[] uid = new byte[SIZE];
        uid[0] = (byte) (User.TYPE_MANUAL << 4);
        uid[1] = (byte) user.getPosition();
        if (user.getBirthday() != null) {
            byte[] birthday = new OUDigitalList().push(user.getBirthday().replace("-", "")).getBytes(4);
            System.arraycopy(birthday, 0, uid, 2, 4);
        }
        uid[6] = (byte) user.getGender();
        int height = user.getHeight() == -1 ? NO_HEIGHT : Math.round(user.getHeight() * 10);
        uid[7] = (byte) (height >> 8);
        uid[8] = (byte) height;
        return uid;
    }

    /**
     * The position must fit byte 1, a birthday must be yyyy-MM-dd, the gender 0..255 and the
     * height unset (-1) or 0 to 6553.4 cm.
     */
    @Override
    public boolean isValid(User user) {
        float height = user.getHeight();
        return user.getType() == User.TYPE_MANUAL
                && user.getPosition() >= 0 && user.getPosition() <= 0xff
                && (user.getBirthday() == null || user.getBirthday().matches("^\\d{4}-\\d{2}-\\d{2}$"))
                && user.getGender() >= 0 && user.getGender() <= 0xff
                && (height == -1 || (height >= 0 && Math.round(height * 10) < NO_HEIGHT));
    }
}
