package app.resources;

/*
 * 资源id组H
 */
public abstract class ResourceIdsGroupH {
	/**
	 * Fields are declared in rows of eight. Each line in a row belongs to a different ascending
	 * run, and the next row advances every run. For example, 0x7f0a0088 = 0x7f0a0000 (2131361792)
	 * + 136 = 2131361928.
	 */
	public static int res_7f0a0088 = 2131361928;
	/**
	 * The second run starts at offset 0x13d = 317, so 2131361792 + 317 = 2131362109.
	 */
	public static int res_7f0a013d = 2131362109;
	public static int res_7f0a0183 = 2131362179;
	public static int res_7f0a01c2 = 2131362242;
	public static int res_7f0a01f6 = 2131362294;
	/**
	 * The sixth run starts at 0x383 = 899, so 2131361792 + 899 = 2131362691.
	 */
	public static int res_7f0a0383 = 2131362691;
	public static int res_7f0a03d2 = 2131362770;
	/**
	 * 0x41a = 4*256 + 1*16 + 10 = 1050, which gives 2131362842.
	 */
	public static int res_7f0a041a = 2131362842;
	/**
	 * Second row: each run advances by one, so 2131361928 becomes 2131361929.
	 */
	public static int res_7f0a0089 = 2131361929;
	public static int res_7f0a013e = 2131362110;
	public static int res_7f0a0184 = 2131362180;
	public static int res_7f0a01c3 = 2131362243;
	public static int res_7f0a01f7 = 2131362295;
	public static int res_7f0a0384 = 2131362692;
	public static int res_7f0a03d3 = 2131362771;
	public static int res_7f0a041b = 2131362843;
	public static int res_7f0a008a = 2131361930;
	public static int res_7f0a013f = 2131362111;
	public static int res_7f0a0185 = 2131362181;
	public static int res_7f0a01c4 = 2131362244;
	public static int res_7f0a01f8 = 2131362296;
	/**
	 * The sixth run steps by 16 here, from 0x7f0a0384 to 0x7f0a0394 (2131362692 to 2131362708).
	 * The value does not follow from the row above.
	 */
	public static int res_7f0a0394 = 2131362708;
	public static int res_7f0a03d4 = 2131362772;
	public static int res_7f0a041c = 2131362844;
	public static int res_7f0a008b = 2131361931;
	public static int res_7f0a0140 = 2131362112;
	public static int res_7f0a0186 = 2131362182;
	public static int res_7f0a01c5 = 2131362245;
	public static int res_7f0a01f9 = 2131362297;
	public static int res_7f0a039d = 2131362717;
	public static int res_7f0a03d6 = 2131362774;
	public static int res_7f0a041d = 2131362845;
	public static int res_7f0a008c = 2131361932;
	public static int res_7f0a0141 = 2131362113;
	public static int res_7f0a0187 = 2131362183;
	public static int res_7f0a01c6 = 2131362246;
	public static int res_7f0a01fa = 2131362298;
	public static int res_7f0a039e = 2131362718;
	public static int res_7f0a03db = 2131362779;
	public static int res_7f0a041e = 2131362846;
	public static int res_7f0a008d = 2131361933;
	public static int res_7f0a0142 = 2131362114;
	public static int res_7f0a0188 = 2131362184;
	public static int res_7f0a01c7 = 2131362247;
	public static int res_7f0a01fb = 2131362299;
	public static int res_7f0a039f = 2131362719;
	public static int res_7f0a03dc = 2131362780;
	public static int res_7f0a041f = 2131362847;
	public static int res_7f0a008e = 2131361934;
	public static int res_7f0a0143 = 2131362115;
	public static int res_7f0a0189 = 2131362185;
	public static int res_7f0a01c8 = 2131362248;
	public static int res_7f0a01fc = 2131362300;
	public static int res_7f0a03a0 = 2131362720;
	public static int res_7f0a03dd = 2131362781;
	public static int res_7f0a0420 = 2131362848;
	public static int res_7f0a008f = 2131361935;
	public static int res_7f0a0144 = 2131362116;
	public static int res_7f0a018a = 2131362186;
	public static int res_7f0a01c9 = 2131362249;
	/**
	 * The fifth run skips one id, from 0x7f0a01fc = 2131362300 to 0x7f0a01fe = 2131362302.
	 */
	public static int res_7f0a01fe = 2131362302;
	public static int res_7f0a03a1 = 2131362721;
	public static int res_7f0a03de = 2131362782;
	public static int res_7f0a0421 = 2131362849;
	/**
	 * The first run jumps from 0x7f0a008f = 2131361935 to 0x7f0a0095 = 2131361941. Runs can skip
	 * ids.
	 */
	public static int res_7f0a0095 = 2131361941;
	public static int res_7f0a0146 = 2131362118;
	public static int res_7f0a018b = 2131362187;
	public static int res_7f0a01ca = 2131362250;
	public static int res_7f0a01ff = 2131362303;
	public static int res_7f0a03a2 = 2131362722;
	public static int res_7f0a03df = 2131362783;
	public static int res_7f0a0422 = 2131362850;
	public static int res_7f0a00a9 = 2131361961;
	public static int res_7f0a0147 = 2131362119;
	public static int res_7f0a018c = 2131362188;
	public static int res_7f0a01cb = 2131362251;
	public static int res_7f0a0200 = 2131362304;
	public static int res_7f0a03a3 = 2131362723;
	public static int res_7f0a03e0 = 2131362784;
	public static int res_7f0a0423 = 2131362851;
	public static int res_7f0a00aa = 2131361962;
	public static int res_7f0a0148 = 2131362120;
	public static int res_7f0a018d = 2131362189;
	public static int res_7f0a01cc = 2131362252;
	/**
	 * The fifth run jumps from 0x7f0a0200 to 0x7f0a0239, which is 2131362304 to 2131362361.
	 */
	public static int res_7f0a0239 = 2131362361;
	public static int res_7f0a03a4 = 2131362724;
	public static int res_7f0a03e1 = 2131362785;
	public static int res_7f0a0424 = 2131362852;
	public static int res_7f0a00b8 = 2131361976;
	public static int res_7f0a0149 = 2131362121;
	public static int res_7f0a018e = 2131362190;
	public static int res_7f0a01cd = 2131362253;
	public static int res_7f0a023a = 2131362362;
	public static int res_7f0a03a5 = 2131362725;
	public static int res_7f0a03e2 = 2131362786;
	public static int res_7f0a0425 = 2131362853;
	public static int res_7f0a00be = 2131361982;
	public static int res_7f0a014a = 2131362122;
	public static int res_7f0a018f = 2131362191;
	public static int res_7f0a01ce = 2131362254;
	public static int res_7f0a0241 = 2131362369;
	public static int res_7f0a03a6 = 2131362726;
	public static int res_7f0a03e3 = 2131362787;
	public static int res_7f0a0426 = 2131362854;
	public static int res_7f0a00c3 = 2131361987;
	public static int res_7f0a014b = 2131362123;
	public static int res_7f0a0190 = 2131362192;
	public static int res_7f0a01cf = 2131362255;
	public static int res_7f0a0242 = 2131362370;
	public static int res_7f0a03a7 = 2131362727;
	public static int res_7f0a03e4 = 2131362788;
	public static int res_7f0a0427 = 2131362855;
	public static int res_7f0a00cd = 2131361997;
	public static int res_7f0a014c = 2131362124;
	public static int res_7f0a0191 = 2131362193;
	public static int res_7f0a01d0 = 2131362256;
	public static int res_7f0a0243 = 2131362371;
	public static int res_7f0a03a8 = 2131362728;
	public static int res_7f0a03e5 = 2131362789;
	public static int res_7f0a0428 = 2131362856;
	public static int res_7f0a00ce = 2131361998;
	public static int res_7f0a014d = 2131362125;
	public static int res_7f0a0192 = 2131362194;
	public static int res_7f0a01d1 = 2131362257;
	public static int res_7f0a0244 = 2131362372;
	public static int res_7f0a03a9 = 2131362729;
	public static int res_7f0a03e6 = 2131362790;
	public static int res_7f0a0429 = 2131362857;
	public static int res_7f0a00cf = 2131361999;
	public static int res_7f0a014e = 2131362126;
	public static int res_7f0a0197 = 2131362199;
	public static int res_7f0a01d2 = 2131362258;
	public static int res_7f0a0245 = 2131362373;
	public static int res_7f0a03aa = 2131362730;
	public static int res_7f0a03e7 = 2131362791;
	public static int res_7f0a042a = 2131362858;
	public static int res_7f0a00de = 2131362014;
	public static int res_7f0a014f = 2131362127;
	public static int res_7f0a0198 = 2131362200;
	public static int res_7f0a01d3 = 2131362259;
	public static int res_7f0a0246 = 2131362374;
	public static int res_7f0a03ab = 2131362731;
	public static int res_7f0a03e8 = 2131362792;
	public static int res_7f0a042b = 2131362859;
	public static int res_7f0a00df = 2131362015;
	public static int res_7f0a0150 = 2131362128;
	public static int res_7f0a0199 = 2131362201;
	public static int res_7f0a01d4 = 2131362260;
	public static int res_7f0a0247 = 2131362375;
	public static int res_7f0a03ac = 2131362732;
	public static int res_7f0a03e9 = 2131362793;
	public static int res_7f0a042c = 2131362860;
	public static int res_7f0a00e0 = 2131362016;
	public static int res_7f0a0151 = 2131362129;
	public static int res_7f0a019a = 2131362202;
	public static int res_7f0a01d5 = 2131362261;
	public static int res_7f0a0248 = 2131362376;
	public static int res_7f0a03ad = 2131362733;
	public static int res_7f0a03ea = 2131362794;
	public static int res_7f0a042d = 2131362861;
	public static int res_7f0a00e1 = 2131362017;
	/**
	 * The second run jumps from 0x7f0a0151 = 2131362129 to 0x7f0a015b = 2131362139.
	 */
	public static int res_7f0a015b = 2131362139;
	public static int res_7f0a019b = 2131362203;
	public static int res_7f0a01d6 = 2131362262;
	public static int res_7f0a0249 = 2131362377;
	public static int res_7f0a03ae = 2131362734;
	public static int res_7f0a03eb = 2131362795;
	public static int res_7f0a042e = 2131362862;
	public static int res_7f0a00e2 = 2131362018;
	public static int res_7f0a015c = 2131362140;
	public static int res_7f0a019c = 2131362204;
	public static int res_7f0a01d7 = 2131362263;
	public static int res_7f0a024a = 2131362378;
	public static int res_7f0a03af = 2131362735;
	public static int res_7f0a03ec = 2131362796;
	public static int res_7f0a042f = 2131362863;
	public static int res_7f0a00e3 = 2131362019;
	public static int res_7f0a015d = 2131362141;
	public static int res_7f0a019d = 2131362205;
	public static int res_7f0a01d8 = 2131362264;
	public static int res_7f0a024b = 2131362379;
	public static int res_7f0a03b0 = 2131362736;
	public static int res_7f0a03ed = 2131362797;
	public static int res_7f0a0430 = 2131362864;
	public static int res_7f0a00e4 = 2131362020;
	public static int res_7f0a015e = 2131362142;
	public static int res_7f0a019e = 2131362206;
	public static int res_7f0a01d9 = 2131362265;
	public static int res_7f0a024c = 2131362380;
	public static int res_7f0a03b1 = 2131362737;
	public static int res_7f0a03ee = 2131362798;
	public static int res_7f0a0431 = 2131362865;
	public static int res_7f0a00e5 = 2131362021;
	public static int res_7f0a015f = 2131362143;
	public static int res_7f0a019f = 2131362207;
	public static int res_7f0a01da = 2131362266;
	public static int res_7f0a0259 = 2131362393;
	public static int res_7f0a03b2 = 2131362738;
	public static int res_7f0a03ef = 2131362799;
	public static int res_7f0a0432 = 2131362866;
	public static int res_7f0a00e6 = 2131362022;
	public static int res_7f0a0161 = 2131362145;
	public static int res_7f0a01a0 = 2131362208;
	public static int res_7f0a01db = 2131362267;
	public static int res_7f0a025a = 2131362394;
	public static int res_7f0a03b3 = 2131362739;
	public static int res_7f0a03f0 = 2131362800;
	public static int res_7f0a0433 = 2131362867;
	/**
	 * From this row on, each row has nine entries and starts with a lower run. 0x7f0a000e =
	 * 2131361792 + 14 = 2131361806 is the smallest value in the class.
	 */
	public static int res_7f0a000e = 2131361806;
	public static int res_7f0a00e7 = 2131362023;
	public static int res_7f0a0162 = 2131362146;
	public static int res_7f0a01a1 = 2131362209;
	public static int res_7f0a01dc = 2131362268;
	public static int res_7f0a025b = 2131362395;
	public static int res_7f0a03b4 = 2131362740;
	public static int res_7f0a03f1 = 2131362801;
	public static int res_7f0a0434 = 2131362868;
	public static int res_7f0a0049 = 2131361865;
	public static int res_7f0a00e8 = 2131362024;
	public static int res_7f0a0163 = 2131362147;
	public static int res_7f0a01a2 = 2131362210;
	public static int res_7f0a01dd = 2131362269;
	public static int res_7f0a025c = 2131362396;
	public static int res_7f0a03b5 = 2131362741;
	public static int res_7f0a03f4 = 2131362804;
	public static int res_7f0a0435 = 2131362869;
	public static int res_7f0a004a = 2131361866;
	public static int res_7f0a00e9 = 2131362025;
	public static int res_7f0a0164 = 2131362148;
	public static int res_7f0a01a3 = 2131362211;
	public static int res_7f0a01de = 2131362270;
	/**
	 * The sixth run jumps 108 ids here, from 0x25c to 0x2c8 (2131362396 to 2131362504).
	 */
	public static int res_7f0a02c8 = 2131362504;
	public static int res_7f0a03b6 = 2131362742;
	public static int res_7f0a03f5 = 2131362805;
	public static int res_7f0a0436 = 2131362870;
	public static int res_7f0a004c = 2131361868;
	public static int res_7f0a00ea = 2131362026;
	public static int res_7f0a0165 = 2131362149;
	public static int res_7f0a01a4 = 2131362212;
	public static int res_7f0a01df = 2131362271;
	public static int res_7f0a02c9 = 2131362505;
	public static int res_7f0a03b7 = 2131362743;
	public static int res_7f0a03f6 = 2131362806;
	public static int res_7f0a0437 = 2131362871;
	public static int res_7f0a004d = 2131361869;
	public static int res_7f0a00eb = 2131362027;
	public static int res_7f0a0166 = 2131362150;
	public static int res_7f0a01a5 = 2131362213;
	public static int res_7f0a01e0 = 2131362272;
	public static int res_7f0a02ca = 2131362506;
	public static int res_7f0a03b8 = 2131362744;
	public static int res_7f0a03f7 = 2131362807;
	public static int res_7f0a0438 = 2131362872;
	public static int res_7f0a004e = 2131361870;
	public static int res_7f0a00ec = 2131362028;
	public static int res_7f0a0167 = 2131362151;
	public static int res_7f0a01a6 = 2131362214;
	public static int res_7f0a01e1 = 2131362273;
	public static int res_7f0a02cb = 2131362507;
	public static int res_7f0a03b9 = 2131362745;
	public static int res_7f0a03f8 = 2131362808;
	public static int res_7f0a0439 = 2131362873;
	public static int res_7f0a004f = 2131361871;
	public static int res_7f0a00f3 = 2131362035;
	public static int res_7f0a016c = 2131362156;
	public static int res_7f0a01a7 = 2131362215;
	public static int res_7f0a01e2 = 2131362274;
	public static int res_7f0a02cc = 2131362508;
	public static int res_7f0a03ba = 2131362746;
	public static int res_7f0a03f9 = 2131362809;
	public static int res_7f0a043a = 2131362874;
	public static int res_7f0a0053 = 2131361875;
	public static int res_7f0a00f4 = 2131362036;
	public static int res_7f0a016d = 2131362157;
	public static int res_7f0a01a8 = 2131362216;
	public static int res_7f0a01e3 = 2131362275;
	public static int res_7f0a02cd = 2131362509;
	public static int res_7f0a03bb = 2131362747;
	public static int res_7f0a03fa = 2131362810;
	public static int res_7f0a043b = 2131362875;
	public static int res_7f0a0054 = 2131361876;
	public static int res_7f0a00f5 = 2131362037;
	public static int res_7f0a016e = 2131362158;
	public static int res_7f0a01a9 = 2131362217;
	public static int res_7f0a01e4 = 2131362276;
	public static int res_7f0a02ce = 2131362510;
	public static int res_7f0a03be = 2131362750;
	public static int res_7f0a03fb = 2131362811;
	public static int res_7f0a043c = 2131362876;
	public static int res_7f0a0055 = 2131361877;
	/**
	 * The second run jumps from 0x7f0a00f5 = 2131362037 to 0x7f0a0117 = 2131362071.
	 */
	public static int res_7f0a0117 = 2131362071;
	public static int res_7f0a016f = 2131362159;
	public static int res_7f0a01aa = 2131362218;
	public static int res_7f0a01e5 = 2131362277;
	public static int res_7f0a02d5 = 2131362517;
	public static int res_7f0a03bf = 2131362751;
	public static int res_7f0a03fc = 2131362812;
	public static int res_7f0a043d = 2131362877;
	public static int res_7f0a0056 = 2131361878;
	public static int res_7f0a0118 = 2131362072;
	public static int res_7f0a0170 = 2131362160;
	public static int res_7f0a01ab = 2131362219;
	public static int res_7f0a01e6 = 2131362278;
	public static int res_7f0a0322 = 2131362594;
	public static int res_7f0a03c0 = 2131362752;
	public static int res_7f0a03fd = 2131362813;
	public static int res_7f0a043e = 2131362878;
	public static int res_7f0a0057 = 2131361879;
	public static int res_7f0a0119 = 2131362073;
	public static int res_7f0a0171 = 2131362161;
	public static int res_7f0a01ac = 2131362220;
	public static int res_7f0a01e7 = 2131362279;
	public static int res_7f0a0323 = 2131362595;
	public static int res_7f0a03c1 = 2131362753;
	public static int res_7f0a03fe = 2131362814;
	public static int res_7f0a043f = 2131362879;
	public static int res_7f0a0058 = 2131361880;
	public static int res_7f0a011a = 2131362074;
	public static int res_7f0a0175 = 2131362165;
	public static int res_7f0a01ad = 2131362221;
	public static int res_7f0a01e8 = 2131362280;
	public static int res_7f0a0324 = 2131362596;
	public static int res_7f0a03c3 = 2131362755;
	public static int res_7f0a03ff = 2131362815;
	/**
	 * This is the last entry of the top run and the largest value in the class: 0x7f0a0440 =
	 * 2131361792 + 1088 = 2131362880.
	 */
	public static int res_7f0a0440 = 2131362880;
	/**
	 * Rows have eight entries again from here, because the top run ended above.
	 */
	public static int res_7f0a0059 = 2131361881;
	public static int res_7f0a011b = 2131362075;
	public static int res_7f0a0176 = 2131362166;
	public static int res_7f0a01ae = 2131362222;
	public static int res_7f0a01e9 = 2131362281;
	public static int res_7f0a0325 = 2131362597;
	public static int res_7f0a03c4 = 2131362756;
	public static int res_7f0a0400 = 2131362816;
	public static int res_7f0a005a = 2131361882;
	public static int res_7f0a011c = 2131362076;
	public static int res_7f0a0177 = 2131362167;
	public static int res_7f0a01b2 = 2131362226;
	public static int res_7f0a01ea = 2131362282;
	public static int res_7f0a0326 = 2131362598;
	public static int res_7f0a03c5 = 2131362757;
	public static int res_7f0a0401 = 2131362817;
	public static int res_7f0a005b = 2131361883;
	public static int res_7f0a011d = 2131362077;
	public static int res_7f0a0178 = 2131362168;
	public static int res_7f0a01b7 = 2131362231;
	public static int res_7f0a01eb = 2131362283;
	public static int res_7f0a0327 = 2131362599;
	public static int res_7f0a03c6 = 2131362758;
	public static int res_7f0a0402 = 2131362818;
	public static int res_7f0a005c = 2131361884;
	public static int res_7f0a011e = 2131362078;
	public static int res_7f0a0179 = 2131362169;
	public static int res_7f0a01b8 = 2131362232;
	public static int res_7f0a01ec = 2131362284;
	public static int res_7f0a0348 = 2131362632;
	public static int res_7f0a03c7 = 2131362759;
	public static int res_7f0a0403 = 2131362819;
	public static int res_7f0a005d = 2131361885;
	public static int res_7f0a0130 = 2131362096;
	public static int res_7f0a017a = 2131362170;
	public static int res_7f0a01b9 = 2131362233;
	public static int res_7f0a01ed = 2131362285;
	public static int res_7f0a0349 = 2131362633;
	public static int res_7f0a03c8 = 2131362760;
	public static int res_7f0a0404 = 2131362820;
	public static int res_7f0a005e = 2131361886;
	public static int res_7f0a0133 = 2131362099;
	public static int res_7f0a017b = 2131362171;
	public static int res_7f0a01ba = 2131362234;
	public static int res_7f0a01ee = 2131362286;
	public static int res_7f0a034a = 2131362634;
	public static int res_7f0a03c9 = 2131362761;
	public static int res_7f0a0405 = 2131362821;
	public static int res_7f0a005f = 2131361887;
	public static int res_7f0a0134 = 2131362100;
	public static int res_7f0a017c = 2131362172;
	public static int res_7f0a01bb = 2131362235;
	public static int res_7f0a01ef = 2131362287;
	public static int res_7f0a034b = 2131362635;
	public static int res_7f0a03ca = 2131362762;
	public static int res_7f0a0406 = 2131362822;
	public static int res_7f0a0060 = 2131361888;
	public static int res_7f0a0135 = 2131362101;
	public static int res_7f0a017d = 2131362173;
	public static int res_7f0a01bc = 2131362236;
	public static int res_7f0a01f0 = 2131362288;
	public static int res_7f0a0365 = 2131362661;
	public static int res_7f0a03cb = 2131362763;
	public static int res_7f0a0414 = 2131362836;
	public static int res_7f0a0061 = 2131361889;
	public static int res_7f0a0137 = 2131362103;
	public static int res_7f0a017e = 2131362174;
	public static int res_7f0a01bd = 2131362237;
	public static int res_7f0a01f1 = 2131362289;
	public static int res_7f0a0366 = 2131362662;
	public static int res_7f0a03cd = 2131362765;
	public static int res_7f0a0415 = 2131362837;
	public static int res_7f0a0062 = 2131361890;
	public static int res_7f0a0138 = 2131362104;
	public static int res_7f0a017f = 2131362175;
	public static int res_7f0a01be = 2131362238;
	public static int res_7f0a01f2 = 2131362290;
	public static int res_7f0a0367 = 2131362663;
	public static int res_7f0a03ce = 2131362766;
	public static int res_7f0a0416 = 2131362838;
	public static int res_7f0a0063 = 2131361891;
	public static int res_7f0a013a = 2131362106;
	public static int res_7f0a0180 = 2131362176;
	public static int res_7f0a01bf = 2131362239;
	public static int res_7f0a01f3 = 2131362291;
	public static int res_7f0a0370 = 2131362672;
	public static int res_7f0a03cf = 2131362767;
	public static int res_7f0a0417 = 2131362839;
	public static int res_7f0a0064 = 2131361892;
	public static int res_7f0a013b = 2131362107;
	public static int res_7f0a0181 = 2131362177;
	public static int res_7f0a01c0 = 2131362240;
	public static int res_7f0a01f4 = 2131362292;
	public static int res_7f0a0372 = 2131362674;
	public static int res_7f0a03d0 = 2131362768;
	public static int res_7f0a0418 = 2131362840;
	public static int res_7f0a0087 = 2131361927;
	public static int res_7f0a013c = 2131362108;
	public static int res_7f0a0182 = 2131362178;
	public static int res_7f0a01c1 = 2131362241;
	public static int res_7f0a01f5 = 2131362293;
	public static int res_7f0a0382 = 2131362690;
	public static int res_7f0a03d1 = 2131362769;
	/**
	 * This is the last row. 0x7f0a0419 = 2131362841 is one below 0x7f0a041a, which is declared in
	 * the first row.
	 */
	public static int res_7f0a0419 = 2131362841;
	public static int fragment_container = R.id.fragment_container;
	public static int browser_password_edit_text = R.id.browser_password_edit_text;
	public static int browser_password_visibility = R.id.browser_password_visibility;
	public static int browser_username_edit_text = R.id.browser_username_edit_text;
	public static int device_input_edit_text = R.id.device_input_edit_text;
	public static int device_search_loading = R.id.device_search_loading;
	public static int dialog_action1 = R.id.dialog_action1;
	public static int dialog_action2 = R.id.dialog_action2;
	public static int end_meeting_close = R.id.end_meeting_close;
	public static int end_meeting_leave = R.id.end_meeting_leave;
	public static int password_edit_text = R.id.password_edit_text;
	public static int password_visibility = R.id.password_visibility;
	public static int pin_edit_text = R.id.pin_edit_text;
	public static int service_name_edit_text = R.id.service_name_edit_text;
	public static int service_url_edit_text = R.id.service_url_edit_text;
	public static int windowSelectionCancel = R.id.windowSelectionCancel;
	public static int windowSelectionStopSharing = R.id.windowSelectionStopSharing;
	public static int windowSelectionTitle = R.id.windowSelectionTitle;
	public static int windowSelectionWindows = R.id.windowSelectionWindows;
	public static int actionSelectionContainer = R.id.actionSelectionContainer;
	public static int actionSelectionJoinGo = R.id.actionSelectionJoinGo;
	public static int actionSelectionJoinInput = R.id.actionSelectionJoinInput;
	public static int actionSelectionJoinMeeting = R.id.actionSelectionJoinMeeting;
	public static int actionSelectionPartControl = R.id.actionSelectionPartControl;
	public static int actionSelectionPartControlStandalone = R.id.actionSelectionPartControlStandalone;
	public static int actionSelectionPartDeviceInfo = R.id.actionSelectionPartDeviceInfo;
	public static int actionSelectionPartMeetingIsRunning = R.id.actionSelectionPartMeetingIsRunning;
	public static int actionSelectionType = R.id.actionSelectionType;
	public static int actionSelectionTypeAnchor = R.id.actionSelectionTypeAnchor;
	public static int providerDetailContainer = R.id.providerDetailContainer;
	public static int providerDetailLogout = R.id.providerDetailLogout;
	public static int providerDetailMeetings = R.id.providerDetailMeetings;
	public static int providerLoginGroupButton = R.id.providerLoginGroupButton;
	public static int providerLoginGroupButtonClickArea = R.id.providerLoginGroupButtonClickArea;
	public static int providerLoginGroupButtonContainer = R.id.providerLoginGroupButtonContainer;
	public static int providerLoginGroupButtonText = R.id.providerLoginGroupButtonText;
	public static int providerLoginGroupNoButton = R.id.providerLoginGroupNoButton;
	public static int loginToButton = R.id.loginToButton;
	public static int loginToIcon = R.id.loginToIcon;
	public static int loginToSubTitleTXT = R.id.loginToSubTitleTXT;
	public static int loginToTXT = R.id.loginToTXT;
	public static int web_rtc_add_button = R.id.web_rtc_add_button;
	public static int web_rtc_join_button = R.id.web_rtc_join_button;
	public static int web_rtc_recycler_view = R.id.web_rtc_recycler_view;
	public static int deviceDiscoveryEmptyView = R.id.deviceDiscoveryEmptyView;
	public static int deviceDiscoverySearch = R.id.deviceDiscoverySearch;
}
