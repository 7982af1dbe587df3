package com.solvira.game.en.cz.one;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class anim {
        public static final int card_fling_left=0x7f040000;
        public static final int card_fling_right=0x7f040001;
        public static final int clicked_correct=0x7f040002;
        public static final int clicked_wrong=0x7f040003;
        public static final int grow_fade_in=0x7f040004;
        public static final int pexeso_fadeout=0x7f040005;
        public static final int show_correct=0x7f040006;
    }
    public static final class attr {
    }
    public static final class dimen {
        public static final int font_identify_1=0x7f060000;
        public static final int font_identify_2=0x7f060001;
        public static final int font_listing=0x7f060002;
        public static final int font_score=0x7f060003;
        public static final int font_score_land=0x7f060004;
        public static final int font_lesson_name=0x7f060005;
    }
    public static final class drawable {
        public static final int bar1=0x7f020000;
        public static final int bar1_filtered=0x7f020001;
        public static final int bar2=0x7f020002;
        public static final int bar2_filtered=0x7f020003;
        public static final int bg_base=0x7f020004;
        public static final int bg_base_repeated=0x7f020005;
        public static final int bg_darken=0x7f020006;
        public static final int bg_final=0x7f020007;
        public static final int bg_list=0x7f020008;
        public static final int bg_list_repeated=0x7f020009;
        public static final int bg_loading_progress=0x7f02000a;
        public static final int bigarrow_left=0x7f02000b;
        public static final int bigarrow_right=0x7f02000c;
        public static final int btn_game_identify=0x7f02000d;
        public static final int btn_game_listing=0x7f02000e;
        public static final int btn_game_pexeso=0x7f02000f;
        public static final int btn_mainmenu=0x7f020010;
        public static final int btn_next=0x7f020011;
        public static final int btn_replay=0x7f020012;
        public static final int card_border=0x7f020013;
        public static final int cat=0x7f020014;
        public static final int cat_1=0x7f020015;
        public static final int cat_2=0x7f020016;
        public static final int cat_3=0x7f020017;
        public static final int circle=0x7f020018;
        public static final int flag_cs=0x7f020019;
        public static final int flag_en=0x7f02001a;
        public static final int header1=0x7f02001b;
        public static final int header1_filtered=0x7f02001c;
        public static final int header2=0x7f02001d;
        public static final int header2_filtered=0x7f02001e;
        public static final int header3=0x7f02001f;
        public static final int header3_filtered=0x7f020020;
        public static final int ic_launcher=0x7f020021;
        public static final int loading_progress=0x7f020022;
        public static final int missing_square=0x7f020023;
        public static final int mouse=0x7f020024;
        public static final int mouse_1=0x7f020025;
        public static final int mouse_2=0x7f020026;
        public static final int mouse_3=0x7f020027;
        public static final int pexeso_back=0x7f020028;
        public static final int pocet_pokusu=0x7f020029;
        public static final int progress=0x7f02002a;
        public static final int progress_bg=0x7f02002b;
        public static final int speak_cs=0x7f02002c;
        public static final int speak_en=0x7f02002d;
        public static final int speaker=0x7f02002e;
        public static final int speaker_base=0x7f02002f;
        public static final int speaker_focus=0x7f020030;
        public static final int status_0star=0x7f020031;
        public static final int status_1star=0x7f020032;
        public static final int status_2star=0x7f020033;
        public static final int status_3star=0x7f020034;
        public static final int status_locked=0x7f020035;
        public static final int word_bg=0x7f020036;
        public static final int word_bg_land=0x7f020037;
    }
    public static final class id {
        public static final int FrameLayout1=0x7f090021;
        public static final int LinearLayout1=0x7f090014;
        public static final int LinearLayout2=0x7f090015;
        public static final int RelativeLayout1=0x7f090013;
        public static final int ad=0x7f09001c;
        public static final int arrows=0x7f090017;
        public static final int bigarrow_next=0x7f090019;
        public static final int bigarrow_prev=0x7f090018;
        public static final int btn_game_identify=0x7f09000f;
        public static final int btn_game_listing=0x7f090011;
        public static final int btn_game_pexeso=0x7f090010;
        public static final int btn_main_menu=0x7f090028;
        public static final int btn_next_level=0x7f090027;
        public static final int btn_replay=0x7f090026;
        public static final int card=0x7f09002c;
        public static final int full_screen=0x7f090016;
        public static final int header=0x7f09001d;
        public static final int header_image=0x7f09000b;
        public static final int imageView1=0x7f090008;
        public static final int imageView2=0x7f090009;
        public static final int imageView3=0x7f090022;
        public static final int imageView4=0x7f090023;
        public static final int lbl_board=0x7f090002;
        public static final int lbl_transcript=0x7f090004;
        public static final int lbl_word=0x7f090003;
        public static final int left_bar=0x7f09000c;
        public static final int lesson_image=0x7f090029;
        public static final int lesson_name=0x7f090012;
        public static final int lesson_speak=0x7f09002a;
        public static final int lesson_status=0x7f09002b;
        public static final int linearLayout1=0x7f090000;
        public static final int list_lessons=0x7f090020;
        public static final int loading_progress=0x7f09001f;
        public static final int mouse_score=0x7f090025;
        public static final int nr_tries=0x7f090024;
        public static final int progress_meter=0x7f09000a;
        public static final int speak_questionmark=0x7f090001;
        public static final int speak_speaker=0x7f090005;
        public static final int splash_switcher=0x7f09001e;
        public static final int tableRow1=0x7f090007;
        public static final int tbl_cards=0x7f090006;
        public static final int text1=0x7f09001a;
        public static final int text2=0x7f09001b;
        public static final int textView1=0x7f09000d;
        public static final int textView2=0x7f09000e;
    }
    public static final class layout {
        public static final int activity_game=0x7f030000;
        public static final int activity_game_selection=0x7f030001;
        public static final int activity_listing=0x7f030002;
        public static final int activity_mainmenu=0x7f030003;
        public static final int activity_pexeso=0x7f030004;
        public static final int activity_score=0x7f030005;
        public static final int li_game=0x7f030006;
        public static final int listing_card=0x7f030007;
    }
    public static final class raw {
        public static final int end_1=0x7f050000;
        public static final int end_2=0x7f050001;
        public static final int end_3=0x7f050002;
        public static final int game_definition=0x7f050003;
        public static final int invitation_identify=0x7f050004;
        public static final int invitation_listing=0x7f050005;
        public static final int invitation_pexeso=0x7f050006;
        public static final int snd_correct=0x7f050007;
        public static final int snd_failed=0x7f050008;
    }
    public static final class string {
        public static final int app_name=0x7f070000;
        public static final int buy_lessons=0x7f070002;
        public static final int buy_lessons_title=0x7f070001;
        public static final int cant_buy=0x7f070005;
        public static final int error=0x7f070009;
        public static final int exit_app=0x7f070004;
        public static final int exit_app_title=0x7f070003;
        public static final int lessons_unlocked=0x7f070006;
        public static final int no=0x7f070008;
        public static final int yes=0x7f070007;
        public static final int btn_replay=0x7f07000a;
        public static final int btn_continue=0x7f07000b;
        public static final int btn_menu=0x7f07000c;
    }
    public static final class style {
        public static final int score_button=0x7f080000;
    }
}
