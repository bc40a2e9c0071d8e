/*
 * Maps the ordinal of each ConfBagHelper.Type constant to a fixed number from 1 to 6, so a switch
 * can use stable case numbers whatever order the constants are declared in. Any slot not assigned
 * stays 0.
 */
package com.melvovio.app.utils;

class TypeSwitchMap {
    static final int[] $SwitchMap$com$melvovio$app$utils$ConfBagHelper$Type = new int[ConfBagHelper.Type.values().length];

    static {
        // Each assignment has its own try, so a constant missing at run time leaves only its slot
        // at 0 and the rest are still filled.
        try {
            $SwitchMap$com$melvovio$app$utils$ConfBagHelper$Type[ConfBagHelper.Type.session.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$melvovio$app$utils$ConfBagHelper$Type[ConfBagHelper.Type.exhibitor.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$melvovio$app$utils$ConfBagHelper$Type[ConfBagHelper.Type.attendee.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$melvovio$app$utils$ConfBagHelper$Type[ConfBagHelper.Type.catalog.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$melvovio$app$utils$ConfBagHelper$Type[ConfBagHelper.Type.careers.ordinal()] = 5;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$melvovio$app$utils$ConfBagHelper$Type[ConfBagHelper.Type.projects.ordinal()] = 6;
        } catch (NoSuchFieldError e) {
        }
    }
}
