/*
 * Sorts users by their first pinyin key, placing "@" before every other key and "#" after every
 * other key; all other keys compare with String.compareTo, and equal keys return 0.
 */
package com.lantalor.pinyinutil;

import com.lantalor.entities.User;

import java.util.Comparator;

public class PinyinComparator implements Comparator<User> {

    @Override
    public int compare(User lhs, User rhs) {

        if (lhs.getFirstPinYin().equals(rhs.getFirstPinYin())) {
            return 0;
        } else if (lhs.getFirstPinYin().equals("@")
                || rhs.getFirstPinYin().equals("#")) {
            return -1;

        } else if (lhs.getFirstPinYin().equals("#")
                || rhs.getFirstPinYin().equals("@")) {
            return 1;

        } else {
            return lhs.getFirstPinYin().compareTo(rhs.getFirstPinYin());
        }
    }

}
