package com.velsavia.dicom;

/**
 * Class to handle DICOM tags, which contain a group number code and an element code.
 * <p>
 * <i>Note:</i> the tag definitions in this class specify group and element codes as <i>short</i> types. However, they should really be codes in the range 0 to 65535, which
 * is greater than the range of the <i>short</i> type (-32768 to 32767). To get around this problem, group and element codes that are greater than 32767 must be
 * converted to <i>short</i> values that are negative. For example, group code 65535 = 0xFFFF must be converted to group code -1, element code 65534 = 0xFFFE must be converted
 * to element code -2, etc.. Use defined names with an 'N' to represent such negative tags, e.g. DicomTag<tt>.CODE24_N32432</tt>.
 */
public class DicomTag implements Comparable
{
   // Class variables:
   public static final DicomTag CODE8193_4122 = new DicomTag((short)0x2001, (short)0x101a);

   // Tags in group 0x0018
   public static final DicomTag CODE24_24614 = new DicomTag((short)0x18, (short)0x6026);
   /**
    * Each constant name is built from the group and element codes written in decimal, not hex.
    * Here group 0x18 is 24 and element 0x6028 is 24616, which gives CODE24_24616. When adding a
    * tag, derive the name the same way, so that a name can be checked against its codes by
    * converting back.
    */
   public static final DicomTag CODE24_24616 = new DicomTag((short)0x18, (short)0x6028);
   public static final DicomTag CODE24_24618 = new DicomTag((short)0x18, (short)0x602a);
   public static final DicomTag CODE24_24620 = new DicomTag((short)0x18, (short)0x602c);
   public static final DicomTag CODE24_24622 = new DicomTag((short)0x18, (short)0x602e);
   public static final DicomTag CODE24_24624 = new DicomTag((short)0x18, (short)0x6030);
   /**
    * Element codes in this run are mostly even, but odd ones such as 0x6031 appear too. Do not
    * assume any step between neighbouring constants; each line stands on its own.
    */
   public static final DicomTag CODE24_24625 = new DicomTag((short)0x18, (short)0x6031);
   public static final DicomTag CODE24_24626 = new DicomTag((short)0x18, (short)0x6032);
   public static final DicomTag CODE24_24628 = new DicomTag((short)0x18, (short)0x6034);
   public static final DicomTag CODE24_24630 = new DicomTag((short)0x18, (short)0x6036);
   public static final DicomTag CODE24_24632 = new DicomTag((short)0x18, (short)0x6038);
   public static final DicomTag CODE24_24633 = new DicomTag((short)0x18, (short)0x6039);
   public static final DicomTag CODE24_24634 = new DicomTag((short)0x18, (short)0x603a);
   public static final DicomTag CODE24_24635 = new DicomTag((short)0x18, (short)0x603b);
   public static final DicomTag CODE24_24636 = new DicomTag((short)0x18, (short)0x603c);
   public static final DicomTag CODE24_24637 = new DicomTag((short)0x18, (short)0x603d);
   public static final DicomTag CODE24_24638 = new DicomTag((short)0x18, (short)0x603e);
   public static final DicomTag CODE24_24639 = new DicomTag((short)0x18, (short)0x603f);
   public static final DicomTag CODE24_24640 = new DicomTag((short)0x18, (short)0x6040);
   public static final DicomTag CODE24_24641 = new DicomTag((short)0x18, (short)0x6041);
   public static final DicomTag CODE24_24642 = new DicomTag((short)0x18, (short)0x6042);
   public static final DicomTag CODE24_24643 = new DicomTag((short)0x18, (short)0x6043);
   public static final DicomTag CODE24_24644 = new DicomTag((short)0x18, (short)0x6044);
   public static final DicomTag CODE24_24646 = new DicomTag((short)0x18, (short)0x6046);
   public static final DicomTag CODE24_24648 = new DicomTag((short)0x18, (short)0x6048);
   public static final DicomTag CODE24_24650 = new DicomTag((short)0x18, (short)0x604a);
   public static final DicomTag CODE24_24652 = new DicomTag((short)0x18, (short)0x604c);
   public static final DicomTag CODE24_24654 = new DicomTag((short)0x18, (short)0x604e);
   public static final DicomTag CODE24_24656 = new DicomTag((short)0x18, (short)0x6050);
   public static final DicomTag CODE24_24658 = new DicomTag((short)0x18, (short)0x6052);
   public static final DicomTag CODE24_24660 = new DicomTag((short)0x18, (short)0x6054);
   public static final DicomTag CODE24_24662 = new DicomTag((short)0x18, (short)0x6056);
   public static final DicomTag CODE24_24664 = new DicomTag((short)0x18, (short)0x6058);
   public static final DicomTag CODE24_24666 = new DicomTag((short)0x18, (short)0x605a);
   /**
    * Any element code from 0x0000 to 0x7fff fits in a short unchanged, so the (short) cast leaves
    * its value as written. For example, 0x6060 stays 24672, and the name carries no 'N'.
    */
   public static final DicomTag CODE24_24672 = new DicomTag((short)0x18, (short)0x6060);

