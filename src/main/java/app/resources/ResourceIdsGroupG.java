/*
 * Collects int resource ids as public static fields for lookup by name. The upper block holds
 * fixed literals, each within 0x7F080000 to 0x7F08FFFF. The lower block maps short device names to
 * R.drawable entries from the imported R, read when the class first initializes. No initializer
 * refers to another field, so the textual order of the lines has no effect on any stored value.
 */
package app.resources;

import com.mitevo.phoenix.R;

/*
 * 资源id组G
 */
public abstract class ResourceIdsGroupG {
	/**
	 * The literal matches its name in hex: 0x7F080000 is 2131230720, and adding 0xF5 (245) gives
	 * 2131230965, the value stored here.
	 */
	public static int res_7f0800f5 = 2131230965;
	public static int res_7f080104 = 2131230980;
	public static int res_7f080117 = 2131230999;
	public static int res_7f08014a = 2131231050;
	public static int res_7f08015d = 2131231069;
	public static int res_7f0801fe = 2131231230;
	public static int res_7f080208 = 2131231240;
	public static int res_7f080209 = 2131231241;
	public static int res_7f080212 = 2131231250;
	public static int res_7f080251 = 2131231313;
	public static int res_7f080254 = 2131231316;
	public static int res_7f080279 = 2131231353;
	public static int res_7f080281 = 2131231361;
	public static int res_7f080282 = 2131231362;
	public static int res_7f0802f5 = 2131231477;
	public static int res_7f080311 = 2131231505;
	public static int res_7f08031b = 2131231515;
	public static int res_7f08033e = 2131231550;
	public static int res_7f080344 = 2131231556;
	public static int res_7f080345 = 2131231557;
	public static int res_7f080346 = 2131231558;
	public static int res_7f0803f2 = 2131231730;
	public static int res_7f0803ff = 2131231743;
	public static int res_7f08043a = 2131231802;
	public static int res_7f08043e = 2131231806;
	public static int res_7f080445 = 2131231813;
	/**
	 * Below, the literals interleave a low run starting at 0x7F08008A with a high run ending at
	 * 0x7F0804A9, then finish with the low run alone; lookups go by name, so this ordering changes
	 * nothing.
	 */
	public static int res_7f08008a = 2131230858;
	public static int res_7f08045b = 2131231835;
	public static int res_7f0800c1 = 2131230913;
	public static int res_7f080467 = 2131231847;
	public static int res_7f0800c4 = 2131230916;
	public static int res_7f080471 = 2131231857;
	public static int res_7f0800c7 = 2131230919;
	public static int res_7f080488 = 2131231880;
	public static int res_7f0800d0 = 2131230928;
	public static int res_7f080489 = 2131231881;
	public static int res_7f0800d1 = 2131230929;
	public static int res_7f08048d = 2131231885;
	public static int res_7f0800d2 = 2131230930;
	public static int res_7f08048f = 2131231887;
	public static int res_7f0800d3 = 2131230931;
	public static int res_7f080493 = 2131231891;
	public static int res_7f0800d4 = 2131230932;
	public static int res_7f0804a0 = 2131231904;
	public static int res_7f0800d5 = 2131230933;
	public static int res_7f0804a1 = 2131231905;
	public static int res_7f0800d6 = 2131230934;
	public static int res_7f0804a9 = 2131231913;
	public static int res_7f0800d7 = 2131230935;
	public static int res_7f0800d8 = 2131230936;
	public static int res_7f0800d9 = 2131230937;
	public static int res_7f0800da = 2131230938;
	public static int res_7f0800db = 2131230939;
	public static int res_7f0800dc = 2131230940;
	public static int res_7f0800dd = 2131230941;
	public static int res_7f0800de = 2131230942;
	public static int res_7f0800df = 2131230943;
	public static int res_7f0800e9 = 2131230953;
	public static int res_7f0800eb = 2131230955;
	public static int res_7f0800ed = 2131230957;
	public static int res_7f0800ef = 2131230959;
	public static int res_7f0800f1 = 2131230961;
	public static int res_7f0800f3 = 2131230963;
	/**
	 * Each named field copies an R.drawable value whose name is mostly the field name in snake
	 * case behind a device_ prefix, for example vz8NeoUhd reads device_vz8_neo_uhd. Because these
	 * are plain assignments to non-final fields, not constant expressions, they cannot serve as
	 * switch case labels.
	 */
	public static int cCorePro = R.drawable.device_c_core_pro;
	public static int cPro = R.drawable.device_c_pro;
	public static int cb1 = R.drawable.device_cb1;
	public static int cbC = R.drawable.device_cb_c;
	public static int cbP = R.drawable.device_cb_p;
	public static int cvb = R.drawable.device_cvb;
	public static int cynapPureMini = R.drawable.device_cynap_pure_mini;
	public static int eye = R.drawable.device_eye;
	/**
	 * Breaks the naming pattern above: the field is unknownDevice but the drawable it reads is
	 * device_unknown.
	 */
	public static int unknownDevice = R.drawable.device_unknown;
	public static int vz2Uhd = R.drawable.device_vz2_uhd;
	public static int vz3 = R.drawable.device_vz3;
	public static int vz8NeoUhd = R.drawable.device_vz8_neo_uhd;
	public static int vz8Uhd = R.drawable.device_vz8_uhd;
	public static int vz8x4 = R.drawable.device_vz8x4;
	public static int vz9 = R.drawable.device_vz9;
	public static int vzC = R.drawable.device_vz_c;
}
