package com.velsavia.multisliceimage.roi;

import com.velsavia.platform.ExitCode;
import com.velsavia.platform.Startup;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.Reader;
import java.io.StreamTokenizer;
import java.text.ParseException;
import java.util.Date;
import java.util.List;
import java.util.zip.Adler32;

/**
 * A {@link java.io.StreamTokenizer} that reads ROIs from a character stream.
 * <p>
 * Two formats are understood. In the native format each ROI lies between the tokens
 * "Begin &lt;type&gt; ROI" and "End &lt;type&gt; ROI", and the list may be closed by a
 * "Begin Checksum" ... "End Checksum" block. In the dispim format each region starts with
 * "Rectangular_region", "Elliptical_region" or "Irregular_region" and ends with "End_region";
 * reading dispim ROIs needs the pixel size and the numbers of rows and columns of the image.
 */

class ROIStreamTokenizer extends java.io.StreamTokenizer
{
   static final int QUOTECHAR = '\"';
   static final int BACKSLASHCHAR = '\\';
   static final int FORWARDSLASHCHAR = '/';
   static final int UNDERSCORECHAR = '_';
   static final int EQUALSCHAR = '=';
   static final int COLONCHAR = ':';
   static final int SEMICOLONCHAR = ';';

   // keywords
   static final String BEGINTOKEN = "Begin";
   static final String ENDTOKEN = "End";
   static final String BUILDTOKEN = "Build";
   static final String VERSIONTOKEN = "version";
   static final String ROITOKEN = "ROI";
   static final String IMAGETOKEN = "Image";
   static final String SOURCETOKEN = "source";
   static final String SLICETOKEN = "Slice";
   static final String ANNOTATIONTOKEN = "Annotation";
   static final String COLOURTOKEN = "Colour";
   static final String OPERATORTOKEN = "Operator";
   static final String IDTOKEN = "ID";
   static final String BYTOKEN = "by";
   static final String STATISTICSTOKEN = "Statistics";
   static final String AREATOKEN = "Area";
   static final String MEANTOKEN = "Mean";
   static final String STDTOKEN = "Std";
   static final String DEVTOKEN = "Dev";
   static final String MINTOKEN = "Min";
   static final String MAXTOKEN = "Max";
   static final String LENGTHTOKEN = "Length";
   static final String SHAPETOKEN = "Shape";
   static final String CHECKSUMTOKEN = "Checksum";
   private static final String ERROR_WORD = "error";
   private static final String GETTING_WORD = "getting";
   static final String STATS_ERROR_STRING = ERROR_WORD + " " + GETTING_WORD + " " + STATISTICSTOKEN;

   // dispim ROI keywords
   private static final String RECTANGULAR_REGION_TOKEN = "Rectangular_region";
   private static final String ELLIPTICAL_REGION_TOKEN = "Elliptical_region";
   private static final String IRREGULAR_REGION_TOKEN = "Irregular_region";
   private static final String DISPIM_NAME_TOKEN = "Name";
   private static final String DISPIM_IMAGE_TOKEN = "Image";
   private static final String DISPIM_SLICE_TOKEN = "slice";
   private static final String DISPIM_END_REGION_TOKEN = "End_region";
   
   static final String DISPIM_X0_TOKEN = "X0";
   static final String DISPIM_Y0_TOKEN = "Y0";
   static final String DISPIM_WIDTH_TOKEN = "Width";
   static final String DISPIM_HEIGHT_TOKEN = "Height";
   static final String DISPIM_EX0_TOKEN = "EX0";
   static final String DISPIM_EY0_TOKEN = "EY0";
   static final String DISPIM_EA_TOKEN = "EA";
   static final String DISPIM_EB_TOKEN = "EB";
   static final String DISPIM_ROT_TOKEN = "ROT";
   static final String DISPIM_POINTS_TOKEN = "Points";
      

   final private Float pixelWidth;  // the pixel width
   final private Float pixelHeight; // the pixel height
   final private Integer numRows;   // the total number of rows in the Image
   final private Integer numColumns; // the total number of columns in the Image

   private java.util.zip.Adler32 checksum = null;

