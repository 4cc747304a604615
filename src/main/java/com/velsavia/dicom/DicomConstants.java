/*
 * Groups named int constants: general DIMSE status values, status values for storage, query, move,
 * get, film session and film box, single-bit flag masks, and small enumerated codes. Interface
 * fields are implicitly public, static and final, so any class can read them by name or by
 * implementing the interface. There is no behaviour or state here. Many values repeat across
 * groups, so an int alone does not say which constant it matches; compare it against the group for
 * the operation in hand. Every value fits in 16 bits.
 */
package com.velsavia.dicom;

/**
 * Constants used within the package <code>com.velsavia.dicom</code>.
 *
 */

public interface DicomConstants
{
	// general DIMSE status codes
	public static final int STATUS_SUCCESS = 0x0000;
	/**
	 * Shares 0xfe00 with FIND_CANCEL, MOVE_CANCEL and GET_CANCEL, so a cancel status compares
	 * equal to each of them.
	 */
	public static final int STATUS_CANCEL = 0xfe00;
	/**
	 * The general codes in this group use only the 0x01xx and 0x02xx ranges, and no
	 * service-specific constant below reuses those ranges.
	 */
	public static final int STATUS_ATTRIBUTE_LIST_ERROR = 0x0107;
	public static final int STATUS_CLASS_INSTANCE_CONFLICT = 0x0119;
	public static final int STATUS_DUPLICATE_SOP_INSTANCE = 0x0111;
	/**
	 * The list is not sorted by value, so scan all of it when checking a new value for clashes.
	 */
	public static final int STATUS_DUPLICATE_INVOCATION = 0x0210;
	public static final int STATUS_INVALID_ARGUMENT_VALUE = 0x0115;
	public static final int STATUS_INVALID_ATTRIBUTE_VALUE = 0x0106;
	public static final int STATUS_INVALID_OBJECT_INSTANCE = 0x0117;
	public static final int STATUS_MISSING_ATTRIBUTE = 0x0120;
	public static final int STATUS_MISSING_ATTRIBUTE_VALUE = 0x0121;
	public static final int STATUS_MISTYPED_ARGUMENT = 0x0212;
	public static final int STATUS_NO_SUCH_ARGUMENT = 0x0114;
	public static final int STATUS_NO_SUCH_ATTRIBUTE = 0x0105;
	public static final int STATUS_NO_SUCH_EVENT_TYPE = 0x0113;
	public static final int STATUS_NO_SUCH_SOP_INSTANCE = 0x0112;
	public static final int STATUS_NO_SUCH_SOP_CLASS = 0x0118;
	public static final int STATUS_PROCESSING_FAILURE = 0x0110;
	public static final int STATUS_RESOURCE_LIMITATION = 0x0213;
	public static final int STATUS_UNRECOGNIZED_OPERATION = 0x0211;

	// storage status codes
	public static final int STORE_REFUSED_OUT_OF_RESOURCES = 0xa700;
	/**
	 * Store values repeat other services: 0xa700 also appears in find, 0xa800 and 0xa900 in find,
	 * move and get, and 0xc000 is also their unable-to-process value.
	 */
	public static final int STORE_SOP_CLASS_NOT_SUPPORTED = 0xa800;
	public static final int STORE_DATA_SET_DOES_NOT_MATCH_SOP_CLASS = 0xa900;
	public static final int STORE_CANNOT_UNDERSTAND = 0xc000;
	/**
	 * 0xb000 is the same int as MOVE_SUB_OPERATIONS_FAILED and GET_SUB_OPERATIONS_FAILED, so one
	 * switch on a status cannot list two of these names as separate cases.
	 */
	public static final int STORE_COERCION_OF_DATA_ELEMENTS = 0xb000;
	public static final int STORE_DATA_SET_DOES_NOT_MATCH_SOP_CLASS_WARNING = 0xb007;
	public static final int STORE_ELEMENTS_DISCARDED = 0xb006;
	/**
	 * Equal to STATUS_SUCCESS and to every other 0x0000 success constant below.
	 */
	public static final int STORE_SUCCESS = 0x0000;

	// query status codes
	public static final int FIND_REFUSED_OUT_OF_RESOURCES = 0xa700;
	public static final int FIND_SOP_CLASS_NOT_SUPPORTED = 0xa800;
	public static final int FIND_IDENTIFIER_DOES_NOT_MATCH_SOP_CLASS = 0xa900;
	public static final int FIND_UNABLE_TO_PROCESS = 0xc000;
	public static final int FIND_CANCEL = 0xfe00;
	public static final int FIND_SUCCESS = 0x0000;
	/**
	 * The two pending values differ only in bit 0 (0xff00 and 0xff01), so a test of (status &
	 * 0xff00) == 0xff00 matches both.
	 */
	public static final int FIND_PENDING = 0xff00;
	public static final int FIND_PENDING_WARNING = 0xff01;

