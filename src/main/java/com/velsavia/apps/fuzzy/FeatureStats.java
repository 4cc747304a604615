package com.velsavia.apps.fuzzy;

/**
 * The running statistics of feature vectors (one value per input image for each pixel): their
 * count, means and covariance matrix, from which the fuzzy affinity is computed.
 */
class FeatureStats
{
	/** The number of features in a vector. */
	private final int nFeatures;

	/** The number of vectors added. */
	private long count = 0;

	/** The sums of the features and of their products. */
	private final double[] sums;
	/**
	 * products[i][j] is the sum of features[i] * features[j] over all vectors added, so the matrix
	 * is symmetric.
	 */
	private final double[][] products;

	/**
	 * Creates empty statistics.
	 *
	 * @param nFeatures the number of features in a vector.
	 */
	FeatureStats(final int nFeatures)
	{
		this.nFeatures = nFeatures;
		this.sums = new double[nFeatures];
		this.products = new double[nFeatures][nFeatures];
	}

	/**
	 * Adds a feature vector.
	 *
	 * @param features the features.
	 */
	void add(final double[] features)
	{
		// features must hold at least nFeatures values; any beyond that are ignored.
		this.count++;
		for (int i = 0; i < this.nFeatures; i++)
		{
			this.sums[i] += features[i];
			for (int j = 0; j < this.nFeatures; j++)
				this.products[i][j] += features[i] * features[j];
		}
	}

	/**
	 * Gets the number of vectors added.
	 *
	 * @return the count.
	 */
	long getCount()
	{
		return this.count;
	}

	/**
	 * Gets the mean of each feature.
	 *
	 * @return the means.
	 */
	float[] getMeans()
	{
		// The means need at least one vector; with none, each is 0 / 0, which is NaN.
		float[] means = new float[this.nFeatures];
		for (int i = 0; i < this.nFeatures; i++)
			means[i] = (float)(this.sums[i] / this.count);
		return means;
	}

	/**
	 * Gets the sample covariance matrix of the features (divided by count - 1).
	 *
	 * @return the covariances.
	 */
	float[][] getCovariances()
	{
		float[][] covariances = new float[this.nFeatures][this.nFeatures];
		for (int i = 0; i < this.nFeatures; i++)
			for (int j = 0; j < this.nFeatures; j++)
				covariances[i][j] = (float)((this.products[i][j] - this.sums[i] * this.sums[j] / this.count) /
					(this.count - 1));
		return covariances;
	}
}
