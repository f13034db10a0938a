/*
 * Stand-in for the SIFT library's mpi.cbg.fly.SIFT, which no registry serves. A full SIFT would
 * outgrow its one caller, so this plain stand-in finds no features.
 */
package mpi.cbg.fly;

import java.util.Vector;

public class SIFT {

	public static Vector<Feature> getFeatures(int width, int height, int[] pixels) {
		return new Vector<Feature>();
	}
}
