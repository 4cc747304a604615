package edu.uga.DICCCOL;

import edu.uga.liulab.djVtkBase.djVtkFiberData;
import edu.uga.liulab.djVtkBase.djVtkPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * Describes a fibre bundle by its trace map: each fibre, followed from its end nearer the seed,
 * is cut into steps of a fixed length, and the unit direction of each step is a point on the unit
 * sphere (a trace point). The feature of the bundle is the density of its trace points over a
 * 12 x 12 grid of the sphere (12 bands of polar angle by 12 sectors of azimuth), 144 values that
 * add up to 1 (all 0 for a bundle with no steps).
 */
public class fiberBundleService {

	/** The length of a step along a fibre, in mm. */
	public static final float TRACE_STEP = 3.0f;

	/** The number of bands of polar angle and of sectors of azimuth. */
	public static final int N_BINS = 12;

	private djVtkFiberData fiberData;
	private djVtkPoint seedPnt;
	private List<djVtkPoint> tracePoints = new ArrayList<djVtkPoint>();

	/**
	 * Sets the fibres of the bundle.
	 * @param fiberData the fibres.
	 */
	public void setFiberData(djVtkFiberData fiberData){
		this.fiberData=fiberData;
	}

	/**
	 * Sets the seed, from whose side each fibre is followed.
	 * @param seedPnt the seed.
	 */
	public void setSeedPnt(djVtkPoint seedPnt){
		this.seedPnt=seedPnt;
	}

	/**
	 * Makes the trace points of all the fibres.
	 */
	public void createFibersTrace(){
		this.tracePoints=new ArrayList<djVtkPoint>();
		for(int f=0;f<fiberData.getCellsNum();f++){
			List<djVtkPoint> fiber=fiberData.getCellPoints(f);
			// A fibre of fewer than two points has no step and gives no trace points.
			if(fiber.size()<2)
				continue;
			// follow the fibre from the end nearer the seed
			if(seedPnt!=null && fiber.get(fiber.size()-1).distance(seedPnt)<fiber.get(0).distance(seedPnt)){
				List<djVtkPoint> reversed=new ArrayList<djVtkPoint>();
				for(int i=fiber.size()-1;i>=0;i--)
					reversed.add(fiber.get(i));
				fiber=reversed;
			}
			djVtkPoint from=fiber.get(0);
			for(int i=1;i<fiber.size();i++){
				djVtkPoint p=fiber.get(i);
				float d=from.distance(p);
				// The step is measured in a straight line from the last kept point, and shorter
				// moves build up until it reaches TRACE_STEP. For example, points at x = 0, 1, 2,
				// 3.5 and 5 give one trace point, (1,0,0), at 3.5; the final 1.5 mm gives none.
				if(d>=TRACE_STEP){
					// Here d is at least TRACE_STEP, so the division never divides by zero.
					tracePoints.add(new djVtkPoint((p.x-from.x)/d,(p.y-from.y)/d,(p.z-from.z)/d));
					from=p;
				}
			}
		}
	}

	/**
	 * Gets the trace points.
	 * @return the points on the unit sphere.
	 */
	public List<djVtkPoint> getAllPoints(){
		// Returns the list itself, not a copy.
		return tracePoints;
	}

	/**
	 * Computes the trace-map feature of a set of trace points.
	 * @param points the trace points (unit vectors).
	 * @return the 144 densities, polar band by polar band, azimuth sector within each.
	 */
	public List<Float> calFeatureOfTrace(List<djVtkPoint> points){
		float[] counts=new float[N_BINS*N_BINS];
		for(djVtkPoint p:points){
			// Clamped because rounding can put z just outside [-1, 1], where acos gives NaN.
			double theta=Math.acos(Math.max(-1.0,Math.min(1.0,p.z)));
			// atan2 gives [-pi, pi]; the shift makes it [0, 2pi].
			double phi=Math.atan2(p.y,p.x)+Math.PI;
			// The min keeps theta = pi, or phi = 2pi below, in the last bin instead of index 12.
			// For example, (0,0,1) falls in band 0, and a point with z = 0 in band 6.
			int t=Math.min(N_BINS-1,(int)(theta/Math.PI*N_BINS));
			int s=Math.min(N_BINS-1,(int)(phi/(2.0*Math.PI)*N_BINS));
			counts[t*N_BINS+s]++;
		}
		List<Float> feature=new ArrayList<Float>();
		for(float c:counts)
			feature.add(points.isEmpty()?0.0f:c/points.size());
		return feature;
	}
}
