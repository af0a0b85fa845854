/*
 * Carries one effect command. TYPE selects which of the four composer-with-tag operations
 * TERecorderBase.setVEEffectParams runs, and the count and string-list fields supply that
 * operation's node lists and counts.
 */
package com.ss.android.vesdk;

import java.util.ArrayList;

/**
 * One effect command for the recorder: its type and its arguments.
 */
public class VEEffectParams {
    public static final int EFFECT_TYPE_SET_COMPOSER_WITH_TAG = 1;
    public static final int EFFECT_TYPE_RELOAD_COMPOSER_WITH_TAG = 2;
    public static final int EFFECT_TYPE_APPEND_COMPOSER_WITH_TAG = 3;
    public static final int EFFECT_TYPE_REPLACE_COMPOSER_WITH_TAG = 4;

    public int TYPE;
    public int intValueOne;
    public int intValueTwo;
    public ArrayList<String> stringArrayOne;
    public ArrayList<String> stringArrayTwo;
    public ArrayList<String> stringArrayThree;
}
