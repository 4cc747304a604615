package com.velsavia.dicom;

/**
 * A DICOM attribute tag, identified by its group and element numbers.
 * Pre-built instances for commonly used tags are provided as constants.
 */

public class DicomTag implements Comparable
{
   /**
    * The name gives group and element in decimal while the arguments are written in hex: 0x2001 is
    * 8193 and 0x101a is 4122. Any new constant written in hex should have its name checked against
    * the decimal values.
    */
   public static final DicomTag CODE8193_4122 = new DicomTag((short)0x2001, (short)0x101a);
   /**
    * The remaining names follow the pattern cp<group>_<element>, with both numbers in decimal. For
    * example, cp12290_41 is group 12290 (0x3002) and element 41 (0x0029).
    */
   public static final DicomTag cp12290_41 = new DicomTag((short)12290, (short)41);
   public static final DicomTag cp12290_48 = new DicomTag((short)12290, (short)48);
   public static final DicomTag cp12290_50 = new DicomTag((short)12290, (short)50);
   public static final DicomTag cp12290_52 = new DicomTag((short)12290, (short)52);
   public static final DicomTag cp12290_64 = new DicomTag((short)12290, (short)64);
   public static final DicomTag cp12290_65 = new DicomTag((short)12290, (short)65);
   public static final DicomTag cp12290_66 = new DicomTag((short)12290, (short)66);
   /**
    * Group 12292 is 0x3004 in hex.
    */
   public static final DicomTag cp12292_0 = new DicomTag((short)12292, (short)0);
   public static final DicomTag cp12292_1 = new DicomTag((short)12292, (short)1);
   public static final DicomTag cp12292_2 = new DicomTag((short)12292, (short)2);
   public static final DicomTag cp12292_4 = new DicomTag((short)12292, (short)4);
   public static final DicomTag cp12292_6 = new DicomTag((short)12292, (short)6);
   public static final DicomTag cp12292_8 = new DicomTag((short)12292, (short)8);
   public static final DicomTag cp12292_10 = new DicomTag((short)12292, (short)10);
   public static final DicomTag cp12292_12 = new DicomTag((short)12292, (short)12);
   public static final DicomTag cp12292_14 = new DicomTag((short)12292, (short)14);
   public static final DicomTag cp12292_16 = new DicomTag((short)12292, (short)16);
   public static final DicomTag cp12292_18 = new DicomTag((short)12292, (short)18);
   public static final DicomTag cp12292_20 = new DicomTag((short)12292, (short)20);
   public static final DicomTag cp12292_64 = new DicomTag((short)12292, (short)64);
   public static final DicomTag cp12292_66 = new DicomTag((short)12292, (short)66);
   public static final DicomTag cp12292_80 = new DicomTag((short)12292, (short)80);
   public static final DicomTag cp12292_82 = new DicomTag((short)12292, (short)82);
   public static final DicomTag cp12292_84 = new DicomTag((short)12292, (short)84);
   public static final DicomTag cp12292_86 = new DicomTag((short)12292, (short)86);
   public static final DicomTag cp12292_88 = new DicomTag((short)12292, (short)88);
   public static final DicomTag cp12292_96 = new DicomTag((short)12292, (short)96);
   public static final DicomTag cp12292_98 = new DicomTag((short)12292, (short)98);
   public static final DicomTag cp12292_112 = new DicomTag((short)12292, (short)112);
   public static final DicomTag cp12292_114 = new DicomTag((short)12292, (short)114);
   public static final DicomTag cp12292_116 = new DicomTag((short)12292, (short)116);
   /**
    * Group 12294 is 0x3006 in hex. Element 133, for example, is 0x0085.
    */
   public static final DicomTag cp12294_0 = new DicomTag((short)12294, (short)0);
   public static final DicomTag cp12294_2 = new DicomTag((short)12294, (short)2);
   public static final DicomTag cp12294_4 = new DicomTag((short)12294, (short)4);
   public static final DicomTag cp12294_6 = new DicomTag((short)12294, (short)6);
   public static final DicomTag cp12294_8 = new DicomTag((short)12294, (short)8);
   public static final DicomTag cp12294_9 = new DicomTag((short)12294, (short)9);
   public static final DicomTag cp12294_16 = new DicomTag((short)12294, (short)16);
   public static final DicomTag cp12294_18 = new DicomTag((short)12294, (short)18);
   public static final DicomTag cp12294_20 = new DicomTag((short)12294, (short)20);
   public static final DicomTag cp12294_22 = new DicomTag((short)12294, (short)22);
   public static final DicomTag cp12294_32 = new DicomTag((short)12294, (short)32);
   public static final DicomTag cp12294_34 = new DicomTag((short)12294, (short)34);
   public static final DicomTag cp12294_36 = new DicomTag((short)12294, (short)36);
   public static final DicomTag cp12294_38 = new DicomTag((short)12294, (short)38);
   public static final DicomTag cp12294_40 = new DicomTag((short)12294, (short)40);
   public static final DicomTag cp12294_42 = new DicomTag((short)12294, (short)42);
   public static final DicomTag cp12294_44 = new DicomTag((short)12294, (short)44);
   public static final DicomTag cp12294_48 = new DicomTag((short)12294, (short)48);
   public static final DicomTag cp12294_51 = new DicomTag((short)12294, (short)51);
   public static final DicomTag cp12294_54 = new DicomTag((short)12294, (short)54);
   public static final DicomTag cp12294_56 = new DicomTag((short)12294, (short)56);
   public static final DicomTag cp12294_57 = new DicomTag((short)12294, (short)57);
   public static final DicomTag cp12294_64 = new DicomTag((short)12294, (short)64);
   public static final DicomTag cp12294_66 = new DicomTag((short)12294, (short)66);
   public static final DicomTag cp12294_68 = new DicomTag((short)12294, (short)68);
   public static final DicomTag cp12294_69 = new DicomTag((short)12294, (short)69);
   public static final DicomTag cp12294_70 = new DicomTag((short)12294, (short)70);
   public static final DicomTag cp12294_72 = new DicomTag((short)12294, (short)72);
   public static final DicomTag cp12294_73 = new DicomTag((short)12294, (short)73);
   public static final DicomTag cp12294_80 = new DicomTag((short)12294, (short)80);
   public static final DicomTag cp12294_128 = new DicomTag((short)12294, (short)128);
   public static final DicomTag cp12294_130 = new DicomTag((short)12294, (short)130);
   public static final DicomTag cp12294_132 = new DicomTag((short)12294, (short)132);
   public static final DicomTag cp12294_133 = new DicomTag((short)12294, (short)133);
   public static final DicomTag cp12294_134 = new DicomTag((short)12294, (short)134);
   public static final DicomTag cp12294_136 = new DicomTag((short)12294, (short)136);
   public static final DicomTag cp12294_160 = new DicomTag((short)12294, (short)160);
   public static final DicomTag cp12294_164 = new DicomTag((short)12294, (short)164);
   public static final DicomTag cp12294_166 = new DicomTag((short)12294, (short)166);
   public static final DicomTag cp12294_176 = new DicomTag((short)12294, (short)176);
   public static final DicomTag cp12294_178 = new DicomTag((short)12294, (short)178);
   public static final DicomTag cp12294_180 = new DicomTag((short)12294, (short)180);
   public static final DicomTag cp12294_192 = new DicomTag((short)12294, (short)192);
   public static final DicomTag cp12294_194 = new DicomTag((short)12294, (short)194);
   public static final DicomTag cp12294_196 = new DicomTag((short)12294, (short)196);
   public static final DicomTag cp12294_198 = new DicomTag((short)12294, (short)198);
   public static final DicomTag cp12294_200 = new DicomTag((short)12294, (short)200);
   /**
    * Group 12296 is 0x3008 in hex. Elements in this group go above 255: element 593 is 0x0251. The
    * short cast still leaves those values unchanged.
    */
   public static final DicomTag cp12296_0 = new DicomTag((short)12296, (short)0);
   public static final DicomTag cp12296_16 = new DicomTag((short)12296, (short)16);
   public static final DicomTag cp12296_18 = new DicomTag((short)12296, (short)18);
   public static final DicomTag cp12296_20 = new DicomTag((short)12296, (short)20);
   public static final DicomTag cp12296_22 = new DicomTag((short)12296, (short)22);
   public static final DicomTag cp12296_32 = new DicomTag((short)12296, (short)32);
   public static final DicomTag cp12296_33 = new DicomTag((short)12296, (short)33);
   public static final DicomTag cp12296_34 = new DicomTag((short)12296, (short)34);
   public static final DicomTag cp12296_36 = new DicomTag((short)12296, (short)36);
   public static final DicomTag cp12296_37 = new DicomTag((short)12296, (short)37);
   public static final DicomTag cp12296_42 = new DicomTag((short)12296, (short)42);
   public static final DicomTag cp12296_43 = new DicomTag((short)12296, (short)43);
   public static final DicomTag cp12296_44 = new DicomTag((short)12296, (short)44);
   public static final DicomTag cp12296_48 = new DicomTag((short)12296, (short)48);
   public static final DicomTag cp12296_50 = new DicomTag((short)12296, (short)50);
   public static final DicomTag cp12296_51 = new DicomTag((short)12296, (short)51);
   public static final DicomTag cp12296_54 = new DicomTag((short)12296, (short)54);
   public static final DicomTag cp12296_55 = new DicomTag((short)12296, (short)55);
   public static final DicomTag cp12296_58 = new DicomTag((short)12296, (short)58);
   public static final DicomTag cp12296_59 = new DicomTag((short)12296, (short)59);
   public static final DicomTag cp12296_64 = new DicomTag((short)12296, (short)64);
   public static final DicomTag cp12296_65 = new DicomTag((short)12296, (short)65);
   public static final DicomTag cp12296_66 = new DicomTag((short)12296, (short)66);
   public static final DicomTag cp12296_68 = new DicomTag((short)12296, (short)68);
   public static final DicomTag cp12296_69 = new DicomTag((short)12296, (short)69);
   public static final DicomTag cp12296_70 = new DicomTag((short)12296, (short)70);
   public static final DicomTag cp12296_71 = new DicomTag((short)12296, (short)71);
   public static final DicomTag cp12296_72 = new DicomTag((short)12296, (short)72);
   public static final DicomTag cp12296_80 = new DicomTag((short)12296, (short)80);
   public static final DicomTag cp12296_82 = new DicomTag((short)12296, (short)82);
   public static final DicomTag cp12296_84 = new DicomTag((short)12296, (short)84);
   public static final DicomTag cp12296_86 = new DicomTag((short)12296, (short)86);
   public static final DicomTag cp12296_90 = new DicomTag((short)12296, (short)90);
   public static final DicomTag cp12296_96 = new DicomTag((short)12296, (short)96);
   public static final DicomTag cp12296_97 = new DicomTag((short)12296, (short)97);
   public static final DicomTag cp12296_98 = new DicomTag((short)12296, (short)98);
   public static final DicomTag cp12296_99 = new DicomTag((short)12296, (short)99);
   public static final DicomTag cp12296_100 = new DicomTag((short)12296, (short)100);
   public static final DicomTag cp12296_101 = new DicomTag((short)12296, (short)101);
   public static final DicomTag cp12296_102 = new DicomTag((short)12296, (short)102);
   public static final DicomTag cp12296_104 = new DicomTag((short)12296, (short)104);
   public static final DicomTag cp12296_106 = new DicomTag((short)12296, (short)106);
   public static final DicomTag cp12296_112 = new DicomTag((short)12296, (short)112);
   public static final DicomTag cp12296_114 = new DicomTag((short)12296, (short)114);
   public static final DicomTag cp12296_116 = new DicomTag((short)12296, (short)116);
   public static final DicomTag cp12296_118 = new DicomTag((short)12296, (short)118);
   public static final DicomTag cp12296_120 = new DicomTag((short)12296, (short)120);
   public static final DicomTag cp12296_122 = new DicomTag((short)12296, (short)122);
   public static final DicomTag cp12296_128 = new DicomTag((short)12296, (short)128);
   public static final DicomTag cp12296_130 = new DicomTag((short)12296, (short)130);
   public static final DicomTag cp12296_144 = new DicomTag((short)12296, (short)144);
   public static final DicomTag cp12296_146 = new DicomTag((short)12296, (short)146);
   public static final DicomTag cp12296_160 = new DicomTag((short)12296, (short)160);
   public static final DicomTag cp12296_176 = new DicomTag((short)12296, (short)176);
   public static final DicomTag cp12296_192 = new DicomTag((short)12296, (short)192);
   public static final DicomTag cp12296_208 = new DicomTag((short)12296, (short)208);
   public static final DicomTag cp12296_224 = new DicomTag((short)12296, (short)224);
   public static final DicomTag cp12296_240 = new DicomTag((short)12296, (short)240);
   public static final DicomTag cp12296_242 = new DicomTag((short)12296, (short)242);
   public static final DicomTag cp12296_244 = new DicomTag((short)12296, (short)244);
   public static final DicomTag cp12296_246 = new DicomTag((short)12296, (short)246);
   public static final DicomTag cp12296_256 = new DicomTag((short)12296, (short)256);
   public static final DicomTag cp12296_261 = new DicomTag((short)12296, (short)261);
   public static final DicomTag cp12296_272 = new DicomTag((short)12296, (short)272);
   public static final DicomTag cp12296_278 = new DicomTag((short)12296, (short)278);
   public static final DicomTag cp12296_288 = new DicomTag((short)12296, (short)288);
   public static final DicomTag cp12296_290 = new DicomTag((short)12296, (short)290);
   public static final DicomTag cp12296_304 = new DicomTag((short)12296, (short)304);
   public static final DicomTag cp12296_306 = new DicomTag((short)12296, (short)306);
   public static final DicomTag cp12296_308 = new DicomTag((short)12296, (short)308);
   public static final DicomTag cp12296_310 = new DicomTag((short)12296, (short)310);
   public static final DicomTag cp12296_312 = new DicomTag((short)12296, (short)312);
   public static final DicomTag cp12296_314 = new DicomTag((short)12296, (short)314);
   public static final DicomTag cp12296_316 = new DicomTag((short)12296, (short)316);
   public static final DicomTag cp12296_320 = new DicomTag((short)12296, (short)320);
   public static final DicomTag cp12296_322 = new DicomTag((short)12296, (short)322);
   public static final DicomTag cp12296_336 = new DicomTag((short)12296, (short)336);
   public static final DicomTag cp12296_338 = new DicomTag((short)12296, (short)338);
   public static final DicomTag cp12296_352 = new DicomTag((short)12296, (short)352);
   public static final DicomTag cp12296_354 = new DicomTag((short)12296, (short)354);
   public static final DicomTag cp12296_356 = new DicomTag((short)12296, (short)356);
   public static final DicomTag cp12296_358 = new DicomTag((short)12296, (short)358);
   public static final DicomTag cp12296_360 = new DicomTag((short)12296, (short)360);
   public static final DicomTag cp12296_512 = new DicomTag((short)12296, (short)512);
   public static final DicomTag cp12296_514 = new DicomTag((short)12296, (short)514);
   public static final DicomTag cp12296_544 = new DicomTag((short)12296, (short)544);
   public static final DicomTag cp12296_547 = new DicomTag((short)12296, (short)547);
   public static final DicomTag cp12296_548 = new DicomTag((short)12296, (short)548);
   public static final DicomTag cp12296_560 = new DicomTag((short)12296, (short)560);
   public static final DicomTag cp12296_576 = new DicomTag((short)12296, (short)576);
   public static final DicomTag cp12296_592 = new DicomTag((short)12296, (short)592);
   public static final DicomTag cp12296_593 = new DicomTag((short)12296, (short)593);
   /**
    * Group 12298 is 0x300A in hex. This is the largest group listed, and it holds the most
    * constants.
    */
   public static final DicomTag cp12298_0 = new DicomTag((short)12298, (short)0);
   public static final DicomTag cp12298_2 = new DicomTag((short)12298, (short)2);
   public static final DicomTag cp12298_3 = new DicomTag((short)12298, (short)3);
   public static final DicomTag cp12298_4 = new DicomTag((short)12298, (short)4);
   public static final DicomTag cp12298_6 = new DicomTag((short)12298, (short)6);
   public static final DicomTag cp12298_7 = new DicomTag((short)12298, (short)7);
   public static final DicomTag cp12298_9 = new DicomTag((short)12298, (short)9);
   public static final DicomTag cp12298_10 = new DicomTag((short)12298, (short)10);
   public static final DicomTag cp12298_11 = new DicomTag((short)12298, (short)11);
   public static final DicomTag cp12298_12 = new DicomTag((short)12298, (short)12);
   public static final DicomTag cp12298_14 = new DicomTag((short)12298, (short)14);
   public static final DicomTag cp12298_16 = new DicomTag((short)12298, (short)16);
   public static final DicomTag cp12298_18 = new DicomTag((short)12298, (short)18);
   public static final DicomTag cp12298_19 = new DicomTag((short)12298, (short)19);
   public static final DicomTag cp12298_20 = new DicomTag((short)12298, (short)20);
   public static final DicomTag cp12298_21 = new DicomTag((short)12298, (short)21);
   public static final DicomTag cp12298_22 = new DicomTag((short)12298, (short)22);
   public static final DicomTag cp12298_24 = new DicomTag((short)12298, (short)24);
   public static final DicomTag cp12298_26 = new DicomTag((short)12298, (short)26);
   public static final DicomTag cp12298_32 = new DicomTag((short)12298, (short)32);
   public static final DicomTag cp12298_33 = new DicomTag((short)12298, (short)33);
   public static final DicomTag cp12298_34 = new DicomTag((short)12298, (short)34);
   public static final DicomTag cp12298_35 = new DicomTag((short)12298, (short)35);
   public static final DicomTag cp12298_37 = new DicomTag((short)12298, (short)37);
   public static final DicomTag cp12298_38 = new DicomTag((short)12298, (short)38);
   public static final DicomTag cp12298_39 = new DicomTag((short)12298, (short)39);
   public static final DicomTag cp12298_40 = new DicomTag((short)12298, (short)40);
   public static final DicomTag cp12298_42 = new DicomTag((short)12298, (short)42);
   public static final DicomTag cp12298_43 = new DicomTag((short)12298, (short)43);
   public static final DicomTag cp12298_44 = new DicomTag((short)12298, (short)44);
   public static final DicomTag cp12298_45 = new DicomTag((short)12298, (short)45);
   public static final DicomTag cp12298_64 = new DicomTag((short)12298, (short)64);
   public static final DicomTag cp12298_66 = new DicomTag((short)12298, (short)66);
   public static final DicomTag cp12298_67 = new DicomTag((short)12298, (short)67);
   public static final DicomTag cp12298_68 = new DicomTag((short)12298, (short)68);
   public static final DicomTag cp12298_70 = new DicomTag((short)12298, (short)70);
   public static final DicomTag cp12298_72 = new DicomTag((short)12298, (short)72);
   public static final DicomTag cp12298_74 = new DicomTag((short)12298, (short)74);
   public static final DicomTag cp12298_75 = new DicomTag((short)12298, (short)75);
   public static final DicomTag cp12298_76 = new DicomTag((short)12298, (short)76);
   public static final DicomTag cp12298_78 = new DicomTag((short)12298, (short)78);
   public static final DicomTag cp12298_79 = new DicomTag((short)12298, (short)79);
   public static final DicomTag cp12298_80 = new DicomTag((short)12298, (short)80);
   public static final DicomTag cp12298_81 = new DicomTag((short)12298, (short)81);
   public static final DicomTag cp12298_82 = new DicomTag((short)12298, (short)82);
   public static final DicomTag cp12298_83 = new DicomTag((short)12298, (short)83);
   public static final DicomTag cp12298_85 = new DicomTag((short)12298, (short)85);
   public static final DicomTag cp12298_112 = new DicomTag((short)12298, (short)112);
   public static final DicomTag cp12298_113 = new DicomTag((short)12298, (short)113);
   public static final DicomTag cp12298_114 = new DicomTag((short)12298, (short)114);
   public static final DicomTag cp12298_120 = new DicomTag((short)12298, (short)120);
   public static final DicomTag cp12298_121 = new DicomTag((short)12298, (short)121);
   public static final DicomTag cp12298_122 = new DicomTag((short)12298, (short)122);
   public static final DicomTag cp12298_123 = new DicomTag((short)12298, (short)123);
   public static final DicomTag cp12298_128 = new DicomTag((short)12298, (short)128);
   public static final DicomTag cp12298_130 = new DicomTag((short)12298, (short)130);
   public static final DicomTag cp12298_132 = new DicomTag((short)12298, (short)132);
   public static final DicomTag cp12298_134 = new DicomTag((short)12298, (short)134);
   public static final DicomTag cp12298_136 = new DicomTag((short)12298, (short)136);
   public static final DicomTag cp12298_137 = new DicomTag((short)12298, (short)137);
   public static final DicomTag cp12298_138 = new DicomTag((short)12298, (short)138);
   public static final DicomTag cp12298_160 = new DicomTag((short)12298, (short)160);
   public static final DicomTag cp12298_162 = new DicomTag((short)12298, (short)162);
   public static final DicomTag cp12298_164 = new DicomTag((short)12298, (short)164);
   public static final DicomTag cp12298_176 = new DicomTag((short)12298, (short)176);
   public static final DicomTag cp12298_178 = new DicomTag((short)12298, (short)178);
   /**
    * This entry breaks the cp<group>_<element> naming pattern, but it is still group 12298,
    * element 179 (0x00B3). It sits between cp12298_178 and cp12298_180 in element order. Code that
    * refers to it uses this name, so a cp12298_179 alias would create a second, separate instance
    * for the same tag.
    */
   public static final DicomTag beamLimitMarker = new DicomTag((short)12298, (short)179);
   public static final DicomTag cp12298_180 = new DicomTag((short)12298, (short)180);
   public static final DicomTag cp12298_182 = new DicomTag((short)12298, (short)182);
   public static final DicomTag cp12298_184 = new DicomTag((short)12298, (short)184);
   public static final DicomTag cp12298_186 = new DicomTag((short)12298, (short)186);
   public static final DicomTag cp12298_187 = new DicomTag((short)12298, (short)187);
   public static final DicomTag cp12298_188 = new DicomTag((short)12298, (short)188);
   public static final DicomTag cp12298_190 = new DicomTag((short)12298, (short)190);
   public static final DicomTag cp12298_192 = new DicomTag((short)12298, (short)192);
   public static final DicomTag cp12298_194 = new DicomTag((short)12298, (short)194);
   public static final DicomTag cp12298_195 = new DicomTag((short)12298, (short)195);
   public static final DicomTag cp12298_196 = new DicomTag((short)12298, (short)196);
   public static final DicomTag cp12298_198 = new DicomTag((short)12298, (short)198);
   public static final DicomTag cp12298_199 = new DicomTag((short)12298, (short)199);
   public static final DicomTag cp12298_200 = new DicomTag((short)12298, (short)200);
   public static final DicomTag cp12298_202 = new DicomTag((short)12298, (short)202);
   public static final DicomTag cp12298_204 = new DicomTag((short)12298, (short)204);
   public static final DicomTag cp12298_206 = new DicomTag((short)12298, (short)206);
   public static final DicomTag cp12298_208 = new DicomTag((short)12298, (short)208);
   public static final DicomTag cp12298_209 = new DicomTag((short)12298, (short)209);
   public static final DicomTag cp12298_210 = new DicomTag((short)12298, (short)210);
   public static final DicomTag cp12298_211 = new DicomTag((short)12298, (short)211);
   public static final DicomTag cp12298_212 = new DicomTag((short)12298, (short)212);
   public static final DicomTag cp12298_213 = new DicomTag((short)12298, (short)213);
   public static final DicomTag cp12298_214 = new DicomTag((short)12298, (short)214);
   public static final DicomTag cp12298_215 = new DicomTag((short)12298, (short)215);
   public static final DicomTag cp12298_216 = new DicomTag((short)12298, (short)216);
   public static final DicomTag cp12298_217 = new DicomTag((short)12298, (short)217);
   public static final DicomTag cp12298_218 = new DicomTag((short)12298, (short)218);
   public static final DicomTag cp12298_219 = new DicomTag((short)12298, (short)219);
   public static final DicomTag cp12298_220 = new DicomTag((short)12298, (short)220);
   public static final DicomTag cp12298_221 = new DicomTag((short)12298, (short)221);
   public static final DicomTag cp12298_224 = new DicomTag((short)12298, (short)224);
   public static final DicomTag cp12298_225 = new DicomTag((short)12298, (short)225);
   public static final DicomTag cp12298_226 = new DicomTag((short)12298, (short)226);
   public static final DicomTag cp12298_227 = new DicomTag((short)12298, (short)227);
   public static final DicomTag cp12298_228 = new DicomTag((short)12298, (short)228);
   public static final DicomTag cp12298_229 = new DicomTag((short)12298, (short)229);
   public static final DicomTag cp12298_230 = new DicomTag((short)12298, (short)230);
   public static final DicomTag cp12298_231 = new DicomTag((short)12298, (short)231);
   public static final DicomTag cp12298_232 = new DicomTag((short)12298, (short)232);
   public static final DicomTag cp12298_233 = new DicomTag((short)12298, (short)233);
   public static final DicomTag cp12298_234 = new DicomTag((short)12298, (short)234);
   public static final DicomTag cp12298_235 = new DicomTag((short)12298, (short)235);
   public static final DicomTag cp12298_236 = new DicomTag((short)12298, (short)236);
   public static final DicomTag cp12298_237 = new DicomTag((short)12298, (short)237);
   public static final DicomTag cp12298_238 = new DicomTag((short)12298, (short)238);
   public static final DicomTag cp12298_240 = new DicomTag((short)12298, (short)240);
   public static final DicomTag cp12298_242 = new DicomTag((short)12298, (short)242);
   public static final DicomTag cp12298_243 = new DicomTag((short)12298, (short)243);
   public static final DicomTag cp12298_244 = new DicomTag((short)12298, (short)244);
   public static final DicomTag cp12298_245 = new DicomTag((short)12298, (short)245);
   public static final DicomTag cp12298_246 = new DicomTag((short)12298, (short)246);
   public static final DicomTag cp12298_247 = new DicomTag((short)12298, (short)247);
   public static final DicomTag cp12298_248 = new DicomTag((short)12298, (short)248);
   public static final DicomTag cp12298_249 = new DicomTag((short)12298, (short)249);
   public static final DicomTag cp12298_250 = new DicomTag((short)12298, (short)250);
   public static final DicomTag cp12298_251 = new DicomTag((short)12298, (short)251);
   public static final DicomTag cp12298_252 = new DicomTag((short)12298, (short)252);
   public static final DicomTag cp12298_254 = new DicomTag((short)12298, (short)254);
   public static final DicomTag cp12298_256 = new DicomTag((short)12298, (short)256);
   public static final DicomTag cp12298_258 = new DicomTag((short)12298, (short)258);
   public static final DicomTag cp12298_260 = new DicomTag((short)12298, (short)260);
   public static final DicomTag cp12298_262 = new DicomTag((short)12298, (short)262);
   public static final DicomTag cp12298_263 = new DicomTag((short)12298, (short)263);
   public static final DicomTag cp12298_264 = new DicomTag((short)12298, (short)264);
   public static final DicomTag cp12298_265 = new DicomTag((short)12298, (short)265);
   public static final DicomTag cp12298_266 = new DicomTag((short)12298, (short)266);
   public static final DicomTag cp12298_268 = new DicomTag((short)12298, (short)268);
   public static final DicomTag cp12298_270 = new DicomTag((short)12298, (short)270);
   public static final DicomTag cp12298_272 = new DicomTag((short)12298, (short)272);
   public static final DicomTag cp12298_273 = new DicomTag((short)12298, (short)273);
   public static final DicomTag cp12298_274 = new DicomTag((short)12298, (short)274);
   public static final DicomTag cp12298_276 = new DicomTag((short)12298, (short)276);
   public static final DicomTag cp12298_277 = new DicomTag((short)12298, (short)277);
   public static final DicomTag cp12298_278 = new DicomTag((short)12298, (short)278);
   public static final DicomTag cp12298_280 = new DicomTag((short)12298, (short)280);
   public static final DicomTag cp12298_282 = new DicomTag((short)12298, (short)282);
   public static final DicomTag cp12298_284 = new DicomTag((short)12298, (short)284);
   public static final DicomTag cp12298_286 = new DicomTag((short)12298, (short)286);
   public static final DicomTag cp12298_287 = new DicomTag((short)12298, (short)287);
   public static final DicomTag cp12298_288 = new DicomTag((short)12298, (short)288);
   public static final DicomTag cp12298_289 = new DicomTag((short)12298, (short)289);
   public static final DicomTag cp12298_290 = new DicomTag((short)12298, (short)290);
   public static final DicomTag cp12298_291 = new DicomTag((short)12298, (short)291);
   public static final DicomTag cp12298_292 = new DicomTag((short)12298, (short)292);
   public static final DicomTag cp12298_293 = new DicomTag((short)12298, (short)293);
   /**
    * Each constant is built once, when the class loads, in the order written here. Two instances
    * built with the same numbers are separate objects, so comparisons should go through compareTo
    * or equals rather than ==, unless the code that creates and matches tags is known to reuse
    * these constants.
    */
   public static final DicomTag cp12298_294 = new DicomTag((short)12298, (short)294);
}