   /**
    * This starts a run of elements at 0x7000 and above. 0x7000 is 28672, which is still below the
    * short limit of 32767, so these names stay positive.
    */
   public static final DicomTag CODE24_28672 = new DicomTag((short)0x18, (short)0x7000);
   public static final DicomTag CODE24_28673 = new DicomTag((short)0x18, (short)0x7001);
   public static final DicomTag CODE24_28676 = new DicomTag((short)0x18, (short)0x7004);
   public static final DicomTag CODE24_28677 = new DicomTag((short)0x18, (short)0x7005);
   public static final DicomTag CODE24_28678 = new DicomTag((short)0x18, (short)0x7006);
   public static final DicomTag CODE24_28680 = new DicomTag((short)0x18, (short)0x7008);
   public static final DicomTag CODE24_28682 = new DicomTag((short)0x18, (short)0x700a);
   public static final DicomTag CODE24_28684 = new DicomTag((short)0x18, (short)0x700c);
   public static final DicomTag CODE24_28686 = new DicomTag((short)0x18, (short)0x700e);
   public static final DicomTag CODE24_28688 = new DicomTag((short)0x18, (short)0x7010);
   public static final DicomTag CODE24_28689 = new DicomTag((short)0x18, (short)0x7011);
   public static final DicomTag CODE24_28690 = new DicomTag((short)0x18, (short)0x7012);
   public static final DicomTag CODE24_28692 = new DicomTag((short)0x18, (short)0x7014);
   public static final DicomTag CODE24_28694 = new DicomTag((short)0x18, (short)0x7016);
   public static final DicomTag CODE24_28698 = new DicomTag((short)0x18, (short)0x701a);
   public static final DicomTag CODE24_28704 = new DicomTag((short)0x18, (short)0x7020);
   public static final DicomTag CODE24_28706 = new DicomTag((short)0x18, (short)0x7022);
   public static final DicomTag CODE24_28708 = new DicomTag((short)0x18, (short)0x7024);
   public static final DicomTag CODE24_28710 = new DicomTag((short)0x18, (short)0x7026);
   public static final DicomTag CODE24_28712 = new DicomTag((short)0x18, (short)0x7028);
   public static final DicomTag CODE24_28714 = new DicomTag((short)0x18, (short)0x702a);
   public static final DicomTag CODE24_28715 = new DicomTag((short)0x18, (short)0x702b);
   public static final DicomTag CODE24_28720 = new DicomTag((short)0x18, (short)0x7030);
   public static final DicomTag CODE24_28722 = new DicomTag((short)0x18, (short)0x7032);
   public static final DicomTag CODE24_28724 = new DicomTag((short)0x18, (short)0x7034);
   /**
    * The decimal part of each name must match the hex element exactly. Here 0x7040 is 7*4096 +
    * 4*16 = 28736. A mismatch would not be caught by the compiler, because the names are just
    * identifiers.
    */
   public static final DicomTag CODE24_28736 = new DicomTag((short)0x18, (short)0x7040);
   public static final DicomTag CODE24_28737 = new DicomTag((short)0x18, (short)0x7041);
   public static final DicomTag CODE24_28738 = new DicomTag((short)0x18, (short)0x7042);
   public static final DicomTag CODE24_28740 = new DicomTag((short)0x18, (short)0x7044);
   public static final DicomTag CODE24_28742 = new DicomTag((short)0x18, (short)0x7046);
   public static final DicomTag CODE24_28744 = new DicomTag((short)0x18, (short)0x7048);
   public static final DicomTag CODE24_28748 = new DicomTag((short)0x18, (short)0x704c);
   public static final DicomTag CODE24_28752 = new DicomTag((short)0x18, (short)0x7050);
   public static final DicomTag CODE24_28754 = new DicomTag((short)0x18, (short)0x7052);
   public static final DicomTag CODE24_28756 = new DicomTag((short)0x18, (short)0x7054);
   public static final DicomTag CODE24_28768 = new DicomTag((short)0x18, (short)0x7060);
   public static final DicomTag CODE24_28770 = new DicomTag((short)0x18, (short)0x7062);
   public static final DicomTag CODE24_28772 = new DicomTag((short)0x18, (short)0x7064);
   /**
    * 0x7065 is 28773. This is the last positive element in group 0x0018 shown here. Every element
    * from 0x8000 up is negative once it is cast to a short.
    */
   public static final DicomTag CODE24_28773 = new DicomTag((short)0x18, (short)0x7065);

