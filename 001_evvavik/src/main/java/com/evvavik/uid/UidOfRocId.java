package com.evvavik.uid;

import java.util.Arrays;

import evvavik.misc.RocID;
import evvavik.pub.OUDigitalList;
import evvavik.pub.User;

/**
 * 12 bytes for a national ID user (type 1). The digits 0..9 are hex digits here:
 * byte 0 is the type (high) and the ID's first digit (low), bytes 1..4 the ID's other eight
 * digits, byte 5 the ID's letter in ASCII, bytes 6..11 zero. "A123456789" gives
 * 11 23 45 67 89 41 00 00 00 00 00 00.
 */
public class UidOfRocId implements UidInterface {
    private static final int SIZE = 12;

    @Override
    public User parse(byte[] uid) {
        if (uid == null || uid.length != SIZE || ((uid[0] & 0xff) >> 4) != User.TYPE_ROCID) {
            return null;
        }
        for (int i = 6; i < SIZE; i++) {
            if (uid[i] != 0) {
                return null;
            }
        }
        String digits = new OUDigitalList().push(Arrays.copyOfRange(uid, 0, 5)).toString().substring(1);
        String rocId = (char) (uid[5] & 0xff) + digits;

        User user = new User();
        user.setType(User.TYPE_ROCID);
        user.setUid(rocId);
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
        String rocId = user.getUid();
        byte[] uid = new byte[SIZE];
        byte[] digits = new OUDigitalList().push(Integer.toHexString(User.TYPE_ROCID) + rocId.substring(1)).getBytes(5);
        System.arraycopy(digits, 0, uid, 0, digits.length);
        uid[5] = (byte) rocId.charAt(0);
        return uid;
    }

    @Override
    public boolean isValid(User user) {
        return user.getType() == User.TYPE_ROCID && new RocID(user.getUid()).isValid();
    }
}
