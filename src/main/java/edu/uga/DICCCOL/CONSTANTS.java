/*
 * Holds shared integer constants for the DICCCOL package as static final fields of a final class.
 */
package edu.uga.DICCCOL;

public final class CONSTANTS {
	public static final int DICCCOL_I_Num=358;
	public static final int PREDICTIONRESULT_COLUMN_NUM=10;
	public static final int PREDICTION_COLUMN_INDEX=10;
}
