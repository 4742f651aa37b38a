/*
 * Computes a spectral layout, where each node's x and y are its entries in two eigenvectors of the
 * graph Laplacian under a per-node weight. Ĵ drives it. init stores the graph and nodeCount in
 * fields, buildLaplacian fills a packed lower-triangular Laplacian and the weights, and
 * computeEigenvectors runs power iteration on a shifted, rescaled copy. The resulting coordinates
 * are multiplied by edgeLength over the summed edge length divided by ė(). buildLaplacian reads
 * the graph field, so it only works between init and clear.
 */
package y.G.I;

import y.G.ZA;
import y.G.kA;
import y.G.mA;

class Z extends kA {
    /**
     * Set by init and reset by clear; buildLaplacian reads it, so it must run after init.
     */
    private mA graph;
    private int nodeCount;
    /**
     * Target for the average edge length in Ĵ; coordinates scale linearly with it.
     */
    private double edgeLength = 80.0D;

    public double getEdgeLength() {
        return this.edgeLength;
    }

    public void setEdgeLength(double edgeLength) {
        this.edgeLength = edgeLength;
    }

    public Z() {
    }

    /**
     * Returns true for any argument, null included, without reading it.
     */
    public boolean ĵ(mA layoutGraph) {
        return true;
    }

    // Fills the packed lower triangle of the graph Laplacian and the per-node weights.
    private void buildLaplacian(float[] laplacian, float[] weights) {
        y.A.F nodes = this.graph.Ď();

        while(nodes.ă()) {
            y.A.V node = nodes.ĉ();
            int index = node.index();
            // Counts incidences to other nodes over both in- and out-edges, so it ends as the
            // diagonal entry; a node with two distinct neighbours gets 2.
            float degreeSum = 0.0F;
            y.A.J edge = node.firstInEdge();

            // Walks in-edges until edge is null, then falls through to the out-edge pass and
            // leaves by the break at its end.
            while(true) {
                if (edge != null) {
                    int other = edge.source().index();
                    if (index < other) {
                        ++degreeSum;
                        // Packed lower triangle: entry (row, col) with col <= row sits at col +
                        // row*(row+1)/2, so (2, 1) is at 4. Self-loops match neither test and are
                        // skipped, and parallel edges add up. Each edge is met at both ends, so
                        // each visit adds half of its entry.
                        laplacian[index + other * (other + 1) / 2] -= 0.5F;
                    }

                    if (index > other) {
                        ++degreeSum;
                        laplacian[other + index * (index + 1) / 2] -= 0.5F;
                    }

                    edge = edge.nextInEdge();
                    if (!E.ओ) {
                        continue;
                    }
                }

                // Same as above with the target as the other end; the other endpoint meets this
                // edge as an in-edge, which supplies its second half.
                for(edge = node.firstOutEdge(); edge != null; edge = edge.nextOutEdge()) {
                    int other = edge.target().index();
                    if (index < other) {
                        ++degreeSum;
                        laplacian[index + other * (other + 1) / 2] -= 0.5F;
                    }

                    if (index > other) {
                        ++degreeSum;
                        laplacian[other + index * (index + 1) / 2] -= 0.5F;
                    }
                }

                // Assigned, not added: the tests above skip index == other, so no off-diagonal
                // update lands on a diagonal slot.
                laplacian[index + index * (index + 1) / 2] = degreeSum;
                // Integer division: degree 2 gives weight 1, degree 7 gives 1 + 2 = 3.
                weights[index] = (float)(1 + node.degree() / 3);
                nodes.Ă();
                if (E.ओ) {
                    return;
                }
                break;
            }
        }

    }

