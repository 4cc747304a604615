/*
 * Command-line tool that, for each seed point ID read from a list file, collects the fibers
 * connected to that point's surface neighbourhood, builds a trace of that fiber bundle and
 * computes a feature list from the trace points. main builds an instance and calls dispatch, which
 * must run createOptions before parseArgs and copy every option into the fields before
 * do_generateTracemap reads them. Optional flags write per-seed fiber and trace-point VTK files
 * and one text file holding every seed's features.
 */
package edu.uga.DICCCOL;

import edu.uga.liulab.djVtkBase.djVtkFiberData;
import edu.uga.liulab.djVtkBase.djVtkHybridData;
import edu.uga.liulab.djVtkBase.djVtkPoint;
import edu.uga.liulab.djVtkBase.djVtkSurData;
import edu.uga.liulab.djVtkBase.djVtkUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.GnuParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.OptionBuilder;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;

public class TraceGenerator {

	private CommandLineParser cmdParser=null;
	private Options options=null;
	private CommandLine cmdLine=null;
	private HelpFormatter formatter=null;
	private String       surFileName;
	private String       fiberFileName;
	/**
	 * Used when -r is absent and passed as the ring count to getNeighbourPoints.
	 */
	private int          ringNum=2;
	private List<Integer>  candidateSeedList;
	private String       outputlFileName;
	
	/**
	 * These three flags stay false unless dispatch sees -of, -op or -ov.
	 */
	private boolean outputFiber=false;
	private boolean outputTracemapPoints=false;
	private boolean outputTracemapVector=false;
	
	/**
	 * Initialize Command Line Parser .
	 */
	public TraceGenerator(){
	    cmdParser = new GnuParser( );
	    formatter = new HelpFormatter( );
	}
	/**
	 * Create cmd-line options.
	 */
	private void createOptions(){
		
	    // OptionBuilder keeps static state, so each group of
	    // withArgName/hasArg/isRequired/withDescription calls must come right before its own
	    // create call; -s, -f, -pl and -o are required, so leaving out any one makes parsing fail.
	    options=new Options(); 
		OptionBuilder.withArgName( "String" );        
	    OptionBuilder.hasArg( );     
	    OptionBuilder.isRequired( true );        
		OptionBuilder.withDescription( "input surface file(*.vtk)" );      
		Option oInputFile_s = OptionBuilder.create("s");
		
		OptionBuilder.withArgName( "String" );        
	    OptionBuilder.hasArg( );     
	    OptionBuilder.isRequired( true );        
		OptionBuilder.withDescription( "input fiber file(*.vtk)" );      
		Option oInputFile_f = OptionBuilder.create("f");		

		OptionBuilder.withArgName( "String" );        
	    OptionBuilder.hasArg( );     
	    OptionBuilder.isRequired( true );        
		OptionBuilder.withDescription( "Seed List File (one ptID in each line)" );      
		Option oInputFile_pl = OptionBuilder.create("pl");		

		OptionBuilder.withArgName( "Integer" );        
	    OptionBuilder.hasArg( );     
	    OptionBuilder.isRequired( false );        
		OptionBuilder.withDescription( "ring number (default 2)" );      
		Option oInputFile_r = OptionBuilder.create("r");	
		
		OptionBuilder.withArgName( "String" );        
	    OptionBuilder.hasArg( );     
	    OptionBuilder.isRequired( true );        
		OptionBuilder.withDescription( "output prefex file" );      
		Option oInputFile_o = OptionBuilder.create("o");		
		
		// Argument-less flags, checked only for presence.
		Option oDoOutputFiber = new Option("of", "output extracted fibers.");		
		Option oDoOutputTraceMapPoints = new Option("op", "output trace map points");
		Option oDoOutputTraceMapVector = new Option("ov", "output trace map vectors");
		
		Option ohelp=new Option("help", "print this message" );     
		
		
		options.addOption(oInputFile_s);
		options.addOption(oInputFile_f);
		options.addOption(oInputFile_pl);
		options.addOption(oInputFile_r);
		options.addOption(oInputFile_o);
			
		options.addOption(oDoOutputFiber);
		options.addOption(oDoOutputTraceMapPoints);
		options.addOption(oDoOutputTraceMapVector);
		options.addOption(ohelp);
	}
	

	  
	private void parseArgs(String[] inputArgs){

		
		try{
			// Because some options are required, even a lone -help fails here and ends in the help
			// text followed by exit status 0.
			cmdLine=cmdParser.parse( options, inputArgs );
			
		}catch(ParseException e){
			formatter.printHelp( "Usage Info : ", options );//print help when there is unknown or missing argument
			System.exit(0);
		}

		
	}
	
