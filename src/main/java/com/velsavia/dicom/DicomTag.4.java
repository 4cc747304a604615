package com.velsavia.dicom;

/**
 * A DICOM tag made up of a group word and an element word.
 * <p>
 * The class constant names give the group and element of the tag in decimal, with a negative
 * element value preceded by 'N'; e.g. the (28, 9001) tag becomes Tag_G40_EN28671.
 */
public class DicomTag implements Comparable {

	/**
	 * The (2001, 101a) group tag.
	 */
	public static final DicomTag CODE8193_4122 = new DicomTag((short) 0x2001, (short) 0x101A);
	/**
	 * The (20, 19) group tag.
	 */
	public static final DicomTag Tag_G32_E25 = new DicomTag((short) 0x0020, (short) 0x0019);
	/**
	 * The (20, 20) group tag.
	 */
	public static final DicomTag Tag_G32_E32 = new DicomTag((short) 0x0020, (short) 0x0020);
	/**
	 * The (20, 22) group tag.
	 */
	public static final DicomTag Tag_G32_E34 = new DicomTag((short) 0x0020, (short) 0x0022);
	/**
	 * The (20, 24) group tag.
	 */
	public static final DicomTag Tag_G32_E36 = new DicomTag((short) 0x0020, (short) 0x0024);
	/**
	 * The (20, 26) group tag.
	 */
	public static final DicomTag Tag_G32_E38 = new DicomTag((short) 0x0020, (short) 0x0026);
	/**
	 * The (20, 30) group tag.
	 */
	public static final DicomTag Tag_G32_E48 = new DicomTag((short) 0x0020, (short) 0x0030);
	/**
	 * The (20, 32) group tag.
	 */
	public static final DicomTag Tag_G32_E50 = new DicomTag((short) 0x0020, (short) 0x0032);
	/**
	 * The (20, 35) group tag.
	 */
	public static final DicomTag Tag_G32_E53 = new DicomTag((short) 0x0020, (short) 0x0035);
	/**
	 * The (20, 37) group tag.
	 */
	public static final DicomTag Tag_G32_E55 = new DicomTag((short) 0x0020, (short) 0x0037);
	/**
	 * The (20, 50) group tag.
	 */
	public static final DicomTag Tag_G32_E80 = new DicomTag((short) 0x0020, (short) 0x0050);
	/**
	 * The (20, 52) group tag.
	 */
	public static final DicomTag Tag_G32_E82 = new DicomTag((short) 0x0020, (short) 0x0052);
	/**
	 * The (20, 60) group tag.
	 */
	public static final DicomTag Tag_G32_E96 = new DicomTag((short) 0x0020, (short) 0x0060);
	/**
	 * The (20, 62) group tag.
	 */
	public static final DicomTag Tag_G32_E98 = new DicomTag((short) 0x0020, (short) 0x0062);
	/**
	 * The (20, 70) group tag.
	 */
	public static final DicomTag Tag_G32_E112 = new DicomTag((short) 0x0020, (short) 0x0070);
	/**
	 * The (20, 80) group tag.
	 */
	public static final DicomTag Tag_G32_E128 = new DicomTag((short) 0x0020, (short) 0x0080);
	/**
	 * The (20, 100) group tag.
	 */
	public static final DicomTag Tag_G32_E256 = new DicomTag((short) 0x0020, (short) 0x0100);
	/**
	 * The (20, 105) group tag.
	 */
	public static final DicomTag Tag_G32_E261 = new DicomTag((short) 0x0020, (short) 0x0105);
	/**
	 * The (20, 110) group tag.
	 */
	public static final DicomTag Tag_G32_E272 = new DicomTag((short) 0x0020, (short) 0x0110);
	/**
	 * The (20, 200) group tag.
	 */
	public static final DicomTag Tag_G32_E512 = new DicomTag((short) 0x0020, (short) 0x0200);
	/**
	 * The (20, 1000) group tag.
	 */
	public static final DicomTag Tag_G32_E4096 = new DicomTag((short) 0x0020, (short) 0x1000);
	/**
	 * The (20, 1001) group tag.
	 */
	public static final DicomTag Tag_G32_E4097 = new DicomTag((short) 0x0020, (short) 0x1001);
	/**
	 * The (20, 1002) group tag.
	 */
	public static final DicomTag Tag_G32_E4098 = new DicomTag((short) 0x0020, (short) 0x1002);
	/**
	 * The (20, 1003) group tag.
	 */
	public static final DicomTag Tag_G32_E4099 = new DicomTag((short) 0x0020, (short) 0x1003);
	/**
	 * The (20, 1004) group tag.
	 */
	public static final DicomTag Tag_G32_E4100 = new DicomTag((short) 0x0020, (short) 0x1004);
	/**
	 * The (20, 1005) group tag.
	 */
	public static final DicomTag Tag_G32_E4101 = new DicomTag((short) 0x0020, (short) 0x1005);
	/**
	 * The (20, 1020) group tag.
	 */
	public static final DicomTag Tag_G32_E4128 = new DicomTag((short) 0x0020, (short) 0x1020);
	/**
	 * The (20, 1040) group tag.
	 */
	public static final DicomTag Tag_G32_E4160 = new DicomTag((short) 0x0020, (short) 0x1040);
	/**
	 * The (20, 1041) group tag.
	 */
	public static final DicomTag Tag_G32_E4161 = new DicomTag((short) 0x0020, (short) 0x1041);
	/**
	 * The (20, 1070) group tag.
	 */
	public static final DicomTag Tag_G32_E4208 = new DicomTag((short) 0x0020, (short) 0x1070);
	/**
	 * The (20, 1200) group tag.
	 */
	public static final DicomTag Tag_G32_E4608 = new DicomTag((short) 0x0020, (short) 0x1200);
	/**
	 * The (20, 1202) group tag.
	 */
	public static final DicomTag Tag_G32_E4610 = new DicomTag((short) 0x0020, (short) 0x1202);
	/**
	 * The (20, 1204) group tag.
	 */
	public static final DicomTag Tag_G32_E4612 = new DicomTag((short) 0x0020, (short) 0x1204);
	/**
	 * The (20, 1206) group tag.
	 */
	public static final DicomTag Tag_G32_E4614 = new DicomTag((short) 0x0020, (short) 0x1206);
	/**
	 * The (20, 1208) group tag.
	 */
	public static final DicomTag Tag_G32_E4616 = new DicomTag((short) 0x0020, (short) 0x1208);
	/**
	 * The (20, 1209) group tag.
	 */
	public static final DicomTag Tag_G32_E4617 = new DicomTag((short) 0x0020, (short) 0x1209);
	/**
	 * The (20, 3100) group tag.
	 */
	public static final DicomTag Tag_G32_E12544 = new DicomTag((short) 0x0020, (short) 0x3100);
	/**
	 * The (20, 3401) group tag.
	 */
	public static final DicomTag Tag_G32_E13313 = new DicomTag((short) 0x0020, (short) 0x3401);
	/**
	 * The (20, 3402) group tag.
	 */
	public static final DicomTag Tag_G32_E13314 = new DicomTag((short) 0x0020, (short) 0x3402);
	/**
	 * The (20, 3403) group tag.
	 */
	public static final DicomTag Tag_G32_E13315 = new DicomTag((short) 0x0020, (short) 0x3403);
	/**
	 * The (20, 3404) group tag.
	 */
	public static final DicomTag Tag_G32_E13316 = new DicomTag((short) 0x0020, (short) 0x3404);
	/**
	 * The (20, 3405) group tag.
	 */
	public static final DicomTag Tag_G32_E13317 = new DicomTag((short) 0x0020, (short) 0x3405);
	/**
	 * The (20, 3406) group tag.
	 */
	public static final DicomTag Tag_G32_E13318 = new DicomTag((short) 0x0020, (short) 0x3406);
	/**
	 * The (20, 4000) group tag.
	 */
	public static final DicomTag Tag_G32_E16384 = new DicomTag((short) 0x0020, (short) 0x4000);
	/**
	 * The (20, 5000) group tag.
	 */
	public static final DicomTag Tag_G32_E20480 = new DicomTag((short) 0x0020, (short) 0x5000);
	/**
	 * The (20, 5002) group tag.
	 */
	public static final DicomTag Tag_G32_E20482 = new DicomTag((short) 0x0020, (short) 0x5002);
	/**
	 * The (20, 9056) group tag.
	 */
	public static final DicomTag Tag_G32_EN28586 = new DicomTag((short) 0x0020, (short) 0x9056);
	/**
	 * The (20, 9057) group tag.
	 */
	public static final DicomTag Tag_G32_EN28585 = new DicomTag((short) 0x0020, (short) 0x9057);
	/**
	 * The (20, 9071) group tag.
	 */
	public static final DicomTag Tag_G32_EN28559 = new DicomTag((short) 0x0020, (short) 0x9071);
	/**
	 * The (20, 9072) group tag.
	 */
	public static final DicomTag Tag_G32_EN28558 = new DicomTag((short) 0x0020, (short) 0x9072);
	/**
	 * The (20, 9111) group tag.
	 */
	public static final DicomTag Tag_G32_EN28399 = new DicomTag((short) 0x0020, (short) 0x9111);
	/**
	 * The (20, 9113) group tag.
	 */
	public static final DicomTag Tag_G32_EN28397 = new DicomTag((short) 0x0020, (short) 0x9113);
	/**
	 * The (20, 9116) group tag.
	 */
	public static final DicomTag Tag_G32_EN28394 = new DicomTag((short) 0x0020, (short) 0x9116);
	/**
	 * The (20, 9128) group tag.
	 */
	public static final DicomTag Tag_G32_EN28376 = new DicomTag((short) 0x0020, (short) 0x9128);
	/**
	 * The (20, 9153) group tag.
	 */
	public static final DicomTag Tag_G32_EN28333 = new DicomTag((short) 0x0020, (short) 0x9153);
	/**
	 * The (20, 9156) group tag.
	 */
	public static final DicomTag Tag_G32_EN28330 = new DicomTag((short) 0x0020, (short) 0x9156);
	/**
	 * The (20, 9157) group tag.
	 */
	public static final DicomTag Tag_G32_EN28329 = new DicomTag((short) 0x0020, (short) 0x9157);
	/**
	 * The (20, 9158) group tag.
	 */
	public static final DicomTag Tag_G32_EN28328 = new DicomTag((short) 0x0020, (short) 0x9158);
	/**
	 * The (20, 9161) group tag.
	 */
	public static final DicomTag Tag_G32_EN28319 = new DicomTag((short) 0x0020, (short) 0x9161);
	/**
	 * The (20, 9162) group tag.
	 */
	public static final DicomTag Tag_G32_EN28318 = new DicomTag((short) 0x0020, (short) 0x9162);
	/**
	 * The (20, 9163) group tag.
	 */
	public static final DicomTag Tag_G32_EN28317 = new DicomTag((short) 0x0020, (short) 0x9163);
	/**
	 * The (20, 9164) group tag.
	 */
	public static final DicomTag Tag_G32_EN28316 = new DicomTag((short) 0x0020, (short) 0x9164);
	/**
	 * The (20, 9165) group tag.
	 */
	public static final DicomTag Tag_G32_EN28315 = new DicomTag((short) 0x0020, (short) 0x9165);
	/**
	 * The (20, 9167) group tag.
	 */
	public static final DicomTag Tag_G32_EN28313 = new DicomTag((short) 0x0020, (short) 0x9167);
	/**
	 * The (20, 9213) group tag.
	 */
	public static final DicomTag Tag_G32_EN28141 = new DicomTag((short) 0x0020, (short) 0x9213);
	/**
	 * The (20, 9221) group tag.
	 */
	public static final DicomTag Tag_G32_EN28127 = new DicomTag((short) 0x0020, (short) 0x9221);
	/**
	 * The (20, 9222) group tag.
	 */
	public static final DicomTag Tag_G32_EN28126 = new DicomTag((short) 0x0020, (short) 0x9222);
	/**
	 * The (20, 9228) group tag.
	 */
	public static final DicomTag Tag_G32_EN28120 = new DicomTag((short) 0x0020, (short) 0x9228);
	/**
	 * The (20, 9238) group tag.
	 */
	public static final DicomTag Tag_G32_EN28104 = new DicomTag((short) 0x0020, (short) 0x9238);
	/**
	 * The (20, 9251) group tag.
	 */
	public static final DicomTag Tag_G32_EN28079 = new DicomTag((short) 0x0020, (short) 0x9251);
	/**
	 * The (20, 9253) group tag.
	 */
	public static final DicomTag Tag_G32_EN28077 = new DicomTag((short) 0x0020, (short) 0x9253);
	/**
	 * The (20, 9254) group tag.
	 */
	public static final DicomTag Tag_G32_EN28076 = new DicomTag((short) 0x0020, (short) 0x9254);
	/**
	 * The (20, 9255) group tag.
	 */
	public static final DicomTag Tag_G32_EN28075 = new DicomTag((short) 0x0020, (short) 0x9255);
	/**
	 * The (20, 9256) group tag.
	 */
	public static final DicomTag Tag_G32_EN28074 = new DicomTag((short) 0x0020, (short) 0x9256);
	/**
	 * The (20, 9421) group tag.
	 */
	public static final DicomTag Tag_G32_EN27615 = new DicomTag((short) 0x0020, (short) 0x9421);
	/**
	 * The (20, 9450) group tag.
	 */
	public static final DicomTag Tag_G32_EN27568 = new DicomTag((short) 0x0020, (short) 0x9450);
	/**
	 * The (20, 9453) group tag.
	 */
	public static final DicomTag Tag_G32_EN27565 = new DicomTag((short) 0x0020, (short) 0x9453);
	/**
	 * The (22, 0) group tag.
	 */
	public static final DicomTag Tag_G34_E0 = new DicomTag((short) 0x0022, (short) 0x0000);
	/**
	 * The (22, 1) group tag.
	 */
	public static final DicomTag Tag_G34_E1 = new DicomTag((short) 0x0022, (short) 0x0001);
	/**
	 * The (22, 2) group tag.
	 */
	public static final DicomTag Tag_G34_E2 = new DicomTag((short) 0x0022, (short) 0x0002);
	/**
	 * The (22, 3) group tag.
	 */
	public static final DicomTag Tag_G34_E3 = new DicomTag((short) 0x0022, (short) 0x0003);
	/**
	 * The (22, 4) group tag.
	 */
	public static final DicomTag Tag_G34_E4 = new DicomTag((short) 0x0022, (short) 0x0004);
	/**
	 * The (22, 5) group tag.
	 */
	public static final DicomTag Tag_G34_E5 = new DicomTag((short) 0x0022, (short) 0x0005);
	/**
	 * The (22, 6) group tag.
	 */
	public static final DicomTag Tag_G34_E6 = new DicomTag((short) 0x0022, (short) 0x0006);
	/**
	 * The (22, 7) group tag.
	 */
	public static final DicomTag Tag_G34_E7 = new DicomTag((short) 0x0022, (short) 0x0007);
	/**
	 * The (22, 8) group tag.
	 */
	public static final DicomTag Tag_G34_E8 = new DicomTag((short) 0x0022, (short) 0x0008);
	/**
	 * The (22, 9) group tag.
	 */
	public static final DicomTag Tag_G34_E9 = new DicomTag((short) 0x0022, (short) 0x0009);
	/**
	 * The (22, a) group tag.
	 */
	public static final DicomTag Tag_G34_E10 = new DicomTag((short) 0x0022, (short) 0x000a);
	/**
	 * The (22, b) group tag.
	 */
	public static final DicomTag Tag_G34_E11 = new DicomTag((short) 0x0022, (short) 0x000b);
	/**
	 * The (22, c) group tag.
	 */
	public static final DicomTag Tag_G34_E12 = new DicomTag((short) 0x0022, (short) 0x000c);
	/**
	 * The (22, d) group tag.
	 */
	public static final DicomTag Tag_G34_E13 = new DicomTag((short) 0x0022, (short) 0x000d);
	/**
	 * The (22, e) group tag.
	 */
	public static final DicomTag Tag_G34_E14 = new DicomTag((short) 0x0022, (short) 0x000e);
	/**
	 * The (22, 10) group tag.
	 */
	public static final DicomTag Tag_G34_E16 = new DicomTag((short) 0x0022, (short) 0x0010);
	/**
	 * The (22, 11) group tag.
	 */
	public static final DicomTag Tag_G34_E17 = new DicomTag((short) 0x0022, (short) 0x0011);
	/**
	 * The (22, 12) group tag.
	 */
	public static final DicomTag Tag_G34_E18 = new DicomTag((short) 0x0022, (short) 0x0012);
	/**
	 * The (22, 13) group tag.
	 */
	public static final DicomTag Tag_G34_E19 = new DicomTag((short) 0x0022, (short) 0x0013);
	/**
	 * The (22, 14) group tag.
	 */
	public static final DicomTag Tag_G34_E20 = new DicomTag((short) 0x0022, (short) 0x0014);
	/**
	 * The (22, 15) group tag.
	 */
	public static final DicomTag Tag_G34_E21 = new DicomTag((short) 0x0022, (short) 0x0015);
	/**
	 * The (22, 16) group tag.
	 */
	public static final DicomTag Tag_G34_E22 = new DicomTag((short) 0x0022, (short) 0x0016);
	/**
	 * The (22, 17) group tag.
	 */
	public static final DicomTag Tag_G34_E23 = new DicomTag((short) 0x0022, (short) 0x0017);
	/**
	 * The (22, 18) group tag.
	 */
	public static final DicomTag Tag_G34_E24 = new DicomTag((short) 0x0022, (short) 0x0018);
	/**
	 * The (22, 19) group tag.
	 */
	public static final DicomTag Tag_G34_E25 = new DicomTag((short) 0x0022, (short) 0x0019);
	/**
	 * The (22, 1a) group tag.
	 */
	public static final DicomTag Tag_G34_E26 = new DicomTag((short) 0x0022, (short) 0x001a);
	/**
	 * The (22, 1b) group tag.
	 */
	public static final DicomTag Tag_G34_E27 = new DicomTag((short) 0x0022, (short) 0x001b);
	/**
	 * The (22, 1c) group tag.
	 */
	public static final DicomTag Tag_G34_E28 = new DicomTag((short) 0x0022, (short) 0x001c);
	/**
	 * The (22, 1d) group tag.
	 */
	public static final DicomTag Tag_G34_E29 = new DicomTag((short) 0x0022, (short) 0x001d);
	/**
	 * The (22, 20) group tag.
	 */
	public static final DicomTag Tag_G34_E32 = new DicomTag((short) 0x0022, (short) 0x0020);
	/**
	 * The (22, 21) group tag.
	 */
	public static final DicomTag Tag_G34_E33 = new DicomTag((short) 0x0022, (short) 0x0021);
	/**
	 * The (22, 22) group tag.
	 */
	public static final DicomTag Tag_G34_E34 = new DicomTag((short) 0x0022, (short) 0x0022);
	/**
	 * The (28, 0) group tag.
	 */
	public static final DicomTag Tag_G40_E0 = new DicomTag((short) 0x0028, (short) 0x0000);
	/**
	 * The (28, 2) group tag.
	 */
	public static final DicomTag Tag_G40_E2 = new DicomTag((short) 0x0028, (short) 0x0002);
	/**
	 * The (28, 3) group tag.
	 */
	public static final DicomTag Tag_G40_E3 = new DicomTag((short) 0x0028, (short) 0x0003);
	/**
	 * The (28, 4) group tag.
	 */
	public static final DicomTag Tag_G40_E4 = new DicomTag((short) 0x0028, (short) 0x0004);
	/**
	 * The (28, 5) group tag.
	 */
	public static final DicomTag Tag_G40_E5 = new DicomTag((short) 0x0028, (short) 0x0005);
	/**
	 * The (28, 6) group tag.
	 */
	public static final DicomTag Tag_G40_E6 = new DicomTag((short) 0x0028, (short) 0x0006);
	/**
	 * The (28, 8) group tag.
	 */
	public static final DicomTag Tag_G40_E8 = new DicomTag((short) 0x0028, (short) 0x0008);
	/**
	 * The (28, 9) group tag.
	 */
	public static final DicomTag Tag_G40_E9 = new DicomTag((short) 0x0028, (short) 0x0009);
	/**
	 * The (28, a) group tag.
	 */
	public static final DicomTag Tag_G40_E10 = new DicomTag((short) 0x0028, (short) 0x000a);
	/**
	 * The (28, 10) group tag.
	 */
	public static final DicomTag Tag_G40_E16 = new DicomTag((short) 0x0028, (short) 0x0010);
	/**
	 * The (28, 11) group tag.
	 */
	public static final DicomTag Tag_G40_E17 = new DicomTag((short) 0x0028, (short) 0x0011);
	/**
	 * The (28, 12) group tag.
	 */
	public static final DicomTag Tag_G40_E18 = new DicomTag((short) 0x0028, (short) 0x0012);
	/**
	 * The (28, 14) group tag.
	 */
	public static final DicomTag Tag_G40_E20 = new DicomTag((short) 0x0028, (short) 0x0014);
	/**
	 * The (28, 30) group tag.
	 */
	public static final DicomTag Tag_G40_E48 = new DicomTag((short) 0x0028, (short) 0x0030);
	/**
	 * The (28, 31) group tag.
	 */
	public static final DicomTag Tag_G40_E49 = new DicomTag((short) 0x0028, (short) 0x0031);
	/**
	 * The (28, 32) group tag.
	 */
	public static final DicomTag Tag_G40_E50 = new DicomTag((short) 0x0028, (short) 0x0032);
	/**
	 * The (28, 34) group tag.
	 */
	public static final DicomTag Tag_G40_E52 = new DicomTag((short) 0x0028, (short) 0x0034);
	/**
	 * The (28, 40) group tag.
	 */
	public static final DicomTag Tag_G40_E64 = new DicomTag((short) 0x0028, (short) 0x0040);
	/**
	 * The (28, 50) group tag.
	 */
	public static final DicomTag Tag_G40_E80 = new DicomTag((short) 0x0028, (short) 0x0050);
	/**
	 * The (28, 51) group tag.
	 */
	public static final DicomTag Tag_G40_E81 = new DicomTag((short) 0x0028, (short) 0x0051);
	/**
	 * The (28, 5f) group tag.
	 */
	public static final DicomTag Tag_G40_E95 = new DicomTag((short) 0x0028, (short) 0x005f);
	/**
	 * The (28, 60) group tag.
	 */
	public static final DicomTag Tag_G40_E96 = new DicomTag((short) 0x0028, (short) 0x0060);
	/**
	 * The (28, 61) group tag.
	 */
	public static final DicomTag Tag_G40_E97 = new DicomTag((short) 0x0028, (short) 0x0061);
	/**
	 * The (28, 62) group tag.
	 */
	public static final DicomTag Tag_G40_E98 = new DicomTag((short) 0x0028, (short) 0x0062);
	/**
	 * The (28, 63) group tag.
	 */
	public static final DicomTag Tag_G40_E99 = new DicomTag((short) 0x0028, (short) 0x0063);
	/**
	 * The (28, 65) group tag.
	 */
	public static final DicomTag Tag_G40_E101 = new DicomTag((short) 0x0028, (short) 0x0065);
	/**
	 * The (28, 66) group tag.
	 */
	public static final DicomTag Tag_G40_E102 = new DicomTag((short) 0x0028, (short) 0x0066);
	/**
	 * The (28, 68) group tag.
	 */
	public static final DicomTag Tag_G40_E104 = new DicomTag((short) 0x0028, (short) 0x0068);
	/**
	 * The (28, 69) group tag.
	 */
	public static final DicomTag Tag_G40_E105 = new DicomTag((short) 0x0028, (short) 0x0069);
	/**
	 * The (28, 70) group tag.
	 */
	public static final DicomTag Tag_G40_E112 = new DicomTag((short) 0x0028, (short) 0x0070);
	/**
	 * The (28, 71) group tag.
	 */
	public static final DicomTag Tag_G40_E113 = new DicomTag((short) 0x0028, (short) 0x0071);
	/**
	 * The (28, 80) group tag.
	 */
	public static final DicomTag Tag_G40_E128 = new DicomTag((short) 0x0028, (short) 0x0080);
	/**
	 * The (28, 81) group tag.
	 */
	public static final DicomTag Tag_G40_E129 = new DicomTag((short) 0x0028, (short) 0x0081);
	/**
	 * The (28, 82) group tag.
	 */
	public static final DicomTag Tag_G40_E130 = new DicomTag((short) 0x0028, (short) 0x0082);
	/**
	 * The (28, 90) group tag.
	 */
	public static final DicomTag Tag_G40_E144 = new DicomTag((short) 0x0028, (short) 0x0090);
	/**
	 * The (28, 91) group tag.
	 */
	public static final DicomTag Tag_G40_E145 = new DicomTag((short) 0x0028, (short) 0x0091);
	/**
	 * The (28, 92) group tag.
	 */
	public static final DicomTag Tag_G40_E146 = new DicomTag((short) 0x0028, (short) 0x0092);
	/**
	 * The (28, 93) group tag.
	 */
	public static final DicomTag Tag_G40_E147 = new DicomTag((short) 0x0028, (short) 0x0093);
	/**
	 * The (28, 94) group tag.
	 */
	public static final DicomTag Tag_G40_E148 = new DicomTag((short) 0x0028, (short) 0x0094);
	/**
	 * The (28, 100) group tag.
	 */
	public static final DicomTag Tag_G40_E256 = new DicomTag((short) 0x0028, (short) 0x0100);
	/**
	 * The (28, 101) group tag.
	 */
	public static final DicomTag Tag_G40_E257 = new DicomTag((short) 0x0028, (short) 0x0101);
	/**
	 * The (28, 102) group tag.
	 */
	public static final DicomTag Tag_G40_E258 = new DicomTag((short) 0x0028, (short) 0x0102);
	/**
	 * The (28, 103) group tag.
	 */
	public static final DicomTag Tag_G40_E259 = new DicomTag((short) 0x0028, (short) 0x0103);
	/**
	 * The (28, 104) group tag.
	 */
	public static final DicomTag Tag_G40_E260 = new DicomTag((short) 0x0028, (short) 0x0104);
	/**
	 * The (28, 105) group tag.
	 */
	public static final DicomTag Tag_G40_E261 = new DicomTag((short) 0x0028, (short) 0x0105);
	/**
	 * The (28, 106) group tag.
	 */
	public static final DicomTag Tag_G40_E262 = new DicomTag((short) 0x0028, (short) 0x0106);
	/**
	 * The (28, 107) group tag.
	 */
	public static final DicomTag Tag_G40_E263 = new DicomTag((short) 0x0028, (short) 0x0107);
	/**
	 * The (28, 108) group tag.
	 */
	public static final DicomTag Tag_G40_E264 = new DicomTag((short) 0x0028, (short) 0x0108);
	/**
	 * The (28, 109) group tag.
	 */
	public static final DicomTag Tag_G40_E265 = new DicomTag((short) 0x0028, (short) 0x0109);
	/**
	 * The (28, 110) group tag.
	 */
	public static final DicomTag Tag_G40_E272 = new DicomTag((short) 0x0028, (short) 0x0110);
	/**
	 * The (28, 111) group tag.
	 */
	public static final DicomTag Tag_G40_E273 = new DicomTag((short) 0x0028, (short) 0x0111);
	/**
	 * The (28, 120) group tag.
	 */
	public static final DicomTag Tag_G40_E288 = new DicomTag((short) 0x0028, (short) 0x0120);
	/**
	 * The (28, 200) group tag.
	 */
	public static final DicomTag Tag_G40_E512 = new DicomTag((short) 0x0028, (short) 0x0200);
	/**
	 * The (28, 300) group tag.
	 */
	public static final DicomTag Tag_G40_E768 = new DicomTag((short) 0x0028, (short) 0x0300);
	/**
	 * The (28, 301) group tag.
	 */
	public static final DicomTag Tag_G40_E769 = new DicomTag((short) 0x0028, (short) 0x0301);
	/**
	 * The (28, 402) group tag.
	 */
	public static final DicomTag Tag_G40_E1026 = new DicomTag((short) 0x0028, (short) 0x0402);
	/**
	 * The (28, 404) group tag.
	 */
	public static final DicomTag Tag_G40_E1028 = new DicomTag((short) 0x0028, (short) 0x0404);
	/**
	 * The (28, 1040) group tag.
	 */
	public static final DicomTag Tag_G40_E4160 = new DicomTag((short) 0x0028, (short) 0x1040);
	/**
	 * The (28, 1041) group tag.
	 */
	public static final DicomTag Tag_G40_E4161 = new DicomTag((short) 0x0028, (short) 0x1041);
	/**
	 * The (28, 1050) group tag.
	 */
	public static final DicomTag Tag_G40_E4176 = new DicomTag((short) 0x0028, (short) 0x1050);
	/**
	 * The (28, 1051) group tag.
	 */
	public static final DicomTag Tag_G40_E4177 = new DicomTag((short) 0x0028, (short) 0x1051);
	/**
	 * The (28, 1052) group tag.
	 */
	public static final DicomTag Tag_G40_E4178 = new DicomTag((short) 0x0028, (short) 0x1052);
	/**
	 * The (28, 1053) group tag.
	 */
	public static final DicomTag Tag_G40_E4179 = new DicomTag((short) 0x0028, (short) 0x1053);
	/**
	 * The (28, 1054) group tag.
	 */
	public static final DicomTag Tag_G40_E4180 = new DicomTag((short) 0x0028, (short) 0x1054);
	/**
	 * The (28, 1055) group tag.
	 */
	public static final DicomTag Tag_G40_E4181 = new DicomTag((short) 0x0028, (short) 0x1055);
	/**
	 * The (28, 1056) group tag.
	 */
	public static final DicomTag Tag_G40_E4182 = new DicomTag((short) 0x0028, (short) 0x1056);
	/**
	 * The (28, 1080) group tag.
	 */
	public static final DicomTag Tag_G40_E4224 = new DicomTag((short) 0x0028, (short) 0x1080);
	/**
	 * The (28, 1090) group tag.
	 */
	public static final DicomTag Tag_G40_E4240 = new DicomTag((short) 0x0028, (short) 0x1090);
	/**
	 * The (28, 1100) group tag.
	 */
	public static final DicomTag Tag_G40_E4352 = new DicomTag((short) 0x0028, (short) 0x1100);
	/**
	 * The (28, 1101) group tag.
	 */
	public static final DicomTag Tag_G40_E4353 = new DicomTag((short) 0x0028, (short) 0x1101);
	/**
	 * The (28, 1102) group tag.
	 */
	public static final DicomTag Tag_G40_E4354 = new DicomTag((short) 0x0028, (short) 0x1102);
	/**
	 * The (28, 1103) group tag.
	 */
	public static final DicomTag Tag_G40_E4355 = new DicomTag((short) 0x0028, (short) 0x1103);
	/**
	 * The (28, 1200) group tag.
	 */
	public static final DicomTag Tag_G40_E4608 = new DicomTag((short) 0x0028, (short) 0x1200);
	/**
	 * The (28, 1201) group tag.
	 */
	public static final DicomTag Tag_G40_E4609 = new DicomTag((short) 0x0028, (short) 0x1201);
	/**
	 * The (28, 1202) group tag.
	 */
	public static final DicomTag Tag_G40_E4610 = new DicomTag((short) 0x0028, (short) 0x1202);
	/**
	 * The (28, 1203) group tag.
	 */
	public static final DicomTag Tag_G40_E4611 = new DicomTag((short) 0x0028, (short) 0x1203);
	/**
	 * The (28, 1221) group tag.
	 */
	public static final DicomTag Tag_G40_E4641 = new DicomTag((short) 0x0028, (short) 0x1221);
	/**
	 * The (28, 1222) group tag.
	 */
	public static final DicomTag Tag_G40_E4642 = new DicomTag((short) 0x0028, (short) 0x1222);
	/**
	 * The (28, 1223) group tag.
	 */
	public static final DicomTag Tag_G40_E4643 = new DicomTag((short) 0x0028, (short) 0x1223);
	/**
	 * The (28, 1300) group tag.
	 */
	public static final DicomTag Tag_G40_E4864 = new DicomTag((short) 0x0028, (short) 0x1300);
	/**
	 * The (28, 1350) group tag.
	 */
	public static final DicomTag Tag_G40_E4944 = new DicomTag((short) 0x0028, (short) 0x1350);
	/**
	 * The (28, 1351) group tag.
	 */
	public static final DicomTag Tag_G40_E4945 = new DicomTag((short) 0x0028, (short) 0x1351);
	/**
	 * The (28, 1352) group tag.
	 */
	public static final DicomTag Tag_G40_E4946 = new DicomTag((short) 0x0028, (short) 0x1352);
	/**
	 * The (28, 135a) group tag.
	 */
	public static final DicomTag Tag_G40_E4954 = new DicomTag((short) 0x0028, (short) 0x135a);
	/**
	 * The (28, 2000) group tag.
	 */
	public static final DicomTag Tag_G40_E8192 = new DicomTag((short) 0x0028, (short) 0x2000);
	/**
	 * The (28, 2110) group tag.
	 */
	public static final DicomTag Tag_G40_E8464 = new DicomTag((short) 0x0028, (short) 0x2110);
	/**
	 * The (28, 2112) group tag.
	 */
	public static final DicomTag Tag_G40_E8466 = new DicomTag((short) 0x0028, (short) 0x2112);
	/**
	 * The (28, 2114) group tag.
	 */
	public static final DicomTag Tag_G40_E8468 = new DicomTag((short) 0x0028, (short) 0x2114);
	/**
	 * The (28, 3000) group tag.
	 */
	public static final DicomTag Tag_G40_E12288 = new DicomTag((short) 0x0028, (short) 0x3000);
	/**
	 * The (28, 3002) group tag.
	 */
	public static final DicomTag Tag_G40_E12290 = new DicomTag((short) 0x0028, (short) 0x3002);
	/**
	 * The (28, 3003) group tag.
	 */
	public static final DicomTag Tag_G40_E12291 = new DicomTag((short) 0x0028, (short) 0x3003);
	/**
	 * The (28, 3004) group tag.
	 */
	public static final DicomTag Tag_G40_E12292 = new DicomTag((short) 0x0028, (short) 0x3004);
	/**
	 * The (28, 3006) group tag.
	 */
	public static final DicomTag Tag_G40_E12294 = new DicomTag((short) 0x0028, (short) 0x3006);
	/**
	 * The (28, 3010) group tag.
	 */
	public static final DicomTag Tag_G40_E12304 = new DicomTag((short) 0x0028, (short) 0x3010);
	/**
	 * The (28, 3110) group tag.
	 */
	public static final DicomTag Tag_G40_E12560 = new DicomTag((short) 0x0028, (short) 0x3110);
	/**
	 * The (28, 4000) group tag.
	 */
	public static final DicomTag Tag_G40_E16384 = new DicomTag((short) 0x0028, (short) 0x4000);
	/**
	 * The (28, 5000) group tag.
	 */
	public static final DicomTag Tag_G40_E20480 = new DicomTag((short) 0x0028, (short) 0x5000);
	/**
	 * The (28, 6010) group tag.
	 */
	public static final DicomTag Tag_G40_E24592 = new DicomTag((short) 0x0028, (short) 0x6010);
	/**
	 * The (28, 6020) group tag.
	 */
	public static final DicomTag Tag_G40_E24608 = new DicomTag((short) 0x0028, (short) 0x6020);
	/**
	 * The (28, 6022) group tag.
	 */
	public static final DicomTag Tag_G40_E24610 = new DicomTag((short) 0x0028, (short) 0x6022);
	/**
	 * The (28, 6023) group tag.
	 */
	public static final DicomTag Tag_G40_E24611 = new DicomTag((short) 0x0028, (short) 0x6023);
	/**
	 * The (28, 6030) group tag.
	 */
	public static final DicomTag Tag_G40_E24624 = new DicomTag((short) 0x0028, (short) 0x6030);
	/**
	 * The (28, 6040) group tag.
	 */
	public static final DicomTag Tag_G40_E24640 = new DicomTag((short) 0x0028, (short) 0x6040);
	/**
	 * The (28, 6100) group tag.
	 */
	public static final DicomTag Tag_G40_E24832 = new DicomTag((short) 0x0028, (short) 0x6100);
	/**
	 * The (28, 6101) group tag.
	 */
	public static final DicomTag Tag_G40_E24833 = new DicomTag((short) 0x0028, (short) 0x6101);
	/**
	 * The (28, 6102) group tag.
	 */
	public static final DicomTag Tag_G40_E24834 = new DicomTag((short) 0x0028, (short) 0x6102);
	/**
	 * The (28, 6110) group tag.
	 */
	public static final DicomTag Tag_G40_E24848 = new DicomTag((short) 0x0028, (short) 0x6110);
	/**
	 * The (28, 6112) group tag.
	 */
	public static final DicomTag Tag_G40_E24850 = new DicomTag((short) 0x0028, (short) 0x6112);
	/**
	 * The (28, 6114) group tag.
	 */
	public static final DicomTag Tag_G40_E24852 = new DicomTag((short) 0x0028, (short) 0x6114);
	/**
	 * The (28, 6120) group tag.
	 */
	public static final DicomTag Tag_G40_E24864 = new DicomTag((short) 0x0028, (short) 0x6120);
	/**
	 * The (28, 6190) group tag.
	 */
	public static final DicomTag Tag_G40_E24976 = new DicomTag((short) 0x0028, (short) 0x6190);
	/**
	 * The (28, 7fe0) group tag.
	 */
	public static final DicomTag Tag_G40_E32736 = new DicomTag((short) 0x0028, (short) 0x7fe0);
	/**
	 * The (28, 9001) group tag.
	 */
	public static final DicomTag Tag_G40_EN28671 = new DicomTag((short) 0x0028, (short) 0x9001);
	/**
	 * The (28, 9002) group tag.
	 */
	public static final DicomTag Tag_G40_EN28670 = new DicomTag((short) 0x0028, (short) 0x9002);
	/**
	 * The (28, 9003) group tag.
	 */
	public static final DicomTag Tag_G40_EN28669 = new DicomTag((short) 0x0028, (short) 0x9003);
	/**
	 * The (28, 9099) group tag.
	 */
	public static final DicomTag Tag_G40_EN28519 = new DicomTag((short) 0x0028, (short) 0x9099);
	/**
	 * The (28, 9108) group tag.
	 */
	public static final DicomTag Tag_G40_EN28408 = new DicomTag((short) 0x0028, (short) 0x9108);
	/**
	 * The (28, 9110) group tag.
	 */
	public static final DicomTag Tag_G40_EN28400 = new DicomTag((short) 0x0028, (short) 0x9110);
	/**
	 * The (28, 9132) group tag.
	 */
	public static final DicomTag Tag_G40_EN28366 = new DicomTag((short) 0x0028, (short) 0x9132);
	/**
	 * The (28, 9145) group tag.
	 */
	public static final DicomTag Tag_G40_EN28347 = new DicomTag((short) 0x0028, (short) 0x9145);
	/**
	 * The (28, 9235) group tag.
	 */
	public static final DicomTag Tag_G40_EN28107 = new DicomTag((short) 0x0028, (short) 0x9235);
	/**
	 * The (28, 9411) group tag.
	 */
	public static final DicomTag Tag_G40_EN27631 = new DicomTag((short) 0x0028, (short) 0x9411);
	/**
	 * The (28, 9415) group tag.
	 */
	public static final DicomTag Tag_G40_EN27627 = new DicomTag((short) 0x0028, (short) 0x9415);
	/**
	 * The (28, 9416) group tag.
	 */
	public static final DicomTag Tag_G40_EN27626 = new DicomTag((short) 0x0028, (short) 0x9416);
	/**
	 * The (28, 9422) group tag.
	 */
	public static final DicomTag Tag_G40_EN27614 = new DicomTag((short) 0x0028, (short) 0x9422);
	/**
	 * The (28, 9443) group tag.
	 */
	public static final DicomTag Tag_G40_EN27581 = new DicomTag((short) 0x0028, (short) 0x9443);
	/**
	 * The (28, 9444) group tag.
	 */
	public static final DicomTag Tag_G40_EN27580 = new DicomTag((short) 0x0028, (short) 0x9444);
	/**
	 * The (28, 9445) group tag.
	 */
	public static final DicomTag Tag_G40_EN27579 = new DicomTag((short) 0x0028, (short) 0x9445);
	/**
	 * The (28, 9446) group tag.
	 */
	public static final DicomTag Tag_G40_EN27578 = new DicomTag((short) 0x0028, (short) 0x9446);
	/**
	 * The (28, 9454) group tag.
	 */
	public static final DicomTag Tag_G40_EN27564 = new DicomTag((short) 0x0028, (short) 0x9454);
	/**
	 * The (28, 9475) group tag.
	 */
	public static final DicomTag Tag_G40_EN27531 = new DicomTag((short) 0x0028, (short) 0x9475);
	/**
	 * The (32, 0) group tag.
	 */
	public static final DicomTag Tag_G50_E0 = new DicomTag((short) 0x0032, (short) 0x0000);
	/**
	 * The (32, a) group tag.
	 */
	public static final DicomTag Tag_G50_E10 = new DicomTag((short) 0x0032, (short) 0x000a);
	/**
	 * The (32, c) group tag.
	 */
	public static final DicomTag Tag_G50_E12 = new DicomTag((short) 0x0032, (short) 0x000c);
	/**
	 * The (32, 12) group tag.
	 */
	public static final DicomTag Tag_G50_E18 = new DicomTag((short) 0x0032, (short) 0x0012);
	/**
	 * The (32, 32) group tag.
	 */
	public static final DicomTag Tag_G50_E50 = new DicomTag((short) 0x0032, (short) 0x0032);
	/**
	 * The (32, 33) group tag.
	 */
	public static final DicomTag Tag_G50_E51 = new DicomTag((short) 0x0032, (short) 0x0033);
	/**
	 * The (32, 34) group tag.
	 */
	public static final DicomTag Tag_G50_E52 = new DicomTag((short) 0x0032, (short) 0x0034);
	/**
	 * The (32, 35) group tag.
	 */
	public static final DicomTag Tag_G50_E53 = new DicomTag((short) 0x0032, (short) 0x0035);
	/**
	 * The (32, 1000) group tag.
	 */
	public static final DicomTag Tag_G50_E4096 = new DicomTag((short) 0x0032, (short) 0x1000);
	/**
	 * The (32, 1001) group tag.
	 */
	public static final DicomTag Tag_G50_E4097 = new DicomTag((short) 0x0032, (short) 0x1001);
	/**
	 * The (32, 1010) group tag.
	 */
	public static final DicomTag Tag_G50_E4112 = new DicomTag((short) 0x0032, (short) 0x1010);
	/**
	 * The (32, 1011) group tag.
	 */
	public static final DicomTag Tag_G50_E4113 = new DicomTag((short) 0x0032, (short) 0x1011);
	/**
	 * The (32, 1020) group tag.
	 */
	public static final DicomTag Tag_G50_E4128 = new DicomTag((short) 0x0032, (short) 0x1020);
	/**
	 * The (32, 1021) group tag.
	 */
	public static final DicomTag Tag_G50_E4129 = new DicomTag((short) 0x0032, (short) 0x1021);
	/**
	 * The (32, 1030) group tag.
	 */
	public static final DicomTag Tag_G50_E4144 = new DicomTag((short) 0x0032, (short) 0x1030);
	/**
	 * The (32, 1032) group tag.
	 */
	public static final DicomTag Tag_G50_E4146 = new DicomTag((short) 0x0032, (short) 0x1032);
	/**
	 * The (32, 1033) group tag.
	 */
	public static final DicomTag Tag_G50_E4147 = new DicomTag((short) 0x0032, (short) 0x1033);
	/**
	 * The (32, 1040) group tag.
	 */
	public static final DicomTag Tag_G50_E4160 = new DicomTag((short) 0x0032, (short) 0x1040);
	/**
	 * The (32, 1041) group tag.
	 */
	public static final DicomTag Tag_G50_E4161 = new DicomTag((short) 0x0032, (short) 0x1041);
	/**
	 * The (32, 1050) group tag.
	 */
	public static final DicomTag Tag_G50_E4176 = new DicomTag((short) 0x0032, (short) 0x1050);
	/**
	 * The (32, 1051) group tag.
	 */
	public static final DicomTag Tag_G50_E4177 = new DicomTag((short) 0x0032, (short) 0x1051);
	/**
	 * The (32, 1055) group tag.
	 */
	public static final DicomTag Tag_G50_E4181 = new DicomTag((short) 0x0032, (short) 0x1055);
	/**
	 * The (32, 1060) group tag.
	 */
	public static final DicomTag Tag_G50_E4192 = new DicomTag((short) 0x0032, (short) 0x1060);
	/**
	 * The (32, 1064) group tag.
	 */
	public static final DicomTag Tag_G50_E4196 = new DicomTag((short) 0x0032, (short) 0x1064);
	/**
	 * The (32, 1070) group tag.
	 */
	public static final DicomTag Tag_G50_E4208 = new DicomTag((short) 0x0032, (short) 0x1070);
	/**
	 * The (32, 4000) group tag.
	 */
	public static final DicomTag Tag_G50_E16384 = new DicomTag((short) 0x0032, (short) 0x4000);
	/**
	 * The (38, 0) group tag.
	 */
	public static final DicomTag Tag_G56_E0 = new DicomTag((short) 0x0038, (short) 0x0000);
	/**
	 * The (38, 4) group tag.
	 */
	public static final DicomTag Tag_G56_E4 = new DicomTag((short) 0x0038, (short) 0x0004);
	/**
	 * The (38, 8) group tag.
	 */
	public static final DicomTag Tag_G56_E8 = new DicomTag((short) 0x0038, (short) 0x0008);
	/**
	 * The (38, 10) group tag.
	 */
	public static final DicomTag Tag_G56_E16 = new DicomTag((short) 0x0038, (short) 0x0010);
	/**
	 * The (38, 11) group tag.
	 */
	public static final DicomTag Tag_G56_E17 = new DicomTag((short) 0x0038, (short) 0x0011);
	/**
	 * The (38, 16) group tag.
	 */
	public static final DicomTag Tag_G56_E22 = new DicomTag((short) 0x0038, (short) 0x0016);
	/**
	 * The (38, 1a) group tag.
	 */
	public static final DicomTag Tag_G56_E26 = new DicomTag((short) 0x0038, (short) 0x001a);
	/**
	 * The (38, 1b) group tag.
	 */
	public static final DicomTag Tag_G56_E27 = new DicomTag((short) 0x0038, (short) 0x001b);
	/**
	 * The (38, 1c) group tag.
	 */
	public static final DicomTag Tag_G56_E28 = new DicomTag((short) 0x0038, (short) 0x001c);
	/**
	 * The (38, 1d) group tag.
	 */
	public static final DicomTag Tag_G56_E29 = new DicomTag((short) 0x0038, (short) 0x001d);
	/**
	 * The (38, 1e) group tag.
	 */
	public static final DicomTag Tag_G56_E30 = new DicomTag((short) 0x0038, (short) 0x001e);
	/**
	 * The (38, 20) group tag.
	 */
	public static final DicomTag Tag_G56_E32 = new DicomTag((short) 0x0038, (short) 0x0020);
	/**
	 * The (38, 21) group tag.
	 */
	public static final DicomTag Tag_G56_E33 = new DicomTag((short) 0x0038, (short) 0x0021);
	/**
	 * The (38, 30) group tag.
	 */
	public static final DicomTag Tag_G56_E48 = new DicomTag((short) 0x0038, (short) 0x0030);
	/**
	 * The (38, 32) group tag.
	 */
	public static final DicomTag Tag_G56_E50 = new DicomTag((short) 0x0038, (short) 0x0032);
	/**
	 * The (38, 40) group tag.
	 */
	public static final DicomTag Tag_G56_E64 = new DicomTag((short) 0x0038, (short) 0x0040);
	/**
	 * The (38, 44) group tag.
	 */
	public static final DicomTag Tag_G56_E68 = new DicomTag((short) 0x0038, (short) 0x0044);
	/**
	 * The (38, 50) group tag.
	 */
	public static final DicomTag Tag_G56_E80 = new DicomTag((short) 0x0038, (short) 0x0050);
	/**
	 * The (38, 100) group tag.
	 */
	public static final DicomTag Tag_G56_E256 = new DicomTag((short) 0x0038, (short) 0x0100);
	/**
	 * The (38, 300) group tag.
	 */
	public static final DicomTag Tag_G56_E768 = new DicomTag((short) 0x0038, (short) 0x0300);
	/**
	 * The (38, 400) group tag.
	 */
	public static final DicomTag Tag_G56_E1024 = new DicomTag((short) 0x0038, (short) 0x0400);
	/**
	 * The (38, 500) group tag.
	 */
	public static final DicomTag Tag_G56_E1280 = new DicomTag((short) 0x0038, (short) 0x0500);
	/**
	 * The (38, 502) group tag.
	 */
	public static final DicomTag Tag_G56_E1282 = new DicomTag((short) 0x0038, (short) 0x0502);
	/**
	 * The (38, 4000) group tag.
	 */
	public static final DicomTag Tag_G56_E16384 = new DicomTag((short) 0x0038, (short) 0x4000);
	/**
	 * The (3a, 0) group tag.
	 */
	public static final DicomTag Tag_G58_E0 = new DicomTag((short) 0x003a, (short) 0x0000);
	/**
	 * The (3a, 4) group tag.
	 */
	public static final DicomTag Tag_G58_E4 = new DicomTag((short) 0x003a, (short) 0x0004);
	/**
	 * The (3a, 5) group tag.
	 */
	public static final DicomTag Tag_G58_E5 = new DicomTag((short) 0x003a, (short) 0x0005);
	/**
	 * The (3a, 10) group tag.
	 */
	public static final DicomTag Tag_G58_E16 = new DicomTag((short) 0x003a, (short) 0x0010);
	/**
	 * The (3a, 1a) group tag.
	 */
	public static final DicomTag Tag_G58_E26 = new DicomTag((short) 0x003a, (short) 0x001a);
	/**
	 * The (3a, 20) group tag.
	 */
	public static final DicomTag Tag_G58_E32 = new DicomTag((short) 0x003a, (short) 0x0020);
	/**
	 * The (3a, 200) group tag.
	 */
	public static final DicomTag Tag_G58_E512 = new DicomTag((short) 0x003a, (short) 0x0200);
	/**
	 * The (3a, 202) group tag.
	 */
	public static final DicomTag Tag_G58_E514 = new DicomTag((short) 0x003a, (short) 0x0202);
	/**
	 * The (3a, 203) group tag.
	 */
	public static final DicomTag Tag_G58_E515 = new DicomTag((short) 0x003a, (short) 0x0203);
	/**
	 * The (3a, 205) group tag.
	 */
	public static final DicomTag Tag_G58_E517 = new DicomTag((short) 0x003a, (short) 0x0205);
	/**
	 * The (3a, 208) group tag.
	 */
	public static final DicomTag Tag_G58_E520 = new DicomTag((short) 0x003a, (short) 0x0208);
	/**
	 * The (3a, 209) group tag.
	 */
	public static final DicomTag Tag_G58_E521 = new DicomTag((short) 0x003a, (short) 0x0209);
	/**
	 * The (3a, 20a) group tag.
	 */
	public static final DicomTag Tag_G58_E522 = new DicomTag((short) 0x003a, (short) 0x020a);
	/**
	 * The (3a, 20c) group tag.
	 */
	public static final DicomTag Tag_G58_E524 = new DicomTag((short) 0x003a, (short) 0x020c);
	/**
	 * The (3a, 210) group tag.
	 */
	public static final DicomTag Tag_G58_E528 = new DicomTag((short) 0x003a, (short) 0x0210);
	/**
	 * The (3a, 211) group tag.
	 */
	public static final DicomTag Tag_G58_E529 = new DicomTag((short) 0x003a, (short) 0x0211);
	/**
	 * The (3a, 212) group tag.
	 */
	public static final DicomTag Tag_G58_E530 = new DicomTag((short) 0x003a, (short) 0x0212);
	/**
	 * The (3a, 213) group tag.
	 */
	public static final DicomTag Tag_G58_E531 = new DicomTag((short) 0x003a, (short) 0x0213);
	/**
	 * The (3a, 214) group tag.
	 */
	public static final DicomTag Tag_G58_E532 = new DicomTag((short) 0x003a, (short) 0x0214);
	/**
	 * The (3a, 215) group tag.
	 */
	public static final DicomTag Tag_G58_E533 = new DicomTag((short) 0x003a, (short) 0x0215);
	/**
	 * The (3a, 218) group tag.
	 */
	public static final DicomTag Tag_G58_E536 = new DicomTag((short) 0x003a, (short) 0x0218);
	/**
	 * The (3a, 21a) group tag.
	 */
	public static final DicomTag Tag_G58_E538 = new DicomTag((short) 0x003a, (short) 0x021a);
	/**
	 * The (3a, 220) group tag.
	 */
	public static final DicomTag Tag_G58_E544 = new DicomTag((short) 0x003a, (short) 0x0220);
	/**
	 * The (3a, 221) group tag.
	 */
	public static final DicomTag Tag_G58_E545 = new DicomTag((short) 0x003a, (short) 0x0221);
	/**
	 * The (3a, 222) group tag.
	 */
	public static final DicomTag Tag_G58_E546 = new DicomTag((short) 0x003a, (short) 0x0222);
	/**
	 * The (3a, 223) group tag.
	 */
	public static final DicomTag Tag_G58_E547 = new DicomTag((short) 0x003a, (short) 0x0223);
	/**
	 * The (3a, 300) group tag.
	 */
	public static final DicomTag Tag_G58_E768 = new DicomTag((short) 0x003a, (short) 0x0300);
	/**
	 * The (3a, 301) group tag.
	 */
	public static final DicomTag Tag_G58_E769 = new DicomTag((short) 0x003a, (short) 0x0301);
	/**
	 * The (3a, 302) group tag.
	 */
	public static final DicomTag Tag_G58_E770 = new DicomTag((short) 0x003a, (short) 0x0302);
	/**
	 * The (40, 0) group tag.
	 */
	public static final DicomTag Tag_G64_E0 = new DicomTag((short) 0x0040, (short) 0x0000);
	/**
	 * The (40, 1) group tag.
	 */
	public static final DicomTag Tag_G64_E1 = new DicomTag((short) 0x0040, (short) 0x0001);
	/**
	 * The (40, 2) group tag.
	 */
	public static final DicomTag Tag_G64_E2 = new DicomTag((short) 0x0040, (short) 0x0002);
	/**
	 * The (40, 3) group tag.
	 */
	public static final DicomTag Tag_G64_E3 = new DicomTag((short) 0x0040, (short) 0x0003);
	/**
	 * The (40, 4) group tag.
	 */
	public static final DicomTag Tag_G64_E4 = new DicomTag((short) 0x0040, (short) 0x0004);
	/**
	 * The (40, 5) group tag.
	 */
	public static final DicomTag Tag_G64_E5 = new DicomTag((short) 0x0040, (short) 0x0005);
	/**
	 * The (40, 6) group tag.
	 */
	public static final DicomTag Tag_G64_E6 = new DicomTag((short) 0x0040, (short) 0x0006);
	/**
	 * The (40, 7) group tag.
	 */
	public static final DicomTag Tag_G64_E7 = new DicomTag((short) 0x0040, (short) 0x0007);
	/**
	 * The (40, 8) group tag.
	 */
	public static final DicomTag Tag_G64_E8 = new DicomTag((short) 0x0040, (short) 0x0008);
	/**
	 * The (40, 9) group tag.
	 */
	public static final DicomTag Tag_G64_E9 = new DicomTag((short) 0x0040, (short) 0x0009);
	/**
	 * The (40, a) group tag.
	 */
	public static final DicomTag Tag_G64_E10 = new DicomTag((short) 0x0040, (short) 0x000a);
	/**
	 * The (40, b) group tag.
	 */
	public static final DicomTag Tag_G64_E11 = new DicomTag((short) 0x0040, (short) 0x000b);
}
