// Part of the small working replacement of the jzxiang picker (not served), its Type: date and time, or date only.
package com.jzxiang.pickerview.data;

public enum Type {
    ALL, YEAR_MONTH_DAY
}
