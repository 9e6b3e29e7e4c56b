package com.example.photo;

public final class R {
    public static final class drawable {
        //相片框墙纸
        public static final int bc_mengmeizi1 = 2130837549;
        public static final int bc_mengmeizi2 = 2130837550;
        public static final int bc_mengmeizi3 = 2130837551;
        public static final int bc_nvshenfan1 = 2130837552;
        public static final int bc_nvshenfan2 = 2130837553;
        public static final int bc_nvshenfan3 = 2130837554;
        public static final int bc_xiaoqingxin1 = 2130837555;
        public static final int bc_xiaoqingxin2 = 2130837556;
        public static final int bc_xiaoqingxin3 = 2130837557;
        //相框的框的图片
        public static final int r_mengmeizi1 = 2130838079;
        public static final int r_mengmeizi2 = 2130838080;
        public static final int r_mengmeizi3 = 2130838081;
        public static final int r_nvshenfan1 = 2130838085;
        public static final int r_nvshenfan2 = 2130838086;
        public static final int r_nvshenfan3 = 2130838087;
        public static final int r_xiaoqingxin1 = 2130838091;
        public static final int r_xiaoqingxin2 = 2130838092;
        public static final int r_xiaoqingxin3 = 2130838093;
        public static final int r_mengmeizi_l1=2130838082;
        public static final int r_mengmeizi_l2=2130838083;
        public static final int r_mengmeizi_l3=2130838084;
        public static final int r_nvshenfan_l1=2130838088;
        public static final int r_nvshenfan_l2=2130838089;
        public static final int r_nvshenfan_l3=2130838090;
        public static final int r_xiaoqingxin_l1=2130838094;
        public static final int r_xiaoqingxin_l2=2130838095;
        public static final int r_xiaoqingxin_l3=2130838096;

        public static final int bt_finish = 2130837625;
        public static final int bt_mengmeizi = 2130837630;
        public static final int bt_photo = 2130837631;
        public static final int bt_rotate = 2130837632;
        public static final int bt_save_image = 2130837633;
        public static final int bt_xiaoqingxin = 2130837634;
        public static final int by_nvshenfan = 2130837653;
        public static final int c_bg = 2130837654;
        public static final int ic_launcher = 2130837831;
        public static final int bt_informaiton = 2130837626;
        public static final int bc_logo=2130837548;
        //照片和相框的框
        public static final int a_01 = 2130837504;
        public static final int a_02 = 2130837505;
        
        public static final int bt_001 = 2130837620;
        public static final int bt_002 = 2130837621;
    }

    public static final class id {
        public static final int menu_settings = 2131231465;
        //相框
        public static final int LinearLayout1 = 2131230756;
        public static final int view1 = 2131230757;
        public static final int view2 = 2131230758;
       
        public static final int view3 = 2131230762;
        public static final int view5 = 2131230767;
        public static final int view9 = 2131230777;
        public static final int view7 = 2131230772;
        public static final int view8 = 2131230773;
        public static final int imageView1 = 2131230768;
        public static final int view4 = 2131230763;
        public static final int view11 = 2131230766;
        public static final int view10 = 2131230778;
        public static final int view6 = 2131230769;
        public static final int view12 = 2131230764;
        public static final int surfaceView1 = 2131230765;
//button按钮
        public static final int imageButton1 = 2131230755;
        public static final int imageButton4 = 2131230759;
        public static final int imageButton2 = 2131230760;
        public static final int imageButton3 = 2131230761;
      
        public static final int imageButton5 = 2131230770;
        public static final int imageButton6 = 2131230771;
        public static final int imageButton7 = 2131230776;
        public static final int imageButton9 = 2131230775;
        public static final int imageButton8 = 2131230774;
        
        //最后的照片
        public static final int imageViewfinal = 2131230779;
    }

    public static final class layout {
        public static final int activity_03 = 2130903042;
        public static final int activity_02 = 2130903041;
        public static final int activity_main = 2130903050;
        public static final int activity_04=2130903043;
        
    }

    public static final class menu {
        public static final int activity_main = 2131492864;
    }

    public static final class string {
        public static final int app_name = 2131296256;
        public static final int hello_world = 2131296521;
        public static final int menu_settings = 2131296522;
        //保存和最后保存成功
        public static final int save=2131296267;
        public static final int saveOK=2131296523;
        public static final int yes = 2131296524;
        
    }

    public static final class style {
        public static final int AppBaseTheme = 2131361792;

        public static final int AppTheme = 2131361793;

        public static final int layout_full = 2131361834;
        
        public static final int layout_horizontal = 2131361836;

        public static final int layout_vertical = 2131361837;

        public static final int layout_wrap = 2131361835;
    }

}
