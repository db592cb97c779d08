package com.rennero.EarnSmart;

public final class R {
  private R() {}

  public static final class drawable {
    private drawable() {}

    public static int ic_action_next_item=0x7f0800d2;

    public static int ic_action_previous_item=0x7f0800d3;

    public static int ic_action_remove=0x7f0800d4;

    public static int icon=0x7f0800ed;

    public static int logo=0x7f0800ef;

    public static int screen=0x7f080113;

    public static int splash=0x7f080118;

    public static int splash_total=0x7f080119;
  }

  public static final class id {
    private id() {}

    public static int closeBtn=0x7f0a007f;

    public static int fullscreen_content_controls=0x7f0a00fe;

    public static int photoView=0x7f0a0191;

    public static int progressBar1=0x7f0a0196;

    public static int shareBtn=0x7f0a01cb;

    public static int titleTxt=0x7f0a0223;

    public static int web_view_image=0x7f0a0248;
  }

  public static final class layout {
    private layout() {}

    public static int activity_photo=0x7f0d001e;

    public static int activity_web_view_image=0x7f0d001f;
  }

  public static final class mipmap {
    private mipmap() {}

    public static int ic_launcher=0x7f0f0000;

    public static int ic_launcher_background=0x7f0f0001;

    public static int ic_launcher_foreground=0x7f0f0002;

    public static int icon=0x7f0f0003;

    public static int logo=0x7f0f0004;

    public static int splash=0x7f0f0005;
  }

  public static final class string {
    private string() {}

    public static int activity_name=0x7f12001b;

    public static int app_name=0x7f12001c;

    public static int default_web_client_id=0x7f12005d;

    public static int firebase_database_url=0x7f12009b;

    public static int gcm_defaultSenderId=0x7f12009d;

    public static int google_api_key=0x7f1200a0;

    public static int google_app_id=0x7f1200a1;

    public static int google_crash_reporting_api_key=0x7f1200a2;

    public static int google_storage_bucket=0x7f1200a3;

    public static int launcher_name=0x7f1200b1;

    public static int project_id=0x7f12013b;
  }

  public static final class xml {
    private xml() {}

    public static int config=0x7f150000;

    public static int provider_paths=0x7f150002;
  }
}
