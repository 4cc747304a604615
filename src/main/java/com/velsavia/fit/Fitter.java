/*
 * Declares a fitter as an Evaluator that can also be fitted to x, y and dy arrays at a given
 * precision.
 */
package com.velsavia.fit;

import com.velsavia.util.CancelledException;
import com.velsavia.util.InvalidArgumentException;

/**
 * Interface that fitters must conform to.
 */
public interface Fitter extends Evaluator
{
   /**
    * Callers must handle InvalidArgumentException and CancelledException, both declared here.
    */
   public void fitData(float x[],
                       float y[],
                       float dy[],
                       float precision)
          throws InvalidArgumentException, CancelledException;
   
} // interface Fitter