   /**
    * Parsing test sample ROI data.
    */
   private final static String SAMPLE_ROI_DATA =
           "Begin Irregular ROI\nBuild version=\"3.0_alpha\"\nAnnotation=\"\"\n" +
                   "Image source=\"C:\\\\home\\\\analyst\\\\test\\\\\nSlice=5\nCreated  \"14 Oct 2003 14:31:43.651 " +
                   "British Summer Time\" by Operator ID=\"analyst\"\n" +
                   "Statistics: Area=49.075141; Mean=6.348455E-4; Std Dev=7.038234E-5; Min=-Infinity; Max=Infinity\n" +
                   "Begin Shape\nPoints=9\nX=-10.718954; Y=24.836601\nX=-12.810458; Y=28.496732\n" +
                   "X=-12.810458; Y=33.202614\nX=-12.287582; Y=36.862745\nX=-11.24183; Y=39.477124\n" +
                   "X=-9.150327; Y=37.908497\nX=-8.627451; Y=32.679739\nX=-8.627451; Y=27.45098\n" +
                   "X=-9.673203; Y=24.313725\nEnd Shape\nEnd Irregular ROI\n" +
                   "Begin Irregular ROI\nBuild version=\"2.0_a\"\nAnnotation=\"\"\nImage source=\"home/analyst/test1\"\n" +
                   "Slice=1\nCreated  \"10 Feb 2003 11:16:53.454 Greenwich Mean Time\" by Operator ID=\"analyst\"\n" +
                   "Statistics: Area=972.729506; Mean=101.109831; Std Dev=25.43648; Min=28; Max=136\nBegin Shape\n" +
                   "Points=83\nX=0.46875; Y=-15.9375\nX=2.34375; Y=-14.0625\nX=2.8125; Y=-13.59375\nX=3.28125; Y=-12.65625\n" +
                   "X=3.75; Y=-12.1875\nX=4.21875; Y=-11.25\nX=5.15625; Y=-10.78125\nX=5.625; Y=-10.3125\nX=6.09375; Y=-9.375\n" +
                   "X=6.5625; Y=-8.90625\nX=7.03125; Y=-7.96875\nX=7.5; Y=-7.03125\nX=9.375; Y=-5.15625\nX=9.84375; Y=-4.6875\n" +
                   "X=11.71875; Y=-1.875\nX=13.59375; Y=0\nX=15.46875; Y=1.875\nX=17.34375; Y=3.75\nX=20.15625; Y=6.5625\n" +
                   "X=22.03125; Y=8.4375\nX=22.96875; Y=8.90625\nX=23.4375; Y=9.84375\nX=24.375; Y=10.3125\nX=25.3125; Y=10.78125\n" +
                   "X=25.3125; Y=11.25\nX=25.78125; Y=11.71875\nX=26.25; Y=12.1875\nX=26.25; Y=12.65625\nX=26.71875; Y=12.65625\n" +
                   "X=26.71875; Y=13.125\nX=27.1875; Y=13.125\nX=27.1875; Y=13.59375\nX=26.71875; Y=13.59375\nX=26.25; Y=13.59375\n" +
                   "X=25.3125; Y=14.0625\nX=24.84375; Y=14.53125\nX=23.4375; Y=14.53125\nX=20.625; Y=15.46875\nX=16.40625; Y=16.40625\n" +
                   "X=9.84375; Y=19.21875\nX=8.90625; Y=19.6875\nX=7.5; Y=19.6875\nX=3.75; Y=20.625\nX=2.8125; Y=21.09375\n" +
                   "X=1.875; Y=21.5625\nX=0.9375; Y=21.5625\nX=0; Y=22.03125\nX=-0.9375; Y=22.5\nX=-1.40625; Y=22.5\nX=-2.34375; Y=22.96875\n" +
                   "X=-3.28125; Y=23.4375\nX=-4.21875; Y=23.4375\nX=-5.15625; Y=23.90625\nX=-5.625; Y=23.90625\nX=-6.5625; Y=24.375\n" +
                   "X=-7.5; Y=24.375\nX=-7.5; Y=24.84375\nX=-7.96875; Y=24.84375\nX=-8.4375; Y=24.84375\nX=-8.90625; Y=24.375\n" +
                   "X=-9.375; Y=23.4375\nX=-9.375; Y=22.96875\nX=-9.84375; Y=22.03125\nX=-10.3125; Y=21.09375\nX=-10.78125; Y=20.15625\n" +
                   "X=-11.25; Y=19.21875\nX=-11.71875; Y=18.28125\nX=-12.1875; Y=17.34375\nX=-12.65625; Y=16.40625\nX=-13.125; Y=15.46875\n" +
                   "X=-13.59375; Y=14.53125\nX=-15.46875; Y=12.65625\nX=-15.9375; Y=12.1875\nX=-16.40625; Y=11.71875\nX=-17.34375; Y=11.25\n" +
                   "X=-17.8125; Y=10.78125\nX=-18.75; Y=10.3125\nX=-19.21875; Y=9.84375\nX=-20.15625; Y=9.375\nX=-20.625; Y=8.90625\n" +
                   "X=-21.09375; Y=8.4375\nX=-21.5625; Y=8.4375\nX=-21.5625; Y=7.96875\nEnd Shape\nEnd Irregular ROI\n" +
                   "Begin Elliptical ROI\nBuild version=\"2.0_a\"\nAnnotation=\"\"\nImage source=\"/home/analyst/test2\"\n" +
                   "Slice=1\nCreated  \"10 Feb 2003 11:16:55.556 Greenwich Mean Time\" by Operator ID=\"analyst\"\n" +
                   "Statistics: Area=452.389342; Mean=95.197991; Std Dev=26.546559; Min=33; Max=145\nBegin Shape\n" +
                   "X=0; Y=0; A=12; B=12; Theta=0\nEnd Shape\nEnd Elliptical ROI\nBegin Rectangular ROI\n" +
                   "Build version=\"2.0_a\"\nAnnotation=\"\"\nImage source=\"/home/analyst/test2\"\nSlice=1\n" +
                   "Created  \"13 Jan 2003 16:21:17.232 Greenwich Mean Time\" by Operator ID=\"analyst\"\n" +
                   "Statistics: Area=576; Mean=97.945679; Std Dev=26.169335; Min=33; Max=145\nBegin Shape\n" +
                   "X=-12; Y=-12; Width=24; Height=24\nEnd Shape\nEnd Rectangular ROI\n" +
                   "Begin Elliptical ROI\nBuild version=\"2.0_a\"\nAnnotation=\"\"\nImage source=\"/home/analyst/test2\"\n" +
                   "Slice=1\nCreated  \"13 Jan 2003 16:21:17.723 Greenwich Mean Time\" by Operator ID=\"analyst\"\n" +
                   "Deleted  \"10 Feb 2003 11:21:47.199 Greenwich Mean Time\" by Operator ID=\"analyst\"\n" +
                   "Statistics: Area=452.389342; Mean=5.134312; Std Dev=3.520093; Min=0; Max=17\nBegin Shape\n" +
                   "X=-57.1875; Y=-90.46875; A=12; B=12; Theta=0\nEnd Shape\nEnd Elliptical ROI\n" +
                   "Begin CurvedLine ROI\nBuild version=\"2.0_a\"\nAnnotation=\"\"\nImage source=\"/home/analyst/test2\"\n" +
                   "Slice=2\nCreated  \"13 Jan 2003 16:21:48.839 Greenwich Mean Time\" by Operator ID=\"analyst\"\n" +
                   "Statistics: Area=0; Mean=99.805989; Std Dev=44.853343; Min=0; Max=328; Length=175.20089\nBegin Shape\n" +
                   "Points=76\nX=44.0625; Y=-40.3125\nX=44.0625; Y=-42.1875\nX=39.84375; Y=-47.8125\nX=39.375; Y=-48.28125\n" +
                   "X=38.90625; Y=-48.75\nX=38.4375; Y=-49.21875\nX=37.96875; Y=-49.6875\nX=37.03125; Y=-50.15625\n" +
                   "X=36.5625; Y=-50.15625\nX=36.09375; Y=-50.625\nX=35.15625; Y=-50.625\nX=34.21875; Y=-50.625\n" +
                   "X=33.28125; Y=-50.625\nX=32.34375; Y=-50.625\nX=31.40625; Y=-50.625\nX=30.9375; Y=-50.625\nX=30; Y=-50.625\n" +
                   "X=29.0625; Y=-50.15625\nX=28.125; Y=-49.6875\nX=27.1875; Y=-49.21875\nX=26.71875; Y=-48.75\nX=26.25; Y=-48.28125\n" +
                   "X=25.78125; Y=-47.8125\nX=25.3125; Y=-46.875\nX=24.84375; Y=-46.40625\nX=24.375; Y=-45.46875\nX=22.5; Y=-42.65625\n" +
                   "X=22.03125; Y=-41.71875\nX=21.09375; Y=-38.90625\nX=20.15625; Y=-36.09375\nX=18.28125; Y=-34.21875\n" +
                   "X=17.34375; Y=-31.40625\nX=16.40625; Y=-28.59375\nX=14.53125; Y=-25.78125\nX=14.0625; Y=-24.84375\n" +
                   "X=13.125; Y=-22.03125\nX=12.1875; Y=-19.21875\nX=11.25; Y=-16.40625\nX=0.9375; Y=-1.40625\nX=-0.9375; Y=0.46875\n" +
                   "X=-1.875; Y=3.28125\nX=-3.75; Y=5.15625\nX=-5.625; Y=7.96875\nX=-7.5; Y=9.84375\nX=-9.375; Y=11.71875\n" +
                   "X=-11.25; Y=13.59375\nX=-13.125; Y=16.40625\nX=-15.9375; Y=18.28125\nX=-17.8125; Y=20.15625\nX=-20.625; Y=22.03125\n" +
                   "X=-22.5; Y=23.90625\nX=-26.25; Y=25.78125\nX=-28.125; Y=27.65625\nX=-30.9375; Y=28.59375\nX=-33.75; Y=30.46875\n" +
                   "X=-35.625; Y=32.34375\nX=-38.4375; Y=33.28125\nX=-41.25; Y=34.21875\nX=-44.0625; Y=35.15625\nX=-46.875; Y=36.09375\n" +
                   "X=-49.6875; Y=37.96875\nX=-52.5; Y=38.90625\nX=-53.4375; Y=39.375\nX=-56.25; Y=40.3125\nX=-57.1875; Y=40.78125\n" +
                   "X=-60; Y=41.71875\nX=-60.9375; Y=42.1875\nX=-63.75; Y=43.125\nX=-64.6875; Y=43.59375\nX=-67.5; Y=44.53125\n" +
                   "X=-68.4375; Y=44.53125\nX=-71.25; Y=45.46875\nX=-72.65625; Y=45.46875\nX=-77.8125; Y=45.46875\n" +
                   "X=-78.75; Y=45.46875\nX=-79.21875; Y=45.46875\nEnd Shape\nEnd CurvedLine ROI\n" +
                   "Begin Rectangular ROI\nBuild version=\"2.0_a\"\nAnnotation=\"\"\nImage source=\"/home/analyst/test2\"\n" +
                   "Slice=2\nCreated  \"13 Jan 2003 16:21:45.638 Greenwich Mean Time\" by Operator ID=\"analyst\"\n" +
                   "Statistics: Area=576; Mean=104.886963; Std Dev=66.050645; Min=10; Max=705\nBegin Shape\n" +
                   "X=-12; Y=-12; Width=24; Height=24\nEnd Shape\nEnd Rectangular ROI\n";

