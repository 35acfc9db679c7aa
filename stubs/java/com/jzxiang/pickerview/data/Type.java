// Stand-in for the jzxiang picker's Type (com.jzxiang.pickerview.data), not served: date and time, or date only.
package com.jzxiang.pickerview.data;

public enum Type {
    ALL, YEAR_MONTH_DAY
}
