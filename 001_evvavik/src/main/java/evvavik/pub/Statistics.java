/*
 * Computes summary statistics over a double array that it keeps without copying, so later changes
 * to the array show up in results.
 */
package evvavik.pub;

import java.util.Arrays;

public class Statistics {
	double[] data;
	double size;   

	public Statistics(double[] data) {
		this.data = data;
		size = data.length;
	}

	public double getMean() {
		double sum = 0.0;
		for (double a : data)
			sum += a;
		return sum / size;
	}

	public double getMax() {
		double max = Double.NEGATIVE_INFINITY;
		for (double a : data)
			max = Math.max(max, a);
		return max;
	}
	
	public double getMin() {
		double min = Double.POSITIVE_INFINITY;
		for (double a : data)
			min = Math.min(min, a);
		return min;
	}

	public double getVariance() {
		double mean = getMean();
		double temp = 0;
		for (double a : data)
			temp += (mean - a) * (mean - a);
		// Divides by n, not n-1, so {1,3} gives a mean of 2 and a variance of 1. An empty array
		// gives NaN.
		return temp / size;
	}

	public double getStdDev() {
		return Math.sqrt(getVariance());
	}

	/**
	 * Sorts a copy, so data keeps its order. {3,1,2,4} sorts to 1,2,3,4 and gives (2+3)/2 = 2.5.
	 * An empty array throws.
	 */
	public double median() {
		double []b = new double[data.length];
		System.arraycopy(this.data, 0, b, 0, b.length);
		Arrays.sort(b);

		if (data.length % 2 == 0)
			return (b[(b.length / 2) - 1] + b[b.length / 2]) / 2.0;
		else
			return (double)b[b.length / 2];
	}
}