   /**
    * Parsing test sample Dispim ROI data.
    */
   private final static String SAMPLE_DISPIM_DATA =
           "Rectangular_region Name=\" \" Image=\"VC_2205_MONTH_1_83_00001_GR_0000 slice 1\" \n" +
                   "X0=-0.94 Y0=-0.94 Width=15.00 Height=15.00 \n" +
                   "End_region\n" +
                   "Rectangular_region Name=\" \" Image=\"VC_2205_MONTH_1_83_00001_GR_0000 slice 1\" \n" +
                   "X0=120.00 Y0=120.00 Width=15.00 Height=15.00 \n" +
                   "End_region\n" +
                   "Elliptical_region Name=\" \" Image=\"VC_2205_MONTH_1_83_00001_GR_0000 slice 2\" \n" +
                   "EX0=13.12 EY0=19.69 EA=15.00 EB=20.00  ROT=0.00\n" +
                   "End_region\n" +
                   "Irregular_region Name=\" \" Image=\"VC_2205_MONTH_1_83_00001_GR_0000 slice 3\" \n" +
                   "Points=28\n" +
                   "0.94 0.94\n" +
                   "0.00 0.94\n" +
                   "1.88 0.00\n" +
                   "5.62 0.94\n" +
                   "6.56 0.94\n" +
                   "8.44 0.94\n" +
                   "11.25 1.88\n" +
                   "12.19 1.88\n" +
                   "14.06 1.88\n" +
                   "15.00 2.81\n" +
                   "15.00 4.69\n" +
                   "15.00 6.56\n" +
                   "15.00 8.44\n" +
                   "15.00 11.25\n" +
                   "15.00 13.12\n" +
                   "15.00 14.06\n" +
                   "15.00 15.00\n" +
                   "15.00 16.88\n" +
                   "13.12 16.88\n" +
                   "11.25 16.88\n" +
                   "9.38 16.88\n" +
                   "8.44 16.88\n" +
                   "5.62 16.88\n" +
                   "4.69 16.88\n" +
                   "3.75 16.88\n" +
                   "1.88 16.88\n" +
                   "0.94 16.88\n" +
                   "0.00 16.88\n" +
                   "End_region\n" +
                   "Irregular_region Name=\" \" Image=\"VC_2205_MONTH_1_83_00001_GR_0000 slice 3\" \n" +
                   "Points=292\n" +
                   "132.19 80.62\n" +
                   "134.06 80.62\n" +
                   "133.12 81.56\n" +
                   "134.06 82.50\n" +
                   "135.00 83.44\n" +
                   "135.00 85.31\n" +
                   "135.94 86.25\n" +
                   "135.00 87.19\n" +
                   "134.06 88.12\n" +
                   "134.06 90.00\n" +
                   "133.12 90.94\n" +
                   "132.19 91.88\n" +
                   "131.25 91.88\n" +
                   "130.31 92.81\n" +
                   "129.38 92.81\n" +
                   "128.44 91.88\n" +
                   "127.50 92.81\n" +
                   "127.50 93.75\n" +
                   "128.44 94.69\n" +
                   "129.38 94.69\n" +
                   "130.31 95.62\n" +
                   "129.38 95.62\n" +
                   "128.44 94.69\n" +
                   "127.50 95.62\n" +
                   "126.56 96.56\n" +
                   "126.56 97.50\n" +
                   "125.62 98.44\n" +
                   "125.62 102.19\n" +
                   "126.56 103.12\n" +
                   "126.56 106.88\n" +
                   "126.56 107.81\n" +
                   "126.56 110.62\n" +
                   "125.62 111.56\n" +
                   "124.69 112.50\n" +
                   "124.69 113.44\n" +
                   "123.75 114.38\n" +
                   "123.75 114.38\n" +
                   "124.69 115.31\n" +
                   "123.75 115.31\n" +
                   "122.81 116.25\n" +
                   "121.88 116.25\n" +
                   "120.94 117.19\n" +
                   "120.94 118.12\n" +
                   "120.00 119.06\n" +
                   "120.00 120.00\n" +
                   "120.94 120.94\n" +
                   "120.00 121.88\n" +
                   "120.00 122.81\n" +
                   "120.94 123.75\n" +
                   "120.00 124.69\n" +
                   "120.94 125.62\n" +
                   "120.94 130.31\n" +
                   "121.88 131.25\n" +
                   "120.94 132.19\n" +
                   "120.94 133.12\n" +
                   "121.88 134.06\n" +
                   "121.88 136.88\n" +
                   "122.81 137.81\n" +
                   "125.62 137.81\n" +
                   "125.62 138.75\n" +
                   "124.69 139.69\n" +
                   "126.56 139.69\n" +
                   "127.50 140.62\n" +
                   "128.44 141.56\n" +
                   "129.38 141.56\n" +
                   "130.31 142.50\n" +
                   "131.25 142.50\n" +
                   "132.19 141.56\n" +
                   "133.12 141.56\n" +
                   "134.06 142.50\n" +
                   "135.00 142.50\n" +
                   "135.94 141.56\n" +
                   "139.69 141.56\n" +
                   "140.62 142.50\n" +
                   "140.62 143.44\n" +
                   "141.56 143.44\n" +
                   "141.56 144.38\n" +
                   "142.50 145.31\n" +
                   "146.25 145.31\n" +
                   "147.19 146.25\n" +
                   "147.19 147.19\n" +
                   "148.12 147.19\n" +
                   "148.12 149.06\n" +
                   "149.06 150.00\n" +
                   "150.00 150.00\n" +
                   "150.00 150.94\n" +
                   "149.06 151.88\n" +
                   "149.06 152.81\n" +
                   "150.00 153.75\n" +
                   "150.00 155.62\n" +
                   "150.94 155.62\n" +
                   "150.94 157.50\n" +
                   "150.00 158.44\n" +
                   "150.00 160.31\n" +
                   "150.94 161.25\n" +
                   "150.00 162.19\n" +
                   "149.06 163.12\n" +
                   "148.12 164.06\n" +
                   "148.12 165.00\n" +
                   "147.19 165.94\n" +
                   "147.19 166.88\n" +
                   "146.25 167.81\n" +
                   "142.50 167.81\n" +
                   "142.50 168.75\n" +
                   "141.56 167.81\n" +
                   "140.62 166.88\n" +
                   "140.62 165.94\n" +
                   "139.69 165.00\n" +
                   "138.75 164.06\n" +
                   "137.81 163.12\n" +
                   "136.88 162.19\n" +
                   "135.94 161.25\n" +
                   "135.00 160.31\n" +
                   "135.00 159.38\n" +
                   "134.06 158.44\n" +
                   "133.12 157.50\n" +
                   "132.19 156.56\n" +
                   "132.19 155.62\n" +
                   "131.25 154.69\n" +
                   "131.25 153.75\n" +
                   "130.31 153.75\n" +
                   "129.38 152.81\n" +
                   "128.44 151.88\n" +
                   "127.50 150.94\n" +
                   "126.56 150.00\n" +
                   "125.62 149.06\n" +
                   "120.94 149.06\n" +
                   "120.94 148.12\n" +
                   "120.00 147.19\n" +
                   "118.12 147.19\n" +
                   "118.12 148.12\n" +
                   "117.19 149.06\n" +
                   "116.25 149.06\n" +
                   "116.25 148.12\n" +
                   "115.31 147.19\n" +
                   "116.25 146.25\n" +
                   "116.25 145.31\n" +
                   "115.31 144.38\n" +
                   "114.38 143.44\n" +
                   "113.44 144.38\n" +
                   "113.44 145.31\n" +
                   "112.50 146.25\n" +
                   "113.44 147.19\n" +
                   "114.38 147.19\n" +
                   "114.38 148.12\n" +
                   "111.56 148.12\n" +
                   "110.62 147.19\n" +
                   "109.69 146.25\n" +
                   "109.69 145.31\n" +
                   "106.88 145.31\n" +
                   "106.88 148.12\n" +
                   "105.94 148.12\n" +
                   "105.00 149.06\n" +
                   "105.94 150.00\n" +
                   "105.94 150.94\n" +
                   "105.00 151.88\n" +
                   "104.06 151.88\n" +
                   "103.12 152.81\n" +
                   "102.19 152.81\n" +
                   "101.25 153.75\n" +
                   "100.31 153.75\n" +
                   "99.38 154.69\n" +
                   "99.38 155.62\n" +
                   "98.44 156.56\n" +
                   "97.50 156.56\n" +
                   "96.56 157.50\n" +
                   "96.56 158.44\n" +
                   "95.62 159.38\n" +
                   "94.69 160.31\n" +
                   "93.75 161.25\n" +
                   "92.81 162.19\n" +
                   "91.88 163.12\n" +
                   "90.94 163.12\n" +
                   "90.00 162.19\n" +
                   "89.06 162.19\n" +
                   "88.12 163.12\n" +
                   "88.12 164.06\n" +
                   "87.19 164.06\n" +
                   "86.25 163.12\n" +
                   "86.25 161.25\n" +
                   "87.19 160.31\n" +
                   "87.19 159.38\n" +
                   "86.25 158.44\n" +
                   "86.25 151.88\n" +
                   "85.31 150.94\n" +
                   "85.31 146.25\n" +
                   "86.25 145.31\n" +
                   "88.12 145.31\n" +
                   "89.06 144.38\n" +
                   "90.94 144.38\n" +
                   "91.88 145.31\n" +
                   "92.81 144.38\n" +
                   "92.81 142.50\n" +
                   "93.75 142.50\n" +
                   "93.75 141.56\n" +
                   "94.69 140.62\n" +
                   "97.50 140.62\n" +
                   "98.44 141.56\n" +
                   "100.31 141.56\n" +
                   "101.25 142.50\n" +
                   "103.12 142.50\n" +
                   "104.06 141.56\n" +
                   "104.06 140.62\n" +
                   "105.00 140.62\n" +
                   "105.94 139.69\n" +
                   "106.88 138.75\n" +
                   "107.81 138.75\n" +
                   "108.75 139.69\n" +
                   "109.69 139.69\n" +
                   "109.69 137.81\n" +
                   "110.62 136.88\n" +
                   "110.62 135.94\n" +
                   "111.56 135.00\n" +
                   "111.56 133.12\n" +
                   "112.50 132.19\n" +
                   "112.50 129.38\n" +
                   "113.44 128.44\n" +
                   "113.44 126.56\n" +
                   "112.50 125.62\n" +
                   "112.50 124.69\n" +
                   "113.44 123.75\n" +
                   "113.44 119.06\n" +
                   "112.50 118.12\n" +
                   "112.50 117.19\n" +
                   "111.56 116.25\n" +
                   "111.56 115.31\n" +
                   "110.62 114.38\n" +
                   "109.69 113.44\n" +
                   "108.75 112.50\n" +
                   "107.81 111.56\n" +
                   "107.81 108.75\n" +
                   "106.88 107.81\n" +
                   "106.88 103.12\n" +
                   "107.81 102.19\n" +
                   "107.81 98.44\n" +
                   "106.88 97.50\n" +
                   "106.88 95.62\n" +
                   "105.94 94.69\n" +
                   "106.88 93.75\n" +
                   "105.94 92.81\n" +
                   "105.00 92.81\n" +
                   "105.00 91.88\n" +
                   "104.06 90.94\n" +
                   "103.12 90.00\n" +
                   "102.19 89.06\n" +
                   "101.25 88.12\n" +
                   "102.19 87.19\n" +
                   "101.25 86.25\n" +
                   "100.31 85.31\n" +
                   "99.38 84.38\n" +
                   "100.31 83.44\n" +
                   "101.25 83.44\n" +
                   "102.19 84.38\n" +
                   "103.12 85.31\n" +
                   "104.06 85.31\n" +
                   "105.00 86.25\n" +
                   "105.94 87.19\n" +
                   "107.81 87.19\n" +
                   "108.75 88.12\n" +
                   "109.69 89.06\n" +
                   "110.62 89.06\n" +
                   "110.62 90.94\n" +
                   "111.56 90.94\n" +
                   "111.56 90.00\n" +
                   "112.50 89.06\n" +
                   "113.44 88.12\n" +
                   "113.44 95.62\n" +
                   "114.38 96.56\n" +
                   "114.38 98.44\n" +
                   "115.31 99.38\n" +
                   "116.25 100.31\n" +
                   "117.19 100.31\n" +
                   "118.12 99.38\n" +
                   "119.06 98.44\n" +
                   "120.00 97.50\n" +
                   "120.00 96.56\n" +
                   "120.94 95.62\n" +
                   "120.94 89.06\n" +
                   "121.88 88.12\n" +
                   "122.81 88.12\n" +
                   "123.75 89.06\n" +
                   "124.69 88.12\n" +
                   "125.62 88.12\n" +
                   "124.69 87.19\n" +
                   "125.62 86.25\n" +
                   "126.56 85.31\n" +
                   "127.50 84.38\n" +
                   "128.44 83.44\n" +
                   "129.38 83.44\n" +
                   "130.31 82.50\n" +
                   "131.25 81.56\n" +
                   "132.19 81.56\n" +
                   "End_region\n";

