package com.galsatix.sudoku.ads;

/**
 * The ad provider setups an ads helper can report; Support6 is AdMob with the Ads6Helper id lists.
 */
public enum AdsType {
    Support6
}
