/*
 * Nests two enums: one list type and three show options.
 */
package com.galtevio.screenmusicplayer.enums;

public class Enums {
    public static enum TipListe{
        ListType1;
    }

    public static enum Options{
        showAll,
        showCatch,
        showUnCatch;
    }


}