   /**
    * Constructor.
    *
    * @param reader       the stream to read from as a character stream (NOT a byte stream!).
    * @param pixelWidth   the image pixel width; used for reading in dispim ROIs; can be null if it is known that no dispim ROIs will be read in.
    * @param pixelHeight  the image pixel height; used for reading in dispim ROIs; can be null if it is known that no dispim ROIs will be read in.
    * @param numRows      the total number of rows in the image; used for reading in dispim ROIs; can be null if it is known that no dispim ROIs will be read in.
    * @param numColumns   the total number of columns in the image; used for reading in dispim ROIs; can be null if it is known that no dispim ROIs will be read in.
    */
   ROIStreamTokenizer(Reader reader, Float pixelWidth, Float pixelHeight, Integer numRows, Integer numColumns)
   {
      super(reader);
      this.pixelWidth = pixelWidth;
      this.pixelHeight = pixelHeight;
      this.numRows = numRows;
      this.numColumns = numColumns;
      // Words are returned in lower case, so every keyword comparison must ignore case. Quoted
      // strings are not affected by lowercase mode.
      this.lowerCaseMode(true);
      // StreamTokenizer treats '/' as a comment character by default. Making it ordinary stops
      // path text outside quotes from cutting off the rest of the line.
      this.ordinaryChar(FORWARDSLASHCHAR);
      this.ordinaryChar(BACKSLASHCHAR);
      // The colon and semicolon separate the statistics fields and must come back as
      // single-character tokens.
      this.ordinaryChar(COLONCHAR);
      // The underscore is made a word character so that dispim keywords like "Rectangular_region"
      // and "End_region" come back as one word.
      this.wordChars(UNDERSCORECHAR, UNDERSCORECHAR);
      this.eolIsSignificant(false);
      // Numbers are parsed into nval. Exponents are not handled by the tokenizer, so getNumber
      // repairs them.
      this.parseNumbers();
      // Inside quotes StreamTokenizer processes backslash escapes, so a doubled backslash in the
      // file gives a single one in sval. getEscapedPath redoes the doubling before the checksum is
      // updated.
      this.quoteChar(QUOTECHAR);
      // The checksum accumulator exists only when checksums are required. Every update elsewhere
      // checks for null first.
      if (Startup.checksumsRequired())
         this.checksum = new java.util.zip.Adler32(); // for validating ROIs
   }

