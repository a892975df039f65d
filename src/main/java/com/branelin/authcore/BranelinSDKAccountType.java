/*
 * Holds a fixed set of account-type constants, each a single shared instance holding the name
 * string that parse matches against. parse maps such a string back to its constant by reflection
 * over the class's public fields.
 */
package com.branelin.authcore;

import com.base.IPublic;

import java.lang.reflect.Field;

public class BranelinSDKAccountType implements IPublic {
    public final static BranelinSDKAccountType Google = new BranelinSDKAccountType("GOOGLE_PLAY_GAME");
    public final static BranelinSDKAccountType Device = new BranelinSDKAccountType("DEVICE");
    public final static BranelinSDKAccountType Unknow = new BranelinSDKAccountType("UNKNOW");

    String name = null;

    private BranelinSDKAccountType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public static BranelinSDKAccountType parse(String accountType) {
        // getFields returns only public fields, so the package-private name field is never
        // examined, and the type check below skips any public field of another type.
        Field[] fields = BranelinSDKAccountType.class.getFields();
        BranelinSDKAccountType targetType = BranelinSDKAccountType.Unknow;
        if (fields != null) {
            for (Field field : fields) {
                try {
                    if (field.getType() == BranelinSDKAccountType.class) {
                        BranelinSDKAccountType type = (BranelinSDKAccountType) field.get(null);
                        // Matching is exact and case-sensitive: parse("DEVICE") returns Device,
                        // while "device", null or any unlisted string falls through to Unknow.
                        if (type != null && type.getName().equals(accountType)) {
                            targetType = type;
                            break;
                        }
                    }
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }

        return targetType;
    }

    @Override
    public String toString() {
        return getName();
    }
}