	// move status codes
	public static final int MOVE_REFUSED_OUT_OF_RESOURCES_MATCHES = 0xa701;
	public static final int MOVE_REFUSED_OUT_OF_RESOURCES_SUB_OPERATIONS = 0xa702;
	public static final int MOVE_SOP_CLASS_NOT_SUPPORTED = 0xa800;
	/**
	 * 0xa801 has no get counterpart in this interface.
	 */
	public static final int MOVE_DESTINATION_UNKNOWN = 0xa801;
	public static final int MOVE_IDENTIFIER_DOES_NOT_MATCH_SOP_CLASS = 0xa900;
	public static final int MOVE_UNABLE_TO_PROCESS = 0xc000;
	public static final int MOVE_CANCEL = 0xfe00;
	public static final int MOVE_SUB_OPERATIONS_FAILED = 0xb000;
	public static final int MOVE_PENDING = 0xff00;

	// get status codes
	public static final int GET_REFUSED_OUT_OF_RESOURCES_MATCHES = 0xa701;
	public static final int GET_REFUSED_OUT_OF_RESOURCES_SUB_OPERATIONS = 0xa702;
	public static final int GET_SOP_CLASS_NOT_SUPPORTED = 0xa800;
	public static final int GET_IDENTIFIER_DOES_NOT_MATCH_SOP_CLASS = 0xa900;
	public static final int GET_UNABLE_TO_PROCESS = 0xc000;
	public static final int GET_CANCEL = 0xfe00;
	public static final int GET_SUB_OPERATIONS_FAILED = 0xb000;
	public static final int GET_PENDING = 0xff00;

	// film session status codes
	public static final int FILM_SESSION_CREATE_SUCCESS = 0x0000;
	/**
	 * 0xc603 and 0xc604 in this group are the same ints as the film box image-size and
	 * position-collision values.
	 */
	public static final int FILM_SESSION_MEMORY_ALLOCATION_NOT_SUPPORTED = 0xb600;
	public static final int FILM_SESSION_ACTION_SUCCESS = 0x0000;
	public static final int FILM_SESSION_COLLATION_NOT_SUPPORTED = 0xb601;
	public static final int FILM_SESSION_EMPTY_PAGE = 0xb602;
	public static final int FILM_SESSION_NO_FILM_BOX = 0xc600;
	public static final int FILM_SESSION_PRINT_QUEUE_FULL = 0xc601;
	public static final int FILM_SESSION_IMAGE_POSITION_COLLISION = 0xc604;
	public static final int FILM_SESSION_IMAGE_SIZE_TOO_LARGE = 0xc603;

	// film box status codes
	public static final int FILM_BOX_ACTION_SUCCESS = 0x0000;
	/**
	 * 0xb603 and 0xc602 are one above the session's empty-page and queue-full values 0xb602 and
	 * 0xc601, so the session and box constants are not interchangeable.
	 */
	public static final int FILM_BOX_EMPTY_PAGE = 0xb603;
	public static final int FILM_BOX_PRINT_QUEUE_FULL = 0xc602;
	public static final int FILM_BOX_IMAGE_POSITION_COLLISION = 0xc604;
	public static final int FILM_BOX_IMAGE_SIZE_TOO_LARGE = 0xc603;
	public static final int FILM_BOX_INSUFFICIENT_MEMORY = 0xc605;
	public static final int FILM_BOX_COMBINED_IMAGE_SIZE_TOO_LARGE = 0xc606;

	// bit flags
	public static final int FLAG_A_BIT4 = 0x0010;
	/**
	 * Each FLAG_x_BITn equals 1 << n; here 1 << 5 = 32 = 0x0020, and FLAG_A_BIT4 above is 1 << 4 =
	 * 16 = 0x0010.
	 */
	public static final int FLAG_A_BIT5 = 0x0020;
	public static final int FLAG_A_BIT6 = 0x0040;
	public static final int FLAG_A_BIT7 = 0x0080;
	public static final int FLAG_A_BIT8 = 0x0100;
	/**
	 * The B masks match the A masks value for value, so flags from both groups ORed into one int
	 * cannot be told apart.
	 */
	public static final int FLAG_B_BIT4 = 0x0010;
	public static final int FLAG_B_BIT5 = 0x0020;
	public static final int FLAG_B_BIT6 = 0x0040;
	public static final int FLAG_B_BIT7 = 0x0080;
	public static final int FLAG_B_BIT8 = 0x0100;
	/**
	 * C, D, E, F and G all start at bit 0, so their low masks overlap too.
	 */
	public static final int FLAG_C_BIT0 = 0x0001;
	public static final int FLAG_C_BIT1 = 0x0002;
	public static final int FLAG_D_BIT0 = 0x0001;
	public static final int FLAG_D_BIT1 = 0x0002;
	public static final int FLAG_D_BIT2 = 0x0004;
	public static final int FLAG_E_BIT0 = 0x0001;
	public static final int FLAG_E_BIT1 = 0x0002;
	public static final int FLAG_E_BIT2 = 0x0004;
	public static final int FLAG_E_BIT3 = 0x0008;
	public static final int FLAG_E_BIT4 = 0x0010;
	public static final int FLAG_E_BIT5 = 0x0020;