   /**
    * Reads the next ROI from the stream.
    * <p>
    * The stream at this point should be set ready to read the "Begin ..." token, just immediately
    * before reading all the ROI data.
    *
    * @return the ROI read from the stream.
    * @throws IOException if there is a problem reading from the stream.
    * @throws EOFException at the end of the stream, or when the closing checksum has been read.
    */
   ROI getROI()
           throws IOException, EOFException
   {
      ROI roi = null;
      int nextToken = this.nextToken(); // read first token in preparation for matching

      // When checksums are required, hitting the end of the stream before the checksum block is an
      // error, not a normal end of file.
      if (nextToken == StreamTokenizer.TT_EOF) // end of file
      {
         if (Startup.checksumsRequired())
            throw new IOException("ROI file checksum not found");
         else
            throw new EOFException("end of ROI file");
      }

      // Dispim regions are recognised by their first word and have no "Begin" keyword, so they
      // must be tested before the "Begin" check below.
      if ((nextToken == StreamTokenizer.TT_WORD) &&
              (this.sval.compareToIgnoreCase(RECTANGULAR_REGION_TOKEN) == 0 ||
                      this.sval.compareToIgnoreCase(ELLIPTICAL_REGION_TOKEN) == 0 ||
                      this.sval.compareToIgnoreCase(IRREGULAR_REGION_TOKEN) == 0))
                 {
         return this.readDispimROI();
      }

      if ((nextToken != StreamTokenizer.TT_WORD) ||
              (this.sval.compareToIgnoreCase(BEGINTOKEN) != 0))
         throw new IOException("keyword " + BEGINTOKEN + " expected; got " + this.toString());

      // at this point we have read keyword "Begin"
      // next we need to get a word, which will be the ROI type, or a checksum keyword if we
      // are at the end of the list.
      if (this.nextToken() != StreamTokenizer.TT_WORD)
         throw new IOException(this.toString() + " is not a recognised ROI type/checksum descriptor");

      if (CHECKSUMTOKEN.compareToIgnoreCase(this.sval) == 0) // checksum
      {
         if (this.nextToken() != StreamTokenizer.TT_NUMBER)
            throw new IOException("expected numerical value while parsing checksum; got " + this.toString());
         // The stored checksum is compared as a long only when checksums are required. If they are
         // not required, the value is read and ignored, and this.checksum is null here.
         if (Startup.checksumsRequired() && (long) this.nval != this.checksum.getValue())
            throw new IOException("invalid checksum");
         if (this.nextToken() != StreamTokenizer.TT_WORD)
            throw new IOException("expected token " + ENDTOKEN + " while parsing checksum; got " + this.toString());
         // ignore "checksum" word
         if (this.nextToken() != StreamTokenizer.TT_WORD)
            throw new IOException("expected token " + CHECKSUMTOKEN + " while parsing checksum; got " + this.toString());
         // checksum found OK
         throw new EOFException("end of ROI file (checksum found)");
      } else // we have got a ROI
      {
         // now get an instance of the right kind of ROI
         Class[] classes = ROI.getClasses();

         // Each registered ROI class is instantiated in turn just to compare its description with
         // the type word. The first class whose description matches (ignoring case) is the one
         // used.
         for (int i = 0; i < classes.length; i++)
         {
            try
            {
               ROI roi1 = (ROI) classes[i].newInstance();
               if (roi1.getDescription().compareToIgnoreCase(this.sval) == 0)
               {
                  roi = roi1;
                  break;
               }
            }
            catch (InstantiationException e)
            {
               throw new IOException("couldn't instantiate a " + this.sval + " ROI: " + e.getMessage());
            }
            catch (IllegalAccessException e)
            {
               throw new IOException("couldn't instantiate a " + this.sval + " ROI: " + e.getMessage() +
                       "(Illegal Access)");
            }
         }

         if (roi == null)
            throw new IOException("unknown ROI type encountered: " + this.sval);

         // now read the description
         if ((this.nextToken() != StreamTokenizer.TT_WORD) ||
                 (this.sval.compareToIgnoreCase(ROITOKEN) != 0))
            throw new IOException("keyword " + ROITOKEN + " expected; got " + this.toString());

         // now read in ROI data
         try
         {
            // Keyword order inside a ROI is free. Each known keyword hands off to its own reader,
            // and unknown words are skipped silently.
            while (true) // left by returning the finished ROI or by an Exception
            {
               nextToken = this.nextToken();
               switch (nextToken)
               {
                  case StreamTokenizer.TT_WORD:
                     if (this.sval.compareToIgnoreCase(BUILDTOKEN) == 0)
                        roi.setSavedBuildVersion(this.getBuildVersion());

                     else if (this.sval.compareToIgnoreCase(IMAGETOKEN) == 0)
                        roi.setSavedImageSource(this.getImageSource());

                     else if (this.sval.compareToIgnoreCase(SLICETOKEN) == 0)
                        roi.setSlice(this.getSlice() - 1); // back to zero-based counting

                     else if (this.sval.compareToIgnoreCase(ANNOTATIONTOKEN) == 0)
                        roi.setAnnotation(this.getAnnotation());

                     else if (this.sval.compareToIgnoreCase(COLOURTOKEN) == 0)
                        roi.setUserColour(this.getUserColour());

                     else if (this.sval.compareToIgnoreCase(HistoryType.CREATE.toString().trim()) == 0)
                     {
                        HistoryItem item = new HistoryItem(HistoryType.CREATE, this.getDateTime(), this.getOperatorID());
                        roi.setCreationHistory(item);
                        // The checksum is updated with the HistoryItem's string form rather than
                        // the raw text, so the writer must produce identical text.
                        if (this.checksum != null)
                           this.checksum.update(item.toString().getBytes("UTF-8"));
                     } else if (this.sval.compareToIgnoreCase(HistoryType.MODIFY.toString().trim()) == 0)
                     {
                        HistoryItem item = new HistoryItem(HistoryType.MODIFY, this.getDateTime(), this.getOperatorID());
                        roi.addModificationHistoryItem(item);
                        if (this.checksum != null)
                           this.checksum.update(item.toString().getBytes("UTF-8"));
                     } else if (this.sval.compareToIgnoreCase(HistoryType.DELETE.toString().trim()) == 0)
                     {
                        HistoryItem item = new HistoryItem(HistoryType.DELETE, this.getDateTime(), this.getOperatorID());
                        roi.setDeletionHistory(item);
                        roi.setState(ROIState.DELETED);
                        if (this.checksum != null)
                           this.checksum.update(item.toString().getBytes("UTF-8"));
                     } else if (this.sval.compareToIgnoreCase(STATISTICSTOKEN) == 0)
                        roi.setSavedStats(this.getStatistics());

                     else if (this.sval.compareToIgnoreCase(BEGINTOKEN) == 0)
                        this.setShape(roi);

                     else if (this.sval.compareToIgnoreCase(ENDTOKEN) == 0)
                     {
                        this.getEndROI(roi);
                        return roi; // no more data to be read for this ROI
                     }
                     break;
                  case StreamTokenizer.TT_NUMBER:
                     // With assertions disabled, stray numbers and other characters are skipped
                     // without error.
                     assert (false) : "unexpected numerical value at " + this.toString();
                     break;

                  case StreamTokenizer.TT_EOF:
                     throw new IOException("incomplete ROI");

                  // End of line is not significant, so this token never appears; the case does no
                  // harm.
                  case '\n':
                     break;

                  default:
                     assert (false) : "unexpected word (type=" + nextToken + ") in ROI stream: " + this.toString();
               }
            }
         }
         catch (EOFException e)
         {
            if (Startup.checksumsRequired())
               throw new IOException("ROI file checksum not found");
            else
               throw new EOFException("end of ROIs: " + e.getMessage());
         }
         catch (IOException e)
         {
            throw new IOException("IOException parsing ROIs: " + e.getMessage());
         }
      }
   }

   /**
    * Gets the build version of the saved ROI.
    *
    * @return the build version of the saved ROI.
    * @throws IOException if there is a problem reading from the stream.
    */
   String getBuildVersion()
           throws IOException
   {
      if ((this.nextToken() != StreamTokenizer.TT_WORD) ||
              (this.sval.compareToIgnoreCase(VERSIONTOKEN) != 0))
         throw new IOException("expected Keyword \"" + VERSIONTOKEN + "\"; got" + this.toString());

      if (this.nextToken() != EQUALSCHAR)
         throw new IOException("expected \"=\" while parsing Build version, got " + this.toString());
      if (this.nextToken() != QUOTECHAR)
         throw new IOException("expected quotation mark while parsing Build version, got " + this.toString());
      if (this.checksum != null)
         this.checksum.update(this.sval.getBytes("UTF-8"));
      return this.sval;
   }

