package com.solritor.base.network;

public final class R {
    public static final class string {
        public static final int bfr_core_ad_not_fill = 2131492945;
        public static final int app_name = 2131492905;
    }
    public static final class style {
        public static final int CoolDialogStyle = 2131558562;
    }
    public static final class xml {
        public static final int backup_rule = 2131689479;
    }
}
