package com.sdk.mylibrary;

public final class R {
  private R() {}

  public static final class drawable {
    public static final int app_icon_background=0x7f080056;
    public static final int notification_large_icon=0x7f080177;
    public static final int notification_small_icon=0x7f080178;

    private drawable() {}
  }

  public static final class integer {
    public static final int com_vk_sdk_AppId=0x7f0b0003;

    private integer() {}
  }

  public static final class mipmap {
    public static final int app_icon=0x7f0e0000;

    public static final int app_icon_foreground=0x7f0e0001;

    public static final int app_icon_round=0x7f0e0002;

    private mipmap() {}
  }

  public static final class string {
    public static final int Cancle=0x7f11002f;
    public static final int Message=0x7f110094;
    public static final int Sure=0x7f1100d6;
    public static final int Title=0x7f1100d7;
    public static final int app_name=0x7f110117;
    public static final int default_web_client_id=0x7f11014c;

    public static final int facebook_app_id=0x7f110181;

    public static final int facebook_client_token=0x7f110182;

    public static final int fb_login_protocol_scheme=0x7f110186;

    public static final int game_services_project_id=0x7f110189;

    public static final int gcm_defaultSenderId=0x7f11018b;

    public static final int google_api_key=0x7f11018c;

    public static final int google_app_id=0x7f11018d;

    public static final int google_crash_reporting_api_key=0x7f11018e;

    public static final int google_storage_bucket=0x7f11018f;

    public static final int project_id=0x7f11019c;

    private string() {}
  }

  public static final class style {
    public static final int TSHFullScreen=0x7f1200f7;
    public static final int WebViewStyle=0x7f120158;

    private style() {}
  }

}