   /**
    * From here on the element codes are above 32767, so the explicit (short) cast is required. The
    * hex literal is an int, and without the cast it would not narrow to a short. The cast keeps
    * the low 16 bits, so the stored value is the code minus 65536. For example, 0x8150 = 33104,
    * and 33104 - 65536 = -32432, hence the name CODE24_N32432. The 'N' marks that minus sign, as
    * the class comment describes.
    */
   public static final DicomTag CODE24_N32432 = new DicomTag((short)0x18, (short)0x8150);
   public static final DicomTag CODE24_N32431 = new DicomTag((short)0x18, (short)0x8151);
   /**
    * Worked example of the same rule: 0x9004 = 36868, and 36868 - 65536 = -28668, which gives
    * CODE24_N28668. Because the stored values are negative, a larger unsigned element gives a less
    * negative number. That is why the numbers in the names shrink in size as the hex codes grow.
    */
   public static final DicomTag CODE24_N28668 = new DicomTag((short)0x18, (short)0x9004);
   public static final DicomTag CODE24_N28667 = new DicomTag((short)0x18, (short)0x9005);
   public static final DicomTag CODE24_N28666 = new DicomTag((short)0x18, (short)0x9006);
   public static final DicomTag CODE24_N28664 = new DicomTag((short)0x18, (short)0x9008);
   public static final DicomTag CODE24_N28663 = new DicomTag((short)0x18, (short)0x9009);
   public static final DicomTag CODE24_N28656 = new DicomTag((short)0x18, (short)0x9010);
   public static final DicomTag CODE24_N28655 = new DicomTag((short)0x18, (short)0x9011);
   public static final DicomTag CODE24_N28654 = new DicomTag((short)0x18, (short)0x9012);
   public static final DicomTag CODE24_N28652 = new DicomTag((short)0x18, (short)0x9014);
   public static final DicomTag CODE24_N28651 = new DicomTag((short)0x18, (short)0x9015);
   public static final DicomTag CODE24_N28650 = new DicomTag((short)0x18, (short)0x9016);
   public static final DicomTag CODE24_N28649 = new DicomTag((short)0x18, (short)0x9017);
   public static final DicomTag CODE24_N28648 = new DicomTag((short)0x18, (short)0x9018);
   public static final DicomTag CODE24_N28647 = new DicomTag((short)0x18, (short)0x9019);
   /**
    * The jump from 0x9019 to 0x9020 is 7 in decimal, not 1, because these are hex codes. That is
    * why the name goes from N28647 to N28640. Check each new name by doing the subtraction from
    * 65536, not by counting on from a neighbour.
    */
   public static final DicomTag CODE24_N28640 = new DicomTag((short)0x18, (short)0x9020);
   public static final DicomTag CODE24_N28639 = new DicomTag((short)0x18, (short)0x9021);
   public static final DicomTag CODE24_N28638 = new DicomTag((short)0x18, (short)0x9022);
   public static final DicomTag CODE24_N28636 = new DicomTag((short)0x18, (short)0x9024);
   public static final DicomTag CODE24_N28635 = new DicomTag((short)0x18, (short)0x9025);
   public static final DicomTag CODE24_N28634 = new DicomTag((short)0x18, (short)0x9026);
   public static final DicomTag CODE24_N28633 = new DicomTag((short)0x18, (short)0x9027);
   public static final DicomTag CODE24_N28632 = new DicomTag((short)0x18, (short)0x9028);
   public static final DicomTag CODE24_N28631 = new DicomTag((short)0x18, (short)0x9029);
   public static final DicomTag CODE24_N28624 = new DicomTag((short)0x18, (short)0x9030);
   public static final DicomTag CODE24_N28622 = new DicomTag((short)0x18, (short)0x9032);
   public static final DicomTag CODE24_N28621 = new DicomTag((short)0x18, (short)0x9033);
   public static final DicomTag CODE24_N28620 = new DicomTag((short)0x18, (short)0x9034);
   public static final DicomTag CODE24_N28619 = new DicomTag((short)0x18, (short)0x9035);
   public static final DicomTag CODE24_N28618 = new DicomTag((short)0x18, (short)0x9036);
   public static final DicomTag CODE24_N28617 = new DicomTag((short)0x18, (short)0x9037);
   public static final DicomTag CODE24_N28607 = new DicomTag((short)0x18, (short)0x9041);
   public static final DicomTag CODE24_N28606 = new DicomTag((short)0x18, (short)0x9042);
   public static final DicomTag CODE24_N28605 = new DicomTag((short)0x18, (short)0x9043);
   public static final DicomTag CODE24_N28604 = new DicomTag((short)0x18, (short)0x9044);
   public static final DicomTag CODE24_N28603 = new DicomTag((short)0x18, (short)0x9045);
   public static final DicomTag CODE24_N28602 = new DicomTag((short)0x18, (short)0x9046);
   public static final DicomTag CODE24_N28601 = new DicomTag((short)0x18, (short)0x9047);
   public static final DicomTag CODE24_N28600 = new DicomTag((short)0x18, (short)0x9048);
   public static final DicomTag CODE24_N28599 = new DicomTag((short)0x18, (short)0x9049);
   public static final DicomTag CODE24_N28592 = new DicomTag((short)0x18, (short)0x9050);
   public static final DicomTag CODE24_N28591 = new DicomTag((short)0x18, (short)0x9051);
   public static final DicomTag CODE24_N28590 = new DicomTag((short)0x18, (short)0x9052);
   public static final DicomTag CODE24_N28589 = new DicomTag((short)0x18, (short)0x9053);
   public static final DicomTag CODE24_N28588 = new DicomTag((short)0x18, (short)0x9054);
   public static final DicomTag CODE24_N28584 = new DicomTag((short)0x18, (short)0x9058);
   public static final DicomTag CODE24_N28583 = new DicomTag((short)0x18, (short)0x9059);
   public static final DicomTag CODE24_N28576 = new DicomTag((short)0x18, (short)0x9060);
   public static final DicomTag CODE24_N28575 = new DicomTag((short)0x18, (short)0x9061);
   public static final DicomTag CODE24_N28574 = new DicomTag((short)0x18, (short)0x9062);
   public static final DicomTag CODE24_N28573 = new DicomTag((short)0x18, (short)0x9063);
   public static final DicomTag CODE24_N28572 = new DicomTag((short)0x18, (short)0x9064);
   public static final DicomTag CODE24_N28571 = new DicomTag((short)0x18, (short)0x9065);
   public static final DicomTag CODE24_N28570 = new DicomTag((short)0x18, (short)0x9066);
   public static final DicomTag CODE24_N28569 = new DicomTag((short)0x18, (short)0x9067);
   public static final DicomTag CODE24_N28567 = new DicomTag((short)0x18, (short)0x9069);
   public static final DicomTag CODE24_N28560 = new DicomTag((short)0x18, (short)0x9070);
   public static final DicomTag CODE24_N28557 = new DicomTag((short)0x18, (short)0x9073);
   public static final DicomTag CODE24_N28556 = new DicomTag((short)0x18, (short)0x9074);
   public static final DicomTag CODE24_N28555 = new DicomTag((short)0x18, (short)0x9075);
   public static final DicomTag CODE24_N28554 = new DicomTag((short)0x18, (short)0x9076);
   public static final DicomTag CODE24_N28553 = new DicomTag((short)0x18, (short)0x9077);
   public static final DicomTag CODE24_N28552 = new DicomTag((short)0x18, (short)0x9078);
   public static final DicomTag CODE24_N28551 = new DicomTag((short)0x18, (short)0x9079);
   public static final DicomTag CODE24_N28544 = new DicomTag((short)0x18, (short)0x9080);
   public static final DicomTag CODE24_N28543 = new DicomTag((short)0x18, (short)0x9081);
   public static final DicomTag CODE24_N28542 = new DicomTag((short)0x18, (short)0x9082);
   public static final DicomTag CODE24_N28541 = new DicomTag((short)0x18, (short)0x9083);
   public static final DicomTag CODE24_N28540 = new DicomTag((short)0x18, (short)0x9084);
   public static final DicomTag CODE24_N28539 = new DicomTag((short)0x18, (short)0x9085);
   public static final DicomTag CODE24_N28537 = new DicomTag((short)0x18, (short)0x9087);
   public static final DicomTag CODE24_N28535 = new DicomTag((short)0x18, (short)0x9089);
   public static final DicomTag CODE24_N28528 = new DicomTag((short)0x18, (short)0x9090);
   public static final DicomTag CODE24_N28527 = new DicomTag((short)0x18, (short)0x9091);
   public static final DicomTag CODE24_N28525 = new DicomTag((short)0x18, (short)0x9093);
   public static final DicomTag CODE24_N28524 = new DicomTag((short)0x18, (short)0x9094);
   public static final DicomTag CODE24_N28523 = new DicomTag((short)0x18, (short)0x9095);
   public static final DicomTag CODE24_N28520 = new DicomTag((short)0x18, (short)0x9098);
   /**
    * 0x9100 = 37120, and 37120 - 65536 = -28416. The gap from the previous constant (0x9098) is
    * 0x68, which is 104, and the names differ by that same amount.
    */
   public static final DicomTag CODE24_N28416 = new DicomTag((short)0x18, (short)0x9100);
   public static final DicomTag CODE24_N28415 = new DicomTag((short)0x18, (short)0x9101);
   public static final DicomTag CODE24_N28413 = new DicomTag((short)0x18, (short)0x9103);
   public static final DicomTag CODE24_N28412 = new DicomTag((short)0x18, (short)0x9104);
   public static final DicomTag CODE24_N28411 = new DicomTag((short)0x18, (short)0x9105);
   public static final DicomTag CODE24_N28410 = new DicomTag((short)0x18, (short)0x9106);
   public static final DicomTag CODE24_N28409 = new DicomTag((short)0x18, (short)0x9107);
   public static final DicomTag CODE24_N28398 = new DicomTag((short)0x18, (short)0x9112);
   public static final DicomTag CODE24_N28396 = new DicomTag((short)0x18, (short)0x9114);
   public static final DicomTag CODE24_N28395 = new DicomTag((short)0x18, (short)0x9115);
   public static final DicomTag CODE24_N28393 = new DicomTag((short)0x18, (short)0x9117);
   public static final DicomTag CODE24_N28392 = new DicomTag((short)0x18, (short)0x9118);
   public static final DicomTag CODE24_N28391 = new DicomTag((short)0x18, (short)0x9119);
   public static final DicomTag CODE24_N28379 = new DicomTag((short)0x18, (short)0x9125);
   public static final DicomTag CODE24_N28378 = new DicomTag((short)0x18, (short)0x9126);
   public static final DicomTag CODE24_N28377 = new DicomTag((short)0x18, (short)0x9127);
   public static final DicomTag CODE24_N28345 = new DicomTag((short)0x18, (short)0x9147);
   public static final DicomTag CODE24_N28335 = new DicomTag((short)0x18, (short)0x9151);
   public static final DicomTag CODE24_N28334 = new DicomTag((short)0x18, (short)0x9152);
   public static final DicomTag CODE24_N28331 = new DicomTag((short)0x18, (short)0x9155);
   public static final DicomTag CODE24_N28327 = new DicomTag((short)0x18, (short)0x9159);
   public static final DicomTag CODE24_N28314 = new DicomTag((short)0x18, (short)0x9166);
   public static final DicomTag CODE24_N28312 = new DicomTag((short)0x18, (short)0x9168);
   public static final DicomTag CODE24_N28311 = new DicomTag((short)0x18, (short)0x9169);
   public static final DicomTag CODE24_N28304 = new DicomTag((short)0x18, (short)0x9170);
   public static final DicomTag CODE24_N28303 = new DicomTag((short)0x18, (short)0x9171);
   public static final DicomTag CODE24_N28302 = new DicomTag((short)0x18, (short)0x9172);
   public static final DicomTag CODE24_N28301 = new DicomTag((short)0x18, (short)0x9173);
   public static final DicomTag CODE24_N28300 = new DicomTag((short)0x18, (short)0x9174);
   public static final DicomTag CODE24_N28299 = new DicomTag((short)0x18, (short)0x9175);
   public static final DicomTag CODE24_N28298 = new DicomTag((short)0x18, (short)0x9176);
   public static final DicomTag CODE24_N28297 = new DicomTag((short)0x18, (short)0x9177);
   public static final DicomTag CODE24_N28296 = new DicomTag((short)0x18, (short)0x9178);
   public static final DicomTag CODE24_N28295 = new DicomTag((short)0x18, (short)0x9179);
   public static final DicomTag CODE24_N28288 = new DicomTag((short)0x18, (short)0x9180);
   public static final DicomTag CODE24_N28287 = new DicomTag((short)0x18, (short)0x9181);
   public static final DicomTag CODE24_N28286 = new DicomTag((short)0x18, (short)0x9182);
   public static final DicomTag CODE24_N28285 = new DicomTag((short)0x18, (short)0x9183);
   public static final DicomTag CODE24_N28284 = new DicomTag((short)0x18, (short)0x9184);
   public static final DicomTag CODE24_N28283 = new DicomTag((short)0x18, (short)0x9185);
   public static final DicomTag CODE24_N28282 = new DicomTag((short)0x18, (short)0x9186);
   public static final DicomTag CODE24_N28267 = new DicomTag((short)0x18, (short)0x9195);
   public static final DicomTag CODE24_N28266 = new DicomTag((short)0x18, (short)0x9196);
   public static final DicomTag CODE24_N28265 = new DicomTag((short)0x18, (short)0x9197);
   public static final DicomTag CODE24_N28264 = new DicomTag((short)0x18, (short)0x9198);
   public static final DicomTag CODE24_N28263 = new DicomTag((short)0x18, (short)0x9199);
   /**
    * 0x9200 = 37376, which gives -28160. Any code that reads these values back as unsigned 16-bit
    * numbers has to add 65536 to a negative short, or mask it with 0xffff, to get the true element
    * code again.
    */
   public static final DicomTag CODE24_N28160 = new DicomTag((short)0x18, (short)0x9200);
   public static final DicomTag CODE24_N28140 = new DicomTag((short)0x18, (short)0x9214);
   public static final DicomTag CODE24_N28137 = new DicomTag((short)0x18, (short)0x9217);
   public static final DicomTag CODE24_N28136 = new DicomTag((short)0x18, (short)0x9218);
   public static final DicomTag CODE24_N28135 = new DicomTag((short)0x18, (short)0x9219);
   public static final DicomTag CODE24_N28128 = new DicomTag((short)0x18, (short)0x9220);
   public static final DicomTag CODE24_N28122 = new DicomTag((short)0x18, (short)0x9226);
   public static final DicomTag CODE24_N28121 = new DicomTag((short)0x18, (short)0x9227);
   public static final DicomTag CODE24_N28111 = new DicomTag((short)0x18, (short)0x9231);
   public static final DicomTag CODE24_N28110 = new DicomTag((short)0x18, (short)0x9232);
   public static final DicomTag CODE24_N28108 = new DicomTag((short)0x18, (short)0x9234);
   public static final DicomTag CODE24_N28106 = new DicomTag((short)0x18, (short)0x9236);
   public static final DicomTag CODE24_N28103 = new DicomTag((short)0x18, (short)0x9239);
   public static final DicomTag CODE24_N28096 = new DicomTag((short)0x18, (short)0x9240);
   public static final DicomTag CODE24_N28095 = new DicomTag((short)0x18, (short)0x9241);
   public static final DicomTag CODE24_N28011 = new DicomTag((short)0x18, (short)0x9295);
   public static final DicomTag CODE24_N28010 = new DicomTag((short)0x18, (short)0x9296);
   /**
    * 0x9301 = 37633, and 37633 - 65536 = -27903. The rule is the same for every N constant: name
    * number = 65536 - element code.
    */
   public static final DicomTag CODE24_N27903 = new DicomTag((short)0x18, (short)0x9301);
   public static final DicomTag CODE24_N27902 = new DicomTag((short)0x18, (short)0x9302);
   public static final DicomTag CODE24_N27901 = new DicomTag((short)0x18, (short)0x9303);
   public static final DicomTag CODE24_N27900 = new DicomTag((short)0x18, (short)0x9304);
   public static final DicomTag CODE24_N27899 = new DicomTag((short)0x18, (short)0x9305);
   public static final DicomTag CODE24_N27898 = new DicomTag((short)0x18, (short)0x9306);
   public static final DicomTag CODE24_N27897 = new DicomTag((short)0x18, (short)0x9307);
   public static final DicomTag CODE24_N27896 = new DicomTag((short)0x18, (short)0x9308);
   public static final DicomTag CODE24_N27895 = new DicomTag((short)0x18, (short)0x9309);
   public static final DicomTag CODE24_N27888 = new DicomTag((short)0x18, (short)0x9310);
   public static final DicomTag CODE24_N27887 = new DicomTag((short)0x18, (short)0x9311);
   public static final DicomTag CODE24_N27886 = new DicomTag((short)0x18, (short)0x9312);
   public static final DicomTag CODE24_N27885 = new DicomTag((short)0x18, (short)0x9313);
   public static final DicomTag CODE24_N27884 = new DicomTag((short)0x18, (short)0x9314);
   public static final DicomTag CODE24_N27883 = new DicomTag((short)0x18, (short)0x9315);
   public static final DicomTag CODE24_N27882 = new DicomTag((short)0x18, (short)0x9316);
   public static final DicomTag CODE24_N27881 = new DicomTag((short)0x18, (short)0x9317);
   public static final DicomTag CODE24_N27880 = new DicomTag((short)0x18, (short)0x9318);
   public static final DicomTag CODE24_N27879 = new DicomTag((short)0x18, (short)0x9319);
   public static final DicomTag CODE24_N27872 = new DicomTag((short)0x18, (short)0x9320);
   public static final DicomTag CODE24_N27871 = new DicomTag((short)0x18, (short)0x9321);
   public static final DicomTag CODE24_N27870 = new DicomTag((short)0x18, (short)0x9322);
   public static final DicomTag CODE24_N27869 = new DicomTag((short)0x18, (short)0x9323);
   public static final DicomTag CODE24_N27868 = new DicomTag((short)0x18, (short)0x9324);
   public static final DicomTag CODE24_N27867 = new DicomTag((short)0x18, (short)0x9325);
   public static final DicomTag CODE24_N27866 = new DicomTag((short)0x18, (short)0x9326);
   public static final DicomTag CODE24_N27865 = new DicomTag((short)0x18, (short)0x9327);
   public static final DicomTag CODE24_N27864 = new DicomTag((short)0x18, (short)0x9328);
   public static final DicomTag CODE24_N27863 = new DicomTag((short)0x18, (short)0x9329);
   public static final DicomTag CODE24_N27856 = new DicomTag((short)0x18, (short)0x9330);
   public static final DicomTag CODE24_N27854 = new DicomTag((short)0x18, (short)0x9332);
   public static final DicomTag CODE24_N27853 = new DicomTag((short)0x18, (short)0x9333);
   public static final DicomTag CODE24_N27852 = new DicomTag((short)0x18, (short)0x9334);
   public static final DicomTag CODE24_N27851 = new DicomTag((short)0x18, (short)0x9335);
   public static final DicomTag CODE24_N27849 = new DicomTag((short)0x18, (short)0x9337);
   public static final DicomTag CODE24_N27848 = new DicomTag((short)0x18, (short)0x9338);
   public static final DicomTag CODE24_N27840 = new DicomTag((short)0x18, (short)0x9340);
   public static final DicomTag CODE24_N27839 = new DicomTag((short)0x18, (short)0x9341);
   public static final DicomTag CODE24_N27838 = new DicomTag((short)0x18, (short)0x9342);
   public static final DicomTag CODE24_N27837 = new DicomTag((short)0x18, (short)0x9343);
   public static final DicomTag CODE24_N27836 = new DicomTag((short)0x18, (short)0x9344);
   public static final DicomTag CODE24_N27835 = new DicomTag((short)0x18, (short)0x9345);
   /**
    * 0x9401 = 37889, which gives -27647. Gaps in the element codes, such as from 0x9345 to 0x9401,
    * are simply tags that have no constant here; no code depends on the elements being contiguous.
    */
   public static final DicomTag CODE24_N27647 = new DicomTag((short)0x18, (short)0x9401);
   public static final DicomTag CODE24_N27646 = new DicomTag((short)0x18, (short)0x9402);
   public static final DicomTag CODE24_N27645 = new DicomTag((short)0x18, (short)0x9403);
   public static final DicomTag CODE24_N27644 = new DicomTag((short)0x18, (short)0x9404);
   public static final DicomTag CODE24_N27643 = new DicomTag((short)0x18, (short)0x9405);
   public static final DicomTag CODE24_N27642 = new DicomTag((short)0x18, (short)0x9406);
   public static final DicomTag CODE24_N27641 = new DicomTag((short)0x18, (short)0x9407);
   public static final DicomTag CODE24_N27630 = new DicomTag((short)0x18, (short)0x9412);
   public static final DicomTag CODE24_N27625 = new DicomTag((short)0x18, (short)0x9417);
   public static final DicomTag CODE24_N27616 = new DicomTag((short)0x18, (short)0x9420);
   public static final DicomTag CODE24_N27613 = new DicomTag((short)0x18, (short)0x9423);
   public static final DicomTag CODE24_N27612 = new DicomTag((short)0x18, (short)0x9424);
   public static final DicomTag CODE24_N27611 = new DicomTag((short)0x18, (short)0x9425);
   public static final DicomTag CODE24_N27610 = new DicomTag((short)0x18, (short)0x9426);
   public static final DicomTag CODE24_N27609 = new DicomTag((short)0x18, (short)0x9427);
   public static final DicomTag CODE24_N27608 = new DicomTag((short)0x18, (short)0x9428);
   public static final DicomTag CODE24_N27607 = new DicomTag((short)0x18, (short)0x9429);
   public static final DicomTag CODE24_N27600 = new DicomTag((short)0x18, (short)0x9430);
   public static final DicomTag CODE24_N27598 = new DicomTag((short)0x18, (short)0x9432);
   public static final DicomTag CODE24_N27597 = new DicomTag((short)0x18, (short)0x9433);
   public static final DicomTag CODE24_N27596 = new DicomTag((short)0x18, (short)0x9434);
   public static final DicomTag CODE24_N27595 = new DicomTag((short)0x18, (short)0x9435);
   public static final DicomTag CODE24_N27594 = new DicomTag((short)0x18, (short)0x9436);
   public static final DicomTag CODE24_N27593 = new DicomTag((short)0x18, (short)0x9437);
   public static final DicomTag CODE24_N27592 = new DicomTag((short)0x18, (short)0x9438);
   public static final DicomTag CODE24_N27591 = new DicomTag((short)0x18, (short)0x9439);
   public static final DicomTag CODE24_N27584 = new DicomTag((short)0x18, (short)0x9440);
   public static final DicomTag CODE24_N27583 = new DicomTag((short)0x18, (short)0x9441);
   public static final DicomTag CODE24_N27582 = new DicomTag((short)0x18, (short)0x9442);
   public static final DicomTag CODE24_N27577 = new DicomTag((short)0x18, (short)0x9447);
   public static final DicomTag CODE24_N27575 = new DicomTag((short)0x18, (short)0x9449);
   public static final DicomTag CODE24_N27567 = new DicomTag((short)0x18, (short)0x9451);
   public static final DicomTag CODE24_N27566 = new DicomTag((short)0x18, (short)0x9452);
   public static final DicomTag CODE24_N27563 = new DicomTag((short)0x18, (short)0x9455);
   public static final DicomTag CODE24_N27562 = new DicomTag((short)0x18, (short)0x9456);
   public static final DicomTag CODE24_N27561 = new DicomTag((short)0x18, (short)0x9457);
   public static final DicomTag CODE24_N27551 = new DicomTag((short)0x18, (short)0x9461);
   public static final DicomTag CODE24_N27550 = new DicomTag((short)0x18, (short)0x9462);
   public static final DicomTag CODE24_N27549 = new DicomTag((short)0x18, (short)0x9463);
   public static final DicomTag CODE24_N27548 = new DicomTag((short)0x18, (short)0x9464);
   public static final DicomTag CODE24_N27547 = new DicomTag((short)0x18, (short)0x9465);
   public static final DicomTag CODE24_N27546 = new DicomTag((short)0x18, (short)0x9466);
   public static final DicomTag CODE24_N27545 = new DicomTag((short)0x18, (short)0x9467);
   public static final DicomTag CODE24_N27544 = new DicomTag((short)0x18, (short)0x9468);
   public static final DicomTag CODE24_N27543 = new DicomTag((short)0x18, (short)0x9469);
   public static final DicomTag CODE24_N27536 = new DicomTag((short)0x18, (short)0x9470);
   public static final DicomTag CODE24_N27535 = new DicomTag((short)0x18, (short)0x9471);
   public static final DicomTag CODE24_N27534 = new DicomTag((short)0x18, (short)0x9472);
   public static final DicomTag CODE24_N27533 = new DicomTag((short)0x18, (short)0x9473);
   public static final DicomTag CODE24_N27532 = new DicomTag((short)0x18, (short)0x9474);
   public static final DicomTag CODE24_N27530 = new DicomTag((short)0x18, (short)0x9476);
   public static final DicomTag CODE24_N27529 = new DicomTag((short)0x18, (short)0x9477);
   /**
    * 0xa001 = 40961, and 40961 - 65536 = -24575. Elements as high as 0xffff follow the same rule,
    * with 0xffff mapping to -1, as in the class comment.
    */
   public static final DicomTag CODE24_N24575 = new DicomTag((short)0x18, (short)0xa001);
   public static final DicomTag CODE24_N24574 = new DicomTag((short)0x18, (short)0xa002);
   public static final DicomTag CODE24_N24573 = new DicomTag((short)0x18, (short)0xa003);

