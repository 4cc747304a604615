package com.velsavia.dicom;

// DICOM tags, each built from its group and element numbers.
public class DicomTag implements java.lang.Comparable
{
	/**
	 * Each constant passes the group first and the element second, both as Java shorts. A short is
	 * signed, so a number from 32768 to 65535 has to be written as a negative literal with the
	 * same 16 bits. Numbers up to 32767, like every group in this table except the last, keep
	 * their written value.
	 */
	public static final DicomTag CODE8193_4122 = new DicomTag((short)8193, (short)4122);
	/**
	 * The group 12298 is 0x300A in hex, the form tags are usually printed in. The elements from
	 * here to 1040 all fit in a positive short, so their decimal literals equal their unsigned
	 * values.
	 */
	public static final DicomTag tag_12298_296 = new DicomTag((short)12298, (short)296);
	public static final DicomTag tag_12298_297 = new DicomTag((short)12298, (short)297);
	public static final DicomTag tag_12298_298 = new DicomTag((short)12298, (short)298);
	public static final DicomTag tag_12298_300 = new DicomTag((short)12298, (short)300);
	public static final DicomTag tag_12298_302 = new DicomTag((short)12298, (short)302);
	public static final DicomTag tag_12298_304 = new DicomTag((short)12298, (short)304);
	public static final DicomTag tag_12298_308 = new DicomTag((short)12298, (short)308);
	public static final DicomTag tag_12298_320 = new DicomTag((short)12298, (short)320);
	public static final DicomTag tag_12298_322 = new DicomTag((short)12298, (short)322);
	public static final DicomTag tag_12298_324 = new DicomTag((short)12298, (short)324);
	public static final DicomTag tag_12298_326 = new DicomTag((short)12298, (short)326);
	public static final DicomTag tag_12298_328 = new DicomTag((short)12298, (short)328);
	public static final DicomTag tag_12298_330 = new DicomTag((short)12298, (short)330);
	public static final DicomTag tag_12298_332 = new DicomTag((short)12298, (short)332);
	public static final DicomTag tag_12298_334 = new DicomTag((short)12298, (short)334);
	public static final DicomTag tag_12298_384 = new DicomTag((short)12298, (short)384);
	public static final DicomTag tag_12298_386 = new DicomTag((short)12298, (short)386);
	public static final DicomTag tag_12298_387 = new DicomTag((short)12298, (short)387);
	public static final DicomTag tag_12298_388 = new DicomTag((short)12298, (short)388);
	public static final DicomTag tag_12298_400 = new DicomTag((short)12298, (short)400);
	public static final DicomTag tag_12298_402 = new DicomTag((short)12298, (short)402);
	public static final DicomTag tag_12298_404 = new DicomTag((short)12298, (short)404);
	public static final DicomTag tag_12298_406 = new DicomTag((short)12298, (short)406);
	public static final DicomTag tag_12298_408 = new DicomTag((short)12298, (short)408);
	public static final DicomTag tag_12298_409 = new DicomTag((short)12298, (short)409);
	public static final DicomTag tag_12298_410 = new DicomTag((short)12298, (short)410);
	public static final DicomTag tag_12298_416 = new DicomTag((short)12298, (short)416);
	public static final DicomTag tag_12298_418 = new DicomTag((short)12298, (short)418);
	public static final DicomTag tag_12298_420 = new DicomTag((short)12298, (short)420);
	public static final DicomTag tag_12298_422 = new DicomTag((short)12298, (short)422);
	public static final DicomTag tag_12298_424 = new DicomTag((short)12298, (short)424);
	public static final DicomTag tag_12298_432 = new DicomTag((short)12298, (short)432);
	public static final DicomTag tag_12298_434 = new DicomTag((short)12298, (short)434);
	public static final DicomTag tag_12298_436 = new DicomTag((short)12298, (short)436);
	public static final DicomTag tag_12298_438 = new DicomTag((short)12298, (short)438);
	public static final DicomTag tag_12298_440 = new DicomTag((short)12298, (short)440);
	public static final DicomTag tag_12298_442 = new DicomTag((short)12298, (short)442);
	public static final DicomTag tag_12298_444 = new DicomTag((short)12298, (short)444);
	public static final DicomTag tag_12298_464 = new DicomTag((short)12298, (short)464);
	public static final DicomTag tag_12298_466 = new DicomTag((short)12298, (short)466);
	public static final DicomTag tag_12298_468 = new DicomTag((short)12298, (short)468);
	public static final DicomTag tag_12298_470 = new DicomTag((short)12298, (short)470);
	public static final DicomTag tag_12298_512 = new DicomTag((short)12298, (short)512);
	public static final DicomTag tag_12298_514 = new DicomTag((short)12298, (short)514);
	public static final DicomTag tag_12298_518 = new DicomTag((short)12298, (short)518);
	public static final DicomTag tag_12298_528 = new DicomTag((short)12298, (short)528);
	public static final DicomTag tag_12298_530 = new DicomTag((short)12298, (short)530);
	public static final DicomTag tag_12298_532 = new DicomTag((short)12298, (short)532);
	public static final DicomTag tag_12298_534 = new DicomTag((short)12298, (short)534);
	public static final DicomTag tag_12298_536 = new DicomTag((short)12298, (short)536);
	public static final DicomTag tag_12298_538 = new DicomTag((short)12298, (short)538);
	public static final DicomTag tag_12298_546 = new DicomTag((short)12298, (short)546);
	public static final DicomTag tag_12298_548 = new DicomTag((short)12298, (short)548);
	public static final DicomTag tag_12298_550 = new DicomTag((short)12298, (short)550);
	public static final DicomTag tag_12298_552 = new DicomTag((short)12298, (short)552);
	public static final DicomTag tag_12298_553 = new DicomTag((short)12298, (short)553);
	public static final DicomTag tag_12298_554 = new DicomTag((short)12298, (short)554);
	public static final DicomTag tag_12298_556 = new DicomTag((short)12298, (short)556);
	public static final DicomTag tag_12298_558 = new DicomTag((short)12298, (short)558);
	public static final DicomTag tag_12298_560 = new DicomTag((short)12298, (short)560);
	public static final DicomTag tag_12298_562 = new DicomTag((short)12298, (short)562);
	public static final DicomTag tag_12298_564 = new DicomTag((short)12298, (short)564);
	public static final DicomTag tag_12298_566 = new DicomTag((short)12298, (short)566);
	public static final DicomTag tag_12298_568 = new DicomTag((short)12298, (short)568);
	public static final DicomTag tag_12298_576 = new DicomTag((short)12298, (short)576);
	public static final DicomTag tag_12298_578 = new DicomTag((short)12298, (short)578);
	public static final DicomTag tag_12298_580 = new DicomTag((short)12298, (short)580);
	public static final DicomTag tag_12298_592 = new DicomTag((short)12298, (short)592);
	public static final DicomTag tag_12298_608 = new DicomTag((short)12298, (short)608);
	public static final DicomTag tag_12298_610 = new DicomTag((short)12298, (short)610);
	public static final DicomTag tag_12298_611 = new DicomTag((short)12298, (short)611);
	public static final DicomTag tag_12298_612 = new DicomTag((short)12298, (short)612);
	public static final DicomTag tag_12298_614 = new DicomTag((short)12298, (short)614);
	public static final DicomTag tag_12298_618 = new DicomTag((short)12298, (short)618);
	public static final DicomTag tag_12298_620 = new DicomTag((short)12298, (short)620);
	public static final DicomTag tag_12298_640 = new DicomTag((short)12298, (short)640);
	public static final DicomTag tag_12298_642 = new DicomTag((short)12298, (short)642);
	public static final DicomTag tag_12298_644 = new DicomTag((short)12298, (short)644);
	public static final DicomTag tag_12298_646 = new DicomTag((short)12298, (short)646);
	public static final DicomTag tag_12298_648 = new DicomTag((short)12298, (short)648);
	public static final DicomTag tag_12298_650 = new DicomTag((short)12298, (short)650);
	public static final DicomTag tag_12298_652 = new DicomTag((short)12298, (short)652);
	public static final DicomTag tag_12298_656 = new DicomTag((short)12298, (short)656);
	public static final DicomTag tag_12298_657 = new DicomTag((short)12298, (short)657);
	public static final DicomTag tag_12298_658 = new DicomTag((short)12298, (short)658);
	public static final DicomTag tag_12298_660 = new DicomTag((short)12298, (short)660);
	public static final DicomTag tag_12298_662 = new DicomTag((short)12298, (short)662);
	public static final DicomTag tag_12298_664 = new DicomTag((short)12298, (short)664);
	public static final DicomTag tag_12298_668 = new DicomTag((short)12298, (short)668);
	public static final DicomTag tag_12298_670 = new DicomTag((short)12298, (short)670);
	public static final DicomTag tag_12298_672 = new DicomTag((short)12298, (short)672);
	public static final DicomTag tag_12298_674 = new DicomTag((short)12298, (short)674);
	public static final DicomTag tag_12298_676 = new DicomTag((short)12298, (short)676);
	public static final DicomTag tag_12298_688 = new DicomTag((short)12298, (short)688);
	public static final DicomTag tag_12298_690 = new DicomTag((short)12298, (short)690);
	public static final DicomTag tag_12298_691 = new DicomTag((short)12298, (short)691);
	public static final DicomTag tag_12298_692 = new DicomTag((short)12298, (short)692);
	public static final DicomTag tag_12298_696 = new DicomTag((short)12298, (short)696);
	public static final DicomTag tag_12298_698 = new DicomTag((short)12298, (short)698);
	public static final DicomTag tag_12298_712 = new DicomTag((short)12298, (short)712);
	public static final DicomTag tag_12298_720 = new DicomTag((short)12298, (short)720);
	public static final DicomTag tag_12298_722 = new DicomTag((short)12298, (short)722);
	public static final DicomTag tag_12298_724 = new DicomTag((short)12298, (short)724);
	public static final DicomTag tag_12298_726 = new DicomTag((short)12298, (short)726);
	public static final DicomTag tag_12298_736 = new DicomTag((short)12298, (short)736);
	public static final DicomTag tag_12298_737 = new DicomTag((short)12298, (short)737);
	public static final DicomTag tag_12298_738 = new DicomTag((short)12298, (short)738);
	public static final DicomTag tag_12298_739 = new DicomTag((short)12298, (short)739);
	public static final DicomTag tag_12298_740 = new DicomTag((short)12298, (short)740);
	public static final DicomTag tag_12298_741 = new DicomTag((short)12298, (short)741);
	public static final DicomTag tag_12298_742 = new DicomTag((short)12298, (short)742);
	public static final DicomTag tag_12298_743 = new DicomTag((short)12298, (short)743);
	public static final DicomTag tag_12298_744 = new DicomTag((short)12298, (short)744);
	public static final DicomTag tag_12298_746 = new DicomTag((short)12298, (short)746);
	public static final DicomTag tag_12298_770 = new DicomTag((short)12298, (short)770);
	public static final DicomTag tag_12298_772 = new DicomTag((short)12298, (short)772);
	public static final DicomTag tag_12298_774 = new DicomTag((short)12298, (short)774);
	public static final DicomTag tag_12298_776 = new DicomTag((short)12298, (short)776);
	public static final DicomTag tag_12298_778 = new DicomTag((short)12298, (short)778);
	public static final DicomTag tag_12298_780 = new DicomTag((short)12298, (short)780);
	public static final DicomTag tag_12298_781 = new DicomTag((short)12298, (short)781);
	public static final DicomTag tag_12298_783 = new DicomTag((short)12298, (short)783);
	public static final DicomTag tag_12298_786 = new DicomTag((short)12298, (short)786);
	public static final DicomTag tag_12298_788 = new DicomTag((short)12298, (short)788);
	public static final DicomTag tag_12298_790 = new DicomTag((short)12298, (short)790);
	public static final DicomTag tag_12298_792 = new DicomTag((short)12298, (short)792);
	public static final DicomTag tag_12298_800 = new DicomTag((short)12298, (short)800);
	public static final DicomTag tag_12298_802 = new DicomTag((short)12298, (short)802);
	public static final DicomTag tag_12298_816 = new DicomTag((short)12298, (short)816);
	public static final DicomTag tag_12298_818 = new DicomTag((short)12298, (short)818);
	public static final DicomTag tag_12298_820 = new DicomTag((short)12298, (short)820);
	public static final DicomTag tag_12298_822 = new DicomTag((short)12298, (short)822);
	public static final DicomTag tag_12298_824 = new DicomTag((short)12298, (short)824);
	public static final DicomTag tag_12298_826 = new DicomTag((short)12298, (short)826);
	public static final DicomTag tag_12298_828 = new DicomTag((short)12298, (short)828);
	public static final DicomTag tag_12298_832 = new DicomTag((short)12298, (short)832);
	public static final DicomTag tag_12298_834 = new DicomTag((short)12298, (short)834);
	public static final DicomTag tag_12298_836 = new DicomTag((short)12298, (short)836);
	public static final DicomTag tag_12298_838 = new DicomTag((short)12298, (short)838);
	public static final DicomTag tag_12298_840 = new DicomTag((short)12298, (short)840);
	public static final DicomTag tag_12298_842 = new DicomTag((short)12298, (short)842);
	public static final DicomTag tag_12298_844 = new DicomTag((short)12298, (short)844);
	public static final DicomTag tag_12298_848 = new DicomTag((short)12298, (short)848);
	public static final DicomTag tag_12298_850 = new DicomTag((short)12298, (short)850);
	public static final DicomTag tag_12298_852 = new DicomTag((short)12298, (short)852);
	public static final DicomTag tag_12298_854 = new DicomTag((short)12298, (short)854);
	public static final DicomTag tag_12298_856 = new DicomTag((short)12298, (short)856);
	public static final DicomTag tag_12298_858 = new DicomTag((short)12298, (short)858);
	public static final DicomTag tag_12298_864 = new DicomTag((short)12298, (short)864);
	public static final DicomTag tag_12298_866 = new DicomTag((short)12298, (short)866);
	public static final DicomTag tag_12298_868 = new DicomTag((short)12298, (short)868);
	public static final DicomTag tag_12298_870 = new DicomTag((short)12298, (short)870);
	public static final DicomTag tag_12298_880 = new DicomTag((short)12298, (short)880);
	public static final DicomTag tag_12298_882 = new DicomTag((short)12298, (short)882);
	public static final DicomTag tag_12298_884 = new DicomTag((short)12298, (short)884);
	public static final DicomTag tag_12298_896 = new DicomTag((short)12298, (short)896);
	public static final DicomTag tag_12298_898 = new DicomTag((short)12298, (short)898);
	public static final DicomTag tag_12298_900 = new DicomTag((short)12298, (short)900);
	public static final DicomTag tag_12298_902 = new DicomTag((short)12298, (short)902);
	public static final DicomTag tag_12298_904 = new DicomTag((short)12298, (short)904);
	public static final DicomTag tag_12298_906 = new DicomTag((short)12298, (short)906);
	public static final DicomTag tag_12298_912 = new DicomTag((short)12298, (short)912);
	public static final DicomTag tag_12298_914 = new DicomTag((short)12298, (short)914);
	public static final DicomTag tag_12298_916 = new DicomTag((short)12298, (short)916);
	public static final DicomTag tag_12298_918 = new DicomTag((short)12298, (short)918);
	public static final DicomTag tag_12298_920 = new DicomTag((short)12298, (short)920);
	public static final DicomTag tag_12298_922 = new DicomTag((short)12298, (short)922);
	public static final DicomTag tag_12298_928 = new DicomTag((short)12298, (short)928);
	public static final DicomTag tag_12298_930 = new DicomTag((short)12298, (short)930);
	public static final DicomTag tag_12298_932 = new DicomTag((short)12298, (short)932);
	public static final DicomTag tag_12298_934 = new DicomTag((short)12298, (short)934);
	public static final DicomTag tag_12298_936 = new DicomTag((short)12298, (short)936);
	public static final DicomTag tag_12298_938 = new DicomTag((short)12298, (short)938);
	public static final DicomTag tag_12298_940 = new DicomTag((short)12298, (short)940);
	public static final DicomTag tag_12298_1025 = new DicomTag((short)12298, (short)1025);
	public static final DicomTag tag_12298_1026 = new DicomTag((short)12298, (short)1026);
	public static final DicomTag tag_12298_1040 = new DicomTag((short)12298, (short)1040);
	/**
	 * The group 12300 is 0x300C. The element 0 in this and in the tag_*_0 constants that follow is
	 * a real element number, not a missing value.
	 */
	public static final DicomTag tag_12300_0 = new DicomTag((short)12300, (short)0);
	public static final DicomTag tag_12300_2 = new DicomTag((short)12300, (short)2);
	public static final DicomTag tag_12300_4 = new DicomTag((short)12300, (short)4);
	public static final DicomTag tag_12300_6 = new DicomTag((short)12300, (short)6);
	public static final DicomTag tag_12300_7 = new DicomTag((short)12300, (short)7);
	public static final DicomTag tag_12300_8 = new DicomTag((short)12300, (short)8);
	public static final DicomTag tag_12300_9 = new DicomTag((short)12300, (short)9);
	public static final DicomTag tag_12300_10 = new DicomTag((short)12300, (short)10);
	public static final DicomTag tag_12300_12 = new DicomTag((short)12300, (short)12);
	public static final DicomTag tag_12300_14 = new DicomTag((short)12300, (short)14);
	public static final DicomTag tag_12300_32 = new DicomTag((short)12300, (short)32);
	public static final DicomTag tag_12300_34 = new DicomTag((short)12300, (short)34);
	public static final DicomTag tag_12300_64 = new DicomTag((short)12300, (short)64);
	public static final DicomTag tag_12300_66 = new DicomTag((short)12300, (short)66);
	public static final DicomTag tag_12300_80 = new DicomTag((short)12300, (short)80);
	public static final DicomTag tag_12300_81 = new DicomTag((short)12300, (short)81);
	public static final DicomTag tag_12300_85 = new DicomTag((short)12300, (short)85);
	public static final DicomTag tag_12300_96 = new DicomTag((short)12300, (short)96);
	public static final DicomTag tag_12300_106 = new DicomTag((short)12300, (short)106);
	public static final DicomTag tag_12300_128 = new DicomTag((short)12300, (short)128);
	public static final DicomTag tag_12300_160 = new DicomTag((short)12300, (short)160);
	public static final DicomTag tag_12300_176 = new DicomTag((short)12300, (short)176);
	public static final DicomTag tag_12300_192 = new DicomTag((short)12300, (short)192);
	public static final DicomTag tag_12300_208 = new DicomTag((short)12300, (short)208);
	public static final DicomTag tag_12300_224 = new DicomTag((short)12300, (short)224);
	public static final DicomTag tag_12300_240 = new DicomTag((short)12300, (short)240);
	public static final DicomTag tag_12300_242 = new DicomTag((short)12300, (short)242);
	public static final DicomTag tag_12300_244 = new DicomTag((short)12300, (short)244);
	public static final DicomTag tag_12300_246 = new DicomTag((short)12300, (short)246);
	public static final DicomTag tag_12300_256 = new DicomTag((short)12300, (short)256);
	public static final DicomTag tag_12300_258 = new DicomTag((short)12300, (short)258);
	public static final DicomTag tag_12300_260 = new DicomTag((short)12300, (short)260);
	/**
	 * The group 12302 is 0x300E.
	 */
	public static final DicomTag tag_12302_0 = new DicomTag((short)12302, (short)0);
	public static final DicomTag tag_12302_2 = new DicomTag((short)12302, (short)2);
	public static final DicomTag tag_12302_4 = new DicomTag((short)12302, (short)4);
	public static final DicomTag tag_12302_5 = new DicomTag((short)12302, (short)5);
	public static final DicomTag tag_12302_8 = new DicomTag((short)12302, (short)8);
	/**
	 * The group 16384 is 0x4000. It is still below 32768, so no sign wrap happens for this group.
	 */
	public static final DicomTag tag_16384_0 = new DicomTag((short)16384, (short)0);
	public static final DicomTag tag_16384_16 = new DicomTag((short)16384, (short)16);
	/**
	 * The element 16384 (0x4000) matches the group number but is stored in the element slot.
	 * Swapping the two arguments anywhere in this table would give a different tag.
	 */
	public static final DicomTag tag_16384_16384 = new DicomTag((short)16384, (short)16384);
	public static final DicomTag tag_16392_0 = new DicomTag((short)16392, (short)0);
	public static final DicomTag tag_16392_64 = new DicomTag((short)16392, (short)64);
	public static final DicomTag tag_16392_66 = new DicomTag((short)16392, (short)66);
	public static final DicomTag tag_16392_80 = new DicomTag((short)16392, (short)80);
	public static final DicomTag tag_16392_256 = new DicomTag((short)16392, (short)256);
	public static final DicomTag tag_16392_257 = new DicomTag((short)16392, (short)257);
	public static final DicomTag tag_16392_258 = new DicomTag((short)16392, (short)258);
	public static final DicomTag tag_16392_259 = new DicomTag((short)16392, (short)259);
	public static final DicomTag tag_16392_264 = new DicomTag((short)16392, (short)264);
	public static final DicomTag tag_16392_265 = new DicomTag((short)16392, (short)265);
	public static final DicomTag tag_16392_266 = new DicomTag((short)16392, (short)266);
	public static final DicomTag tag_16392_267 = new DicomTag((short)16392, (short)267);
	public static final DicomTag tag_16392_268 = new DicomTag((short)16392, (short)268);
	public static final DicomTag tag_16392_273 = new DicomTag((short)16392, (short)273);
	public static final DicomTag tag_16392_274 = new DicomTag((short)16392, (short)274);
	public static final DicomTag tag_16392_275 = new DicomTag((short)16392, (short)275);
	public static final DicomTag tag_16392_276 = new DicomTag((short)16392, (short)276);
	public static final DicomTag tag_16392_277 = new DicomTag((short)16392, (short)277);
	public static final DicomTag tag_16392_279 = new DicomTag((short)16392, (short)279);
	public static final DicomTag tag_16392_280 = new DicomTag((short)16392, (short)280);
	public static final DicomTag tag_16392_281 = new DicomTag((short)16392, (short)281);
	public static final DicomTag tag_16392_282 = new DicomTag((short)16392, (short)282);
	public static final DicomTag tag_16392_512 = new DicomTag((short)16392, (short)512);
	public static final DicomTag tag_16392_514 = new DicomTag((short)16392, (short)514);
	public static final DicomTag tag_16392_528 = new DicomTag((short)16392, (short)528);
	public static final DicomTag tag_16392_530 = new DicomTag((short)16392, (short)530);
	public static final DicomTag tag_16392_768 = new DicomTag((short)16392, (short)768);
	public static final DicomTag tag_16392_16384 = new DicomTag((short)16392, (short)16384);
	/**
	 * The group 20478 is 0x4FFE. The element values 0 and 1 here are small unsigned numbers with
	 * no sign issue.
	 */
	public static final DicomTag tag_20478_0 = new DicomTag((short)20478, (short)0);
	public static final DicomTag tag_20478_1 = new DicomTag((short)20478, (short)1);
	public static final DicomTag tag_20480_0 = new DicomTag((short)20480, (short)0);
	public static final DicomTag tag_20480_5 = new DicomTag((short)20480, (short)5);
	public static final DicomTag tag_20480_16 = new DicomTag((short)20480, (short)16);
	public static final DicomTag tag_20480_32 = new DicomTag((short)20480, (short)32);
	public static final DicomTag tag_20480_34 = new DicomTag((short)20480, (short)34);
	public static final DicomTag tag_20480_48 = new DicomTag((short)20480, (short)48);
	public static final DicomTag tag_20480_64 = new DicomTag((short)20480, (short)64);
	public static final DicomTag tag_20480_259 = new DicomTag((short)20480, (short)259);
	public static final DicomTag tag_20480_260 = new DicomTag((short)20480, (short)260);
	public static final DicomTag tag_20480_261 = new DicomTag((short)20480, (short)261);
	public static final DicomTag tag_20480_262 = new DicomTag((short)20480, (short)262);
	public static final DicomTag tag_20480_272 = new DicomTag((short)20480, (short)272);
	public static final DicomTag tag_20480_274 = new DicomTag((short)20480, (short)274);
	public static final DicomTag tag_20480_276 = new DicomTag((short)20480, (short)276);
	public static final DicomTag tag_20480_4097 = new DicomTag((short)20480, (short)4097);
	public static final DicomTag tag_20480_8192 = new DicomTag((short)20480, (short)8192);
	public static final DicomTag tag_20480_8194 = new DicomTag((short)20480, (short)8194);
	public static final DicomTag tag_20480_8196 = new DicomTag((short)20480, (short)8196);
	public static final DicomTag tag_20480_8198 = new DicomTag((short)20480, (short)8198);
	public static final DicomTag tag_20480_8200 = new DicomTag((short)20480, (short)8200);
	public static final DicomTag tag_20480_8202 = new DicomTag((short)20480, (short)8202);
	public static final DicomTag tag_20480_8204 = new DicomTag((short)20480, (short)8204);
	public static final DicomTag tag_20480_8206 = new DicomTag((short)20480, (short)8206);
	public static final DicomTag tag_20480_9472 = new DicomTag((short)20480, (short)9472);
	public static final DicomTag tag_20480_9728 = new DicomTag((short)20480, (short)9728);
	public static final DicomTag tag_20480_9744 = new DicomTag((short)20480, (short)9744);
	public static final DicomTag tag_20480_12288 = new DicomTag((short)20480, (short)12288);
	public static final DicomTag tag_20992_0 = new DicomTag((short)20992, (short)0);
	/**
	 * (short)-28119 holds the bit pattern 0x9229, which is 37417 unsigned (-28119 + 65536). Code
	 * that compares, sorts or prints this element as a number must mask it with 0xFFFF first.
	 * Otherwise it sees a negative value below element 0.
	 */
	public static final DicomTag tag_20992_m28119 = new DicomTag((short)20992, (short)-28119);
	/**
	 * (short)-28112 holds 0x9230, which is 37424 unsigned (-28112 + 65536). Read without a 0xFFFF
	 * mask, it also comes out negative, like the line above.
	 */
	public static final DicomTag tag_20992_m28112 = new DicomTag((short)20992, (short)-28112);
	public static final DicomTag tag_21504_0 = new DicomTag((short)21504, (short)0);
	public static final DicomTag tag_21504_256 = new DicomTag((short)21504, (short)256);
	public static final DicomTag tag_21504_272 = new DicomTag((short)21504, (short)272);
	public static final DicomTag tag_21504_274 = new DicomTag((short)21504, (short)274);
	public static final DicomTag tag_21504_4100 = new DicomTag((short)21504, (short)4100);
	public static final DicomTag tag_21504_4102 = new DicomTag((short)21504, (short)4102);
	public static final DicomTag tag_21504_4106 = new DicomTag((short)21504, (short)4106);
	public static final DicomTag tag_21504_4112 = new DicomTag((short)21504, (short)4112);
	public static final DicomTag tag_22016_0 = new DicomTag((short)22016, (short)0);
	public static final DicomTag tag_22016_16 = new DicomTag((short)22016, (short)16);
	public static final DicomTag tag_22016_32 = new DicomTag((short)22016, (short)32);
	public static final DicomTag tag_24576_0 = new DicomTag((short)24576, (short)0);
	public static final DicomTag tag_24576_16 = new DicomTag((short)24576, (short)16);
	public static final DicomTag tag_24576_17 = new DicomTag((short)24576, (short)17);
	public static final DicomTag tag_24576_18 = new DicomTag((short)24576, (short)18);
	public static final DicomTag tag_24576_21 = new DicomTag((short)24576, (short)21);
	public static final DicomTag tag_24576_34 = new DicomTag((short)24576, (short)34);
	public static final DicomTag tag_24576_64 = new DicomTag((short)24576, (short)64);
	public static final DicomTag tag_24576_69 = new DicomTag((short)24576, (short)69);
	public static final DicomTag tag_24576_80 = new DicomTag((short)24576, (short)80);
	public static final DicomTag tag_24576_81 = new DicomTag((short)24576, (short)81);
	public static final DicomTag tag_24576_82 = new DicomTag((short)24576, (short)82);
	public static final DicomTag tag_24576_96 = new DicomTag((short)24576, (short)96);
	public static final DicomTag tag_24576_256 = new DicomTag((short)24576, (short)256);
	public static final DicomTag tag_24576_258 = new DicomTag((short)24576, (short)258);
	public static final DicomTag tag_24576_272 = new DicomTag((short)24576, (short)272);
	public static final DicomTag tag_24576_512 = new DicomTag((short)24576, (short)512);
	public static final DicomTag tag_24576_4097 = new DicomTag((short)24576, (short)4097);
	public static final DicomTag tag_24576_4352 = new DicomTag((short)24576, (short)4352);
	public static final DicomTag tag_24576_4353 = new DicomTag((short)24576, (short)4353);
	public static final DicomTag tag_24576_4354 = new DicomTag((short)24576, (short)4354);
	public static final DicomTag tag_24576_4355 = new DicomTag((short)24576, (short)4355);
	public static final DicomTag tag_24576_4608 = new DicomTag((short)24576, (short)4608);
	public static final DicomTag tag_24576_4609 = new DicomTag((short)24576, (short)4609);
	public static final DicomTag tag_24576_4610 = new DicomTag((short)24576, (short)4610);
	public static final DicomTag tag_24576_4611 = new DicomTag((short)24576, (short)4611);
	public static final DicomTag tag_24576_4865 = new DicomTag((short)24576, (short)4865);
	public static final DicomTag tag_24576_4866 = new DicomTag((short)24576, (short)4866);
	public static final DicomTag tag_24576_4867 = new DicomTag((short)24576, (short)4867);
	public static final DicomTag tag_24576_5376 = new DicomTag((short)24576, (short)5376);
	public static final DicomTag tag_24576_12288 = new DicomTag((short)24576, (short)12288);
	public static final DicomTag tag_24576_16384 = new DicomTag((short)24576, (short)16384);
	public static final DicomTag tag_32736_0 = new DicomTag((short)32736, (short)0);
	/**
	 * The group 32736 is 0x7FE0 and the element 16 is 0x0010. The group is the largest positive
	 * short used here: one step past 32767 would need a negative literal.
	 */
	public static final DicomTag pixelData = new DicomTag((short)32736, (short)16);
	/**
	 * (short)-6 holds 0xFFFA, which is 65530 unsigned. This is the only constant whose group is
	 * written negative. Masking the group with 0xFFFF puts it last among these groups, while a
	 * signed comparison puts it first.
	 */
	public static final DicomTag tag_m6_0 = new DicomTag((short)-6, (short)0);
}
