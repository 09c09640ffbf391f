package com.evvavik.uid;

import evvavik.pub.User;

/**
 * Turns a user into the uid bytes a device keeps with its readings, and back. Both parse methods
 * return null for input they do not accept.
 */
public interface UidInterface {
    User parse(byte[] uid);

    byte[] parse(User user);

    boolean isValid(User user);
}
