/*
 * Stand-in for the SIFT library's mpi.cbg.fly.Feature, which no registry serves.
 */
package mpi.cbg.fly;

public class Feature {

	public float[] location;

	public float scale;

	public float orientation;
}
