package com.dorridex;

public final class R {
    public static final class animator {
        public static final int slide_in_from_right=0x7f040000;
        public static final int slide_out_left=0x7f040001;
    }
    public static final class array {
        public static final int countries_array=0x7f0c0001;
        public static final int country_codes_array=0x7f0c0002;
        public static final int sex=0x7f0c0000;
    }
    public static final class attr {
        /** Additional attributes for .Ads
         */
        public static final int adSize=0x7f010000;
        public static final int adSizes=0x7f010001;
        public static final int adUnitId=0x7f010002;
        /** Map attributes
         */
        public static final int cameraBearing=0x7f010004;
        public static final int cameraTargetLat=0x7f010005;
        public static final int cameraTargetLng=0x7f010006;
        public static final int cameraTilt=0x7f010007;
        public static final int cameraZoom=0x7f010008;
        public static final int mapType=0x7f010003;
        public static final int uiCompass=0x7f010009;
        public static final int uiRotateGestures=0x7f01000a;
        public static final int uiScrollGestures=0x7f01000b;
        public static final int uiTiltGestures=0x7f01000c;
        public static final int uiZoomControls=0x7f01000d;
        public static final int uiZoomGestures=0x7f01000e;
        public static final int useViewLifecycle=0x7f01000f;
        public static final int zOrderOnTop=0x7f010010;
    }
    public static final class bool {
        public static final int ga_autoActivityTracking=0x7f0a0000;
        public static final int ga_reportUncaughtExceptions=0x7f0a0001;
    }
    public static final class color {
        public static final int bgcolor=0x7f06000a;
        public static final int black=0x7f06000d;
        public static final int common_action_bar_splitter=0x7f060009;
        public static final int common_signin_btn_dark_text_default=0x7f060000;
        public static final int common_signin_btn_dark_text_disabled=0x7f060002;
        public static final int common_signin_btn_dark_text_focused=0x7f060003;
        public static final int common_signin_btn_dark_text_pressed=0x7f060001;
        public static final int common_signin_btn_default_background=0x7f060008;
        public static final int common_signin_btn_light_text_default=0x7f060004;
        public static final int common_signin_btn_light_text_disabled=0x7f060006;
        public static final int common_signin_btn_light_text_focused=0x7f060007;
        public static final int common_signin_btn_light_text_pressed=0x7f060005;
        public static final int common_signin_btn_text_dark=0x7f06001b;
        public static final int common_signin_btn_text_light=0x7f06001c;
        public static final int divider=0x7f060018;
        public static final int grey=0x7f06000e;
        public static final int lightgrey=0x7f06000f;
        public static final int lightred=0x7f06000c;
        public static final int lightyellow=0x7f060017;
        public static final int mixeoblue=0x7f060012;
        public static final int mixeolightblue=0x7f060013;
        public static final int mixeolightpink=0x7f060015;
        public static final int mixeolightred=0x7f060011;
        public static final int mixeopink=0x7f060014;
        public static final int mixeored=0x7f060010;
        public static final int red=0x7f06000b;
        public static final int tab_highlight=0x7f06001a;
        public static final int transparent=0x7f060019;
        public static final int yellow=0x7f060016;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f0b0000;
        public static final int activity_vertical_margin=0x7f0b0001;
    }
    public static final class drawable {
        public static final int black_button=0x7f020000;
        public static final int blue_button=0x7f020001;
        public static final int common_signin_btn_icon_dark=0x7f020002;
        public static final int common_signin_btn_icon_disabled_dark=0x7f020003;
        public static final int common_signin_btn_icon_disabled_focus_dark=0x7f020004;
        public static final int common_signin_btn_icon_disabled_focus_light=0x7f020005;
        public static final int common_signin_btn_icon_disabled_light=0x7f020006;
        public static final int common_signin_btn_icon_focus_dark=0x7f020007;
        public static final int common_signin_btn_icon_focus_light=0x7f020008;
        public static final int common_signin_btn_icon_light=0x7f020009;
        public static final int common_signin_btn_icon_normal_dark=0x7f02000a;
        public static final int common_signin_btn_icon_normal_light=0x7f02000b;
        public static final int common_signin_btn_icon_pressed_dark=0x7f02000c;
        public static final int common_signin_btn_icon_pressed_light=0x7f02000d;
        public static final int common_signin_btn_text_dark=0x7f02000e;
        public static final int common_signin_btn_text_disabled_dark=0x7f02000f;
        public static final int common_signin_btn_text_disabled_focus_dark=0x7f020010;
        public static final int common_signin_btn_text_disabled_focus_light=0x7f020011;
        public static final int common_signin_btn_text_disabled_light=0x7f020012;
        public static final int common_signin_btn_text_focus_dark=0x7f020013;
        public static final int common_signin_btn_text_focus_light=0x7f020014;
        public static final int common_signin_btn_text_light=0x7f020015;
        public static final int common_signin_btn_text_normal_dark=0x7f020016;
        public static final int common_signin_btn_text_normal_light=0x7f020017;
        public static final int common_signin_btn_text_pressed_dark=0x7f020018;
        public static final int common_signin_btn_text_pressed_light=0x7f020019;
        public static final int detail_disclosure=0x7f02001a;
        public static final int gradient=0x7f02001b;
        public static final int ic_ab_back_holo_light_am=0x7f02001c;
        public static final int ic_launcher=0x7f02001d;
        public static final int ic_plusone_medium_off_client=0x7f02001e;
        public static final int ic_plusone_small_off_client=0x7f02001f;
        public static final int ic_plusone_standard_off_client=0x7f020020;
        public static final int ic_plusone_tall_off_client=0x7f020021;
        public static final int listbg=0x7f020022;
        public static final int logo=0x7f020023;
        public static final int meetpeople=0x7f020024;
        public static final int dorridex_red_button=0x7f020025;
        public static final int mymatches=0x7f020026;
        public static final int myprizes=0x7f020027;
        public static final int peopleivemet=0x7f020028;
        public static final int photowall=0x7f020029;
        public static final int pink_button=0x7f02002a;
        public static final int red_button=0x7f02002b;
        public static final int spondlelogo=0x7f02002c;
        public static final int tab_bar_background=0x7f02002d;
        public static final int tab_bar_background_selected=0x7f02002e;
        public static final int tab_bar_background_selected_pressed=0x7f02002f;
        public static final int unlucky=0x7f020030;
        public static final int viewticket=0x7f020031;
        public static final int winner=0x7f020032;
        public static final int yellow_button=0x7f020033;
        public static final int yestick=0x7f020034;
    }
    public static final class id {
        public static final int action_about=0x7f070081;
        public static final int action_back=0x7f070036;
        public static final int action_delete_thread=0x7f070083;
        public static final int action_editprofile=0x7f070080;
        public static final int action_forgot_password=0x7f070014;
        public static final int action_friend_match=0x7f07003a;
        public static final int action_from_gallery=0x7f070047;
        public static final int action_log_out=0x7f070043;
        public static final int action_login=0x7f07007f;
        public static final int action_logout=0x7f07007e;
        public static final int action_meet_people=0x7f070057;
        public static final int action_my_matches=0x7f070059;
        public static final int action_my_prizes=0x7f07005a;
        public static final int action_next=0x7f07007d;
        public static final int action_no_match=0x7f070039;
        public static final int action_ok=0x7f07006a;
        public static final int action_people_ive_met=0x7f070058;
        public static final int action_save=0x7f070042;
        public static final int action_send_new_message=0x7f07006f;
        public static final int action_set_dob=0x7f070040;
        public static final int action_take_photo=0x7f070046;
        public static final int action_view_carousel=0x7f07005b;
        public static final int action_view_event_details=0x7f070065;
        public static final int action_view_profile=0x7f070082;
        public static final int action_view_ticket=0x7f070056;
        public static final int action_yes_match=0x7f070038;
        public static final int age=0x7f07006c;
        public static final int ageRange=0x7f07004c;
        public static final int agreeToTerms=0x7f070034;
        public static final int assignedNumber=0x7f07005f;
        public static final int attendeeList=0x7f07001d;
        public static final int availabilityMessage=0x7f07004e;
        public static final int biography=0x7f070041;
        public static final int body=0x7f07007c;
        public static final int btnAmend=0x7f07002c;
        public static final int btnBack=0x7f070061;
        public static final int btnBookNow=0x7f070006;
        public static final int btnCancel=0x7f070010;
        public static final int btnGo=0x7f070062;
        public static final int btnNext=0x7f07001e;
        public static final int btnNo=0x7f070021;
        public static final int btnOK=0x7f07003c;
        public static final int btnRetry=0x7f070011;
        public static final int btnSendMessage=0x7f070073;
        public static final int btnSignin=0x7f070015;
        public static final int btnYes=0x7f070020;
        public static final int cardNumber=0x7f07002a;
        public static final int carousel_container=0x7f07003b;
        public static final int contactNumber=0x7f070031;
        public static final int cvcNumber=0x7f07002f;
        public static final int date=0x7f070022;
        public static final int day=0x7f070018;
        public static final int dayName=0x7f070017;
        public static final int description=0x7f07004f;
        public static final int discount=0x7f070027;
        public static final int discountRow=0x7f070026;
        public static final int emailAddress=0x7f07000c;
        public static final int errorCode=0x7f07000f;
        public static final int errorDescription=0x7f07000e;
        public static final int eventDate=0x7f07004b;
        public static final int expiryDate=0x7f07002b;
        public static final int expiryMonth=0x7f07002d;
        public static final int expiryYear=0x7f07002e;
        public static final int firstName=0x7f07000a;
        public static final int headerImage=0x7f070048;
        public static final int heading=0x7f07001f;
        public static final int headline=0x7f07001a;
        public static final int hybrid=0x7f070004;
        public static final int image=0x7f07007a;
        public static final int info=0x7f07001c;
        public static final int instructions=0x7f070044;
        public static final int jobTitle=0x7f07003d;
        public static final int lastName=0x7f07000b;
        public static final int listContainer=0x7f070055;
        public static final int liveLocation=0x7f07003e;
        public static final int matchType=0x7f070077;
        public static final int matchTypeDescription=0x7f07006e;
        public static final int matchTypeDescriptionContainer=0x7f07006d;
        public static final int matchTypeLabels=0x7f07005d;
        public static final int matchTypeSelector=0x7f07005e;
        public static final int message=0x7f070072;
        public static final int dorridexNumber=0x7f070060;
        public static final int monthName=0x7f070019;
        public static final int name=0x7f070078;
        public static final int nearestTube=0x7f070053;
        public static final int none=0x7f070000;
        public static final int normal=0x7f070001;
        public static final int number=0x7f070079;
        public static final int password=0x7f070013;
        public static final int photo=0x7f070035;
        public static final int photoHolder=0x7f070045;
        public static final int photoRow=0x7f07006b;
        public static final int pnsmessage=0x7f070049;
        public static final int priceInfo=0x7f07004d;
        public static final int prizeDetail=0x7f070069;
        public static final int profile_container=0x7f07005c;
        public static final int profile_fragment=0x7f070007;
        public static final int progressBar=0x7f070016;
        public static final int promoVoucherCode=0x7f070032;
        public static final int quantity=0x7f070023;
        public static final int quantityOfTickets=0x7f070033;
        public static final int recipientName=0x7f070076;
        public static final int satellite=0x7f070002;
        public static final int scrollView=0x7f070030;
        public static final int senderName=0x7f07007b;
        public static final int sendingProgressIndicator=0x7f070074;
        public static final int sentIndicator=0x7f070075;
        public static final int sex=0x7f07000d;
        public static final int startTimeInfo=0x7f070050;
        public static final int subheading=0x7f070068;
        public static final int subject=0x7f070071;
        public static final int subjectHeading=0x7f070070;
        public static final int subtotal=0x7f070025;
        public static final int subtotalRow=0x7f070024;
        public static final int tabbed_container=0x7f070005;
        public static final int terrain=0x7f070003;
        public static final int ticketHolderHeading=0x7f070009;
        public static final int ticketImage=0x7f070063;
        public static final int toolbar=0x7f070037;
        public static final int total=0x7f070029;
        public static final int totalRow=0x7f070028;
        public static final int trophy=0x7f070067;
        public static final int unlucky=0x7f070066;
        public static final int userEventId=0x7f070064;
        public static final int username=0x7f070012;
        public static final int venueAddress=0x7f070052;
        public static final int venueDesc=0x7f070051;
        public static final int venueName=0x7f07004a;
        public static final int venueTelephone=0x7f070054;
        public static final int view_thread_fragment=0x7f070008;
        public static final int where=0x7f07001b;
        public static final int workLocation=0x7f07003f;
    }
    public static final class integer {
        public static final int google_play_services_version=0x7f090000;
    }
    public static final class layout {
        public static final int activity_about=0x7f030000;
        public static final int activity_edit_profile=0x7f030001;
        public static final int activity_event_detail=0x7f030002;
        public static final int activity_event_list=0x7f030003;
        public static final int activity_profile=0x7f030004;
        public static final int activity_view_thread=0x7f030005;
        public static final int attendee_list_item=0x7f030006;
        public static final int dialog_error=0x7f030007;
        public static final int dialog_signin=0x7f030008;
        public static final int event_list_item=0x7f030009;
        public static final int fragment_booking_attendees=0x7f03000a;
        public static final int fragment_booking_credits=0x7f03000b;
        public static final int fragment_booking_existing_card=0x7f03000c;
        public static final int fragment_booking_login_prompt=0x7f03000d;
        public static final int fragment_booking_new_card=0x7f03000e;
        public static final int fragment_booking_order=0x7f03000f;
        public static final int fragment_carousel=0x7f030010;
        public static final int fragment_carousel_container=0x7f030011;
        public static final int fragment_credits_order_conf=0x7f030012;
        public static final int fragment_edit_profile=0x7f030013;
        public static final int fragment_edit_profile_photo=0x7f030014;
        public static final int fragment_event_detail=0x7f030015;
        public static final int fragment_event_detail_map=0x7f030016;
        public static final int fragment_event_detail_where=0x7f030017;
        public static final int fragment_event_list=0x7f030018;
        public static final int fragment_inbox=0x7f030019;
        public static final int fragment_my_event=0x7f03001a;
        public static final int fragment_my_event_match_profile=0x7f03001b;
        public static final int fragment_my_event_meet_people=0x7f03001c;
        public static final int fragment_my_event_ticket=0x7f03001d;
        public static final int fragment_my_events=0x7f03001e;
        public static final int fragment_my_prize=0x7f03001f;
        public static final int fragment_order_confirmation=0x7f030020;
        public static final int fragment_profile=0x7f030021;
        public static final int fragment_user_confirm_free_order=0x7f030022;
        public static final int fragment_view_thread=0x7f030023;
        public static final int inbox_list_header=0x7f030024;
        public static final int inbox_list_item=0x7f030025;
        public static final int my_event_met_item=0x7f030026;
        public static final int my_event_prize_item=0x7f030027;
        public static final int my_events_item=0x7f030028;
        public static final int pictorial_event_list_item=0x7f030029;
        public static final int thread_list_item=0x7f03002a;
    }
    public static final class menu {
        public static final int booking=0x7f0e0000;
        public static final int event_list=0x7f0e0001;
        public static final int menu_view_thread=0x7f0e0002;
    }
    public static final class raw {
        public static final int tada=0x7f050000;
    }
    public static final class string {
        public static final int about_footer_text=0x7f080025;
        public static final int about_spondle_text=0x7f080026;
        public static final int about_text=0x7f080024;
        public static final int action_settings=0x7f08001d;
        public static final int app_name=0x7f08001c;
        public static final int auth_client_needs_enabling_title=0x7f080015;
        public static final int auth_client_needs_installation_title=0x7f080016;
        public static final int auth_client_needs_update_title=0x7f080017;
        public static final int auth_client_play_services_err_notification_msg=0x7f080018;
        public static final int auth_client_requested_by_msg=0x7f080019;
        public static final int auth_client_using_bad_version_title=0x7f080014;
        public static final int cancel=0x7f080021;
        public static final int common_google_play_services_enable_button=0x7f080006;
        public static final int common_google_play_services_enable_text=0x7f080005;
        public static final int common_google_play_services_enable_title=0x7f080004;
        public static final int common_google_play_services_install_button=0x7f080003;
        public static final int common_google_play_services_install_text_phone=0x7f080001;
        public static final int common_google_play_services_install_text_tablet=0x7f080002;
        public static final int common_google_play_services_install_title=0x7f080000;
        public static final int common_google_play_services_invalid_account_text=0x7f08000c;
        public static final int common_google_play_services_invalid_account_title=0x7f08000b;
        public static final int common_google_play_services_network_error_text=0x7f08000a;
        public static final int common_google_play_services_network_error_title=0x7f080009;
        public static final int common_google_play_services_unknown_issue=0x7f08000d;
        public static final int common_google_play_services_unsupported_date_text=0x7f080010;
        public static final int common_google_play_services_unsupported_text=0x7f08000f;
        public static final int common_google_play_services_unsupported_title=0x7f08000e;
        public static final int common_google_play_services_update_button=0x7f080011;
        public static final int common_google_play_services_update_text=0x7f080008;
        public static final int common_google_play_services_update_title=0x7f080007;
        public static final int common_signin_button_text=0x7f080012;
        public static final int common_signin_button_text_long=0x7f080013;
        public static final int ga_trackingId=0x7f08001b;
        public static final int hello_world=0x7f08001e;
        public static final int location_client_powered_by_google=0x7f08001a;
        public static final int password=0x7f080020;
        public static final int retry=0x7f080023;
        public static final int signin=0x7f080022;
        public static final int username=0x7f08001f;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f0d0000;
        public static final int AppTheme=0x7f0d0001;
        public static final int BigButton=0x7f0d001f;
        public static final int BigButton_Black=0x7f0d0025;
        public static final int BigButton_Blue=0x7f0d0023;
        public static final int BigButton_DorridexRed=0x7f0d0022;
        public static final int BigButton_Pink=0x7f0d0024;
        public static final int BigButton_Red=0x7f0d0021;
        public static final int BigButton_Yellow=0x7f0d0020;
        public static final int EventDetailBookNowButton=0x7f0d001e;
        public static final int EventDetailDesc=0x7f0d001d;
        public static final int EventDetailHeading=0x7f0d001a;
        public static final int EventDetailSubheader=0x7f0d001c;
        public static final int EventDetailVenueDatum=0x7f0d0027;
        public static final int EventDetailVenueDatum_Text=0x7f0d0028;
        public static final int EventDetailVenueDescription=0x7f0d0026;
        public static final int EventDetailVenueInfo=0x7f0d001b;
        public static final int EventListCalendarItem=0x7f0d0007;
        public static final int EventListCalendarItem_Middle=0x7f0d0008;
        public static final int EventListItemHeadline=0x7f0d0009;
        public static final int EventListItemHeadline_Large=0x7f0d0019;
        public static final int EventListItemInfo=0x7f0d000b;
        public static final int EventListItemWhere=0x7f0d000a;
        public static final int InboxItem=0x7f0d000f;
        public static final int InboxItem_Recipient=0x7f0d0010;
        public static final int InboxItem_Recipient_Header=0x7f0d0011;
        public static final int InboxItem_Recipient_Item=0x7f0d0012;
        public static final int InboxItem_SentDate=0x7f0d0016;
        public static final int InboxItem_SentDate_Header=0x7f0d0017;
        public static final int InboxItem_SentDate_Item=0x7f0d0018;
        public static final int InboxItem_Subject=0x7f0d0013;
        public static final int InboxItem_Subject_Header=0x7f0d0014;
        public static final int InboxItem_Subject_Item=0x7f0d0015;
        public static final int DorridexActionBar=0x7f0d0003;
        public static final int DorridexActionBarButton=0x7f0d0005;
        public static final int MyActionBar_MenuTextStyle=0x7f0d0006;
        public static final int OrderField=0x7f0d002c;
        public static final int OrderFieldName=0x7f0d0029;
        public static final int OrderFieldName_rp15=0x7f0d002a;
        public static final int OrderRow=0x7f0d002d;
        public static final int ProfileFieldValue=0x7f0d002b;
        public static final int Dorridex_ActionBar_TabStyle=0x7f0d0002;
        public static final int TabTextStyle=0x7f0d0004;
        public static final int ThreadItem=0x7f0d000c;
        public static final int ThreadItem_Message=0x7f0d000d;
        public static final int ThreadItem_Sender=0x7f0d000e;
    }
    public static final class styleable {
        /** Attributes that can be used with a AdsAttrs.
           <p>Includes the following attributes:</p>
           <table>
           <colgroup align="left" />
           <colgroup align="left" />
           <tr><th>Attribute</th><th>Description</th></tr>
           <tr><td><code>{@link #AdsAttrs_adSize com.dorridex:adSize}</code></td><td></td></tr>
           <tr><td><code>{@link #AdsAttrs_adSizes com.dorridex:adSizes}</code></td><td></td></tr>
           <tr><td><code>{@link #AdsAttrs_adUnitId com.dorridex:adUnitId}</code></td><td></td></tr>
           </table>
           @see #AdsAttrs_adSize
           @see #AdsAttrs_adSizes
           @see #AdsAttrs_adUnitId
         */
        public static final int[] AdsAttrs={
            0x7f010000, 0x7f010001, 0x7f010002
        };
        /**
          <p>This symbol is the offset where the {@link com.dorridex.R.attr#adSize}
          attribute's value can be found in the {@link #AdsAttrs} array.
          @attr description
          @attr ref com.dorridex:adSize
        */
        public static final int AdsAttrs_adSize=0;
        /**
          <p>This symbol is the offset where the {@link com.dorridex.R.attr#adSizes}
          attribute's value can be found in the {@link #AdsAttrs} array.
          @attr description
          @attr ref com.dorridex:adSizes
        */
        public static final int AdsAttrs_adSizes=1;
        /**
          <p>This symbol is the offset where the {@link com.dorridex.R.attr#adUnitId}
          attribute's value can be found in the {@link #AdsAttrs} array.
          @attr description
          @attr ref com.dorridex:adUnitId
        */
        public static final int AdsAttrs_adUnitId=2;
        /** Attributes that can be used with a MapAttrs.
           <p>Includes the following attributes:</p>
           <table>
           <colgroup align="left" />
           <colgroup align="left" />
           <tr><th>Attribute</th><th>Description</th></tr>
           <tr><td><code>{@link #MapAttrs_cameraBearing com.dorridex:cameraBearing}</code></td><td></td></tr>
           <tr><td><code>{@link #MapAttrs_cameraTargetLat com.dorridex:cameraTargetLat}</code></td><td></td></tr>
           <tr><td><code>{@link #MapAttrs_cameraTargetLng com.dorridex:cameraTargetLng}</code></td><td></td></tr>
           <tr><td><code>{@link #MapAttrs_cameraTilt com.dorridex:cameraTilt}</code></td><td></td></tr>
           <tr><td><code>{@link #MapAttrs_cameraZoom com.dorridex:cameraZoom}</code></td><td></td></tr>
           <tr><td><code>{@link #MapAttrs_mapType com.dorridex:mapType}</code></td><td></td></tr>
           <tr><td><code>{@link #MapAttrs_uiCompass com.dorridex:uiCompass}</code></td><td></td></tr>
           <tr><td><code>{@link #MapAttrs_uiRotateGestures com.dorridex:uiRotateGestures}</code></td><td></td></tr>
           <tr><td><code>{@link #MapAttrs_uiScrollGestures com.dorridex:uiScrollGestures}</code></td><td></td></tr>
           <tr><td><code>{@link #MapAttrs_uiTiltGestures com.dorridex:uiTiltGestures}</code></td><td></td></tr>
           <tr><td><code>{@link #MapAttrs_uiZoomControls com.dorridex:uiZoomControls}</code></td><td></td></tr>
           <tr><td><code>{@link #MapAttrs_uiZoomGestures com.dorridex:uiZoomGestures}</code></td><td></td></tr>
           <tr><td><code>{@link #MapAttrs_useViewLifecycle com.dorridex:useViewLifecycle}</code></td><td></td></tr>
           <tr><td><code>{@link #MapAttrs_zOrderOnTop com.dorridex:zOrderOnTop}</code></td><td></td></tr>
           </table>
           @see #MapAttrs_cameraBearing
           @see #MapAttrs_cameraTargetLat
           @see #MapAttrs_cameraTargetLng
           @see #MapAttrs_cameraTilt
           @see #MapAttrs_cameraZoom
           @see #MapAttrs_mapType
           @see #MapAttrs_uiCompass
           @see #MapAttrs_uiRotateGestures
           @see #MapAttrs_uiScrollGestures
           @see #MapAttrs_uiTiltGestures
           @see #MapAttrs_uiZoomControls
           @see #MapAttrs_uiZoomGestures
           @see #MapAttrs_useViewLifecycle
           @see #MapAttrs_zOrderOnTop
         */
        public static final int[] MapAttrs={
            0x7f010003, 0x7f010004, 0x7f010005, 0x7f010006,
            0x7f010007, 0x7f010008, 0x7f010009, 0x7f01000a,
            0x7f01000b, 0x7f01000c, 0x7f01000d, 0x7f01000e,
            0x7f01000f, 0x7f010010
        };
        /**
          <p>This symbol is the offset where the {@link com.dorridex.R.attr#cameraBearing}
          attribute's value can be found in the {@link #MapAttrs} array.
          @attr description
          @attr ref com.dorridex:cameraBearing
        */
        public static final int MapAttrs_cameraBearing=1;
        /**
          <p>This symbol is the offset where the {@link com.dorridex.R.attr#cameraTargetLat}
          attribute's value can be found in the {@link #MapAttrs} array.
          @attr description
          @attr ref com.dorridex:cameraTargetLat
        */
        public static final int MapAttrs_cameraTargetLat=2;
        /**
          <p>This symbol is the offset where the {@link com.dorridex.R.attr#cameraTargetLng}
          attribute's value can be found in the {@link #MapAttrs} array.
          @attr description
          @attr ref com.dorridex:cameraTargetLng
        */
        public static final int MapAttrs_cameraTargetLng=3;
        /**
          <p>This symbol is the offset where the {@link com.dorridex.R.attr#cameraTilt}
          attribute's value can be found in the {@link #MapAttrs} array.
          @attr description
          @attr ref com.dorridex:cameraTilt
        */
        public static final int MapAttrs_cameraTilt=4;
        /**
          <p>This symbol is the offset where the {@link com.dorridex.R.attr#cameraZoom}
          attribute's value can be found in the {@link #MapAttrs} array.
          @attr description
          @attr ref com.dorridex:cameraZoom
        */
        public static final int MapAttrs_cameraZoom=5;
        /**
          <p>This symbol is the offset where the {@link com.dorridex.R.attr#mapType}
          attribute's value can be found in the {@link #MapAttrs} array.
          @attr description
          @attr ref com.dorridex:mapType
        */
        public static final int MapAttrs_mapType=0;
        /**
          <p>This symbol is the offset where the {@link com.dorridex.R.attr#uiCompass}
          attribute's value can be found in the {@link #MapAttrs} array.
          @attr description
          @attr ref com.dorridex:uiCompass
        */
        public static final int MapAttrs_uiCompass=6;
        /**
          <p>This symbol is the offset where the {@link com.dorridex.R.attr#uiRotateGestures}
          attribute's value can be found in the {@link #MapAttrs} array.
          @attr description
          @attr ref com.dorridex:uiRotateGestures
        */
        public static final int MapAttrs_uiRotateGestures=7;
        /**
          <p>This symbol is the offset where the {@link com.dorridex.R.attr#uiScrollGestures}
          attribute's value can be found in the {@link #MapAttrs} array.
          @attr description
          @attr ref com.dorridex:uiScrollGestures
        */
        public static final int MapAttrs_uiScrollGestures=8;
        /**
          <p>This symbol is the offset where the {@link com.dorridex.R.attr#uiTiltGestures}
          attribute's value can be found in the {@link #MapAttrs} array.
          @attr description
          @attr ref com.dorridex:uiTiltGestures
        */
        public static final int MapAttrs_uiTiltGestures=9;
        /**
          <p>This symbol is the offset where the {@link com.dorridex.R.attr#uiZoomControls}
          attribute's value can be found in the {@link #MapAttrs} array.
          @attr description
          @attr ref com.dorridex:uiZoomControls
        */
        public static final int MapAttrs_uiZoomControls=10;
        /**
          <p>This symbol is the offset where the {@link com.dorridex.R.attr#uiZoomGestures}
          attribute's value can be found in the {@link #MapAttrs} array.
          @attr description
          @attr ref com.dorridex:uiZoomGestures
        */
        public static final int MapAttrs_uiZoomGestures=11;
        /**
          <p>This symbol is the offset where the {@link com.dorridex.R.attr#useViewLifecycle}
          attribute's value can be found in the {@link #MapAttrs} array.
          @attr description
          @attr ref com.dorridex:useViewLifecycle
        */
        public static final int MapAttrs_useViewLifecycle=12;
        /**
          <p>This symbol is the offset where the {@link com.dorridex.R.attr#zOrderOnTop}
          attribute's value can be found in the {@link #MapAttrs} array.
          @attr description
          @attr ref com.dorridex:zOrderOnTop
        */
        public static final int MapAttrs_zOrderOnTop=13;
    }
}
