/*
 * Gathers the string constants used in messages that pass between the app and a WebView page. They
 * are grouped in nested classes: message types, dialog kinds, page names, payment providers, ways
 * of going back, screen orientations, option values and message keys. Each constant is a public
 * static final String, so the values are fixed at compile time and the classes hold no state.
 */
package com.landalia.entity;

public class PostMsgType {

    public static class MesgType {
        /**
         * 状态变化通知消息
         */
        public static final String CONFIGURATION = "configuration";
        /**
         * 页面切换通知消息
         */
        public static final String PAGE = "page";
        /**
         * WebView拉起APP中对应界面
         */
        public static final String OPEN_IN_VIEW = "openview";

        /**
         * WebView控制APP返回上级界面
         */
        public static final String TRANSFER = "transfer";

        /**
         * WebView拉起支付
         */
        public static final String PAY = "pay";

        /**
         * WebView拉起分享
         */
        public static final String SHARE = "share";

        /**
         * Message type that asks for a dialog; DialogType lists the kinds of dialog it can name.
         */
        public static final String SHOW_DIALOG_VIEW= "showDialog";

    }

    public static class DialogType {
        /**
         * The only dialog kind defined for SHOW_DIALOG_VIEW.
         */
        public static final String SAVE_IMAGE = "saveImage";
    }


    /**
     * Page names; PAY here has the same text as MesgType.PAY, so the group a value is compared
     * against decides its meaning.
     */
    public static class PageName {
        public static final String LIVE = "live";
        public static final String PAY_RESULT = "payResult";
        public static final String PAY = "pay";

    }

    /**
     * Labels for the two payment providers.
     */
    public static class PayType {
        public static final String ALI = "Ali";
        public static final String WX = "WX";
    }

    /**
     * The three ways a page can tell the app to move back from, close or redirect the current
     * view.
     */
    public static class BackWay {
        /** 页面回退 */
        public static final String BACK = "back";
        /** 退出当前webview所在的界面 */
        public static final String EXIT_WEBVIEW = "exitWebView";
        /**
         * 重定向当前webview页面到指定url，此时不携带data，
         */
        public static final String REDIRECT = "redirect";
    }

    public static class Orientation {

        /** 强制横屏显示 */
        public static final String LANDSCAPE = "landscape";
        /** 强制竖屏显示 */
        public static final String PORTRAIT = "portrait";

    }

    /**
     * Values carried under the key KEY_OPTION from the Constants group.
     */
    public static class Option {
        /** 前端消息处理用户提示文本 */
        public static final String TOAST = "toast";
        /** 关闭当前webview的显示 */
        public static final String CLOSE = "close";
    }

    /**
     * Key names for reading message fields rather than values to compare against.
     */
    public static class Constants {
        public static final String KEY_OPTION = "option";
        /** 未定义参数 */
        public static final String KEY_UNDEFINED = "undefined";
    }
}