	public static final int FLAG_F_BIT0 = 0x0001;
	public static final int FLAG_F_BIT1 = 0x0002;
	public static final int FLAG_F_BIT2 = 0x0004;
	public static final int FLAG_F_BIT3 = 0x0008;
	public static final int FLAG_F_BIT4 = 0x0010;

	public static final int FLAG_G_BIT0 = 0x0001;
	public static final int FLAG_G_BIT1 = 0x0002;
	public static final int FLAG_G_BIT2 = 0x0004;
	public static final int FLAG_G_BIT3 = 0x0008;
	public static final int FLAG_G_BIT4 = 0x0010;
	public static final int FLAG_G_BIT5 = 0x0020;

	/**
	 * H skips bits 1 and 2; all its flags ORed give 0x01 + 0x08 + 0x10 + 0x20 + 0x40 + 0x80 =
	 * 0xf9.
	 */
	public static final int FLAG_H_BIT0 = 0x0001;
	public static final int FLAG_H_BIT3 = 0x0008;
	public static final int FLAG_H_BIT4 = 0x0010;
	public static final int FLAG_H_BIT5 = 0x0020;
	public static final int FLAG_H_BIT6 = 0x0040;
	public static final int FLAG_H_BIT7 = 0x0080;

	public static final int FLAG_I_BIT0 = 0x0001;
	/**
	 * J defines the same six bits as H, so its combined mask is also 0xf9.
	 */
	public static final int FLAG_J_BIT0 = 0x0001;
	public static final int FLAG_J_BIT3 = 0x0008;
	public static final int FLAG_J_BIT4 = 0x0010;
	public static final int FLAG_J_BIT5 = 0x0020;
	public static final int FLAG_J_BIT6 = 0x0040;
	public static final int FLAG_J_BIT7 = 0x0080;

	/**
	 * K covers bits 2 to 5 only, combined 4 + 8 + 16 + 32 = 60 = 0x3c.
	 */
	public static final int FLAG_K_BIT2 = 0x0004;
	public static final int FLAG_K_BIT3 = 0x0008;
	public static final int FLAG_K_BIT4 = 0x0010;
	public static final int FLAG_K_BIT5 = 0x0020;

	// enumerated codes
	public static final int CODE_L_FIRST = 0x0001;
	/**
	 * Each enumerated group counts up from 1 without gaps, so no group here defines 0, and the
	 * highest value equals the group's size.
	 */
	public static final int CODE_L_SECOND = 0x0002;
	public static final int CODE_L_THIRD = 0x0003;

	/**
	 * For example CODE_M_SEVENTH is 7, the last of seven M codes.
	 */
	public static final int CODE_M_FIRST = 0x0001;
	public static final int CODE_M_SECOND = 0x0002;
	public static final int CODE_M_THIRD = 0x0003;
	public static final int CODE_M_FOURTH = 0x0004;
	public static final int CODE_M_FIFTH = 0x0005;
	public static final int CODE_M_SIXTH = 0x0006;
	public static final int CODE_M_SEVENTH = 0x0007;

	/**
	 * N runs 1 to 9, the longest group.
	 */
	public static final int CODE_N_FIRST = 0x0001;
	public static final int CODE_N_SECOND = 0x0002;
	public static final int CODE_N_THIRD = 0x0003;
	public static final int CODE_N_FOURTH = 0x0004;
	public static final int CODE_N_FIFTH = 0x0005;
	public static final int CODE_N_SIXTH = 0x0006;
	public static final int CODE_N_SEVENTH = 0x0007;
	public static final int CODE_N_EIGHTH = 0x0008;
	public static final int CODE_N_NINTH = 0x0009;

	public static final int CODE_O_FIRST = 0x0001;
	public static final int CODE_O_SECOND = 0x0002;
	public static final int CODE_O_THIRD = 0x0003;

	public static final int CODE_P_FIRST = 0x0001;
	public static final int CODE_P_SECOND = 0x0002;
	public static final int CODE_P_THIRD = 0x0003;
	public static final int CODE_P_FOURTH = 0x0004;
	public static final int CODE_P_FIFTH = 0x0005;
	public static final int CODE_P_SIXTH = 0x0006;
}