   /**
    * Gets the image source of the saved ROI.
    *
    * @return the image source of the saved ROI.
    * @throws IOException if there is a problem reading from the stream.
    */
   String getImageSource()
           throws IOException
   {
      if ((this.nextToken() != StreamTokenizer.TT_WORD) ||
              (this.sval.compareToIgnoreCase(SOURCETOKEN) != 0))
         throw new IOException("expected Keyword \"" + SOURCETOKEN + "\"; got" + this.toString());
      if (this.nextToken() != EQUALSCHAR)
         throw new IOException("expected \"=\" while parsing Image Source, got " + this.toString());
      if (this.nextToken() != QUOTECHAR)
         throw new IOException("expected quotation mark while parsing Image Source, got " + this.toString());
      // The path is hashed in its escaped form so the hash matches the text as written, since the
      // quote parsing has collapsed doubled backslashes.
      if (this.checksum != null)
         this.checksum.update(getEscapedPath(this.sval).getBytes("UTF-8"));
      return this.sval;
   }

   /**
    * Escapes the backslashes in a path.
    *
    * @param s the string which contains the path.
    * @return the path with each backslash that is not followed by another backslash (and is not the last character) doubled.
    */
   static String getEscapedPath(String s)
   {
      StringBuffer buffer = new StringBuffer();

      int length = s.length();
      for (int i = 0; i < length; i++)
      {
         char charAt = s.charAt(i);
         buffer.append(charAt);

         // A lone backslash is doubled, but a backslash already followed by another, or a trailing
         // backslash, is copied as it is. For example, "a\b" becomes "a\\b", while "a\\b" is
         // unchanged.
         if ((charAt == BACKSLASHCHAR) && ((i != length - 1) && (s.charAt(i + 1) != BACKSLASHCHAR)))
         {
            buffer.append(charAt);  // double a lone backslash
         }
      }

      return buffer.toString();
   }

   /**
    * Gets the slice number for the saved ROI, as written in the stream.
    * <p>
    * The number is one-based in the ROI text representation; it is returned unchanged.
    *
    * @return the slice number for the saved ROI.
    * @throws IOException if there is a problem reading from the stream.
    */
   int getSlice()
           throws IOException
   {
      if (this.nextToken() != EQUALSCHAR)
         throw new IOException("expected \"=\" while reading slice number, got " + this.toString());

      if (this.nextToken() != StreamTokenizer.TT_NUMBER)
         throw new IOException("expected numerical value while parsing Slice; got " + this.toString());
      if (this.checksum != null)
         this.checksum.update(Integer.toString((int) this.nval).getBytes("UTF-8"));
      return (int) this.nval;
   }

   /**
    * Gets the ROI annotation of the saved ROI.
    *
    * @return the ROI annotation of the saved ROI.
    * @throws IOException if there is a problem reading from the stream.
    */
   String getAnnotation()
           throws IOException
   {
      if (this.nextToken() != EQUALSCHAR)
         throw new IOException("expected \"=\" while reading annotation, got " + this.toString());
      if (this.nextToken() != QUOTECHAR)
         throw new IOException("expected quotation mark while reading annotation, got " + this.toString());
      // The annotation is trimmed both for the checksum and for the returned value, so leading and
      // trailing spaces are never kept.
      if (this.checksum != null)
         this.checksum.update(this.sval.trim().getBytes("UTF-8"));
      return this.sval.trim();
   }

   /**
    * Gets the ROI user colour of the saved ROI.
    *
    * @return the ROI user colour of the saved ROI.
    * @throws IOException if there is a problem reading from the stream.
    */
   byte getUserColour()
           throws IOException
   {
      if (this.nextToken() != EQUALSCHAR)
         throw new IOException("expected \"=\" while reading ROI colour, got " + this.toString());

      if (this.nextToken() != StreamTokenizer.TT_NUMBER)
         throw new IOException("expected numerical value while parsing Colour; got " + this.toString());
      // The checksum uses the value narrowed to a byte, before the range check below.
      if (this.checksum != null)
         this.checksum.update(Byte.toString((byte) (int) this.nval).getBytes("UTF-8"));

      // colour numbers out of range fall back to 0
      int i = (int) this.nval;
      // The test allows i equal to getNChoosableColours(), so that value is accepted as well as 0
      // up to it.
      if (i < 0 || i > ROIState.getNChoosableColours())
         i = 0;
      return (byte) i;
   }

   /**
    * Gets the operator ID of the user in the saved ROI.
    *
    * @return the operatorID of the user in the saved ROI.
    * @throws IOException if there is a problem reading from the stream.
    */
   String getOperatorID()
           throws IOException
   {
      if ((this.nextToken() != StreamTokenizer.TT_WORD) ||
              (this.sval.compareToIgnoreCase(BYTOKEN) != 0))
         throw new IOException("expected Keyword \"BY\"; got " + this.toString());

      if ((this.nextToken() != StreamTokenizer.TT_WORD) ||
              (this.sval.compareToIgnoreCase(OPERATORTOKEN) != 0))
         throw new IOException("expected Keyword \"OPERATOR\"; got " + this.toString());

      if ((this.nextToken() != StreamTokenizer.TT_WORD) ||
              (this.sval.compareToIgnoreCase(IDTOKEN) != 0))
         throw new IOException("expected Keyword \"ID\"; got " + this.toString());
      if (this.nextToken() != EQUALSCHAR)
         throw new IOException("expected \"=\" while parsing Operator ID, got " + this.toString());
      if (this.nextToken() != QUOTECHAR)
         throw new IOException("expected quotation mark while parsing Operator ID, got " + this.toString());
      return this.sval;
   }

   /**
    * Gets the ROI date and time of the saved ROI.
    *
    * @return the ROI date and time of the saved ROI, or null if it could not be parsed.
    * @throws IOException if there is a problem reading from the stream.
    */
   Date getDateTime()
           throws IOException
   {
      if (this.nextToken() != QUOTECHAR)
         throw new IOException("expected \" while parsing date/time, got " + this.toString());
      try
      {
         // The current date format is tried first, then the older one. If neither parses, the
         // history item gets a null date instead of failing the read.
         return HistoryItem.dateTimeFormat.parse(this.sval);
      }
      catch (ParseException e)
      {
         try
         {
            return HistoryItem.dateTimeFormatVersion1.parse(this.sval);
         }
         catch (ParseException e1)
         {
            return (Date) null;
         }
      }
   }

