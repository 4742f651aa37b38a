package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.geometry.PointD;

import javax.annotation.Nullable;

/**
 * Records the last positions of a moving pointer together with the time they were taken, and
 * estimates the speed of the movement from them. Only the newest samples are kept; the oldest
 * one is dropped when the capacity is reached.
 */
final class ob {
  private final PointD[] positions;
  private final long[] times;
  // index of the oldest sample and number of samples held
  private int first;
  private int count;

  /**
   * Creates a tracker that keeps at most <code>capacity</code> samples.
   */
  ob(int capacity) {
    // At least two slots, since a speed estimate needs two samples.
    positions = new PointD[Math.max(2, capacity)];
    times = new long[positions.length];
  }

  /**
   * Forgets all samples.
   */
  final void c() {
    first = 0;
    count = 0;
  }

  /**
   * Records <code>position</code> as taken now.
   */
  final void b(PointD position) {
    int index;
    if (count < positions.length) {
      // Ring buffer. Example: with 3 slots, first 1 and count 2, the new sample goes into slot 0.
      index = (first + count) % positions.length;
      count++;
    } else {
      // When full, the oldest sample is overwritten and first moves on by one.
      index = first;
      first = (first + 1) % positions.length;
    }
    positions[index] = position;
    // nanoTime never decreases, so samples are stored in time order, which the age search relies
    // on.
    times[index] = System.nanoTime();
  }

  /**
   * Returns whether the pointer counts as resting at <code>position</code>: there is no sample at
   * all, or the pointer is still where the newest sample was taken and <code>idleTime</code>, the
   * time in seconds it has stayed there beyond the tolerated pause, is positive.
   */
  final boolean b(double idleTime, PointD position) {
    if (count == 0) {
      return true;
    }
    PointD last = positions[(first + count - 1) % positions.length];
    // Positions less than 1 unit from the newest sample count as the same spot.
    return idleTime > 0 && PointD.subtract(position, last).getVectorLength() < 1;
  }

  /**
   * Estimates the movement from the samples taken during the last <code>maxAge</code> seconds
   * before the newest one. Returns null if there are fewer than two such samples; otherwise an
   * array whose first element is the distance covered in that time and whose second element is
   * the speed in units per second. The time the distance is divided by is at least
   * <code>minSpan</code> seconds, so a few samples close together give no excessive speed.
   */
  @Nullable
  final PointD[] b(double minSpan, double maxAge) {
    if (count < 2) {
      return null;
    }
    int newest = (first + count - 1) % positions.length;
    long newestTime = times[newest];
    long maxAgeNanos = (long) (maxAge * 1e9);
    int oldest = newest;
    // Walks from newer to older and stops at the first sample older than maxAge; since times are
    // ordered, every sample before it is older too.
    for (int i = count - 2; i >= 0; i--) {
      int index = (first + i) % positions.length;
      if (newestTime - times[index] > maxAgeNanos) {
        break;
      }
      oldest = index;
    }
    if (oldest == newest) {
      return null;
    }
    PointD distance = PointD.subtract(positions[newest], positions[oldest]);
    // Example: samples at 0, 0.05 and 0.1 seconds with maxAge 0.08 use the 0.05 sample; the span
    // 0.05 is raised to minSpan 0.1, so a distance of 10 gives a speed of 100.
    double seconds = Math.max(minSpan, (newestTime - times[oldest]) / 1e9);
    return new PointD[] {distance, PointD.div(distance, seconds)};
  }
}
