package com.vk.api.sdk;

public final class R {
  private R() {}

  public static final class bool {
    public static final int com_vk_sdk_init_provider_enabled = 0x7f050002;

    private bool() {}
  }

  public static final class id {
    public static final int progress = 0x7f0a02a6;

    public static final int webView = 0x7f0a03b8;

    private id() {}
  }

  public static final class layout {
    public static final int vk_webview_auth_dialog = 0x7f0d00fb;

    private layout() {}
  }

  public static final class string {
    public static final int vk_captcha_hint = 0x7f120113;

    public static final int vk_confirm = 0x7f120114;

    public static final int vk_message_login_error = 0x7f120115;

    public static final int vk_retry = 0x7f120116;

    private string() {}
  }

  public static final class style {
    public static final int VK_Transparent = 0x7f130247;

    private style() {}
  }
}