   /**
    * Gets the ROIStats of the saved ROI. Only the area is required; mean, standard deviation,
    * minimum, maximum and length may follow it.
    *
    * @return the ROIStats of the saved ROI. This may be null, if the statistics could not be retrieved.
    * @throws IOException if there is a problem reading from the stream.
    */
   ROIStats getStatistics()
           throws IOException
   {
      if (this.nextToken() != COLONCHAR)
         throw new IOException("expected \":\" while reading Statistics, got " + this.toString());

      int nextToken = this.nextToken();
      // The words "error getting Statistics" stand in place of values and produce null statistics.
      if ((nextToken == StreamTokenizer.TT_WORD) &&
              (this.sval.compareToIgnoreCase(ERROR_WORD) == 0))
      {
         if ((this.nextToken() != StreamTokenizer.TT_WORD) ||
                 (this.sval.compareToIgnoreCase(GETTING_WORD) != 0))
            throw new IOException("expected Keyword \"" + GETTING_WORD + "\"; got" + this.toString());
         if ((this.nextToken() != StreamTokenizer.TT_WORD) ||
                 (this.sval.compareToIgnoreCase(STATISTICSTOKEN) != 0))
            throw new IOException("expected Keyword \"" + STATISTICSTOKEN + "\"; got" + this.toString());
         return (ROIStats) null;
      } else if ((nextToken != StreamTokenizer.TT_WORD) ||
              (this.sval.compareToIgnoreCase(AREATOKEN) != 0))
         throw new IOException("expected Keyword \"" + AREATOKEN + "\"; got" + this.toString());
      else
      {
         if (this.nextToken() != EQUALSCHAR)
            throw new IOException("expected \"=\" while reading Area statistic, got " + this.toString());
         double area = this.getNumber("Area statistic");
         // With only the area present, the token that follows is pushed back so the main loop
         // reads it as the next keyword.
         if (this.nextToken() != SEMICOLONCHAR) // only the area is present
         {
            this.pushBack(); // we need to read another token
            return new ROIStats(area);
         } else
         {
            double mean, stdDev, min, max;
            ROIStats stats;
            // After "Area=...;" comes either the full Mean, Std Dev, Min and Max set or, with no
            // Mean, a Length alone.
            if ((this.nextToken() == StreamTokenizer.TT_WORD) &&
                    (this.sval.compareToIgnoreCase(MEANTOKEN) == 0))
            {
               if (this.nextToken() != EQUALSCHAR)
                  throw new IOException("expected \"=\" while reading Mean statistic, got " + this.toString());
               mean = this.getNumber("mean statistic");
               if (this.nextToken() != SEMICOLONCHAR)
                  throw new IOException("expected \";\" while reading Statistics, got " + this.toString());

               if ((this.nextToken() != StreamTokenizer.TT_WORD) ||
                       (this.sval.compareToIgnoreCase(STDTOKEN) != 0))
                  throw new IOException("expected Keyword \"" + STDTOKEN + "\"; got " + this.toString());

               if ((this.nextToken() != StreamTokenizer.TT_WORD) ||
                       (this.sval.compareToIgnoreCase(DEVTOKEN) != 0))
                  throw new IOException("expected Keyword \"" + DEVTOKEN + "\"; got " + this.toString());
               if (this.nextToken() != EQUALSCHAR)
                  throw new IOException("expected \"=\" while reading Std Dev statistic, got " + this.toString());
               stdDev = this.getNumber("std. dev. statistic");
               if (this.nextToken() != SEMICOLONCHAR)
                  throw new IOException("expected \";\" while reading Statistics, got " + this.toString());

               if ((this.nextToken() != StreamTokenizer.TT_WORD) ||
                       (this.sval.compareToIgnoreCase(MINTOKEN) != 0))
                  throw new IOException("expected Keyword \"" + MINTOKEN + "\"; got " + this.toString());
               if (this.nextToken() != EQUALSCHAR)
                  throw new IOException("expected \"=\" while reading Min statistic, got " + this.toString());
               min = this.getNumber("min. statistic");
               if (this.nextToken() != SEMICOLONCHAR)
                  throw new IOException("expected \";\" while reading Statistics, got " + this.toString());

               if ((this.nextToken() != StreamTokenizer.TT_WORD) ||
                       (this.sval.compareToIgnoreCase(MAXTOKEN) != 0))
                  throw new IOException("expected Keyword \"" + MAXTOKEN + "\"; got " + this.toString());
               if (this.nextToken() != EQUALSCHAR)
                  throw new IOException("expected \"=\" while reading Max statistic, got " + this.toString());
               max = this.getNumber("max. statistic");

               stats = new ROIStats(area, mean, stdDev, min, max); // the Length statistic is not kept
               // A semicolon after Max means a Length follows. Anything else is pushed back for
               // the caller.
               if (this.nextToken() != SEMICOLONCHAR)
               {
                  this.pushBack(); // we need to read another token
                  return stats;
               }
            } else
            {
               this.pushBack(); // no Mean statistic; a Length statistic must follow
               stats = new ROIStats(area);
            }
            if ((this.nextToken() != StreamTokenizer.TT_WORD) ||
                    (this.sval.compareToIgnoreCase(LENGTHTOKEN) != 0))
               throw new IOException("expected Keyword \"" + LENGTHTOKEN + "\"; got " + this.toString());
            if (this.nextToken() != EQUALSCHAR)
               throw new IOException("expected \"=\" while reading Length statistic, got " + this.toString());
            this.getNumber("length of ROI"); // read, but not kept
            return stats;
         }
      }
   }

   /**
    * Reads and parses in closing tokens for the ROI.
    *
    * @param roi the ROI being read.
    * @throws IOException if there is a problem reading from the stream.
    */
   void getEndROI(ROI roi)
           throws IOException
   {
      String description = roi.getDescription();
      if ((this.nextToken() != StreamTokenizer.TT_WORD) ||
              (this.sval.compareToIgnoreCase(description) != 0))
         throw new IOException("expected keyword \"" + description + "\" at end of ROI; got " + this.toString());
      if ((this.nextToken() != StreamTokenizer.TT_WORD) ||
              (this.sval.compareToIgnoreCase(ROITOKEN) != 0))
         throw new IOException("expected Keyword \"" + ROITOKEN + "\" at end of ROI; got " + this.toString());
   }

   /**
    * Sets the shape of the ROI.
    * <p>
    * At this point in calling this method, we expect to encounter the tokens
    * <br>Shape
    * <br>...shape specific tokens (containing data for the Shape)...
    * <br>End
    * <br>Shape.
    *
    * @param roi the ROI being read.
    * @throws IOException if there is a problem reading from the stream.
    */
   void setShape(ROI roi)
           throws IOException
   {
      if ((this.nextToken() != StreamTokenizer.TT_WORD) ||
              (this.sval.compareToIgnoreCase(SHAPETOKEN) != 0))
         throw new IOException("expected Keyword \"" + SHAPETOKEN + "\" to begin ROI shape description; got " + this.toString());
      // The ROI subclass reads its own shape tokens from this tokenizer and must stop just before
      // "End Shape".
      roi.setShape(this);
      if ((this.nextToken() != StreamTokenizer.TT_WORD) ||
              (this.sval.compareToIgnoreCase(ENDTOKEN) != 0))
         throw new IOException("expected Keyword \"" + ENDTOKEN + "\" to end ROI shape description; got " + this.toString());
      if ((this.nextToken() != StreamTokenizer.TT_WORD) ||
              (this.sval.compareToIgnoreCase(SHAPETOKEN) != 0))
         throw new IOException("expected Keyword \"" + SHAPETOKEN + "\" to end ROI shape description; got " + this.toString());
   }