	/**
	 * Compute trace map features for every seed point.
	 */
	private void do_generateTracemap(){
		djVtkSurData surData=new djVtkSurData(surFileName);
		djVtkFiberData fiberData=new djVtkFiberData(fiberFileName);
		// Both box mappings run once before the loop, so every seed's fiber lookup reuses them.
		djVtkHybridData hybridData=new djVtkHybridData(surData, fiberData);			
		hybridData.mapSurfaceToBox();
		hybridData.mapFiberToBox();
		// One feature list per seed, kept in seed-list order.
		List<List<Float>> modelFeature=new ArrayList<List<Float>>();
		for(int i=0;i<candidateSeedList.size();i++){
			int ptID=candidateSeedList.get(i);
			System.out.println("Pt_ID:"+ptID+"---------");
			djVtkPoint dicccolPoint=surData.getPoint(ptID);
			//find neighbor fibers for current DICCCOL point  
			Set ptSet=surData.getNeighbourPoints(ptID, ringNum);
			djVtkFiberData tmpFiberData=(djVtkFiberData)hybridData.getFibersConnectToPointsSet(ptSet).getCompactData();	
			// The compacted fiber set gets "LINES" as its cell alias before it is written or
			// traced.
			tmpFiberData.cell_alias="LINES";
			//output extracted fibers 
			if(outputFiber){
				// With prefix "out" and ptID 17, this writes "out.seed.17.vtk".
				tmpFiberData.writeToVtkFileCompact(outputlFileName+".seed."+ptID+".vtk");
			}
			
			//compute tracemap vector for current DICCCOL point
			fiberBundleService fiberBundleDescriptor=new fiberBundleService();
			fiberBundleDescriptor.setFiberData(tmpFiberData);
			fiberBundleDescriptor.setSeedPnt(dicccolPoint);
			fiberBundleDescriptor.createFibersTrace();
			List<djVtkPoint> allTracePointsList=fiberBundleDescriptor.getAllPoints();
			
			if(outputTracemapPoints){
				djVtkUtil.writeToPointsVtkFile(outputlFileName+".seed."+ptID+".TracemapPoints.vtk", allTracePointsList);
			}
			
			List<Float> tmpFeature=fiberBundleDescriptor.calFeatureOfTrace(allTracePointsList);
			modelFeature.add(tmpFeature);
			
			// Drops the per-seed references so that data can be reclaimed before the next seed is
			// processed.
			ptSet=null;
			tmpFiberData=null;
			allTracePointsList=null;
		}
		
		//output computed tracemap vector 
		if(outputTracemapVector){
			// Without -ov, the features are computed but never saved; with prefix "out" the file
			// is "out_TracemapFeatures.txt", with 12*12 = 144 passed as the third argument.
			djVtkUtil.writeArrayListToFile(modelFeature, " ", 12*12, outputlFileName+"_TracemapFeatures.txt");
		}
	}
	
	
	  /**
	   * command dispatcher
	   * @param inputArgs
	   * @throws Exception
	   */
	  private void dispatch(String[] inputArgs) throws Exception {
		    createOptions();
		    parseArgs(inputArgs);
		    
		    // Shows the help and stops before any files are read.
		    if( cmdLine==null || cmdLine.hasOption("help")) {
		    	formatter.printHelp( "Usage Info : ", options );
		    	return;
		    }

		    this.surFileName=cmdLine.getOptionValue("s");
		    this.fiberFileName=cmdLine.getOptionValue("f");
		    this.candidateSeedList=DicccolUtilIO.loadFileToIntegerArrayList(cmdLine.getOptionValue("pl").trim());
		    this.outputlFileName=cmdLine.getOptionValue("o");
		    if(cmdLine.hasOption("r")){
		    	// A non-integer -r value throws NumberFormatException, which reaches main and is
		    	// printed there.
		    	this.ringNum=Integer.valueOf(cmdLine.getOptionValue("r").trim());
		    }
		    if(cmdLine.hasOption("of")){
		    	this.outputFiber=true;
		    }
		    if(cmdLine.hasOption("op")){
		    	this.outputTracemapPoints=true;
		    }
		    if(cmdLine.hasOption("ov")){
		    	this.outputTracemapVector=true;
		    }	            

		    // Runs only after every field above has been set.
		    do_generateTracemap();
	  }
	
	
	
	public static void main(String[] args) {
		
		TraceGenerator mainHandler=new TraceGenerator();
		try {
			// Any exception from dispatch is printed as a stack trace and main then returns
			// normally.
			mainHandler.dispatch(args);
		} catch (Exception e) {
			e.printStackTrace();
		}
		

		
	}

}