   // Tags in group 0x0020
   public static final DicomTag CODE32_0 = new DicomTag((short)0x20, (short)0x00);
   /**
    * Group 0x20 is 32 in decimal, so these names begin CODE32_. The group code is well below
    * 32767, so no group in this file needs the negative form; only element codes reach past the
    * short range here.
    */
   public static final DicomTag CODE32_13 = new DicomTag((short)0x20, (short)0xd);
   public static final DicomTag CODE32_14 = new DicomTag((short)0x20, (short)0xe);
   /**
    * 0x10 is 16 in decimal, so the name is CODE32_16, not CODE32_10. Names for small elements are
    * the easiest place to slip into copying the hex digits.
    */
   public static final DicomTag CODE32_16 = new DicomTag((short)0x20, (short)0x10);
   public static final DicomTag CODE32_17 = new DicomTag((short)0x20, (short)0x11);
   public static final DicomTag CODE32_18 = new DicomTag((short)0x20, (short)0x12);
   public static final DicomTag CODE32_19 = new DicomTag((short)0x20, (short)0x13);
   public static final DicomTag CODE32_20 = new DicomTag((short)0x20, (short)0x14);
   public static final DicomTag CODE32_21 = new DicomTag((short)0x20, (short)0x15);
   public static final DicomTag CODE32_22 = new DicomTag((short)0x20, (short)0x16);
   public static final DicomTag CODE32_23 = new DicomTag((short)0x20, (short)0x17);
   /**
    * 0x18 is the element code 24 here, in group 32. This is not the same as group 0x0018 above: a
    * tag is identified by its group and element pair, never by either code alone.
    */
   public static final DicomTag CODE32_24 = new DicomTag((short)0x20, (short)0x18);
}