   /**
    * Reads in a dispim ROI whose region type keyword has just been read.
    *
    * @return a ROI read from the text input stream.
    * @throws IOException  if there is a problem reading the stream.
    * @throws EOFException if there are no more ROIs to be read in.
    */
   private ROI readDispimROI()
           throws IOException, EOFException
   {
      ROI roi = null;

      if (this.sval.compareToIgnoreCase(RECTANGULAR_REGION_TOKEN) == 0)
         roi = new RectangularROI();
      else if (this.sval.compareToIgnoreCase(ELLIPTICAL_REGION_TOKEN) == 0)
         roi = new EllipticalROI();
      else if (this.sval.compareToIgnoreCase(IRREGULAR_REGION_TOKEN) == 0)
         roi = new IrregularROI();
      else
         throw new IOException("unknown dispim ROI type encountered: " + this.sval);

      // Dispim regions carry no history, so a creation item is built here.
      roi.setCreationHistory(new HistoryItem(HistoryType.CREATE));

      // now read in ROI description
      if ((this.nextToken() != StreamTokenizer.TT_WORD) ||
              (this.sval.compareToIgnoreCase(DISPIM_NAME_TOKEN) != 0))
         throw new IOException("expected dispim ROI Keyword \"" + DISPIM_NAME_TOKEN + "\"; got" + this.toString());
      if (this.nextToken() != EQUALSCHAR)
         throw new IOException("expected \"=\" while reading dispim ROI name, got " + this.toString());
      if (this.nextToken() != QUOTECHAR)
         throw new IOException("expected quotation mark while parsing dispim ROI name, got " + this.toString());
      roi.setAnnotation(this.sval.trim());

      if ((this.nextToken() != StreamTokenizer.TT_WORD) ||
              (this.sval.compareToIgnoreCase(DISPIM_IMAGE_TOKEN) != 0))
         throw new IOException("expected dispim ROI Keyword \"" + DISPIM_IMAGE_TOKEN + "\"; got" + this.toString());
      if (this.nextToken() != EQUALSCHAR)
         throw new IOException("expected \"=\" while reading dispim ROI Image source, got " + this.toString());
      if (this.nextToken() != QUOTECHAR)
         throw new IOException("expected quotation mark while parsing dispim ROI name, got " + this.toString());
      // The slice is part of the quoted image string. For example, "name slice 3" gives the source
      // "name" and the number 3. An image string that begins with "slice" leaves no source set.
      int i = this.sval.indexOf(DISPIM_SLICE_TOKEN);
      if (i < 0)
         throw new IOException("expected \"" + DISPIM_SLICE_TOKEN + "\" while parsing dispim ROI name, got " + this.sval);
      if (i != 0)
         roi.setSavedImageSource(this.sval.substring(0, i).trim());
      // The number is taken to start one character after "slice", so exactly one separator
      // character is assumed between them.
      String number = this.sval.substring(i + DISPIM_SLICE_TOKEN.length() + 1, this.sval.length());
      try
      {
         // The dispim slice number is one-based, so "slice 1" becomes slice 0.
         roi.setSlice(Integer.parseInt(number) - 1); // back to zero-based counting
      }
      catch (NumberFormatException e)
      {
         throw new IOException("couldn't get slice number in dispim ROI from string " + "\"" + number + "\"" + "; line " + this.lineno());
      }
      this.setDispimShape(roi);

      if ((this.nextToken() != StreamTokenizer.TT_WORD) ||
              (this.sval.compareToIgnoreCase(DISPIM_END_REGION_TOKEN) != 0))
         throw new IOException("expected dispim ROI Keyword \"" + DISPIM_END_REGION_TOKEN + "\"; got" + this.toString());

      return roi;
   }

   /**
    * Sets the shape of the dispim ROI.
    * <p>
    * At this point in calling this method, we expect to encounter the tokens
    * <br>...shape specific tokens (containing data for the Shape).
    *
    * @param roi the ROI being read.
    * @throws IOException if there is a problem reading from the stream.
    */
   void setDispimShape(ROI roi)
           throws IOException
   {
      // check if the image slice size is set (needed for reading dispim ROIs)
      if ((this.pixelWidth == null) ||
              (this.pixelHeight == null) ||
              (this.numRows == null) ||
              (this.numColumns == null))
         throw new IOException("pixel size and numbers of rows and columns must be set " +
                 "in order to read dispim ROIs");

      if (roi instanceof RectangularROI)
         ((RectangularROI) roi).setDispimShape(this, this.pixelWidth, this.pixelHeight, this.numRows, this.numColumns);

      else if (roi instanceof EllipticalROI)
         ((EllipticalROI) roi).setDispimShape(this, this.pixelWidth, this.pixelHeight, this.numRows, this.numColumns);

      else if (roi instanceof IrregularROI)
         ((IrregularROI) roi).setDispimShape(this, this.pixelWidth, this.pixelHeight, this.numRows, this.numColumns);

      else
         throw new IOException("cannot read dispim " + roi.getDescription() + " ROIs");

   }

   /**
    * Utility method for reading a number from the input stream, interpreting the tokens as gracefully as possible.
    *
    * @param description a short description of the number being read
    * @return a number of double
    * @throws IOException if the number cannot be read.
    */
   double getNumber(String description)
           throws IOException
   {
      double theNumber;
      int next = this.nextToken();
      // An unsigned infinity has no digits, so it arrives as a word token. Because lowerCaseMode
      // is on, the word is lower-case, and compareToIgnoreCase is needed to match it against
      // "Infinity".
      if (next == StreamTokenizer.TT_WORD) // infinity
      {
         if (this.sval.compareToIgnoreCase(Double.toString(Double.POSITIVE_INFINITY)) != 0)
            throw new IOException("expected numerical value when reading " + description + "; got \"" +
                    this.toString() + "\" at line " + this.lineno());
         theNumber = Double.POSITIVE_INFINITY;
      } else if (next == '-')
      {
         if (this.nextToken() != StreamTokenizer.TT_WORD)
            throw new IOException("expected numerical value when reading " + description + "; got \"-" +
                    this.toString() + "\" at line " + this.lineno());
         if (this.sval == null)
            throw new IOException("expected numerical value when reading " + description + "; got \"-" +
                    this.toString() + "\" at line " + this.lineno());
         if (this.sval.compareToIgnoreCase(Double.toString(Double.POSITIVE_INFINITY)) != 0)
            throw new IOException("expected numerical value when reading " + description + "; got \"-" +
                    this.toString() + "\" at line " + this.lineno());
         theNumber = Double.NEGATIVE_INFINITY;
      } else if (next == StreamTokenizer.TT_NUMBER)
      {
         theNumber = this.nval;
         // StreamTokenizer's number parsing stops at the exponent letter, so "1.45e-05" arrives as
         // the number 1.45 followed by the word "e-05". Appending that word to
         // Double.toString(1.45) gives "1.45e-05", which parseDouble accepts. If the following
         // word does not complete a number, it is pushed back and the value read so far is kept.
         String longVal = Double.toString(theNumber); // we may have just parsed the left side of a number like "1.4539182039581e-05"!
         if (this.nextToken() == StreamTokenizer.TT_WORD)
         {
            // try again with the extra bit appended
            longVal = longVal + this.sval;
            try
            {
               theNumber = Double.parseDouble(longVal);
            }
            catch (NumberFormatException e) // the word is not part of the number
            { this.pushBack(); } // keep the number already read
         } else
            this.pushBack(); // not part of the number

      } else
         throw new IOException("expected numerical value when reading " + description + "; got \"" +
                 this.toString() + "\" at line " + this.lineno());
      // The checksum covers Double.toString of the parsed value, not the text as written. For
      // example, "576" is added as "576.0", so the writer must hash the same canonical form.
      if (this.checksum != null)
         this.checksum.update(Double.toString(theNumber).getBytes("UTF-8"));
      return theNumber;
   }

   /**
    * For testing.
    *
    * @param args command line arguments (currently ignored).
    */
   public static void main(String[] args)
   {
      System.out.println("Testing ROIStreamTokenizer.");

      System.out.println("Testing Tokenizing of ROIs ...");
      try
      {
         List<ROI> rois = null;

         // getBytes uses the platform charset, and the sample data is plain ASCII.
         rois = ROI.getROIs(new ByteArrayInputStream(SAMPLE_ROI_DATA.getBytes()));

         for (int i = 0; i < rois.size(); i++)
            System.out.println("Read ROI " + rois.get(i).toString());

      }
      catch (IOException e)
      {
         System.err.println("ROIStreamTokenizer: ERROR: " + e.getMessage());
         e.printStackTrace();
         System.exit(ExitCode.UNIT_TEST_FAIL.getCode());
      }

      System.out.println("Testing Tokenizing of dispim ROIs ...");

      // These image values match the dispim sample, whose coordinates are multiples of 0.9375.
      Float pixelWidth = 0.9375f;
      Float pixelHeight = 0.9375f;
      Integer numRows = 256;
      Integer numColumns = 256;

      try
      {
         List<ROI> rois = null;
         rois = ROI.getROIs(new ByteArrayInputStream(SAMPLE_DISPIM_DATA.getBytes()),
                 pixelWidth,
                 pixelHeight,
                 numRows,
                 numColumns);

         for (int i = 0; i < rois.size(); i++)
            System.out.println("Read ROI " + rois.get(i).toString());

      }
      catch (IOException e)
      {
         System.err.println("ROIStreamTokenizer: ERROR: " + e.getMessage());
         e.printStackTrace();
         System.exit(ExitCode.UNIT_TEST_FAIL.getCode());
      }

      System.out.println("ROIStreamTokenizer: PASSED.");
   }
}
