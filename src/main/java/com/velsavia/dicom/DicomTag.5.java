package com.velsavia.dicom;

/**
 * A class that represents a standard or private DICOM tag.
 */
public class DicomTag
	implements Comparable
{
	/**
	 * The group 8193 is 0x2001 and the element 4122 is 0x101A. The group number is odd, and in
	 * DICOM an odd group holds private tags rather than standard ones. This is the only constant
	 * in the class outside the even groups that follow.
	 */
	public static final DicomTag CODE8193_4122 = new DicomTag((short)8193, (short)4122);

	/**
	 * All constants in this run share group 64, which is 0x0040. Element 16 is 0x0010. The
	 * declarations are in ascending order of group and then of signed element value. That is why
	 * the wrapped negative elements come last in each group.
	 */
	public static final DicomTag code64_16 = new DicomTag((short)64, (short)16);

	public static final DicomTag code64_17 = new DicomTag((short)64, (short)17);

	public static final DicomTag code64_18 = new DicomTag((short)64, (short)18);

	public static final DicomTag code64_32 = new DicomTag((short)64, (short)32);

	public static final DicomTag code64_256 = new DicomTag((short)64, (short)256);

	public static final DicomTag code64_544 = new DicomTag((short)64, (short)544);

	public static final DicomTag code64_577 = new DicomTag((short)64, (short)577);

	public static final DicomTag code64_578 = new DicomTag((short)64, (short)578);

	public static final DicomTag code64_579 = new DicomTag((short)64, (short)579);

	public static final DicomTag code64_580 = new DicomTag((short)64, (short)580);

	public static final DicomTag code64_581 = new DicomTag((short)64, (short)581);

	public static final DicomTag code64_592 = new DicomTag((short)64, (short)592);

	public static final DicomTag code64_593 = new DicomTag((short)64, (short)593);

	public static final DicomTag code64_594 = new DicomTag((short)64, (short)594);

	public static final DicomTag code64_595 = new DicomTag((short)64, (short)595);

	public static final DicomTag code64_596 = new DicomTag((short)64, (short)596);

	public static final DicomTag code64_597 = new DicomTag((short)64, (short)597);

	public static final DicomTag code64_608 = new DicomTag((short)64, (short)608);

	public static final DicomTag code64_624 = new DicomTag((short)64, (short)624);

	public static final DicomTag code64_629 = new DicomTag((short)64, (short)629);

	public static final DicomTag code64_640 = new DicomTag((short)64, (short)640);

	public static final DicomTag code64_641 = new DicomTag((short)64, (short)641);

	public static final DicomTag code64_659 = new DicomTag((short)64, (short)659);

	public static final DicomTag code64_660 = new DicomTag((short)64, (short)660);

	public static final DicomTag code64_661 = new DicomTag((short)64, (short)661);

	public static final DicomTag code64_662 = new DicomTag((short)64, (short)662);

	public static final DicomTag code64_768 = new DicomTag((short)64, (short)768);

	public static final DicomTag code64_769 = new DicomTag((short)64, (short)769);

	public static final DicomTag code64_770 = new DicomTag((short)64, (short)770);

	public static final DicomTag code64_771 = new DicomTag((short)64, (short)771);

	public static final DicomTag code64_774 = new DicomTag((short)64, (short)774);

	public static final DicomTag code64_775 = new DicomTag((short)64, (short)775);

	public static final DicomTag code64_782 = new DicomTag((short)64, (short)782);

	public static final DicomTag code64_784 = new DicomTag((short)64, (short)784);

	public static final DicomTag code64_786 = new DicomTag((short)64, (short)786);

	public static final DicomTag code64_788 = new DicomTag((short)64, (short)788);

	public static final DicomTag code64_790 = new DicomTag((short)64, (short)790);

	public static final DicomTag code64_792 = new DicomTag((short)64, (short)792);

	public static final DicomTag code64_800 = new DicomTag((short)64, (short)800);

	public static final DicomTag code64_801 = new DicomTag((short)64, (short)801);

	public static final DicomTag code64_804 = new DicomTag((short)64, (short)804);

	public static final DicomTag code64_816 = new DicomTag((short)64, (short)816);

	public static final DicomTag code64_832 = new DicomTag((short)64, (short)832);

	/**
	 * Element 1024 is 0x0400.
	 */
	public static final DicomTag code64_1024 = new DicomTag((short)64, (short)1024);

	public static final DicomTag code64_1088 = new DicomTag((short)64, (short)1088);

	public static final DicomTag code64_1089 = new DicomTag((short)64, (short)1089);

	public static final DicomTag code64_1290 = new DicomTag((short)64, (short)1290);

	public static final DicomTag code64_1360 = new DicomTag((short)64, (short)1360);

	public static final DicomTag code64_1361 = new DicomTag((short)64, (short)1361);

	public static final DicomTag code64_1365 = new DicomTag((short)64, (short)1365);

	public static final DicomTag code64_1366 = new DicomTag((short)64, (short)1366);

	public static final DicomTag code64_1434 = new DicomTag((short)64, (short)1434);

	public static final DicomTag code64_1786 = new DicomTag((short)64, (short)1786);

	public static final DicomTag code64_1818 = new DicomTag((short)64, (short)1818);

	public static final DicomTag code64_1834 = new DicomTag((short)64, (short)1834);

	public static final DicomTag code64_1850 = new DicomTag((short)64, (short)1850);

	public static final DicomTag code64_1866 = new DicomTag((short)64, (short)1866);

	public static final DicomTag code64_2264 = new DicomTag((short)64, (short)2264);

	public static final DicomTag code64_2266 = new DicomTag((short)64, (short)2266);

	public static final DicomTag code64_2282 = new DicomTag((short)64, (short)2282);

	/**
	 * Element 4097 is 0x1001. The elements from here up to 4106 (0x100A) are consecutive.
	 */
	public static final DicomTag code64_4097 = new DicomTag((short)64, (short)4097);

	public static final DicomTag code64_4098 = new DicomTag((short)64, (short)4098);

	public static final DicomTag code64_4099 = new DicomTag((short)64, (short)4099);

	public static final DicomTag code64_4100 = new DicomTag((short)64, (short)4100);

	public static final DicomTag code64_4101 = new DicomTag((short)64, (short)4101);

	public static final DicomTag code64_4102 = new DicomTag((short)64, (short)4102);

	public static final DicomTag code64_4103 = new DicomTag((short)64, (short)4103);

	public static final DicomTag code64_4104 = new DicomTag((short)64, (short)4104);

	public static final DicomTag code64_4105 = new DicomTag((short)64, (short)4105);

	public static final DicomTag code64_4106 = new DicomTag((short)64, (short)4106);

	public static final DicomTag code64_4112 = new DicomTag((short)64, (short)4112);

	public static final DicomTag code64_4113 = new DicomTag((short)64, (short)4113);

	public static final DicomTag code64_4353 = new DicomTag((short)64, (short)4353);

	public static final DicomTag code64_4354 = new DicomTag((short)64, (short)4354);

	public static final DicomTag code64_4355 = new DicomTag((short)64, (short)4355);

	public static final DicomTag code64_5120 = new DicomTag((short)64, (short)5120);

	/**
	 * Element 8193 is 0x2001. Numbers in the 0x2000 range are still below 0x8000, so they stay
	 * positive shorts.
	 */
	public static final DicomTag code64_8193 = new DicomTag((short)64, (short)8193);

	public static final DicomTag code64_8196 = new DicomTag((short)64, (short)8196);

	public static final DicomTag code64_8197 = new DicomTag((short)64, (short)8197);

	public static final DicomTag code64_8198 = new DicomTag((short)64, (short)8198);

	public static final DicomTag code64_8199 = new DicomTag((short)64, (short)8199);

	public static final DicomTag code64_8200 = new DicomTag((short)64, (short)8200);

	public static final DicomTag code64_8201 = new DicomTag((short)64, (short)8201);

	public static final DicomTag code64_8208 = new DicomTag((short)64, (short)8208);

	public static final DicomTag code64_8214 = new DicomTag((short)64, (short)8214);

	public static final DicomTag code64_8215 = new DicomTag((short)64, (short)8215);

	public static final DicomTag code64_9216 = new DicomTag((short)64, (short)9216);

	public static final DicomTag code64_12289 = new DicomTag((short)64, (short)12289);

	/**
	 * Element 16385 is 0x4001. This is the start of the 0x40xx run within group 0x0040.
	 */
	public static final DicomTag code64_16385 = new DicomTag((short)64, (short)16385);

	public static final DicomTag code64_16386 = new DicomTag((short)64, (short)16386);

	public static final DicomTag code64_16387 = new DicomTag((short)64, (short)16387);

	public static final DicomTag code64_16388 = new DicomTag((short)64, (short)16388);

	public static final DicomTag code64_16389 = new DicomTag((short)64, (short)16389);

	public static final DicomTag code64_16390 = new DicomTag((short)64, (short)16390);

	public static final DicomTag code64_16391 = new DicomTag((short)64, (short)16391);

	public static final DicomTag code64_16393 = new DicomTag((short)64, (short)16393);

	public static final DicomTag code64_16400 = new DicomTag((short)64, (short)16400);

	public static final DicomTag code64_16401 = new DicomTag((short)64, (short)16401);

	public static final DicomTag code64_16405 = new DicomTag((short)64, (short)16405);

	public static final DicomTag code64_16406 = new DicomTag((short)64, (short)16406);

	public static final DicomTag code64_16408 = new DicomTag((short)64, (short)16408);

	public static final DicomTag code64_16409 = new DicomTag((short)64, (short)16409);

	public static final DicomTag code64_16416 = new DicomTag((short)64, (short)16416);

	public static final DicomTag code64_16417 = new DicomTag((short)64, (short)16417);

	public static final DicomTag code64_16418 = new DicomTag((short)64, (short)16418);

	public static final DicomTag code64_16419 = new DicomTag((short)64, (short)16419);

	public static final DicomTag code64_16421 = new DicomTag((short)64, (short)16421);

	public static final DicomTag code64_16422 = new DicomTag((short)64, (short)16422);

	public static final DicomTag code64_16423 = new DicomTag((short)64, (short)16423);

	public static final DicomTag code64_16424 = new DicomTag((short)64, (short)16424);

	public static final DicomTag code64_16425 = new DicomTag((short)64, (short)16425);

	public static final DicomTag code64_16432 = new DicomTag((short)64, (short)16432);

	public static final DicomTag code64_16433 = new DicomTag((short)64, (short)16433);

	public static final DicomTag code64_16434 = new DicomTag((short)64, (short)16434);

	public static final DicomTag code64_16435 = new DicomTag((short)64, (short)16435);

	public static final DicomTag code64_16436 = new DicomTag((short)64, (short)16436);

	public static final DicomTag code64_16437 = new DicomTag((short)64, (short)16437);

	public static final DicomTag code64_16438 = new DicomTag((short)64, (short)16438);

	public static final DicomTag code64_16439 = new DicomTag((short)64, (short)16439);

	/**
	 * Element numbers above 32767 do not fit a signed short, so they are written as the negative
	 * value with the same 16 bits. For example, (short)-31998 holds the bits of unsigned 33538,
	 * which is 0x8302. This tag is therefore element 0x8302 of group 0x0040.
	 */
	public static final DicomTag code64_neg31998 = new DicomTag((short)64, (short)-31998);

	public static final DicomTag code64_neg28524 = new DicomTag((short)64, (short)-28524);

	public static final DicomTag code64_neg28522 = new DicomTag((short)64, (short)-28522);

	public static final DicomTag code64_neg28520 = new DicomTag((short)64, (short)-28520);

	public static final DicomTag code64_neg28144 = new DicomTag((short)64, (short)-28144);

	public static final DicomTag code64_neg28143 = new DicomTag((short)64, (short)-28143);

	public static final DicomTag code64_neg28142 = new DicomTag((short)64, (short)-28142);

	public static final DicomTag code64_neg28138 = new DicomTag((short)64, (short)-28138);

	public static final DicomTag code64_neg28124 = new DicomTag((short)64, (short)-28124);

	public static final DicomTag code64_neg28123 = new DicomTag((short)64, (short)-28123);

	/**
	 * This is where the block of wrapped negative elements for group 0x0040 continues. For
	 * example, -24560 + 65536 = 40976, which is 0x A010 written without the space, i.e. 0xA010.
	 * When adding a tag here, take the element's hex value, subtract 65536 if it exceeds 0x7FFF,
	 * and use that as the short literal.
	 */
	public static final DicomTag code64_neg24560 = new DicomTag((short)64, (short)-24560);

	public static final DicomTag code64_neg24537 = new DicomTag((short)64, (short)-24537);

	public static final DicomTag code64_neg24528 = new DicomTag((short)64, (short)-24528);

	public static final DicomTag code64_neg24526 = new DicomTag((short)64, (short)-24526);

	public static final DicomTag code64_neg24512 = new DicomTag((short)64, (short)-24512);

	public static final DicomTag code64_neg24509 = new DicomTag((short)64, (short)-24509);

	public static final DicomTag code64_neg24496 = new DicomTag((short)64, (short)-24496);

	public static final DicomTag code64_neg24461 = new DicomTag((short)64, (short)-24461);

	public static final DicomTag code64_neg24459 = new DicomTag((short)64, (short)-24459);

	public static final DicomTag code64_neg24456 = new DicomTag((short)64, (short)-24456);

	public static final DicomTag code64_neg24454 = new DicomTag((short)64, (short)-24454);

	public static final DicomTag code64_neg24452 = new DicomTag((short)64, (short)-24452);

	public static final DicomTag code64_neg24448 = new DicomTag((short)64, (short)-24448);

	public static final DicomTag code64_neg24446 = new DicomTag((short)64, (short)-24446);

	public static final DicomTag code64_neg24444 = new DicomTag((short)64, (short)-24444);

	public static final DicomTag code64_neg24440 = new DicomTag((short)64, (short)-24440);

	public static final DicomTag code64_neg24432 = new DicomTag((short)64, (short)-24432);

	/**
	 * This constant has the same group and element as code64_neg24432, which is 0xA0B0 (-24432 +
	 * 65536 = 41136). A lookup by value therefore cannot tell the two constants apart.
	 */
	public static final DicomTag code64_neg24432b = new DicomTag((short)64, (short)-24432);

	public static final DicomTag code64_neg24400 = new DicomTag((short)64, (short)-24400);

	public static final DicomTag code64_neg24288 = new DicomTag((short)64, (short)-24288);

	public static final DicomTag code64_neg24287 = new DicomTag((short)64, (short)-24287);

	public static final DicomTag code64_neg24286 = new DicomTag((short)64, (short)-24286);

	public static final DicomTag code64_neg24285 = new DicomTag((short)64, (short)-24285);

	public static final DicomTag code64_neg24284 = new DicomTag((short)64, (short)-24284);

	public static final DicomTag code64_neg24272 = new DicomTag((short)64, (short)-24272);

	public static final DicomTag code64_neg24270 = new DicomTag((short)64, (short)-24270);

	public static final DicomTag code64_neg24266 = new DicomTag((short)64, (short)-24266);

	public static final DicomTag code64_neg24264 = new DicomTag((short)64, (short)-24264);

	public static final DicomTag code64_neg24262 = new DicomTag((short)64, (short)-24262);

	public static final DicomTag code64_neg24224 = new DicomTag((short)64, (short)-24224);

	public static final DicomTag code64_neg24216 = new DicomTag((short)64, (short)-24216);

	public static final DicomTag code64_neg24208 = new DicomTag((short)64, (short)-24208);

	public static final DicomTag code64_neg24192 = new DicomTag((short)64, (short)-24192);

	public static final DicomTag code64_neg24171 = new DicomTag((short)64, (short)-24171);

	public static final DicomTag code64_neg23808 = new DicomTag((short)64, (short)-23808);

	public static final DicomTag code64_neg23807 = new DicomTag((short)64, (short)-23807);

	public static final DicomTag code64_neg23798 = new DicomTag((short)64, (short)-23798);

	public static final DicomTag code64_neg23712 = new DicomTag((short)64, (short)-23712);

	public static final DicomTag code64_neg23696 = new DicomTag((short)64, (short)-23696);

	public static final DicomTag code64_neg23694 = new DicomTag((short)64, (short)-23694);

	public static final DicomTag code64_neg23691 = new DicomTag((short)64, (short)-23691);

	public static final DicomTag code64_neg23675 = new DicomTag((short)64, (short)-23675);

	public static final DicomTag code64_neg23664 = new DicomTag((short)64, (short)-23664);

	public static final DicomTag code64_neg23407 = new DicomTag((short)64, (short)-23407);

	public static final DicomTag code64_neg23406 = new DicomTag((short)64, (short)-23406);

	public static final DicomTag code64_neg23405 = new DicomTag((short)64, (short)-23405);

	public static final DicomTag code64_neg23292 = new DicomTag((short)64, (short)-23292);

	public static final DicomTag code64_neg23259 = new DicomTag((short)64, (short)-23259);

	public static final DicomTag code64_neg22736 = new DicomTag((short)64, (short)-22736);

	public static final DicomTag code64_neg20448 = new DicomTag((short)64, (short)-20448);

	/**
	 * Here -9472 + 65536 = 56064, which is 0xDB00. Before any comparison or hex formatting, the
	 * element must be read back as unsigned with (element & 0xFFFF). A plain widening to int would
	 * give -9472 and order this tag before element 0x0010.
	 */
	public static final DicomTag code64_neg9472 = new DicomTag((short)64, (short)-9472);

	public static final DicomTag code64_neg9466 = new DicomTag((short)64, (short)-9466);

	public static final DicomTag code64_neg9465 = new DicomTag((short)64, (short)-9465);

	public static final DicomTag code64_neg9461 = new DicomTag((short)64, (short)-9461);

	public static final DicomTag code64_neg9460 = new DicomTag((short)64, (short)-9460);

	public static final DicomTag code64_neg9459 = new DicomTag((short)64, (short)-9459);

	public static final DicomTag code64_neg9357 = new DicomTag((short)64, (short)-9357);

	/**
	 * Here -8191 + 65536 = 57345, which is 0xE001. Taken as unsigned, this is the largest group
	 * 0x0040 element in this list. Taken as signed, it sits among the smallest.
	 */
	public static final DicomTag code64_neg8191 = new DicomTag((short)64, (short)-8191);

	public static final DicomTag code64_neg8188 = new DicomTag((short)64, (short)-8188);

	public static final DicomTag code64_neg8186 = new DicomTag((short)64, (short)-8186);

	public static final DicomTag code64_neg8176 = new DicomTag((short)64, (short)-8176);

	/**
	 * Group 66 is 0x0042. In DICOM, element 0 of a group is that group's length element, not a
	 * data element.
	 */
	public static final DicomTag code66_0 = new DicomTag((short)66, (short)0);

	public static final DicomTag code66_16 = new DicomTag((short)66, (short)16);

	public static final DicomTag code66_17 = new DicomTag((short)66, (short)17);

	public static final DicomTag code66_18 = new DicomTag((short)66, (short)18);

	public static final DicomTag code66_19 = new DicomTag((short)66, (short)19);

	/**
	 * Group 80 is 0x0050. Element 0 here is the group length element.
	 */
	public static final DicomTag code80_0 = new DicomTag((short)80, (short)0);

	public static final DicomTag code80_4 = new DicomTag((short)80, (short)4);

	public static final DicomTag code80_16 = new DicomTag((short)80, (short)16);

	public static final DicomTag code80_18 = new DicomTag((short)80, (short)18);

	public static final DicomTag code80_20 = new DicomTag((short)80, (short)20);

	public static final DicomTag code80_22 = new DicomTag((short)80, (short)22);

	public static final DicomTag code80_23 = new DicomTag((short)80, (short)23);

	public static final DicomTag code80_24 = new DicomTag((short)80, (short)24);

	public static final DicomTag code80_25 = new DicomTag((short)80, (short)25);

	public static final DicomTag code80_32 = new DicomTag((short)80, (short)32);

	public static final DicomTag code80_48 = new DicomTag((short)80, (short)48);

	/**
	 * Group 84 is 0x0054. Every element in this group is below 0x8000, so none of them needs the
	 * negative short form.
	 */
	public static final DicomTag code84_0 = new DicomTag((short)84, (short)0);

	public static final DicomTag code84_16 = new DicomTag((short)84, (short)16);

	public static final DicomTag code84_17 = new DicomTag((short)84, (short)17);

	public static final DicomTag code84_18 = new DicomTag((short)84, (short)18);

	public static final DicomTag code84_19 = new DicomTag((short)84, (short)19);

	public static final DicomTag code84_20 = new DicomTag((short)84, (short)20);

	public static final DicomTag code84_21 = new DicomTag((short)84, (short)21);

	public static final DicomTag code84_22 = new DicomTag((short)84, (short)22);

	public static final DicomTag code84_23 = new DicomTag((short)84, (short)23);

	public static final DicomTag code84_24 = new DicomTag((short)84, (short)24);

	public static final DicomTag code84_32 = new DicomTag((short)84, (short)32);

	public static final DicomTag code84_33 = new DicomTag((short)84, (short)33);

	public static final DicomTag code84_34 = new DicomTag((short)84, (short)34);

	public static final DicomTag code84_48 = new DicomTag((short)84, (short)48);

	public static final DicomTag code84_49 = new DicomTag((short)84, (short)49);

	public static final DicomTag code84_50 = new DicomTag((short)84, (short)50);

	public static final DicomTag code84_51 = new DicomTag((short)84, (short)51);

	public static final DicomTag code84_54 = new DicomTag((short)84, (short)54);

	public static final DicomTag code84_56 = new DicomTag((short)84, (short)56);

	public static final DicomTag code84_57 = new DicomTag((short)84, (short)57);

	public static final DicomTag code84_80 = new DicomTag((short)84, (short)80);

	public static final DicomTag code84_81 = new DicomTag((short)84, (short)81);

	public static final DicomTag code84_82 = new DicomTag((short)84, (short)82);

	public static final DicomTag code84_83 = new DicomTag((short)84, (short)83);

	public static final DicomTag code84_96 = new DicomTag((short)84, (short)96);

	public static final DicomTag code84_97 = new DicomTag((short)84, (short)97);

	public static final DicomTag code84_98 = new DicomTag((short)84, (short)98);

	public static final DicomTag code84_99 = new DicomTag((short)84, (short)99);

	public static final DicomTag code84_112 = new DicomTag((short)84, (short)112);

	public static final DicomTag code84_113 = new DicomTag((short)84, (short)113);

	public static final DicomTag code84_114 = new DicomTag((short)84, (short)114);

	public static final DicomTag code84_115 = new DicomTag((short)84, (short)115);

	public static final DicomTag code84_128 = new DicomTag((short)84, (short)128);

	public static final DicomTag code84_129 = new DicomTag((short)84, (short)129);

	public static final DicomTag code84_144 = new DicomTag((short)84, (short)144);

	public static final DicomTag code84_256 = new DicomTag((short)84, (short)256);

	public static final DicomTag code84_257 = new DicomTag((short)84, (short)257);

	public static final DicomTag code84_512 = new DicomTag((short)84, (short)512);

	public static final DicomTag code84_514 = new DicomTag((short)84, (short)514);

	public static final DicomTag code84_528 = new DicomTag((short)84, (short)528);

	public static final DicomTag code84_529 = new DicomTag((short)84, (short)529);

	public static final DicomTag code84_544 = new DicomTag((short)84, (short)544);

	public static final DicomTag code84_546 = new DicomTag((short)84, (short)546);

	public static final DicomTag code84_768 = new DicomTag((short)84, (short)768);

	public static final DicomTag code84_770 = new DicomTag((short)84, (short)770);

	public static final DicomTag code84_772 = new DicomTag((short)84, (short)772);

	public static final DicomTag code84_774 = new DicomTag((short)84, (short)774);

	public static final DicomTag code84_776 = new DicomTag((short)84, (short)776);

	public static final DicomTag code84_1024 = new DicomTag((short)84, (short)1024);

	public static final DicomTag code84_1040 = new DicomTag((short)84, (short)1040);

	public static final DicomTag code84_1042 = new DicomTag((short)84, (short)1042);

	public static final DicomTag code84_1044 = new DicomTag((short)84, (short)1044);

	public static final DicomTag code84_1280 = new DicomTag((short)84, (short)1280);

	public static final DicomTag code84_4096 = new DicomTag((short)84, (short)4096);

	public static final DicomTag code84_4097 = new DicomTag((short)84, (short)4097);

	public static final DicomTag code84_4098 = new DicomTag((short)84, (short)4098);

	public static final DicomTag code84_4100 = new DicomTag((short)84, (short)4100);

	public static final DicomTag code84_4352 = new DicomTag((short)84, (short)4352);

	public static final DicomTag code84_4353 = new DicomTag((short)84, (short)4353);

	public static final DicomTag code84_4354 = new DicomTag((short)84, (short)4354);

	public static final DicomTag code84_4355 = new DicomTag((short)84, (short)4355);

	public static final DicomTag code84_4356 = new DicomTag((short)84, (short)4356);

	public static final DicomTag code84_4357 = new DicomTag((short)84, (short)4357);

	public static final DicomTag code84_4608 = new DicomTag((short)84, (short)4608);

	public static final DicomTag code84_4609 = new DicomTag((short)84, (short)4609);

	public static final DicomTag code84_4610 = new DicomTag((short)84, (short)4610);

	public static final DicomTag code84_4611 = new DicomTag((short)84, (short)4611);

	public static final DicomTag code84_4624 = new DicomTag((short)84, (short)4624);

	public static final DicomTag code84_4640 = new DicomTag((short)84, (short)4640);

	public static final DicomTag code84_4864 = new DicomTag((short)84, (short)4864);

	public static final DicomTag code84_4880 = new DicomTag((short)84, (short)4880);

	public static final DicomTag code84_4881 = new DicomTag((short)84, (short)4881);

	public static final DicomTag code84_4896 = new DicomTag((short)84, (short)4896);

	public static final DicomTag code84_4897 = new DicomTag((short)84, (short)4897);

	public static final DicomTag code84_4898 = new DicomTag((short)84, (short)4898);

	public static final DicomTag code84_4899 = new DicomTag((short)84, (short)4899);

	public static final DicomTag code84_4900 = new DicomTag((short)84, (short)4900);

	public static final DicomTag code84_4912 = new DicomTag((short)84, (short)4912);

	public static final DicomTag code84_5120 = new DicomTag((short)84, (short)5120);

	public static final DicomTag code84_5121 = new DicomTag((short)84, (short)5121);

	/**
	 * Group 96 is 0x0060. Element 12288 is 0x3000, and the elements after it step up from there in
	 * hex: 0x3002, 0x3004, and so on.
	 */
	public static final DicomTag code96_0 = new DicomTag((short)96, (short)0);

	public static final DicomTag code96_12288 = new DicomTag((short)96, (short)12288);

	public static final DicomTag code96_12290 = new DicomTag((short)96, (short)12290);

	public static final DicomTag code96_12292 = new DicomTag((short)96, (short)12292);

	public static final DicomTag code96_12294 = new DicomTag((short)96, (short)12294);

	public static final DicomTag code96_12296 = new DicomTag((short)96, (short)12296);

	public static final DicomTag code96_12304 = new DicomTag((short)96, (short)12304);

	public static final DicomTag code96_12320 = new DicomTag((short)96, (short)12320);

	/**
	 * Group 98 is 0x0062. Elements 0 to 16 map directly to hex 0x0000 to 0x0010.
	 */
	public static final DicomTag code98_0 = new DicomTag((short)98, (short)0);

	public static final DicomTag code98_1 = new DicomTag((short)98, (short)1);

	public static final DicomTag code98_2 = new DicomTag((short)98, (short)2);

	public static final DicomTag code98_3 = new DicomTag((short)98, (short)3);

	public static final DicomTag code98_4 = new DicomTag((short)98, (short)4);

	public static final DicomTag code98_5 = new DicomTag((short)98, (short)5);

	public static final DicomTag code98_6 = new DicomTag((short)98, (short)6);

	public static final DicomTag code98_8 = new DicomTag((short)98, (short)8);

	public static final DicomTag code98_9 = new DicomTag((short)98, (short)9);

	public static final DicomTag code98_10 = new DicomTag((short)98, (short)10);

	public static final DicomTag code98_11 = new DicomTag((short)98, (short)11);

	public static final DicomTag code98_12 = new DicomTag((short)98, (short)12);

	public static final DicomTag code98_13 = new DicomTag((short)98, (short)13);

	public static final DicomTag code98_14 = new DicomTag((short)98, (short)14);

	public static final DicomTag code98_15 = new DicomTag((short)98, (short)15);

	public static final DicomTag code98_16 = new DicomTag((short)98, (short)16);

	/**
	 * Group 100 is 0x0064.
	 */
	public static final DicomTag code100_0 = new DicomTag((short)100, (short)0);

	public static final DicomTag code100_2 = new DicomTag((short)100, (short)2);

	public static final DicomTag code100_3 = new DicomTag((short)100, (short)3);

	public static final DicomTag code100_5 = new DicomTag((short)100, (short)5);

	public static final DicomTag code100_7 = new DicomTag((short)100, (short)7);

	public static final DicomTag code100_8 = new DicomTag((short)100, (short)8);

	public static final DicomTag code100_9 = new DicomTag((short)100, (short)9);

	public static final DicomTag code100_15 = new DicomTag((short)100, (short)15);

	public static final DicomTag code100_16 = new DicomTag((short)100, (short)16);

	/**
	 * Group 112 is 0x0070. Element 0 is the group length element.
	 */
	public static final DicomTag code112_0 = new DicomTag((short)112, (short)0);

	public static final DicomTag code112_1 = new DicomTag((short)112, (short)1);

	public static final DicomTag code112_2 = new DicomTag((short)112, (short)2);

	public static final DicomTag code112_3 = new DicomTag((short)112, (short)3);

	public static final DicomTag code112_4 = new DicomTag((short)112, (short)4);

	public static final DicomTag code112_5 = new DicomTag((short)112, (short)5);

	public static final DicomTag code112_6 = new DicomTag((short)112, (short)6);

	public static final DicomTag code112_8 = new DicomTag((short)112, (short)8);

	public static final DicomTag code112_9 = new DicomTag((short)112, (short)9);

	public static final DicomTag code112_16 = new DicomTag((short)112, (short)16);

	public static final DicomTag code112_17 = new DicomTag((short)112, (short)17);

} // class DicomTag
