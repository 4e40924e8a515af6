package com.caldavel.gmsupersdk.util;

import android.content.Context;

public class MResource {

    /**
     * Reads the id from the app's own R class (<package>.R$<type>) by name; 0 when it has none.
     */
    public static int getIdByName(Context context, String type, String name) {
        try {
            // Nested classes are named with '$', e.g. "com.syvatia.bt.qipa.R$id". Ids must
            // therefore be in the app package's own R.
            Class<?> r = Class.forName(context.getPackageName() + ".R$" + type);
            // The R fields are static, hence the null receiver.
            return r.getField(name).getInt(null);
        } catch (ReflectiveOperationException e) {
            return 0;
        }
    }
}
