/*
 * Groups string event names and status codes used when reporting events, plus log tags; Excitation
 * uses playRedpackAdFailed and tagInland on its red-envelope ad failure path.
 */
package com.solritor.inland.config;

public class Constants {
    public static class EventNames {
        /**
         * Reported with an errorMsg field when the red-envelope ad fails to save or show, and put
         * in front of the reason in the error log.
         */
        public final static String playRedpackAdFailed = "PLAY_REDPACK_AD_FAILED";
        public final static String playRedpackAdSucceed = "PLAY_REDPACK_AD_SUCCEED";

        public final static String updateMoneySucceed = "UPDATE_MONEY_SUCCEED";
        public final static String updateMoneyFailed = "UPDATE_MONEY_FAILED";

        public final static String updateReward = "update_reward";

        public final static String clickDoubleReward = "click_double_reward";
        public final static String doubleRewardSucceed = "double_reward_succeed";
        public final static String doubleRewardFailed = "double_reward_failed";

        public final static String excitationInitSucceed = "excitation_init_succeed";
        public final static String excitationInitFailed = "excitation_init_failed";
        public final static String passRedPackOpen = "pass_red_pack_open";
        public final static String clickWithdraw = "click_withdraw";
        public final static String withdrawSucceed = "withdraw_succeed";
        public final static String getBuoyReward = "get_buoy_reward";

        //状态码：0代表成功，1代表失败
        public static final int statusSuccess = 0;
        public static final int statusFailure = 1;
    }

    public static class LogTags {
        /**
         * Passed as the tag to DebugLog.error and DebugLog.exception in Excitation's red-envelope
         * path.
         */
        public static final String tagInland = "INLAND";
        public static final String tagInlandNet = "INLANDNET";

    }
}
