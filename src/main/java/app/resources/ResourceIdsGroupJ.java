/*
 * Serves as a static table of resource ids, read by field name; the class is abstract, so it
 * cannot be created with new. The first block is fixed literals in the 0x7F0D0000 to 0x7F0DFFFF
 * range, listed out of numeric order. The second block copies R.layout values when the class is
 * first initialized. Fields are public, static and not final, so their values are read at run time
 * and any code may replace them.
 */
package app.resources;

/*
 * 资源id组J
 */
public abstract class ResourceIdsGroupJ {
	/**
	 * Worked example: 0x7F0D0000 is 2131558400, and adding 0x4F (79) gives 2131558479, the value
	 * stored here, so the name spells the number in hex.
	 */
	public static int res_7f0d004f = 2131558479;
	/**
	 * Listing order pairs a lower entry with a higher one, as here 0x7F0D004F beside 0x7F0D00F2
	 * (2131558400 plus 242 = 2131558642); nothing depends on this order because no initializer
	 * reads another field.
	 */
	public static int res_7f0d00f2 = 2131558642;
	public static int res_7f0d0051 = 2131558481;
	public static int res_7f0d00f3 = 2131558643;
	public static int res_7f0d0052 = 2131558482;
	public static int res_7f0d00f4 = 2131558644;
	public static int res_7f0d0053 = 2131558483;
	public static int res_7f0d00f5 = 2131558645;
	public static int res_7f0d0054 = 2131558484;
	public static int res_7f0d00f6 = 2131558646;
	public static int res_7f0d0055 = 2131558485;
	public static int res_7f0d00f7 = 2131558647;
	public static int res_7f0d0056 = 2131558486;
	public static int res_7f0d00f9 = 2131558649;
	public static int res_7f0d0057 = 2131558487;
	public static int res_7f0d00fa = 2131558650;
	public static int res_7f0d0059 = 2131558489;
	public static int res_7f0d00fb = 2131558651;
	public static int res_7f0d005a = 2131558490;
	public static int res_7f0d00fc = 2131558652;
	public static int res_7f0d005b = 2131558491;
	public static int res_7f0d00fd = 2131558653;
	public static int res_7f0d005c = 2131558492;
	public static int res_7f0d00fe = 2131558654;
	public static int res_7f0d005d = 2131558493;
	public static int res_7f0d0101 = 2131558657;
	public static int res_7f0d005f = 2131558495;
	public static int res_7f0d0102 = 2131558658;
	public static int res_7f0d0060 = 2131558496;
	public static int res_7f0d0103 = 2131558659;
	public static int res_7f0d0061 = 2131558497;
	public static int res_7f0d0104 = 2131558660;
	public static int res_7f0d0062 = 2131558498;
	public static int res_7f0d0105 = 2131558661;
	public static int res_7f0d0063 = 2131558499;
	public static int res_7f0d0106 = 2131558662;
	public static int res_7f0d0064 = 2131558500;
	public static int res_7f0d0107 = 2131558663;
	public static int res_7f0d0065 = 2131558501;
	public static int res_7f0d0108 = 2131558664;
	public static int res_7f0d0066 = 2131558502;
	public static int res_7f0d0109 = 2131558665;
	public static int res_7f0d0067 = 2131558503;
	public static int res_7f0d010a = 2131558666;
	public static int res_7f0d0068 = 2131558504;
	public static int res_7f0d010b = 2131558667;
	public static int res_7f0d0069 = 2131558505;
	public static int res_7f0d010c = 2131558668;
	public static int res_7f0d006a = 2131558506;
	public static int res_7f0d010d = 2131558669;
	public static int res_7f0d006b = 2131558507;
	public static int res_7f0d010e = 2131558670;
	/**
	 * From here to the 0x7F0D0117 line the literals come in triples, adding a lower run from
	 * 0x7F0D001C (2131558400 plus 28 = 2131558428) beside the two runs already in progress.
	 */
	public static int res_7f0d001c = 2131558428;
	public static int res_7f0d006c = 2131558508;
	public static int res_7f0d010f = 2131558671;
	public static int res_7f0d001d = 2131558429;
	public static int res_7f0d006d = 2131558509;
	public static int res_7f0d0110 = 2131558672;
	public static int res_7f0d001e = 2131558430;
	public static int res_7f0d006e = 2131558510;
	public static int res_7f0d0111 = 2131558673;
	public static int res_7f0d001f = 2131558431;
	public static int res_7f0d006f = 2131558511;
	public static int res_7f0d0112 = 2131558674;
	public static int res_7f0d0021 = 2131558433;
	public static int res_7f0d0070 = 2131558512;
	public static int res_7f0d0113 = 2131558675;
	public static int res_7f0d0022 = 2131558434;
	public static int res_7f0d0071 = 2131558513;
	public static int res_7f0d0114 = 2131558676;
	public static int res_7f0d0023 = 2131558435;
	public static int res_7f0d0072 = 2131558514;
	public static int res_7f0d0115 = 2131558677;
	public static int res_7f0d0024 = 2131558436;
	public static int res_7f0d0079 = 2131558521;
	public static int res_7f0d0116 = 2131558678;
	public static int res_7f0d0029 = 2131558441;
	public static int res_7f0d007a = 2131558522;
	public static int res_7f0d0117 = 2131558679;
	/**
	 * After the highest run stops at 0x7F0D0117, pairs resume: the lowest run continues from
	 * 0x7F0D0039 and the middle one from 0x7F0D007B, ending at 0x7F0D004D and 0x7F0D00F0.
	 */
	public static int res_7f0d0039 = 2131558457;
	public static int res_7f0d007b = 2131558523;
	public static int res_7f0d003a = 2131558458;
	public static int res_7f0d007c = 2131558524;
	public static int res_7f0d003b = 2131558459;
	public static int res_7f0d007d = 2131558525;
	public static int res_7f0d003c = 2131558460;
	public static int res_7f0d007e = 2131558526;
	public static int res_7f0d003f = 2131558463;
	public static int res_7f0d007f = 2131558527;
	public static int res_7f0d0040 = 2131558464;
	public static int res_7f0d0084 = 2131558532;
	public static int res_7f0d0041 = 2131558465;
	public static int res_7f0d0085 = 2131558533;
	public static int res_7f0d0042 = 2131558466;
	public static int res_7f0d00cb = 2131558603;
	public static int res_7f0d0043 = 2131558467;
	public static int res_7f0d00cc = 2131558604;
	public static int res_7f0d0044 = 2131558468;
	public static int res_7f0d00e4 = 2131558628;
	public static int res_7f0d0045 = 2131558469;
	public static int res_7f0d00e8 = 2131558632;
	public static int res_7f0d0046 = 2131558470;
	public static int res_7f0d00e9 = 2131558633;
	public static int res_7f0d0047 = 2131558471;
	public static int res_7f0d00ea = 2131558634;
	public static int res_7f0d004a = 2131558474;
	public static int res_7f0d00ed = 2131558637;
	public static int res_7f0d004b = 2131558475;
	public static int res_7f0d00ee = 2131558638;
	public static int res_7f0d004c = 2131558476;
	public static int res_7f0d00ef = 2131558639;
	public static int res_7f0d004d = 2131558477;
	public static int res_7f0d00f0 = 2131558640;
	/**
	 * Named layout fields start here; each takes its value from R.layout at class initialization,
	 * so unlike the literals above they follow whatever R holds at that moment.
	 */
	public static int activity_start = R.layout.activity_start;
	public static int dialog_browser_login = R.layout.dialog_browser_login;
	public static int dialog_buttons = R.layout.dialog_buttons;
	public static int dialog_connecting = R.layout.dialog_connecting;
	public static int dialog_device_input = R.layout.dialog_device_input;
	public static int dialog_end_meeting = R.layout.dialog_end_meeting;
	public static int dialog_password = R.layout.dialog_password;
	public static int dialog_webrtc_service = R.layout.dialog_webrtc_service;
	/**
	 * Several fields use camelCase names for snake_case layouts, for example
	 * fragmentWindowSelection reads fragment_window_selection, so when tracing a use, search by
	 * the layout name as well as the field name.
	 */
	public static int fragmentWindowSelection = R.layout.fragment_window_selection;
	public static int joinMeetingPart = R.layout.join_meeting_part;
	public static int fragment_join_web_rtc = R.layout.fragment_join_web_rtc;
	/**
	 * The field name repeats fragment_, but the layout it reads is fragment_detail_web_rtc;
	 * callers must use the field name exactly as written.
	 */
	public static int fragment_fragment_detail_web_rtc = R.layout.fragment_detail_web_rtc;
	public static int providerDetail = R.layout.provider_detail;
	public static int fragment_login_to = R.layout.fragment_login_to;
	public static int fragmentDeviceDiscovery = R.layout.fragment_device_discovery;
	public static int meeting_input_text = R.layout.meeting_input_text;
	public static int avatar = R.layout.avatar;
	public static int browser_header = R.layout.browser_header;
	public static int browser_toolbar = R.layout.browser_toolbar;
	public static int office_window_controls = R.layout.office_window_controls;
	public static int pdf_window_base_controls = R.layout.pdf_window_base_controls;
	public static int pdf_window_controls = R.layout.pdf_window_controls;
	public static int image_window_controls = R.layout.image_window_controls;
	public static int media_window_controls = R.layout.media_window_controls;
	public static int visualizer_window_controls = R.layout.visualizer_window_controls;
	public static int pointer_window = R.layout.pointer_window;
	public static int waitingRoomFooter = R.layout.waiting_room_footer;
	public static int waitingRoomHeader = R.layout.waiting_room_header;
	public static int window_base_controls = R.layout.window_base_controls;
	public static int activityStreamView = R.layout.activity_stream_view;
	/**
	 * Like every field here, this one is reached statically; the class declares no instance
	 * members and no methods.
	 */
	public static int activity_qr_code_scan = R.layout.activity_qr_code_scan;
}
