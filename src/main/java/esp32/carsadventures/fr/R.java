package esp32.carsadventures.fr;

public final class R {
  private R() {}

  public static final class color {
    private color() {}

    public static int black=0x7f050021;
    public static int ic_banner_background=0x7f05006b;
    public static int ic_launcher_background=0x7f05006c;
    public static int purple_200=0x7f0503e5;
    public static int purple_500=0x7f0503e6;
    public static int purple_700=0x7f0503e7;
    public static int teal_200=0x7f0503f4;
    public static int teal_700=0x7f0503f5;
    public static int white=0x7f0503f8;
  }

  public static final class drawable {
    private drawable() {}

    public static int gauge_arc_bg=0x7f07009a;
    public static int gauge_arc_gb=0x7f07009b;
    public static int gauge_needle=0x7f07009c;
    public static int ic_channel_background=0x7f0700a6;
    public static int ic_launcher_background=0x7f0700ac;
    public static int ic_launcher_foreground=0x7f0700ad;
    public static int led_off=0x7f0700e9;
    public static int led_on=0x7f0700ea;
    public static int widget_background=0x7f070137;
  }

  public static final class id {
    private id() {}

    public static int AfficheMaj=0x7f090001;
    public static int btnLogin=0x7f090085;
    public static int editPassword=0x7f0900eb;
    public static int editUsername=0x7f0900ec;
    public static int imageView=0x7f090143;
    public static int led_ch_elec=0x7f090177;
    public static int led_ch_gaz=0x7f090178;
    public static int led_ch_gazole=0x7f090179;
    public static int led_chauffe_eau=0x7f09017a;
    public static int led_flamme=0x7f09017b;
    public static int ligne1=0x7f090180;
    public static int ligne2=0x7f090181;
    public static int ligne3=0x7f090182;
    public static int loader=0x7f090188;
    public static int main_browse_fragment=0x7f09018d;
    public static int needle_gaz=0x7f0901e1;
    public static int needle_gazole=0x7f0901e2;
    public static int needle_temperature=0x7f0901e3;
    public static int needle_tension=0x7f0901e4;
    public static int progressBarMaj=0x7f090220;
    public static int titre=0x7f09029c;
    public static int txt_last_sync=0x7f0902b0;
    public static int val_gaz=0x7f0902b6;
    public static int val_gazole=0x7f0902b7;
    public static int val_temperature=0x7f0902b8;
    public static int val_tension=0x7f0902b9;
    public static int viewer=0x7f0902c3;
  }

  public static final class layout {
    private layout() {}

    public static int activity_connexion=0x7f0c001c;
    public static int activity_esp32=0x7f0c001d;
    public static int activity_maj=0x7f0c001e;
    public static int layout_widget_full=0x7f0c0031;
  }

  public static final class mipmap {
    private mipmap() {}

    public static int ic_banner=0x7f0e0000;
    public static int ic_banner_foreground=0x7f0e0001;
    public static int ic_channel=0x7f0e0002;
    public static int ic_channel_foreground=0x7f0e0003;
    public static int ic_launcher=0x7f0e0004;
    public static int ic_launcher_foreground=0x7f0e0005;
    public static int ic_launcher_round=0x7f0e0006;
  }

  public static final class string {
    private string() {}

    public static int app_name=0x7f11001c;
    public static int gcm_defaultSenderId=0x7f110046;
    public static int google_api_key=0x7f110047;
    public static int google_app_id=0x7f110048;
    public static int google_crash_reporting_api_key=0x7f110049;
    public static int google_storage_bucket=0x7f11004a;
    public static int project_id=0x7f1100e5;
  }

  public static final class style {
    private style() {}

    public static int Theme_CaravaneControle=0x7f12028d;
  }

  public static final class xml {
    private xml() {}

    public static int backup_rules=0x7f150000;
    public static int data_extraction_rules=0x7f150001;
    public static int file_paths=0x7f150002;
    public static int notif_widget_info=0x7f150007;
    public static int widget_full_info=0x7f150008;
  }
}
