package com.velsavia.dicom;

/**
 * A DICOM tag, identified by a group and an element number.
 */
public class DicomTag implements Comparable
{
    /**
     * Group and element are given in decimal, while DICOM tags are usually written in hex: 8193 is
     * 0x2001 and 4122 is 0x101A, so this tag reads (2001,101A). The field names follow the decimal
     * form, so look a constant up by its decimal numbers, not by the hex tag.
     */
    public static final DicomTag pair8193_4122 = new DicomTag((short) 8193, (short) 4122);
    /**
     * The constants from here on are ordered by group, then by element. Keep that order when
     * adding a tag, so that a tag can be found, and duplicates spotted, by scanning. For example,
     * 112 is group 0x0070 and 18 is element 0x0012, giving (0070,0012).
     */
    public static final DicomTag pair112_18 = new DicomTag((short) 112, (short) 18);
    public static final DicomTag pair112_20 = new DicomTag((short) 112, (short) 20);
    public static final DicomTag pair112_21 = new DicomTag((short) 112, (short) 21);
    public static final DicomTag pair112_32 = new DicomTag((short) 112, (short) 32);
    public static final DicomTag pair112_33 = new DicomTag((short) 112, (short) 33);
    public static final DicomTag pair112_34 = new DicomTag((short) 112, (short) 34);
    public static final DicomTag pair112_35 = new DicomTag((short) 112, (short) 35);
    public static final DicomTag pair112_36 = new DicomTag((short) 112, (short) 36);
    public static final DicomTag pair112_65 = new DicomTag((short) 112, (short) 65);
    public static final DicomTag pair112_66 = new DicomTag((short) 112, (short) 66);
    public static final DicomTag pair112_82 = new DicomTag((short) 112, (short) 82);
    public static final DicomTag pair112_83 = new DicomTag((short) 112, (short) 83);
    public static final DicomTag pair112_90 = new DicomTag((short) 112, (short) 90);
    public static final DicomTag pair112_96 = new DicomTag((short) 112, (short) 96);
    public static final DicomTag pair112_98 = new DicomTag((short) 112, (short) 98);
    public static final DicomTag pair112_102 = new DicomTag((short) 112, (short) 102);
    public static final DicomTag pair112_103 = new DicomTag((short) 112, (short) 103);
    public static final DicomTag pair112_104 = new DicomTag((short) 112, (short) 104);
    public static final DicomTag pair112_128 = new DicomTag((short) 112, (short) 128);
    public static final DicomTag pair112_129 = new DicomTag((short) 112, (short) 129);
    public static final DicomTag pair112_130 = new DicomTag((short) 112, (short) 130);
    public static final DicomTag pair112_131 = new DicomTag((short) 112, (short) 131);
    public static final DicomTag pair112_132 = new DicomTag((short) 112, (short) 132);
    public static final DicomTag pair112_134 = new DicomTag((short) 112, (short) 134);
    public static final DicomTag pair112_256 = new DicomTag((short) 112, (short) 256);
    public static final DicomTag pair112_257 = new DicomTag((short) 112, (short) 257);
    public static final DicomTag pair112_258 = new DicomTag((short) 112, (short) 258);
    public static final DicomTag pair112_259 = new DicomTag((short) 112, (short) 259);
    public static final DicomTag pair112_774 = new DicomTag((short) 112, (short) 774);
    public static final DicomTag pair112_776 = new DicomTag((short) 112, (short) 776);
    public static final DicomTag pair112_777 = new DicomTag((short) 112, (short) 777);
    public static final DicomTag pair112_778 = new DicomTag((short) 112, (short) 778);
    public static final DicomTag pair112_780 = new DicomTag((short) 112, (short) 780);
    public static final DicomTag pair112_781 = new DicomTag((short) 112, (short) 781);
    public static final DicomTag pair112_783 = new DicomTag((short) 112, (short) 783);
    public static final DicomTag pair112_784 = new DicomTag((short) 112, (short) 784);
    public static final DicomTag pair112_785 = new DicomTag((short) 112, (short) 785);
    public static final DicomTag pair112_786 = new DicomTag((short) 112, (short) 786);
    public static final DicomTag pair112_788 = new DicomTag((short) 112, (short) 788);
    public static final DicomTag pair112_792 = new DicomTag((short) 112, (short) 792);
    public static final DicomTag pair112_794 = new DicomTag((short) 112, (short) 794);
    public static final DicomTag pair112_796 = new DicomTag((short) 112, (short) 796);
    public static final DicomTag pair112_798 = new DicomTag((short) 112, (short) 798);
    public static final DicomTag pair112_1025 = new DicomTag((short) 112, (short) 1025);
    public static final DicomTag pair112_1026 = new DicomTag((short) 112, (short) 1026);
    public static final DicomTag pair112_1027 = new DicomTag((short) 112, (short) 1027);
    public static final DicomTag pair112_1028 = new DicomTag((short) 112, (short) 1028);
    public static final DicomTag pair112_1029 = new DicomTag((short) 112, (short) 1029);
    /**
     * 114 is group 0x0072. Its elements here are all even, in steps of 2, so a gap in the run is a
     * tag that is not declared rather than a slip in counting.
     */
    public static final DicomTag pair114_0 = new DicomTag((short) 114, (short) 0);
    public static final DicomTag pair114_2 = new DicomTag((short) 114, (short) 2);
    public static final DicomTag pair114_4 = new DicomTag((short) 114, (short) 4);
    public static final DicomTag pair114_6 = new DicomTag((short) 114, (short) 6);
    public static final DicomTag pair114_8 = new DicomTag((short) 114, (short) 8);
    public static final DicomTag pair114_10 = new DicomTag((short) 114, (short) 10);
    public static final DicomTag pair114_12 = new DicomTag((short) 114, (short) 12);
    public static final DicomTag pair114_14 = new DicomTag((short) 114, (short) 14);
    public static final DicomTag pair114_16 = new DicomTag((short) 114, (short) 16);
    public static final DicomTag pair114_18 = new DicomTag((short) 114, (short) 18);
    public static final DicomTag pair114_20 = new DicomTag((short) 114, (short) 20);
    public static final DicomTag pair114_32 = new DicomTag((short) 114, (short) 32);
    public static final DicomTag pair114_34 = new DicomTag((short) 114, (short) 34);
    public static final DicomTag pair114_36 = new DicomTag((short) 114, (short) 36);
    public static final DicomTag pair114_38 = new DicomTag((short) 114, (short) 38);
    public static final DicomTag pair114_40 = new DicomTag((short) 114, (short) 40);
    public static final DicomTag pair114_48 = new DicomTag((short) 114, (short) 48);
    public static final DicomTag pair114_50 = new DicomTag((short) 114, (short) 50);
    public static final DicomTag pair114_52 = new DicomTag((short) 114, (short) 52);
    public static final DicomTag pair114_56 = new DicomTag((short) 114, (short) 56);
    public static final DicomTag pair114_58 = new DicomTag((short) 114, (short) 58);
    public static final DicomTag pair114_60 = new DicomTag((short) 114, (short) 60);
    public static final DicomTag pair114_62 = new DicomTag((short) 114, (short) 62);
    public static final DicomTag pair114_64 = new DicomTag((short) 114, (short) 64);
    public static final DicomTag pair114_80 = new DicomTag((short) 114, (short) 80);
    public static final DicomTag pair114_82 = new DicomTag((short) 114, (short) 82);
    public static final DicomTag pair114_84 = new DicomTag((short) 114, (short) 84);
    public static final DicomTag pair114_86 = new DicomTag((short) 114, (short) 86);
    public static final DicomTag pair114_96 = new DicomTag((short) 114, (short) 96);
    public static final DicomTag pair114_98 = new DicomTag((short) 114, (short) 98);
    public static final DicomTag pair114_100 = new DicomTag((short) 114, (short) 100);
    public static final DicomTag pair114_102 = new DicomTag((short) 114, (short) 102);
    public static final DicomTag pair114_104 = new DicomTag((short) 114, (short) 104);
    public static final DicomTag pair114_106 = new DicomTag((short) 114, (short) 106);
    public static final DicomTag pair114_108 = new DicomTag((short) 114, (short) 108);
    public static final DicomTag pair114_110 = new DicomTag((short) 114, (short) 110);
    public static final DicomTag pair114_112 = new DicomTag((short) 114, (short) 112);
    public static final DicomTag pair114_114 = new DicomTag((short) 114, (short) 114);
    public static final DicomTag pair114_116 = new DicomTag((short) 114, (short) 116);
    public static final DicomTag pair114_118 = new DicomTag((short) 114, (short) 118);
    public static final DicomTag pair114_120 = new DicomTag((short) 114, (short) 120);
    public static final DicomTag pair114_122 = new DicomTag((short) 114, (short) 122);
    public static final DicomTag pair114_124 = new DicomTag((short) 114, (short) 124);
    public static final DicomTag pair114_126 = new DicomTag((short) 114, (short) 126);
    public static final DicomTag pair114_128 = new DicomTag((short) 114, (short) 128);
    public static final DicomTag pair114_256 = new DicomTag((short) 114, (short) 256);
    public static final DicomTag pair114_258 = new DicomTag((short) 114, (short) 258);
    public static final DicomTag pair114_260 = new DicomTag((short) 114, (short) 260);
    public static final DicomTag pair114_262 = new DicomTag((short) 114, (short) 262);
    public static final DicomTag pair114_264 = new DicomTag((short) 114, (short) 264);
    public static final DicomTag pair114_266 = new DicomTag((short) 114, (short) 266);
    public static final DicomTag pair114_268 = new DicomTag((short) 114, (short) 268);
    public static final DicomTag pair114_270 = new DicomTag((short) 114, (short) 270);
    public static final DicomTag pair114_512 = new DicomTag((short) 114, (short) 512);
    public static final DicomTag pair114_514 = new DicomTag((short) 114, (short) 514);
    public static final DicomTag pair114_516 = new DicomTag((short) 114, (short) 516);
    public static final DicomTag pair114_518 = new DicomTag((short) 114, (short) 518);
    public static final DicomTag pair114_520 = new DicomTag((short) 114, (short) 520);
    public static final DicomTag pair114_528 = new DicomTag((short) 114, (short) 528);
    public static final DicomTag pair114_530 = new DicomTag((short) 114, (short) 530);
    public static final DicomTag pair114_532 = new DicomTag((short) 114, (short) 532);
    public static final DicomTag pair114_534 = new DicomTag((short) 114, (short) 534);
    public static final DicomTag pair114_536 = new DicomTag((short) 114, (short) 536);
    public static final DicomTag pair114_768 = new DicomTag((short) 114, (short) 768);
    public static final DicomTag pair114_770 = new DicomTag((short) 114, (short) 770);
    public static final DicomTag pair114_772 = new DicomTag((short) 114, (short) 772);
    public static final DicomTag pair114_774 = new DicomTag((short) 114, (short) 774);
    public static final DicomTag pair114_776 = new DicomTag((short) 114, (short) 776);
    public static final DicomTag pair114_784 = new DicomTag((short) 114, (short) 784);
    public static final DicomTag pair114_786 = new DicomTag((short) 114, (short) 786);
    public static final DicomTag pair114_788 = new DicomTag((short) 114, (short) 788);
    public static final DicomTag pair114_790 = new DicomTag((short) 114, (short) 790);
    public static final DicomTag pair114_792 = new DicomTag((short) 114, (short) 792);
    public static final DicomTag pair114_800 = new DicomTag((short) 114, (short) 800);
    public static final DicomTag pair114_816 = new DicomTag((short) 114, (short) 816);
    public static final DicomTag pair114_1024 = new DicomTag((short) 114, (short) 1024);
    public static final DicomTag pair114_1026 = new DicomTag((short) 114, (short) 1026);
    public static final DicomTag pair114_1028 = new DicomTag((short) 114, (short) 1028);
    public static final DicomTag pair114_1030 = new DicomTag((short) 114, (short) 1030);
    public static final DicomTag pair114_1280 = new DicomTag((short) 114, (short) 1280);
    public static final DicomTag pair114_1296 = new DicomTag((short) 114, (short) 1296);
    public static final DicomTag pair114_1298 = new DicomTag((short) 114, (short) 1298);
    public static final DicomTag pair114_1300 = new DicomTag((short) 114, (short) 1300);
    public static final DicomTag pair114_1302 = new DicomTag((short) 114, (short) 1302);
    public static final DicomTag pair114_1312 = new DicomTag((short) 114, (short) 1312);
    public static final DicomTag pair114_1536 = new DicomTag((short) 114, (short) 1536);
    public static final DicomTag pair114_1538 = new DicomTag((short) 114, (short) 1538);
    public static final DicomTag pair114_1540 = new DicomTag((short) 114, (short) 1540);
    public static final DicomTag pair114_1792 = new DicomTag((short) 114, (short) 1792);
    public static final DicomTag pair114_1794 = new DicomTag((short) 114, (short) 1794);
    public static final DicomTag pair114_1796 = new DicomTag((short) 114, (short) 1796);
    public static final DicomTag pair114_1798 = new DicomTag((short) 114, (short) 1798);
    public static final DicomTag pair114_1808 = new DicomTag((short) 114, (short) 1808);
    public static final DicomTag pair114_1810 = new DicomTag((short) 114, (short) 1810);
    public static final DicomTag pair114_1812 = new DicomTag((short) 114, (short) 1812);
    public static final DicomTag pair114_1814 = new DicomTag((short) 114, (short) 1814);
    public static final DicomTag pair114_1815 = new DicomTag((short) 114, (short) 1815);
    public static final DicomTag pair114_1816 = new DicomTag((short) 114, (short) 1816);
    /**
     * Element 0 is the group length element in DICOM. The same group-length pattern appears for
     * 136, 256, 1024 and the 8192-range groups below. 136 is group 0x0088.
     */
    public static final DicomTag pair136_0 = new DicomTag((short) 136, (short) 0);
    public static final DicomTag pair136_304 = new DicomTag((short) 136, (short) 304);
    public static final DicomTag pair136_320 = new DicomTag((short) 136, (short) 320);
    public static final DicomTag pair136_512 = new DicomTag((short) 136, (short) 512);
    public static final DicomTag pair136_2308 = new DicomTag((short) 136, (short) 2308);
    public static final DicomTag pair136_2310 = new DicomTag((short) 136, (short) 2310);
    public static final DicomTag pair136_2320 = new DicomTag((short) 136, (short) 2320);
    public static final DicomTag pair136_2322 = new DicomTag((short) 136, (short) 2322);
    public static final DicomTag pair256_0 = new DicomTag((short) 256, (short) 0);
    public static final DicomTag pair256_1040 = new DicomTag((short) 256, (short) 1040);
    public static final DicomTag pair256_1056 = new DicomTag((short) 256, (short) 1056);
    public static final DicomTag pair256_1060 = new DicomTag((short) 256, (short) 1060);
    public static final DicomTag pair256_1062 = new DicomTag((short) 256, (short) 1062);
    /**
     * 1024 is group 0x0400. Elements such as 1377 (0x0561) are written in decimal like the rest,
     * so check the hex form against the tag list before changing one.
     */
    public static final DicomTag pair1024_0 = new DicomTag((short) 1024, (short) 0);
    public static final DicomTag pair1024_5 = new DicomTag((short) 1024, (short) 5);
    public static final DicomTag pair1024_16 = new DicomTag((short) 1024, (short) 16);
    public static final DicomTag pair1024_21 = new DicomTag((short) 1024, (short) 21);
    public static final DicomTag pair1024_32 = new DicomTag((short) 1024, (short) 32);
    public static final DicomTag pair1024_256 = new DicomTag((short) 1024, (short) 256);
    public static final DicomTag pair1024_261 = new DicomTag((short) 1024, (short) 261);
    public static final DicomTag pair1024_272 = new DicomTag((short) 1024, (short) 272);
    public static final DicomTag pair1024_277 = new DicomTag((short) 1024, (short) 277);
    public static final DicomTag pair1024_288 = new DicomTag((short) 1024, (short) 288);
    public static final DicomTag pair1024_773 = new DicomTag((short) 1024, (short) 773);
    public static final DicomTag pair1024_784 = new DicomTag((short) 1024, (short) 784);
    public static final DicomTag pair1024_1025 = new DicomTag((short) 1024, (short) 1025);
    public static final DicomTag pair1024_1026 = new DicomTag((short) 1024, (short) 1026);
    public static final DicomTag pair1024_1027 = new DicomTag((short) 1024, (short) 1027);
    public static final DicomTag pair1024_1028 = new DicomTag((short) 1024, (short) 1028);
    public static final DicomTag pair1024_1280 = new DicomTag((short) 1024, (short) 1280);
    public static final DicomTag pair1024_1296 = new DicomTag((short) 1024, (short) 1296);
    public static final DicomTag pair1024_1312 = new DicomTag((short) 1024, (short) 1312);
    public static final DicomTag pair1024_1360 = new DicomTag((short) 1024, (short) 1360);
    public static final DicomTag pair1024_1377 = new DicomTag((short) 1024, (short) 1377);
    public static final DicomTag pair1024_1378 = new DicomTag((short) 1024, (short) 1378);
    public static final DicomTag pair1024_1379 = new DicomTag((short) 1024, (short) 1379);
    public static final DicomTag pair1024_1380 = new DicomTag((short) 1024, (short) 1380);
    public static final DicomTag pair1024_1381 = new DicomTag((short) 1024, (short) 1381);
    /**
     * 8192 is group 0x2000, and each later group here steps by 16 (0x10): 8208 is 0x2010, 8224 is
     * 0x2020, and so on, up to 8496, which is 0x2130.
     */
    public static final DicomTag pair8192_0 = new DicomTag((short) 8192, (short) 0);
    public static final DicomTag pair8192_16 = new DicomTag((short) 8192, (short) 16);
    public static final DicomTag pair8192_30 = new DicomTag((short) 8192, (short) 30);
    public static final DicomTag pair8192_32 = new DicomTag((short) 8192, (short) 32);
    public static final DicomTag pair8192_48 = new DicomTag((short) 8192, (short) 48);
    public static final DicomTag pair8192_64 = new DicomTag((short) 8192, (short) 64);
    public static final DicomTag pair8192_80 = new DicomTag((short) 8192, (short) 80);
    public static final DicomTag pair8192_96 = new DicomTag((short) 8192, (short) 96);
    public static final DicomTag pair8192_97 = new DicomTag((short) 8192, (short) 97);
    public static final DicomTag pair8192_98 = new DicomTag((short) 8192, (short) 98);
    public static final DicomTag pair8192_99 = new DicomTag((short) 8192, (short) 99);
    public static final DicomTag pair8192_101 = new DicomTag((short) 8192, (short) 101);
    public static final DicomTag pair8192_103 = new DicomTag((short) 8192, (short) 103);
    public static final DicomTag pair8192_105 = new DicomTag((short) 8192, (short) 105);
    public static final DicomTag pair8192_106 = new DicomTag((short) 8192, (short) 106);
    public static final DicomTag pair8192_160 = new DicomTag((short) 8192, (short) 160);
    public static final DicomTag pair8192_161 = new DicomTag((short) 8192, (short) 161);
    public static final DicomTag pair8192_162 = new DicomTag((short) 8192, (short) 162);
    public static final DicomTag pair8192_164 = new DicomTag((short) 8192, (short) 164);
    public static final DicomTag pair8192_168 = new DicomTag((short) 8192, (short) 168);
    public static final DicomTag pair8192_1280 = new DicomTag((short) 8192, (short) 1280);
    public static final DicomTag pair8192_1296 = new DicomTag((short) 8192, (short) 1296);
    public static final DicomTag pair8208_0 = new DicomTag((short) 8208, (short) 0);
    public static final DicomTag pair8208_16 = new DicomTag((short) 8208, (short) 16);
    public static final DicomTag pair8208_48 = new DicomTag((short) 8208, (short) 48);
    public static final DicomTag pair8208_64 = new DicomTag((short) 8208, (short) 64);
    public static final DicomTag pair8208_80 = new DicomTag((short) 8208, (short) 80);
    public static final DicomTag pair8208_82 = new DicomTag((short) 8208, (short) 82);
    public static final DicomTag pair8208_84 = new DicomTag((short) 8208, (short) 84);
    public static final DicomTag pair8208_96 = new DicomTag((short) 8208, (short) 96);
    public static final DicomTag pair8208_128 = new DicomTag((short) 8208, (short) 128);
    public static final DicomTag pair8208_166 = new DicomTag((short) 8208, (short) 166);
    public static final DicomTag pair8208_167 = new DicomTag((short) 8208, (short) 167);
    public static final DicomTag pair8208_168 = new DicomTag((short) 8208, (short) 168);
    public static final DicomTag pair8208_169 = new DicomTag((short) 8208, (short) 169);
    public static final DicomTag pair8208_256 = new DicomTag((short) 8208, (short) 256);
    public static final DicomTag pair8208_272 = new DicomTag((short) 8208, (short) 272);
    public static final DicomTag pair8208_288 = new DicomTag((short) 8208, (short) 288);
    public static final DicomTag pair8208_304 = new DicomTag((short) 8208, (short) 304);
    public static final DicomTag pair8208_320 = new DicomTag((short) 8208, (short) 320);
    public static final DicomTag pair8208_336 = new DicomTag((short) 8208, (short) 336);
    public static final DicomTag pair8208_338 = new DicomTag((short) 8208, (short) 338);
    public static final DicomTag pair8208_340 = new DicomTag((short) 8208, (short) 340);
    public static final DicomTag pair8208_350 = new DicomTag((short) 8208, (short) 350);
    public static final DicomTag pair8208_352 = new DicomTag((short) 8208, (short) 352);
    public static final DicomTag pair8208_886 = new DicomTag((short) 8208, (short) 886);
    public static final DicomTag pair8208_1280 = new DicomTag((short) 8208, (short) 1280);
    public static final DicomTag pair8208_1296 = new DicomTag((short) 8208, (short) 1296);
    public static final DicomTag pair8208_1312 = new DicomTag((short) 8208, (short) 1312);
    public static final DicomTag pair8224_0 = new DicomTag((short) 8224, (short) 0);
    public static final DicomTag pair8224_16 = new DicomTag((short) 8224, (short) 16);
    public static final DicomTag pair8224_32 = new DicomTag((short) 8224, (short) 32);
    public static final DicomTag pair8224_48 = new DicomTag((short) 8224, (short) 48);
    public static final DicomTag pair8224_64 = new DicomTag((short) 8224, (short) 64);
    public static final DicomTag pair8224_80 = new DicomTag((short) 8224, (short) 80);
    public static final DicomTag pair8224_160 = new DicomTag((short) 8224, (short) 160);
    public static final DicomTag pair8224_162 = new DicomTag((short) 8224, (short) 162);
    public static final DicomTag pair8224_272 = new DicomTag((short) 8224, (short) 272);
    public static final DicomTag pair8224_273 = new DicomTag((short) 8224, (short) 273);
    public static final DicomTag pair8224_304 = new DicomTag((short) 8224, (short) 304);
    public static final DicomTag pair8224_320 = new DicomTag((short) 8224, (short) 320);
    public static final DicomTag pair8240_0 = new DicomTag((short) 8240, (short) 0);
    public static final DicomTag pair8240_16 = new DicomTag((short) 8240, (short) 16);
    public static final DicomTag pair8240_32 = new DicomTag((short) 8240, (short) 32);
    public static final DicomTag pair8256_0 = new DicomTag((short) 8256, (short) 0);
    public static final DicomTag pair8256_16 = new DicomTag((short) 8256, (short) 16);
    public static final DicomTag pair8256_17 = new DicomTag((short) 8256, (short) 17);
    public static final DicomTag pair8256_32 = new DicomTag((short) 8256, (short) 32);
    public static final DicomTag pair8256_96 = new DicomTag((short) 8256, (short) 96);
    public static final DicomTag pair8256_112 = new DicomTag((short) 8256, (short) 112);
    public static final DicomTag pair8256_114 = new DicomTag((short) 8256, (short) 114);
    public static final DicomTag pair8256_116 = new DicomTag((short) 8256, (short) 116);
    public static final DicomTag pair8256_128 = new DicomTag((short) 8256, (short) 128);
    public static final DicomTag pair8256_130 = new DicomTag((short) 8256, (short) 130);
    public static final DicomTag pair8256_144 = new DicomTag((short) 8256, (short) 144);
    public static final DicomTag pair8256_256 = new DicomTag((short) 8256, (short) 256);
    public static final DicomTag pair8256_1280 = new DicomTag((short) 8256, (short) 1280);
    public static final DicomTag pair8272_0 = new DicomTag((short) 8272, (short) 0);
    public static final DicomTag pair8272_16 = new DicomTag((short) 8272, (short) 16);
    public static final DicomTag pair8272_32 = new DicomTag((short) 8272, (short) 32);
    public static final DicomTag pair8272_1280 = new DicomTag((short) 8272, (short) 1280);
    public static final DicomTag pair8448_0 = new DicomTag((short) 8448, (short) 0);
    public static final DicomTag pair8448_16 = new DicomTag((short) 8448, (short) 16);
    public static final DicomTag pair8448_32 = new DicomTag((short) 8448, (short) 32);
    public static final DicomTag pair8448_48 = new DicomTag((short) 8448, (short) 48);
    public static final DicomTag pair8448_64 = new DicomTag((short) 8448, (short) 64);
    public static final DicomTag pair8448_80 = new DicomTag((short) 8448, (short) 80);
    public static final DicomTag pair8448_112 = new DicomTag((short) 8448, (short) 112);
    public static final DicomTag pair8448_320 = new DicomTag((short) 8448, (short) 320);
    public static final DicomTag pair8448_352 = new DicomTag((short) 8448, (short) 352);
    public static final DicomTag pair8448_368 = new DicomTag((short) 8448, (short) 368);
    public static final DicomTag pair8448_1280 = new DicomTag((short) 8448, (short) 1280);
    public static final DicomTag pair8464_0 = new DicomTag((short) 8464, (short) 0);
    public static final DicomTag pair8464_16 = new DicomTag((short) 8464, (short) 16);
    public static final DicomTag pair8464_32 = new DicomTag((short) 8464, (short) 32);
    public static final DicomTag pair8464_48 = new DicomTag((short) 8464, (short) 48);
    public static final DicomTag pair8464_153 = new DicomTag((short) 8464, (short) 153);
    public static final DicomTag pair8480_0 = new DicomTag((short) 8480, (short) 0);
    public static final DicomTag pair8480_16 = new DicomTag((short) 8480, (short) 16);
    public static final DicomTag pair8480_80 = new DicomTag((short) 8480, (short) 80);
    public static final DicomTag pair8480_112 = new DicomTag((short) 8480, (short) 112);
    public static final DicomTag pair8496_0 = new DicomTag((short) 8496, (short) 0);
    public static final DicomTag pair8496_16 = new DicomTag((short) 8496, (short) 16);
    public static final DicomTag pair8496_21 = new DicomTag((short) 8496, (short) 21);
    public static final DicomTag pair8496_48 = new DicomTag((short) 8496, (short) 48);
    public static final DicomTag pair8496_64 = new DicomTag((short) 8496, (short) 64);
    public static final DicomTag pair8496_80 = new DicomTag((short) 8496, (short) 80);
    public static final DicomTag pair8496_96 = new DicomTag((short) 8496, (short) 96);
    public static final DicomTag pair8496_128 = new DicomTag((short) 8496, (short) 128);
    public static final DicomTag pair8496_160 = new DicomTag((short) 8496, (short) 160);
    public static final DicomTag pair8496_192 = new DicomTag((short) 8496, (short) 192);
    /**
     * 8704 is group 0x2200. Its elements 1 to 15 run without gaps, as 0x0001 to 0x000F, with
     * element 32 (0x0020) after them.
     */
    public static final DicomTag pair8704_0 = new DicomTag((short) 8704, (short) 0);
    public static final DicomTag pair8704_1 = new DicomTag((short) 8704, (short) 1);
    public static final DicomTag pair8704_2 = new DicomTag((short) 8704, (short) 2);
    public static final DicomTag pair8704_3 = new DicomTag((short) 8704, (short) 3);
    public static final DicomTag pair8704_4 = new DicomTag((short) 8704, (short) 4);
    public static final DicomTag pair8704_5 = new DicomTag((short) 8704, (short) 5);
    public static final DicomTag pair8704_6 = new DicomTag((short) 8704, (short) 6);
    public static final DicomTag pair8704_7 = new DicomTag((short) 8704, (short) 7);
    public static final DicomTag pair8704_8 = new DicomTag((short) 8704, (short) 8);
    public static final DicomTag pair8704_9 = new DicomTag((short) 8704, (short) 9);
    public static final DicomTag pair8704_10 = new DicomTag((short) 8704, (short) 10);
    public static final DicomTag pair8704_11 = new DicomTag((short) 8704, (short) 11);
    public static final DicomTag pair8704_12 = new DicomTag((short) 8704, (short) 12);
    public static final DicomTag pair8704_13 = new DicomTag((short) 8704, (short) 13);
    public static final DicomTag pair8704_14 = new DicomTag((short) 8704, (short) 14);
    public static final DicomTag pair8704_15 = new DicomTag((short) 8704, (short) 15);
    public static final DicomTag pair8704_32 = new DicomTag((short) 8704, (short) 32);
    /**
     * 12290 is group 0x3002, the highest group here. It is still below 32767, so every literal in
     * this table fits in a positive short, and the (short) casts never change a value's sign.
     */
    public static final DicomTag pair12290_0 = new DicomTag((short) 12290, (short) 0);
    public static final DicomTag pair12290_2 = new DicomTag((short) 12290, (short) 2);
    public static final DicomTag pair12290_3 = new DicomTag((short) 12290, (short) 3);
    public static final DicomTag pair12290_4 = new DicomTag((short) 12290, (short) 4);
    public static final DicomTag pair12290_10 = new DicomTag((short) 12290, (short) 10);
    public static final DicomTag pair12290_12 = new DicomTag((short) 12290, (short) 12);
    public static final DicomTag pair12290_13 = new DicomTag((short) 12290, (short) 13);
    public static final DicomTag pair12290_14 = new DicomTag((short) 12290, (short) 14);
    public static final DicomTag pair12290_16 = new DicomTag((short) 12290, (short) 16);
    public static final DicomTag pair12290_17 = new DicomTag((short) 12290, (short) 17);
    public static final DicomTag pair12290_18 = new DicomTag((short) 12290, (short) 18);
    public static final DicomTag pair12290_32 = new DicomTag((short) 12290, (short) 32);
    public static final DicomTag pair12290_34 = new DicomTag((short) 12290, (short) 34);
    public static final DicomTag pair12290_36 = new DicomTag((short) 12290, (short) 36);
    public static final DicomTag pair12290_38 = new DicomTag((short) 12290, (short) 38);
    public static final DicomTag pair12290_40 = new DicomTag((short) 12290, (short) 40);

}
