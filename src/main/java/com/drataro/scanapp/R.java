package com.drataro.scanapp;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class array {
        public static final int wifi_encryption_types=0x7f040000;
    }
    public static final class attr {
    }
    public static final class color {
        public static final int BACKGROUND=0x7f050001;
        public static final int BACKGROUND_GRAY=0x7f050005;
        public static final int BlACK=0x7f050003;
        public static final int GRAY=0x7f050004;
        public static final int TAB_background=0x7f050000;
        public static final int TEXT01=0x7f050006;
        public static final int TRANSPARENT=0x7f050002;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f060000;
        public static final int activity_vertical_margin=0x7f060001;
        public static final int input_QR_text_size=0x7f060002;
    }
    public static final class drawable {
        public static final int arrow_right=0x7f020000;
        public static final int ic_launcher=0x7f020001;
        public static final int stroke=0x7f020002;
    }
    public static final class id {
        public static final int addListTextView=0x7f08001a;
        public static final int addNFCTextView=0x7f08001d;
        public static final int addQRTextView=0x7f08001f;
        public static final int bottomLineTextView=0x7f080019;
        public static final int button_write_to_tag=0x7f080014;
        public static final int editText4=0x7f080030;
        public static final int firstLayout=0x7f080023;
        public static final int layout_encryption=0x7f08000f;
        public static final int layout_password=0x7f080012;
        public static final int layout_ssid=0x7f08000d;
        public static final int line1TextView=0x7f08001e;
        public static final int line2TextView=0x7f080020;
        public static final int line3TextView=0x7f080021;
        public static final int lineTextView=0x7f080009;
        public static final int listView=0x7f080018;
        public static final int listViewItemText=0x7f080032;
        public static final int listViewItemTitle=0x7f080031;
        public static final int loadingView=0x7f080022;
        public static final int netRicohButton=0x7f080004;
        public static final int previewButton=0x7f080029;
        public static final int privacyPolicy=0x7f080005;
        public static final int progress_layout=0x7f080015;
        public static final int scanButton=0x7f08002b;
        public static final int scanButtonTextView=0x7f08002a;
        public static final int scanImageView=0x7f080028;
        public static final int scanTextView=0x7f080027;
        public static final int scrollView=0x7f08000a;
        public static final int searchImageButton=0x7f080026;
        public static final int settingImageButton=0x7f080025;
        public static final int spinner_direct_encryption_type=0x7f080011;
        public static final int surface_view=0x7f080024;
        public static final int switch_enable_direct=0x7f08000b;
        public static final int tabHost=0x7f080033;
        public static final int tabWidgetImageView=0x7f08002d;
        public static final int tabWidgetTextView=0x7f08002e;
        public static final int tabWidgetTextView1=0x7f08002c;
        public static final int textView4=0x7f08002f;
        public static final int text_direct_password=0x7f080013;
        public static final int text_direct_ssid=0x7f08000e;
        public static final int text_encryption_type=0x7f080010;
        public static final int text_local_host_name=0x7f08000c;
        public static final int titleTextView=0x7f080006;
        public static final int topBackImageButton=0x7f080001;
        public static final int topLeftImageButton=0x7f080016;
        public static final int topLineTextView=0x7f080002;
        public static final int topNFCButton=0x7f080008;
        public static final int topQRButton=0x7f080007;
        public static final int topRightImageButton=0x7f080017;
        public static final int topTextView=0x7f080000;
        public static final int versionTextView=0x7f080003;
        public static final int viewObj=0x7f08001b;
        public static final int writeNFCTextView=0x7f08001c;
    }
    public static final class layout {
        public static final int activity_about=0x7f030000;
        public static final int activity_inputqrinfo=0x7f030001;
        public static final int activity_list=0x7f030002;
        public static final int activity_printerlist=0x7f030003;
        public static final int activity_readqr=0x7f030004;
        public static final int activity_scan=0x7f030005;
        public static final int activity_touchnfc=0x7f030006;
        public static final int customtabwidget=0x7f030007;
        public static final int inputipaddress=0x7f030008;
        public static final int leftrightlistview=0x7f030009;
        public static final int listview_leftright=0x7f03000a;
        public static final int main=0x7f03000b;
        public static final int simplelistview=0x7f03000c;
    }
    public static final class string {
        public static final int ALERT_CANCEL=0x7f07000d;
        public static final int ALERT_COMPLETED=0x7f07002f;
        public static final int ALERT_DONE=0x7f07002e;
        public static final int ALERT_NOT_FIND_PRINTER=0x7f070008;
        public static final int ALERT_NULL_DEVICE=0x7f070022;
        public static final int ALERT_OK=0x7f07000c;
        public static final int ALERT_SCANNING=0x7f070023;
        public static final int ALERT_SCANNING_PAGE_PROGRESS=0x7f070025;
        public static final int ALERT_SCANNING_PROGRESS=0x7f070024;
        public static final int ALERT_SCAN_ADF_COVER_OPEN=0x7f070026;
        public static final int ALERT_SCAN_ADF_PAPER_EMPTY=0x7f070028;
        public static final int ALERT_SCAN_ADF_PAPER_JAM=0x7f070027;
        public static final int ALERT_SCAN_CONNECT_FAILED=0x7f070029;
        public static final int ALERT_SCAN_DEVICE_BUSY=0x7f07002a;
        public static final int ALERT_SCAN_FAILED=0x7f07002b;
        public static final int ALERT_SCAN_FLETBED_COVER_OPEN=0x7f07002c;
        public static final int ALERT_SCAN_NOT_ENOUGH_SPACE=0x7f070035;
        public static final int ALERT_SCAN_OPERATION_TIMEOUT=0x7f07002d;
        public static final int ALERT_SCAN_PDF_CANNOT_OPEN=0x7f070034;
        public static final int ALERT_SCAN_PDF_COMPLETE=0x7f070031;
        public static final int ALERT_SCAN_PHOTO_COMPLETE=0x7f070030;
        public static final int ALERT_SCAN_PHOTO_SAVE_ERROR=0x7f070033;
        public static final int ALERT_WARNING=0x7f070021;
        public static final int BUTTON_ADD_BY_NFC=0x7f070009;
        public static final int BUTTON_ADD_BY_QR=0x7f07000a;
        public static final int BUTTON_BY_NFC=0x7f070061;
        public static final int BUTTON_BY_QR=0x7f070060;
        public static final int BUTTON_CONNECT=0x7f070007;
        public static final int BUTTON_NET_RICOH=0x7f070053;
        public static final int BUTTON_PREVIEW=0x7f070020;
        public static final int BUTTON_SCAN=0x7f07001f;
        public static final int BUTTON_SETUP_WITH_IP=0x7f070005;
        public static final int BUTTON_WRITE_NFC=0x7f070056;
        public static final int BUTTON_WRITE_NFC_TAG=0x7f070062;
        public static final int CANNOT_START_CREATE=0x7f070066;
        public static final int ENCRYPTION_TYPE_ITEM_NONE=0x7f07005c;
        public static final int ENCRYPTION_TYPE_ITEM_WAP=0x7f07005e;
        public static final int ENCRYPTION_TYPE_ITEM_WEP=0x7f07005d;
        public static final int ERROR_NFC_CANNOT_USE=0x7f07001d;
        public static final int ERROR_NFC_DISABLED=0x7f07001e;
        public static final int LABEL_ABOUT_APP_NAME=0x7f070052;
        public static final int MESSAGE_APP_EXIT=0x7f070055;
        public static final int MESSAGE_CREATE_NFC_DEVICE_NOT_FOUNT=0x7f070063;
        public static final int MESSAGE_CREATE_NFC_UNKNOWN_ERROR=0x7f070064;
        public static final int MESSAGE_READ_NFC_CANCELLED=0x7f07001a;
        public static final int MESSAGE_READ_NFC_DEVICE_NOT_FOUND=0x7f07001b;
        public static final int MESSAGE_READ_NFC_FUTURE_VERSION=0x7f070017;
        public static final int MESSAGE_READ_NFC_INVALID_DEVICE_SETTING=0x7f070019;
        public static final int MESSAGE_READ_NFC_INVALID_FORMAT=0x7f070016;
        public static final int MESSAGE_READ_NFC_UNKNOWN_CODE=0x7f070015;
        public static final int MESSAGE_READ_NFC_UNSUPPORTED_DEVICE=0x7f070018;
        public static final int MESSAGE_READ_QR_CANCELLED=0x7f070013;
        public static final int MESSAGE_READ_QR_DEVICE_NOT_FOUND=0x7f070014;
        public static final int MESSAGE_READ_QR_FUTURE_VERSION=0x7f070010;
        public static final int MESSAGE_READ_QR_INVALID_DEVICE_SETTING=0x7f070012;
        public static final int MESSAGE_READ_QR_INVALID_FORMAT=0x7f07000f;
        public static final int MESSAGE_READ_QR_UNKNOWN_CODE=0x7f07000e;
        public static final int MESSAGE_READ_QR_UNSUPPORTED_DEVICE=0x7f070011;
        public static final int MESSAGE_WRITE_NFC_UNKNOWN_CODE=0x7f070065;
        public static final int PRIVACY_POLICY_URL=0x7f070054;
        public static final int READ_QR_PAGE_TITLE=0x7f07000b;
        public static final int SCAN_ALBUM_NAME=0x7f070032;
        public static final int SCAN_SETTING_DUPLEX=0x7f07003b;
        public static final int SCAN_SETTING_DUPLEX_L_T2B=0x7f07004e;
        public static final int SCAN_SETTING_DUPLEX_L_T2T=0x7f07004d;
        public static final int SCAN_SETTING_DUPLEX_P_T2B=0x7f07004c;
        public static final int SCAN_SETTING_DUPLEX_P_T2T=0x7f07004b;
        public static final int SCAN_SETTING_FORMAT=0x7f07003c;
        public static final int SCAN_SETTING_FORMAT_JPEG=0x7f07004f;
        public static final int SCAN_SETTING_FORMAT_PDF=0x7f070050;
        public static final int SCAN_SETTING_FORMAT_TIFF=0x7f070051;
        public static final int SCAN_SETTING_MODE=0x7f070038;
        public static final int SCAN_SETTING_MODE_COLOR=0x7f070041;
        public static final int SCAN_SETTING_MODE_GRAY=0x7f070042;
        public static final int SCAN_SETTING_ORIGINAL=0x7f070037;
        public static final int SCAN_SETTING_ORIGINAL_ADF=0x7f07003e;
        public static final int SCAN_SETTING_ORIGINAL_ARDF=0x7f07003f;
        public static final int SCAN_SETTING_ORIGINAL_DADF=0x7f070040;
        public static final int SCAN_SETTING_ORIGINAL_FLATBED=0x7f07003d;
        public static final int SCAN_SETTING_RESOLUTION=0x7f070039;
        public static final int SCAN_SETTING_RESOLUTION_200=0x7f070043;
        public static final int SCAN_SETTING_RESOLUTION_300=0x7f070044;
        public static final int SCAN_SETTING_RESOLUTION_600=0x7f070045;
        public static final int SCAN_SETTING_SIZE=0x7f07003a;
        public static final int SCAN_SETTING_SIZE_A4=0x7f070046;
        public static final int SCAN_SETTING_SIZE_A5=0x7f070048;
        public static final int SCAN_SETTING_SIZE_A6=0x7f070049;
        public static final int SCAN_SETTING_SIZE_LEGAL=0x7f07004a;
        public static final int SCAN_SETTING_SIZE_LETTER=0x7f070047;
        public static final int SCAN_SETTING_TITLE=0x7f070036;
        public static final int SEARCHING_DEVICE_PAGE_TITLE=0x7f070004;
        public static final int STATUS_PAGE_TITLE=0x7f070003;
        public static final int TAB_ITEM_ABOUT=0x7f070002;
        public static final int TAB_ITEM_SCAN=0x7f070001;
        public static final int TEXTFIELD_ENTER_IP_PLACEHOLER=0x7f070006;
        public static final int TOUCH_TO_THE_MACHINE=0x7f07001c;
        public static final int WRITE_COMPLETED=0x7f070067;
        public static final int WRITE_NFC_ITEM_ENABLE_DIRECT=0x7f070059;
        public static final int WRITE_NFC_ITEM_ENCRYPTION_TYPE=0x7f07005b;
        public static final int WRITE_NFC_ITEM_HOST_NAME=0x7f070058;
        public static final int WRITE_NFC_ITEM_PASSWORD=0x7f07005f;
        public static final int WRITE_NFC_ITEM_SSID=0x7f07005a;
        public static final int WRITE_NFC_TITLE=0x7f070057;
        public static final int app_name=0x7f070000;
        public static final int error_qr_not_have_camera=0x7f070068;
    }
}
