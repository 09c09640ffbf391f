/*
 * Converts between a user's first name and a 16-byte UID in both directions. parse(byte[]) drops
 * zero bytes and decodes the rest as UTF-8, while parse(User) writes the name's UTF-8 bytes from
 * the start of a zero-filled array. Both directions consult isValid before returning a result.
 */
package com.evvavik.uid;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import evvavik.pub.User;

public class UidOfMomiSure implements UidInterface {

    @Override
    public User parse(byte[] uid) {
        if (uid == null || uid.length == 0) {
            return null;
        }

        ArrayList<Byte> tempList = new ArrayList<Byte>();
        for (byte b : uid) {
            // Zero bytes are dropped wherever they sit, not only as trailing padding, so {0x41,
            // 0x00, 0x42} decodes to "AB".
            if ((b & 0xff) != 0) {
                tempList.add(b);
            }
        }

        byte[] temp = new byte[tempList.size()];
        for (int i = 0; i < tempList.size(); ++i) {
            temp[i] = tempList.get(i);
        }

        String name;
        try {
            name = new String(temp, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            name = "Acme";
        }

        User user = new User();
        user.setType(6);
        user.setFirstName(name.equals("") ? null : name);
        user.setPosition(0);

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

        final int size = 16;
        byte[] uid = new byte[size];
        for (int i = 0; i < uid.length; ++i) {
            uid[i] = 0;
        }

        int max = user.getFirstName().length();
        ArrayList<String> name = new ArrayList<String>();
        for (int i = 0; i < max; ++i) {
            name.add(user.getFirstName().substring(i, i + 1));
        }

        int j = 0;
        for (String s : name) {
            try {
                final byte[] cells = s.getBytes("UTF-8");
                // Characters are copied whole: at j = 14 a character needing 3 UTF-8 bytes would
                // reach 17 > 16, so copying stops there and the remaining bytes stay zero, even if
                // later characters are shorter.
                if (j + cells.length > uid.length) {
                    break;
                }
                for (final byte cell : cells) {
                    uid[j++] = cell;
                }
            } catch (UnsupportedEncodingException e) {
                uid[j++] = 0;
            }
        }

        return uid;
    }

    @Override
    public boolean isValid(User user) {
        return user.getFullName() != null && user.getPosition() >= 0;
    }

}