    // Power iteration for the two leading non-trivial eigenvectors of the shifted, weighted Laplacian.
    private double[][] computeEigenvectors(float[] laplacian, float[] weights) {
        // Convergence holds when the dot product of consecutive unit iterates is within 1e-7 of 1.
        double tolerance = 1.0E-7D;
        int n = weights.length;
        float[] sqrtWeights = new float[n];
        for(int i = n - 1; i >= 0; --i) {
            sqrtWeights[i] = (float)Math.sqrt((double)weights[i]);
        }

        // scale the packed lower triangle by the inverse square roots of the weights
        float[] matrix = new float[laplacian.length];
        int pos = 0;
        for(int row = 0; row < n; ++row) {
            for(int col = 0; col <= row; ++col) {
                // Building this matrix turns the weighted problem L x = λ W x into an ordinary
                // symmetric one; the last loop maps the vectors back.
                matrix[pos] = laplacian[pos] / (sqrtWeights[row] * sqrtWeights[col]);
                ++pos;
            }
        }

        // upper bound of the eigenvalues from the row sums
        float bound = 0.0F;
        for(int row = 0; row < n; ++row) {
            float rowSum = 0.0F;
            int rowStart = row * (row + 1) / 2;
            for(int col = 0; col < row; ++col) {
                rowSum += Math.abs(matrix[col + rowStart]);
            }

            // Entries right of the diagonal mirror column row of later rows, so (0, 2) is read
            // from slot 0 + 2*3/2 = 3.
            rowSum += matrix[row + rowStart];
            for(int below = row + 1; below < n; ++below) {
                rowSum += Math.abs(matrix[row + below * (below + 1) / 2]);
            }

            if (rowSum > bound) {
                bound = rowSum;
            }
        }

        // bound * I - matrix, so the smallest eigenvalues become the largest
        pos = 0;
        for(int row = 0; row < n; ++row) {
            for(int col = 0; col < row; ++col) {
                matrix[pos] = -matrix[pos];
                ++pos;
            }

            // Each eigenvalue becomes bound minus the original, so power iteration reaches the
            // smallest original eigenvalues first.
            matrix[pos] = bound - matrix[pos];
            ++pos;
        }

        // trivial eigenvector
        double[] trivial = new double[n];
        double sum = 0.0D;
        for(int i = n - 1; i >= 0; --i) {
            // Every Laplacian row sums to zero, so the all-ones vector is its null vector; after
            // scaling it becomes sqrt(w) per node, which is normalised and removed each pass.
            trivial[i] = (double)sqrtWeights[i];
            sum += trivial[i] * trivial[i];
        }

        double scale = 1.0D / Math.sqrt(sum);
        for(int i = n - 1; i >= 0; --i) {
            trivial[i] *= scale;
        }

        double[] first = new double[n];
        sum = 0.0D;
        for(int i = n - 1; i >= 0; --i) {
            first[i] = (double)sqrtWeights[i] * Math.abs(Math.random());
            sum += first[i] * first[i];
        }

        scale = 1.0D / Math.sqrt(sum);
        for(int i = n - 1; i >= 0; --i) {
            first[i] *= scale;
        }

        double[] previous = new double[n];
        double[] projected = new double[n];
        int iterations = 1000;

        while(true) {
            // previous keeps the iterate before projection and the product for the convergence
            // test.
            System.arraycopy(first, 0, previous, 0, n);
            double dot = 0.0D;
            for(int i = n - 1; i >= 0; --i) {
                dot += trivial[i] * first[i];
            }

            // Removing the trivial component every pass keeps rounding from pulling the iterate
            // back toward it.
            for(int i = n - 1; i >= 0; --i) {
                first[i] -= trivial[i] * dot;
            }

            // The product overwrites first row by row, so it reads from this copy.
            System.arraycopy(first, 0, projected, 0, n);
            float norm = 0.0F;
            // rowStart grows by row each pass, giving 0, 1, 3, 6, the slot of (row, 0).
            int rowStart = 0;
            for(int row = 0; row < n; ++row) {
                rowStart += row;
                int index = rowStart;
                float product = 0.0F;
                for(int col = 0; col <= row; ++col) {
                    product = (float)(product + projected[col] * matrix[index]);
                    ++index;
                }

                // After the loop index is rowStart + row + 1; adding row gives the slot of (row +
                // 1, row), e.g. slot 1 for row 0, and stepping by below + 1 moves down the column.
                index += row;
                for(int below = row + 1; below < n; ++below) {
                    product = (float)(product + projected[below] * matrix[index]);
                    index += below + 1;
                }

                first[row] = product;
                norm += product * product;
            }

            double change = 0.0D;
            scale = 1.0D / Math.sqrt(norm);
            for(int i = n - 1; i >= 0; --i) {
                first[i] *= scale;
                change += first[i] * previous[i];
            }

            // The post-decrement allows at most 1001 products when convergence is not reached.
            if (!(1.0D - change > tolerance) || iterations-- <= 0) {
                break;
            }
        }

        // The second vector repeats the process but also projects out first, so it converges to
        // the next eigenvector.
        double[] second = new double[n];
        sum = 0.0D;
        for(int i = n - 1; i >= 0; --i) {
            second[i] = (double)sqrtWeights[i] * Math.abs(Math.random());
            sum += second[i] * second[i];
        }

        scale = 1.0D / Math.sqrt(sum);
        for(int i = n - 1; i >= 0; --i) {
            second[i] *= scale;
        }

        iterations = 1000;

        while(true) {
            System.arraycopy(second, 0, previous, 0, n);
            double trivialDot = 0.0D;
            for(int i = n - 1; i >= 0; --i) {
                trivialDot += trivial[i] * second[i];
            }

            double firstDot = 0.0D;
            for(int i = n - 1; i >= 0; --i) {
                firstDot += first[i] * second[i];
            }

            for(int i = n - 1; i >= 0; --i) {
                second[i] -= trivial[i] * trivialDot + first[i] * firstDot;
            }

            System.arraycopy(second, 0, projected, 0, n);
            float norm = 0.0F;
            int rowStart = 0;
            for(int row = 0; row < n; ++row) {
                rowStart += row;
                int index = rowStart;
                float product = 0.0F;
                for(int col = 0; col <= row; ++col) {
                    product = (float)(product + projected[col] * matrix[index]);
                    ++index;
                }

                index += row;
                for(int below = row + 1; below < n; ++below) {
                    product = (float)(product + projected[below] * matrix[index]);
                    index += below + 1;
                }

                second[row] = product;
                norm += product * product;
            }

            double change = 0.0D;
            scale = 1.0D / Math.sqrt(norm);
            for(int i = n - 1; i >= 0; --i) {
                second[i] *= scale;
                change += second[i] * previous[i];
            }

            if (!(1.0D - change > tolerance) || iterations-- <= 0) {
                break;
            }
        }

        // Dividing by sqrt(w) maps both vectors back, so they solve L x = λ W x.
        for(int i = n - 1; i >= 0; --i) {
            first[i] /= (double)sqrtWeights[i];
            second[i] /= (double)sqrtWeights[i];
        }

        double[][] result = new double[][]{first, second};
        return result;
    }

