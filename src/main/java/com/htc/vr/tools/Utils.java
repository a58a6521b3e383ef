package com.htc.vr.tools;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

public class Utils {

    /**
     * Joins the elements with ", " and no trailing separator. A null or empty array gives "", and
     * {1.5f, 2f} gives "1.5, 2.0".
     */
    public static String getArrayString(float []data) {
        StringBuilder result = new StringBuilder();
        int len = data == null ? 0 : data.length;
        for (int i=0;i<len;i++) {
            result.append(data[i]);
            if (i<len-1) {
                result.append(", ");
            }
        }
        return result.toString();
    }

    /**
     * Same format as the float overload: {3, 4} gives "3, 4", and a null array gives "".
     */
    public static String getArrayString(int []data) {
        StringBuilder result = new StringBuilder();
        int len = data == null ? 0 : data.length;
        for (int i=0;i<len;i++) {
            result.append(data[i]);
            if (i<len-1) {
                result.append(", ");
            }
        }
        return result.toString();
    }

    /**
     *  check the bit value of id is on(1) or off(0) within the support
     * @param support input support flag
     * @param id  bit value to be got
     * @return true the bit value is on, false means bit value is off
     */
    public static boolean getBitValue(int support, int id) {
        // For id 3 the mask is 8, so support 12 (binary 1100) gives true and support 4 gives
        // false. Java uses only the low 5 bits of an int shift count, so id 32 acts as id 0.
        int input = 1 << id;
        return (support&input)==input;
    }

    public static boolean getBitValue(long support, int id) {
        long input = 1L << id;
        return ((input&support)==input);
    }

    /**
     *  Set bit value base on the id
     * @param id set bit at id position
     * @return mask with only the bit at id set
     */
    public static int setMaskFromId(int id) {
        // For id 4 this returns 16. As in getBitValue, the shift count is taken modulo 32.
        return 1 << id;
    }

    /*===================================================
    * Warning: You should only use this function to get
    * public static final fields
    ===================================================*/
    public static Map<String, String>getStringFields (Field[] fields) {
        // Keys are field names. Each value is read with a null receiver, so it is read as a static
        // field.
        Map<String, String> table = new HashMap<String, String>();
        for (Field field : fields) {
            if ((field.getModifiers()&(Modifier.STATIC|Modifier.FINAL)) != 0){
                Class type = field.getType();
                if (String.class == type) {
                    try {
                            table.put(field.getName(), field.get(null).toString());
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }

                }
            }
        }
        return table;
    }

    /*===================================================
      * Warning: You should only use this function to get
      * public static final fields
      ===================================================*/
    public static Map<String, Integer>getIntFields (Field[] fields) {
        return getIntFields(fields, null);
    }

    /**
     * A non-null tag keeps only fields whose names start with it. A null tag keeps every int field
     * that passes the modifier check.
     */
    public static Map<String, Integer>getIntFields (Field[] fields, String tag) {
        Map<String, Integer> table = new HashMap<String, Integer>();
        for (Field field : fields) {
            if ((field.getModifiers()&(Modifier.STATIC|Modifier.FINAL)) != 0){
                Class type = field.getType();
                if (int.class == type) {
                    try {
                        if (tag != null) {
                            if (field.getName().startsWith(tag))
                                table.put(field.getName(), (Integer) field.get(null));
                        } else {
                            table.put(field.getName(), (Integer) field.get(null));
                        }
                    } catch (IllegalAccessException e) {
                        // A field that cannot be read is logged and left out, so the map may be
                        // partial rather than empty.
                        e.printStackTrace();
                    }
                }
            }
        }
        return table;
    }

}