    public void Ĵ(mA layoutGraph) {
        if (this.init(layoutGraph)) {
            // Packed triangle of nodeCount rows: 4 nodes need 10 floats; each index() must lie
            // below nodeCount or buildLaplacian writes out of range.
            float[] laplacian = new float[this.nodeCount * (this.nodeCount + 1) / 2];
            float[] weights = new float[this.nodeCount];
            this.buildLaplacian(laplacian, weights);
            double[][] eigenvectors = this.computeEigenvectors(laplacian, weights);
            double[] xs = eigenvectors[0];
            double[] ys = eigenvectors[1];
            ZA.Ć(layoutGraph);
            double totalLength = 0.0D;
            y.A.X edges = layoutGraph.ą();

            while(edges.ă()) {
                y.A.J edge = edges.ċ();
                int source = edge.source().index();
                int target = edge.target().index();
                // Lengths are measured in the unscaled eigenvector coordinates, which are
                // unit-norm vectors, so they are small and need the factor below.
                double dx = xs[source] - xs[target];
                double dy = ys[source] - ys[target];
                totalLength += Math.sqrt(dx * dx + dy * dy);
                edges.Ă();
                if (E.ओ) {
                    break;
                }
            }

            // Stays 600 when ė() is not positive; with total 20 and ė() 4, averageLength is 5, and
            // with edgeLength 80 the factor is 16.
            double averageLength = 600.0D;
            if (layoutGraph.ė() > 0) {
                averageLength = totalLength / (double)layoutGraph.ė();
            }

            // Stays 1 when averageLength is 0, as when every edge's endpoints share a point.
            double factor = 1.0D;
            if (averageLength > 0.0D) {
                factor = this.edgeLength / averageLength;
            }

            y.A.F nodes = layoutGraph.Ď();

            while(nodes.ă()) {
                int index = nodes.ĉ().index();
                // Coordinates are read by index(), the same slots buildLaplacian filled.
                layoutGraph.Ą(nodes.ĉ(), xs[index] * factor, ys[index] * factor);
                nodes.Ă();
                if (E.ओ) {
                    return;
                }
            }

            // Drops the graph reference after the layout so no state carries into the next call.
            this.clear();
        }
    }

    private boolean init(mA layoutGraph) {
        // When the graph is null or Ĝ() is below 2, Ĵ leaves the graph untouched.
        if (layoutGraph != null && layoutGraph.Ĝ() >= 2) {
            // Kept until clear runs at the end of Ĵ.
            this.graph = layoutGraph;
            this.nodeCount = layoutGraph.Ć();
            return true;
        } else {
            return false;
        }
    }

    private void clear() {
        this.graph = null;
        this.nodeCount = 0;
    }

    static final class Point {
        double x;
        double y;
    }
}
