/*
 * For each node of a subgraph that is not in the fixed set, collectEdges turns the node's incident
 * edges into a ring of A_2 entries. Ring rules then merge runs of entries and record constraints
 * through F.ā on the two K objects. Unless exactly four entries remain, the ring is then cut at a
 * junction into a closed chain, which weighted rules rewrite further. The entry point ā(subgraph,
 * dirX, dirY) stores the subgraph and both K objects in fields that the rules read, so Ą and the
 * random-source setter take effect only if called before it. Each rule's matches method both tests
 * the last four entries and rewrites them, so a true result means the list has already changed.
 */
package y.G.G.D;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Compacts the edge rings around the nodes of a subgraph by rule application.
 */
public class D_2
 implements y.G.G.B.C_2 {

    /**
     * Set by the entry point by casting the subgraph. It is queried for edge kinds (ď), angles (Ć)
     * and node flags (č, Ċ, Ĉ, Ė) while rings are built.
     */
    private U m_graph;

    /**
     * First K object given to the entry point. It receives most F.ā constraints, and collectEdges
     * swaps its role with m_dirY for edges whose angle is ć or Ą.
     */
    private y.G.G.B.K m_dirX;

    /**
     * Second K object given to the entry point. It is used the same way as m_dirX with the roles
     * swapped.
     */
    private y.G.G.B.K m_dirY;

    /**
     * Optional set checked per node by the entry point. Any node it contains is skipped, and null
     * means every node is processed.
     */
    private y.A.b m_fixedEdges;

    /**
     * Optional random source. When it is null, every choice is deterministic: the first junction
     * is taken, the ring rules run in list order, and selectJunction stops at its first junction.
     */
    private y.E.N m_rnd;

    public static int ĉ;
    
    public D_2() {
    }

    /**
     * Read during each node visit of the entry point, so it must be set before that call to have
     * an effect.
     */
    public void Ą(y.A.b fixedEdges){
        m_fixedEdges = fixedEdges;
    }

    public y.E.N Ă(){
        return m_rnd;
    }

    public void ā(y.E.N rnd){
        m_rnd = rnd;
    }

    /**
     * Visits nodes in the order the subgraph iterator yields them. Constraints accumulate in dirX
     * and dirY across all nodes, because every processNode call adds to the same two objects.
     */
    public void ā(y.G.G.C.P subgraph, y.G.G.B.K dirX, y.G.G.B.K dirY){
        // Throws ClassCastException unless the subgraph is a U.
        m_graph = (U)subgraph;
        m_dirX = dirX;
        m_dirY = dirY;

        y.G.H.Z it = m_graph.Ď();
        while(it.ă()){
            // contains is asked about the current node itself, and a null set skips nothing.
            if (m_fixedEdges == null || !m_fixedEdges.contains(it.ĕ())) {
                processNode(it.ĕ());
            }
            it.Ă();
        }
    }

    /**
     * Runs in two phases. First come the ring rules under applyRules(inorder = true). Then, if the
     * ring did not end at four entries, a chain is built from a junction and rewritten with
     * weighted selection.
     */
    private void processNode(y.G.H.P node) {
        y.A.b edges = collectEdges(node);

        // Order matters for applyInOrder: at each ring position RuleThree is tried first, then
        // RuleFour, then RuleDispatch.
        y.A.b rulesThree = new y.A.b();
        rulesThree.add(new RuleThree());
        rulesThree.add(new RuleFour());
        rulesThree.add(new RuleDispatch());
        applyRules(edges, rulesThree, true);

        // don't have to handle
        // nodes with four edges anymore
        if (edges.size() != 4) {
            // selectJunction rotates the edges ring in place, and buildChain then rotates it again
            // until its head is the chosen junction edge.
            Junction junction = selectJunction(edges);
            y.A.b chain = buildChain(junction, edges);

            // These rules supply findCandidates windows; with inorder = false they are applied
            // through applyBest, ranked by weight.
            y.A.b rulesSeven = new y.A.b();
            rulesSeven.add(new Rule001());
            rulesSeven.add(new Rule100());
            rulesSeven.add(new Rule101());

            applyRules(chain, rulesSeven, false);
        }
    }

    /**
     * Returns a ring of A_2 objects around 'node'
     * which represent the incident edges.
     */
    private y.A.b collectEdges(y.G.H.P node){

        // The ring holds entries in the order the incident edges are visited; later code treats
        // this list as cyclic by moving the head to the tail.
        y.A.b ring = new y.A.b();

        // Incident edges come from node.ā(), so the ring order follows that iterator.
        for (y.A.X it = node.ā(); it.ă(); it.Ă()) {
            y.A.J e = it.ċ();
            // edges of this kind are not part of the ring
            if (m_graph.ď(e) == 2) continue;

            y.G.G.B.K xDir;
            y.G.G.B.K yDir;

            // For edges whose angle is ć or Ą the two K objects swap roles. The edge value below
            // is then read from m_dirX and the node value from m_dirY; otherwise it is the other
            // way round.
            if(m_graph.Ć(e) == y.G.G.C.A_2.ć || m_graph.Ć(e) == y.G.G.C.A_2.Ą){
                xDir = m_dirY;
                yDir = m_dirX;
            } else {
                xDir = m_dirX;
                yDir = m_dirY;
            }

            // The edge value is read from yDir and the node value from xDir, so the two always
            // come from different K objects.
            y.G.G.B.D_2 embXDir = yDir.ă(e);
            F embFwdXDir = new F(embXDir);

            // the end node of the edge uses the direction of the node
            y.A.V sourceNode = e.source();
            y.G.G.B.D_2 srcNodeXDir = xDir.ā(sourceNode);

            F embRevXDir = new F(srcNodeXDir);

            // determine an edge priority for the
            // source node of this edge
            int srcPriority = 0;
            // srcPriority becomes the entry's node type, and node type 2 marks a tag, which
            // selectJunction and buildChain treat as a boundary. č is tested before Ċ, so a node
            // satisfying both gets 0.
            if (m_graph.č(sourceNode)) srcPriority = 0;
            else if (m_graph.Ċ(sourceNode)) srcPriority = 1;
            else srcPriority = 2;

            // Kinds other than 1, 3 and 4 add nothing to the ring; kind 2 was already skipped
            // above.
            switch (m_graph.ď(e)) {
                case 1: {
                    // Kind 1 gives one type-0 entry running from the node value to the edge value.
                    ring.add(new A_2(embRevXDir, embFwdXDir, 0,
                                m_graph.Ć(e), srcPriority));
                    break;
                }
                case 3: {

                    // Kind 3 gives one type-1 entry. RuleDispatch later reads its parallel flags
                    // to choose between RuleTwo and RuleOne.
                    A_2 embEdge =
                        new A_2(embRevXDir, embFwdXDir, 1,
                            m_graph.Ć(e), srcPriority);

                    // for sources of this kind, flag the edge ends
                    if (m_graph.Ĉ(sourceNode)) {
                        // The source flag depends on Đ(e), and the target flag on Đ of the edge
                        // that getPlanarInformation().ą(e) returns.
                        if (m_graph.Ė(m_graph.Đ(e))){
                            embEdge.setSourceParallel(true);
                        }
                        if (m_graph.Ė(m_graph.Đ(m_graph.getPlanarInformation().ą(e)))){
                            embEdge.setTargetParallel(true);
                        }
                    }

                    ring.add(embEdge);

                    break;
                }
                case 4: {

                    // Kind 4 adds two type-1 entries with swapped endpoints. The first runs from
                    // edge value to node value with the angle from ą(); the second runs from node
                    // to edge with the edge's own angle.
                    y.G.G.C.A_2 embAngle = m_graph.Ć(e);

                    y.G.G.C.A_2 virAngle = embAngle.ą();

                    A_2 virEdge1 = new A_2(embFwdXDir, embRevXDir, 1,
                            virAngle, srcPriority);

                    A_2 virEdge2 = new A_2(embRevXDir, embFwdXDir, 1,
                            m_graph.Ć(e), srcPriority);

                    ring.add(virEdge1);
                    ring.add(virEdge2);

                    break;
                }
            }
        }

        return ring;
    }

    /**
     * Rotates the ring one entry per step, moving the head to the tail, while a small automaton
     * over entry types spots junctions. On return, the ring is left in whatever rotation the scan
     * reached.
     */
    private Junction selectJunction(y.A.b ring){
        y.A.b junctions = new y.A.b();

        Junction selectedJunction = null;
        // Meaning of lastState: 0 = no run, 1 = last entry was type 0, and 2 to 5 = one to four
        // type-1 entries after a type-0 entry.
        int lastState = 0;

        A_2 prevRingPos = null;
        A_2 baseRingPos = null;

        A_2 nextRingPos = null;

        do {
            // baseRingPos is the entry handled in the previous step and is stored as the
            // junction's predecessor; on the first step it is null.
            baseRingPos = nextRingPos;

            prevRingPos = (A_2) ring.ă(0);

            // already made a complete rotation?
            if (selectedJunction != null &&
                selectedJunction.getEdge() == prevRingPos) break;

            nextRingPos = prevRingPos;
            // After n steps an n-entry ring is back in its starting order, which is how the
            // full-turn check above recognises the start.
            ring.Ƈ();
            ring.add(nextRingPos);

            // a tag always starts a junction
            if (nextRingPos.getNodeType() == 2) {
                // A tag junction gets state 0, which tells buildChain not to read the predecessor,
                // since that may be null on the first step.
                lastState = 0;
                Junction j =
                    new Junction(nextRingPos, baseRingPos, lastState);
                // Without a random source the first junction wins and the scan stops. With one,
                // every junction of a full turn is gathered, and the first one found marks where
                // the turn ends.
                if (m_rnd == null){
                    selectedJunction = j;
                    break;
                } else {
                    if (selectedJunction == null){
                        selectedJunction = j;
                    }
                    junctions.add(j);
                }
            }

            // A type-0 entry closes a junction after one, three or four type-1 entries. For types
            // 0, 1, 0 the states go 1, then 2, then a junction at the second 0 with state 2 and
            // the 1 as predecessor. Two type-1 entries (state 3) form no junction.
            if (nextRingPos.getType() == 0 &&
                    (lastState == 2 || lastState == 4 || lastState == 5)) {
                Junction j =
                    new Junction(nextRingPos, baseRingPos, lastState);
                if (m_rnd == null){
                    selectedJunction = j;
                    break;
                } else {
                    if (selectedJunction == null){
                        selectedJunction = j;
                    }
                    junctions.add(j);
                }

                lastState = 1;
                continue;
            }

            // These four checks count consecutive type-1 entries after a type-0 entry. A fifth one
            // matches none of them and falls through to the reset below.
            if (nextRingPos.getType() == 1 &&
                    lastState == 4) {
                lastState = 5;
                continue;
            }

            if (nextRingPos.getType() == 1 &&
                    lastState == 3) {
                lastState = 4;
                continue;
            }

            if (nextRingPos.getType() == 1 &&
                    lastState == 2) {
                lastState = 3;
                continue;
            }

            if (nextRingPos.getType() == 1 &&
                    lastState == 1) {
                lastState = 2;
                continue;
            }

            // A type-0 entry that closes no junction starts a new run.
            if (nextRingPos.getType() == 0) {
                lastState = 1;
                continue;
            }

            // Any other combination, such as a type-1 entry with no type-0 before it, resets the
            // automaton.
            lastState = 0;

        } while(true);

        // The loop's only exits follow a junction being found, so the ring must contain a tag or a
        // qualifying pattern, and junctions is non-empty here.
        if (m_rnd == null){
            return selectedJunction;
        } else {
            return (Junction)junctions.get(m_rnd.nextInt(junctions.size()));
        }
    }

    /**
     * Builds a closed chain of node-type-2 entries whose endpoints are new F point sets. Ring
     * entries are consumed from the head segment by segment, and angle constraints are added
     * between consecutive segments.
     */
    y.A.b buildChain(Junction junc, y.A.b ring) {

        // A non-zero state means the junction closed a type-1 run, so the predecessor's end slots
        // also join the first point set.
        int startState = junc.getState();

        A_2 e = junc.getEdge();
        A_2 f = junc.getPrevious();

        // rotate the ring up to the junction edge
        while (ring.ƍ() != e){
            ring.add(ring.Ƈ());
        }

        F firstPoints = null;
        F prevPoints = null;
        y.G.G.C.A_2 zeroAngle = null;

        F points = new F();
        if (startState != 0) {
            points.ā(f.getEnd().getSlots());
        }
        points.ā(e.getStart().getSlots());

        y.A.b chain = new y.A.b();
        int edgeType = -1;

        A_2 prevRingPos = null;
        F firstSegmentStart = null;

        // Ends once the last consumed entry is the junction edge itself. Entries taken here are
        // removed from the ring and not re-appended.
        while (prevRingPos != e) {
            int chainState = 0;
            F segmentStart = null;
            A_2 baseRingPos;

            // Segment automaton: type 0 moves 0 to 1; type 1 moves 1 to 2 and records start slots;
            // type 1 moves 2 to 3; type 0 moves 3 back to 0 and records start slots. The first
            // entry that changes nothing ends the segment, so types 0, 1, 0 stop at the second 0
            // in state 2.
            while (true) {
                baseRingPos = prevRingPos;
                prevRingPos = (A_2) ring.ă(0);
                ring.Ƈ();

                // segmentStart keeps this segment's first start point for the constraint toward
                // the previous point set.
                if (segmentStart == null) {
                    segmentStart = prevRingPos.getStart();
                }

                // a tag ends the segment
                if (prevRingPos.getNodeType() == 2) {
                    chainState = -1;
                    break;
                }

                int oldState = chainState;
                if (chainState == 0 && prevRingPos.getType() == 0) {
                    chainState = 1;
                } else if (chainState == 1 && prevRingPos.getType() == 1) {
                    points.ā(prevRingPos.getStart().getSlots());
                    chainState = 2;
                } else if (chainState == 2 && prevRingPos.getType() == 1) {
                    chainState = 3;
                } else if (chainState == 3 && prevRingPos.getType() == 0) {
                    points.ā(prevRingPos.getStart().getSlots());
                    chainState = 0;
                }

                // stop as soon as the state doesn't change anymore
                if (oldState == chainState) break;
            }

            // The first segment's points are kept so the closing entry can return to them. Each
            // later segment adds one chain entry from the previous point set to the current one.
            if (firstPoints == null) {
                firstPoints = points;
                firstSegmentStart = segmentStart;
            } else {
                A_2 newEdge = new A_2(prevPoints, points, edgeType, zeroAngle, 2);
                chain.add(newEdge);
                // Constraints are skipped when the segment's first start is the same F object as
                // the last consumed entry's start, as in a one-entry segment.
                if (segmentStart != prevRingPos.getStart()) {
                    addAngleConstraints(zeroAngle, prevPoints, segmentStart);
                }
            }

            // The finished set becomes prevPoints, and the fresh set is seeded below according to
            // how the segment ended.
            prevPoints = points;
            points = new F();

            // tag
            if (chainState == -1) {
                points.ā(prevRingPos.getStart().getSlots());
                zeroAngle = prevRingPos.getDirection();
                edgeType = prevRingPos.getType();

            } else if (chainState == 0 || chainState == 1) {
                // Ending in state 0 or 1 means the ring broke the expected type sequence. The
                // exception propagates out of the entry point.
                throw new RuntimeException("Consistency error: State == " + chainState);

            } else if (chainState == 2) {
                // State 2 ended on a type-0 entry after one type-1 entry. The new set joins that
                // type-1 entry's end with the type-0 entry's start, and the next chain entry
                // becomes type 0.
                points.ā(baseRingPos.getEnd().getSlots());
                points.ā(prevRingPos.getStart().getSlots());
                zeroAngle = prevRingPos.getDirection();
                edgeType = 0;

            } else if (chainState == 3) {
                // State 3 ended on a third consecutive type-1 entry. Its end slots are joined with
                // the start of the next entry, which is consumed here as well.
                points.ā(prevRingPos.getEnd().getSlots());

                A_2 nextRingPos = (A_2) ring.ă(0);
                ring.Ƈ();

                if (nextRingPos.getType() == 0) {
                    points.ā(nextRingPos.getStart().getSlots());
                    edgeType = 1;
                    zeroAngle = nextRingPos.getDirection();
                    prevRingPos = nextRingPos;
                } else {
                    // The next entry is type 1 again. An extra type-1 chain entry is emitted with
                    // the angle ą() of the current direction, and a new point set starts from the
                    // current start and the entry after next, which is also consumed.
                    edgeType = 1;
                    zeroAngle = prevRingPos.getDirection();

                    y.G.G.C.A_2 previousAngle = zeroAngle.ą();

                    chain.add(new A_2(prevPoints, points, 1,
                                    previousAngle, 2));

                    prevPoints = points;
                    points = new F();
                    points.ā(prevRingPos.getStart().getSlots());

                    A_2 afterNextRingPos = (A_2) ring.ă(0);
                    ring.Ƈ();

                    points.ā(afterNextRingPos.getStart().getSlots());
                    prevRingPos = afterNextRingPos;
                }
            }
        }

        // Closes the cycle from the last point set back to the first, with constraints toward the
        // first segment's start.
        chain.add(new A_2(prevPoints, firstPoints, edgeType,
                        zeroAngle, 2));
        addAngleConstraints(zeroAngle, prevPoints, firstSegmentStart);

        return chain;
    }

    /**
     * Adds constraints between the two point sets depending on the given angle.
     */
    private void addAngleConstraints(y.G.G.C.A_2 angle, F from, F to) {
        if (angle == null) return;
        // The tests use the angle from ą(), not the given one, and are independent ifs, so every
        // constant that matches adds its own constraint.
        y.G.G.C.A_2 opposite = angle.ą();
        if (opposite.ā(y.G.G.C.A_2.ć)) {
            // ć and Ą constrain through m_dirX with swapped argument order; ā and Ă do the same
            // through m_dirY.
            F.ā(m_dirX, from, to, 1);
        }
        if (opposite.ā(y.G.G.C.A_2.Ą)) {
            F.ā(m_dirX, to, from, 1);
        }
        if (opposite.ā(y.G.G.C.A_2.ā)) {
            F.ā(m_dirY, to, from, 1);
        }
        if (opposite.ā(y.G.G.C.A_2.Ă)) {
            F.ā(m_dirY, from, to, 1);
        }
    }


    /**
     * Rewrites the list in place. With a random source, the in-order strategy is swapped for the
     * random one whenever nextBoolean returns true.
     */
    private void applyRules(y.A.b chain, y.A.b rules, boolean inorder) {
        boolean useRandom = m_rnd != null;

        if (inorder) {
            if (useRandom && m_rnd.nextBoolean()) {
                applyRandomRule(chain, rules);
            } else {
                applyInOrder(chain, rules);
            }
        } else {
            applyBest(chain, rules);
        }

        // After rewriting, only a list of exactly four type-0 entries gets two extra constraints;
        // anything else returns as is.
        if (chain.size() != 4) return;

        A_2[] var = new A_2[4];

        var[0] = (A_2) chain.ă(0);
        var[1] = (A_2) chain.ă(1);
        var[2] = (A_2) chain.ă(2);
        var[3] = (A_2) chain.ă(3);

        if (var[0].getType() != 0 ||
                var[1].getType() != 0 ||
                var[2].getType() != 0 ||
                var[3].getType() != 0) {
            return;
        }

        // Finds the first entry whose direction matches ć. If only var[2] matches, turn = 2 and
        // the points below are var[1].end, var[2].start, var[3].start and var[2].end. The lookups
        // expect one of the four entries to match.
        int turn = 0;
        do {
            if (turn == 4 || var[turn].getDirection().ā(y.G.G.C.A_2.ć))
                break;
        } while (++turn != 0);

        // (turn + 3) % 4 and (turn + 1) % 4 pick the cyclic neighbours, so turn = 0 uses var[3]
        // and var[1].
        F gLeftGettingDown = var[(turn + 3) % 4].getEnd();
        F gBottomLeft = var[turn].getStart();

        F gBottomRight = var[(turn + 1) % 4].getStart();
        F gRightGoingUp = var[turn].getEnd();

        F.ā(m_dirY, gBottomRight, gRightGoingUp, 1);
        F.ā(m_dirX, gLeftGettingDown, gBottomLeft, 1);
    }

    /**
     * Randomised form of applyInOrder. One randomly drawn rule is tried at successive rotations
     * until it matches or a full turn passes, and a rule that fails a full turn is excluded until
     * some rule matches again.
     */
    private void applyRandomRule(y.A.b chain, y.A.b rules) {
        // Copies the rule list into an array so rules can be drawn by index; getFirst and getNext
        // walk the links from the head.
        Rule[] ruleArray = new Rule[rules.size()];
        int index = 0;
        for (y.A.P it = rules.getFirst(); it != null; it = it.getNext()) {
            ruleArray[index++] = (Rule) it.getInfo();
        }

        int iteration = 0;
        int size = chain.size();

        int ruleNr = m_rnd.nextInt(ruleArray.length);

        boolean[] popRuleNrs = new boolean[ruleArray.length];
        int popRuleNrsCount = 0;

        Rule rule = ruleArray[ruleNr];
        // Ends when the current rule fails a full turn and no rule is left to draw, because
        // iteration then stays equal to size.
        while (iteration < size) {
            if (rule.matches(chain)) {
                // A match changed the list, so the count and size restart and every rule becomes
                // eligible again.
                iteration = 0;
                size = chain.size();
                ruleNr = m_rnd.nextInt(ruleArray.length);
                rule = ruleArray[ruleNr];
                popRuleNrs = new boolean[ruleArray.length];
                popRuleNrsCount = 0;
                continue;
            }

            // No match at this position: the head moves to the tail and the same rule is tried at
            // the next position.
            chain.add(chain.Ƈ());
            if (++iteration == size) {

                popRuleNrs[ruleNr] = true;
                ++popRuleNrsCount;

                if (popRuleNrsCount < ruleArray.length) {
                    //pick another one randomly
                    int[] ruleNrs = new int[ruleArray.length - popRuleNrsCount];
                    int ruleNrsIndex = 0;
                    for (int i = 0; i < ruleArray.length; ++i){
                        if (!popRuleNrs[i]){
                            ruleNrs[ruleNrsIndex++] = i;
                        }
                    }

                    iteration = 0;
                    size = chain.size();
                    ruleNr = ruleNrs[m_rnd.nextInt(ruleNrs.length)];
                    rule = ruleArray[ruleNr];
                }
            }
        }
    }

    /**
     * At each rotation, the rules are tried in list order until one matches. A match restarts the
     * count; the method ends after size consecutive positions pass with no match, which is one
     * full quiet turn.
     */
    private void applyInOrder(y.A.b chain, y.A.b rules) {
        int iteration = 0;
        int size = chain.size();

        while (iteration < size) {
            boolean applied = false;

            y.A.I it = rules.Ɔ();
            while (it.ă() && !applied) {
                Rule rule = (Rule) it.Ą();
                applied = rule.matches(chain);
                it.Ă();
            }

            if (applied) {
                iteration = 0;
                // size is refreshed because the matching rule replaced entries in the list.
                size = chain.size();
            } else {
                ++iteration;
                chain.add(chain.Ƈ());
            }
        }
    }

    /**
     * Works in rounds: gather candidate windows from every rule, apply all those sharing the
     * lowest weight, and stop when a round finds none.
     */
    private void applyBest(y.A.b chain, y.A.b rules) {
        final List candidates = new ArrayList();

        applyAllCandidates: do {
            candidates.clear();
            y.A.I it = rules.Ɔ();
            while (it.ă()) {
                Rule rule = (Rule) it.Ą();
                // Each rule scans every position of the chain, and the candidates hold links and
                // entries of the current chain.
                candidates.addAll(rule.findCandidates(chain));
                it.Ă();
            }

            // collect the candidates with the smallest weight
            final List best = new ArrayList();
            double bestWeight = Double.MAX_VALUE;
            for (Iterator c = candidates.iterator(); c.hasNext(); ) {
                Candidate candidate = (Candidate) c.next();
                // A strictly smaller weight restarts the list and an equal weight joins it;
                // weights 3, 1, 1 leave the two weight-1 candidates.
                if (bestWeight > candidate.weight) {
                    bestWeight = candidate.weight;
                    best.clear();
                    best.add(candidate);
                } else if (bestWeight == candidate.weight)
                    best.add(candidate);

            }

            if (!best.isEmpty()) {
                for (int i = 0; i < best.size(); i++){
                    Candidate c = (Candidate) best.get(i);
                    // Earlier applies in this loop clear the flags of the entries they consume, so
                    // tryApply skips a later candidate that overlaps them.
                    c.tryApply(chain);
                }
            }

            // The loop ends only when a round yields no candidates at all, regardless of how many
            // were applied.
            if (candidates.isEmpty()){
                break applyAllCandidates;
            }
        } while (true);
    }
    
    /**
     * Base of all rewrite rules. matches tests the four entries at the tail of the list and, on
     * success, rewrites them before returning true. The candidate methods serve applyBest only,
     * and a rule that keeps the default matchesEdges never yields a candidate.
     */
    abstract static class Rule {
        abstract boolean matches(y.A.b chain);
        /**
         * Does nothing by default; the weighted rules override it to rewrite the chain through
         * links.
         */
        void apply(Candidate candidate, y.A.b chain) {
        }
        boolean matchesEdges(A_2 e1, A_2 e2, A_2 e3) {
            return false;
        }
        /**
         * firstNode is the link holding the first entry. The other three entries come from the
         * links before it, nearest first.
         */
        Candidate createCandidate(y.A.P firstNode,
                A_2 second, A_2 third, A_2 fourth) {
            if (!matchesEdges(second, third, fourth))
                return null;
            A_2 first = (A_2) firstNode.getInfo();
            return new Candidate(first, second, third, fourth, firstNode, this);
        }
        List findCandidates(y.A.b chain) {
            List candidates = new ArrayList();
            // Runs chain.size() passes. Each pass reads the last link and the three before it,
            // then moves that link with ā and Ĉ so the next pass sees another window.
            for (int i = 0; i < chain.size(); i++) {
                final y.A.P first = chain.getLast();
                final A_2 arc1 = (A_2) first.getPrev().getInfo();
                final A_2 arc2 = (A_2) first.getPrev().getPrev().getInfo();
                final A_2 arc3 = (A_2) first.getPrev().getPrev().getPrev().getInfo();
                Candidate c = createCandidate(first, arc1, arc2, arc3);
                if (c != null)
                    candidates.add(c);
                y.A.P head = chain.getLast();
                chain.ā(head);
                chain.Ĉ(head);
            }
            return candidates;
        }
    }

    /**
     * One matching window: four entries, the link holding the first one, and the rule that found
     * it.
     */
    private static class Candidate {
        private final A_2 first;
        private final A_2 second;
        private final A_2 third;
        private final A_2 fourth;
        private final y.A.P node;
        private final Rule rule;
        private final double weight;
        Candidate(A_2 first, A_2 e1, A_2 e2, A_2 e3,
                  y.A.P node, Rule rule) {
            this.first = first;
            this.second = e1;
            this.third = e2;
            this.fourth = e3;
            this.node = node;
            this.rule = rule;
            // The weight is the sum of the second and third entries' lengths; 2.0 and 3.5 give
            // 5.5. applyBest applies the lowest weights first.
            this.weight = e1.getLength() + e2.getLength();
        }

        /**
         * Applies only while all four entries still carry their ā flag, which apply clears on the
         * three entries it removes.
         */
        void tryApply(y.A.b chain) {
            if (first.ā && second.ā && third.ā && fourth.ā) {
                rule.apply(this, chain);
            }
        }
    }

    /**
     * Starting point for buildChain: the entry that closed the junction, the entry seen just
     * before it, and the selectJunction state at that moment (0 for a tag).
     */
    private static class Junction {
        private final A_2 edge;
        private final A_2 previous;
        private final int state;
        Junction(A_2 edge, A_2 previous, int state) {
            this.edge = edge;
            this.previous = previous;
            this.state = state;
        }
        public A_2 getEdge() {
            return edge;
        }
        public A_2 getPrevious() {
            return previous;
        }

        public int getState() {
            return state;
        }
    }
    
    /**
     * Only RuleDispatch creates this rule. prevRingPos is the last entry and nextNextNextRingPos
     * the fourth from the end.
     */
    class RuleOne extends Rule
    {
        public boolean matches(y.A.b chain){
            if (chain.size() < 4) return false;
            y.A.P first = chain.getLast();
            A_2 prevRingPos = (A_2) first.getInfo();
            y.A.P e = first.getPrev();
            A_2 nextRingPos = (A_2) e.getInfo();
            y.A.P f = e.getPrev();
            A_2 nextNextRingPos = (A_2) f.getInfo();
            A_2 nextNextNextRingPos = (A_2) f.getPrev().getInfo();

            if (!(nextNextNextRingPos.getType() == 1 &&
                        nextNextRingPos.getType() == 0 &&
                        nextRingPos.getType() == 0 &&
                        prevRingPos.getType() == 1 &&
                        nextNextNextRingPos.getNodeType() == 2 &&
                        nextNextRingPos.getNodeType() == 1 &&
                        nextRingPos.getNodeType() == 1 &&
                        prevRingPos.getNodeType() == 2)) return false;

            // pop all, updating the first four links
            chain.Ɗ();
            chain.Ɗ();
            chain.Ɗ();
            chain.Ɗ();

            F zero_bottomLeft;
            F zero_topLeft;

            // The four popped entries are replaced by one type-0 entry from the oldest tag's end
            // to the third entry's start, and the last tag is re-appended, so the list shrinks by
            // two.
            zero_topLeft = nextNextNextRingPos.getEnd();
            zero_bottomLeft = prevRingPos.getStart();

            chain.add(new A_2(zero_topLeft,
                        nextRingPos.getStart(), 0,
                        nextRingPos.getDirection(), 2));

            chain.add(prevRingPos);

            // The constraint between the two tag points is oriented by the inner entry's
            // direction: ā and Ă use m_dirX, Ą and ć use m_dirY. Each has its own argument order,
            // and only the first matching constant applies.
            if (nextRingPos.getDirection().ā(y.G.G.C.A_2.ā)) {
                F.ā(m_dirX, zero_bottomLeft, zero_topLeft, 1);
                return true;
            }
            if (nextRingPos.getDirection().ā(y.G.G.C.A_2.Ă)) {
                F.ā(m_dirX, zero_topLeft, zero_bottomLeft, 1);
                return true;
            }
            if (nextRingPos.getDirection().ā(y.G.G.C.A_2.Ą)) {
                F.ā(m_dirY, zero_topLeft, zero_bottomLeft, 1);
                return true;
            }
            if (nextRingPos.getDirection().ā(y.G.G.C.A_2.ć)) {
                F.ā(m_dirY, zero_bottomLeft, zero_topLeft, 1);
                return true;
            }

            // Even when no direction matches, the rewrite has happened and counts as a match.
            return true;
        }
    }


    /**
     * Only RuleDispatch creates this rule; it checks the same pattern as RuleOne.
     */
    class RuleTwo extends Rule
    {
        public boolean matches(y.A.b chain){
            if (chain.size() < 4) return false;
            y.A.P first = chain.getLast();
            A_2 prevRingPos = (A_2) first.getInfo();
            y.A.P e = first.getPrev();
            A_2 nextRingPos = (A_2) e.getInfo();
            y.A.P f = e.getPrev();
            A_2 nextNextRingPos = (A_2) f.getInfo();
            A_2 nextNextNextRingPos = (A_2) f.getPrev().getInfo();

            if (!(nextNextNextRingPos.getType() == 1 &&
                        nextNextRingPos.getType() == 0 &&
                        nextRingPos.getType() == 0 &&
                        prevRingPos.getType() == 1 &&
                        nextNextNextRingPos.getNodeType() == 2 &&
                        nextNextRingPos.getNodeType() == 1 &&
                        nextRingPos.getNodeType() == 1 &&
                        prevRingPos.getNodeType() == 2)) return false;

            // pop the first three links
            chain.Ɗ();
            chain.Ɗ();
            chain.Ɗ();

            // Three pops and one add shrink the list by two. The new type-0 entry runs from the
            // oldest tag's start to the last tag's start.
            F zero_topLeft;
            F zero_bottomRight;

            zero_topLeft = nextNextNextRingPos.getEnd();
            zero_bottomRight = prevRingPos.getStart();

            chain.add(new A_2(nextNextNextRingPos.getStart(),
                        prevRingPos.getStart(), 0,
                        prevRingPos.getDirection(), 2));

            // Same two points as RuleOne, but each direction uses the reverse argument order.
            if (nextRingPos.getDirection().ā(y.G.G.C.A_2.ā)) {
                F.ā(m_dirX, zero_topLeft, zero_bottomRight, 1);
                return true;
            }
            if (nextRingPos.getDirection().ā(y.G.G.C.A_2.Ă)) {
                F.ā(m_dirX, zero_bottomRight, zero_topLeft, 1);
                return true;
            }
            if (nextRingPos.getDirection().ā(y.G.G.C.A_2.Ą)) {
                F.ā(m_dirY, zero_bottomRight, zero_topLeft, 1);
                return true;
            }
            if (nextRingPos.getDirection().ā(y.G.G.C.A_2.ć)) {
                F.ā(m_dirY, zero_topLeft, zero_bottomRight, 1);
                return true;
            }

            return true;
        }
    }

    /**
     * Needs at least six entries and checks the same four-entry pattern as RuleOne and RuleTwo. It
     * then delegates on the parallel flags set in collectEdges; a target-parallel last tag wins
     * over a source-parallel oldest tag.
     */
    class RuleDispatch extends Rule {
        private RuleTwo ruleTwo = new RuleTwo();
        private RuleOne ruleOne = new RuleOne();

        public boolean matches(y.A.b chain) {
            if (chain.size() < 6)
                return false;
            y.A.P list0 = chain.getLast();
            A_2 list0Head = (A_2) list0.getInfo();
            y.A.P list1 = list0.getPrev();
            A_2 list1Head = (A_2) list1.getInfo();
            y.A.P list2 = list1.getPrev();
            A_2 list2Head = (A_2) list2.getInfo();
            A_2 list3Head = (A_2) list2.getPrev().getInfo();

            if (!(list3Head.getType() == 1 &&
                        list2Head.getType() == 0 &&
                        list1Head.getType() == 0 &&
                        list0Head.getType() == 1 &&
                        list3Head.getNodeType() == 2 &&
                        list2Head.getNodeType() == 1 &&
                        list1Head.getNodeType() == 1 &&
                        list0Head.getNodeType() == 2))
                return false;
            if (list0Head.isTargetParallel())
                return ruleTwo.matches(chain);
            if (list3Head.isSourceParallel())
                return ruleOne.matches(chain);
            // Neither flag is set, so the exception propagates through applyRules and out of the
            // entry point.
            throw new RuntimeException("Cannot dispatch 1001 rule in KanCompactor !");
        }
    }

    /**
     * Three type-0 entries followed by a type-1 tag at the tail; the oldest entry's node type is
     * not checked.
     */
    class RuleThree extends Rule
    {
        public boolean matches(y.A.b chain){
            if (chain.size() < 4) return false;
            y.A.P first = chain.getLast();
            A_2 prevRingPos = (A_2) first.getInfo();
            y.A.P e = first.getPrev();
            A_2 nextRingPos = (A_2) e.getInfo();
            y.A.P f = e.getPrev();
            A_2 nextNextRingPos = (A_2) f.getInfo();
            A_2 nextNextNextRingPos = (A_2) f.getPrev().getInfo();

            if (!(nextNextNextRingPos.getType() == 0 &&
                        nextNextRingPos.getType() == 0 &&
                        nextRingPos.getType() == 0 &&
                        prevRingPos.getType() == 1 &&
                        prevRingPos.getNodeType() == 2 &&
                        nextNextRingPos.getNodeType() == 1 &&
                        nextRingPos.getNodeType() == 1)) return false;

            // pop the first three links
            chain.Ɗ();
            chain.Ɗ();
            chain.Ɗ();

            // Three pops and one add shrink the list by two. The new type-0 entry runs from the
            // oldest entry's start to the tag's start.
            chain.add(new A_2(nextNextNextRingPos.getStart(),
                        prevRingPos.getStart(), 0,
                        prevRingPos.getDirection(), 2));

            F zero_topLeft;
            F zero_bottomRight;

            zero_topLeft = nextNextNextRingPos.getEnd();
            zero_bottomRight = prevRingPos.getStart();

            // The orientation follows RuleTwo's, keyed on the direction of the entry just before
            // the tag.
            if (nextRingPos.getDirection().ā(y.G.G.C.A_2.ā)) {
                F.ā(m_dirX, zero_topLeft, zero_bottomRight, 1);
                return true;
            }
            if (nextRingPos.getDirection().ā(y.G.G.C.A_2.Ă)) {
                F.ā(m_dirX, zero_bottomRight, zero_topLeft, 1);
                return true;
            }
            if (nextRingPos.getDirection().ā(y.G.G.C.A_2.Ą)) {
                F.ā(m_dirY, zero_bottomRight, zero_topLeft, 1);
                return true;
            }
            if (nextRingPos.getDirection().ā(y.G.G.C.A_2.ć)) {
                F.ā(m_dirY, zero_topLeft, zero_bottomRight, 1);
                return true;
            }

            return true;
        }
    }

    /**
     * A type-1 tag followed by three type-0 entries; the last entry's node type is not checked.
     */
    class RuleFour extends Rule
    {
        public boolean matches(y.A.b chain){
            if (chain.size() < 4) return false;
            y.A.P first = chain.getLast();
            A_2 prevRingPos = (A_2) first.getInfo();
            y.A.P e = first.getPrev();
            A_2 nextRingPos = (A_2) e.getInfo();
            y.A.P f = e.getPrev();
            A_2 nextNextRingPos = (A_2) f.getInfo();
            A_2 nextNextNextRingPos = (A_2) f.getPrev().getInfo();

            if (!(nextNextNextRingPos.getType() == 1 &&
                        nextNextRingPos.getType() == 0 &&
                        nextRingPos.getType() == 0 &&
                        prevRingPos.getType() == 0 &&
                        nextNextNextRingPos.getNodeType() == 2 &&
                        nextNextRingPos.getNodeType() == 1 &&
                        nextRingPos.getNodeType() == 1)) return false;


            chain.Ɗ();
            chain.Ɗ();
            chain.Ɗ();
            chain.Ɗ();

            // All four entries are popped. One type-0 entry from the tag's end to the third
            // entry's start is added and the last entry re-appended, shrinking the list by two.
            chain.add(new A_2(nextNextNextRingPos.getEnd(),
                        nextRingPos.getStart(), 0,
                        nextRingPos.getDirection(), 2));

            chain.add(prevRingPos);

            F zero_topLeft;
            F zero_bottomRight;

            zero_topLeft = nextNextNextRingPos.getEnd();
            zero_bottomRight = prevRingPos.getStart();

            // Keyed on the tag's own direction, unlike RuleOne to RuleThree, which use an inner
            // entry.
            if (nextNextNextRingPos.getDirection().ā(y.G.G.C.A_2.ā)) {
                F.ā(m_dirX, zero_topLeft, zero_bottomRight, 1);
                return true;
            }
            if (nextNextNextRingPos.getDirection().ā(y.G.G.C.A_2.Ă)) {
                F.ā(m_dirX, zero_bottomRight, zero_topLeft, 1);
                return true;
            }
            if (nextNextNextRingPos.getDirection().ā(y.G.G.C.A_2.Ą)) {
                F.ā(m_dirY, zero_bottomRight, zero_topLeft, 1);
                return true;
            }
            if (nextNextNextRingPos.getDirection().ā(y.G.G.C.A_2.ć)) {
                F.ā(m_dirY, zero_topLeft, zero_bottomRight, 1);
                return true;
            }

            return true;
        }
    }

    /**
     * Weighted rule for a window of type 1, then type 0, then type 0, oldest first. apply edits
     * links in place through nextLink; matches does the same rewrite by popping and appending.
     */
    class Rule001 extends Rule{
        /**
         * The first entry stays in place and gets the negated third length through ā(double).
         */
        void apply(Candidate c, y.A.b chain){
            c.first.ā(-c.third.getLength());
            double newFirstTagLength =
                c.second.getLength()
                + c.fourth.getLength();

            // Second, third and fourth become one type-0 entry whose length is second plus fourth;
            // lengths 2 and 3 give 5.
            A_2 newFirst = new A_2(c.fourth.getEnd(),
                    c.second.getStart(), 0,
                    c.second.getDirection(), 2,
                    newFirstTagLength);

            // nextLink steps toward the head, so this link held the second entry; its info is
            // replaced, and the next two links, holding third and fourth, are removed.
            y.A.P first = nextLink(c.node, chain);
            first.setInfo(newFirst);
            y.A.P second = nextLink(first, chain);
            chain.ā(second);
            y.A.P last = nextLink(second, chain);
            chain.ā(last);

            // Clearing the flags makes tryApply skip any other candidate of the same round that
            // shares these entries.
            c.second.ā = false;
            c.third.ā = false;
            c.fourth.ā = false;

            F zero_bottomLeft_get = c.fourth.getEnd();
            F zero_topLeft_point_get = c.fourth.getStart();
            F zero_topRight_point_get = c.second.getStart();
            F eta_zero_point_get = c.third.getStart();

            // Each direction adds two constraints on different K objects: one between the third
            // entry's start and the fourth's end, and one between the fourth's start and the
            // second's start.
            if (c.fourth.getDirection().ā(y.G.G.C.A_2.ā)) {
                F.ā(m_dirX, eta_zero_point_get, zero_bottomLeft_get, 1);
                F.ā(m_dirY, zero_topLeft_point_get, zero_topRight_point_get, 1);
                return;
            }
            if (c.fourth.getDirection().ā(y.G.G.C.A_2.Ă)) {
                F.ā(m_dirX, zero_bottomLeft_get, eta_zero_point_get, 1);
                F.ā(m_dirY, zero_topRight_point_get, zero_topLeft_point_get, 1);
                return;
            }
            if (c.fourth.getDirection().ā(y.G.G.C.A_2.Ą)) {
                F.ā(m_dirY, zero_bottomLeft_get, eta_zero_point_get, 1);
                F.ā(m_dirX, zero_topLeft_point_get, zero_topRight_point_get, 1);
                return;
            }
            if (c.fourth.getDirection().ā(y.G.G.C.A_2.ć)) {
                F.ā(m_dirY, eta_zero_point_get, zero_bottomLeft_get, 1);
                F.ā(m_dirX, zero_topRight_point_get, zero_topLeft_point_get, 1);
                return;
            }
        }

        /**
         * e1, e2 and e3 are the second, third and fourth entries of a window; only the fourth must
         * be type 1.
         */
        boolean matchesEdges(A_2 e1, A_2 e2, A_2 e3){
            return e3.getType() == 1 &&
                    e2.getType() == 0 &&
                    e1.getType() == 0;
        }


        public boolean matches(y.A.b chain) {
            if (chain.size() < 4) return false;
            y.A.P first = chain.getLast();
            A_2 prevRingPos = (A_2) first.getInfo();
            y.A.P e = first.getPrev();
            A_2 nextRingPos = (A_2) e.getInfo();
            y.A.P f = e.getPrev();
            A_2 nextNextRingPos = (A_2) f.getInfo();
            A_2 nextNextNextRingPos = (A_2) f.getPrev().getInfo();

            // The first two arguments are swapped relative to createCandidate, but both must be
            // type 0, so the result is the same.
            if (!matchesEdges(nextNextRingPos, nextRingPos, nextNextNextRingPos))
                return false;

            chain.Ɗ();
            chain.Ɗ();
            chain.Ɗ();
            chain.Ɗ();

            // Unlike apply, the replacement entry gets no length argument here.
            chain.add(new A_2(nextNextNextRingPos.getEnd(),
                        nextRingPos.getStart(), 0,
                        nextRingPos.getDirection(), 2));
            chain.add(prevRingPos);

            F zero_bottomLeft_get, zero_topLeft_point_get, zero_topRight_point_get, eta_zero_point_get;

            zero_bottomLeft_get = nextNextNextRingPos.getEnd();
            zero_topLeft_point_get = nextNextNextRingPos.getStart();
            zero_topRight_point_get = nextRingPos.getStart();
            eta_zero_point_get = nextNextRingPos.getStart();

            if (nextNextNextRingPos.getDirection().ā(y.G.G.C.A_2.ā)) {
                F.ā(m_dirX, eta_zero_point_get, zero_bottomLeft_get, 1);
                F.ā(m_dirY, zero_topLeft_point_get, zero_topRight_point_get, 1);
                return true;
            }
            if (nextNextNextRingPos.getDirection().ā(y.G.G.C.A_2.Ă)) {
                F.ā(m_dirX, zero_bottomLeft_get, eta_zero_point_get, 1);
                F.ā(m_dirY, zero_topRight_point_get, zero_topLeft_point_get, 1);
                return true;
            }
            if (nextNextNextRingPos.getDirection().ā(y.G.G.C.A_2.Ą)) {
                F.ā(m_dirY, zero_bottomLeft_get, eta_zero_point_get, 1);
                F.ā(m_dirX, zero_topLeft_point_get, zero_topRight_point_get, 1);
                return true;
            }
            if (nextNextNextRingPos.getDirection().ā(y.G.G.C.A_2.ć)) {
                F.ā(m_dirY, eta_zero_point_get, zero_bottomLeft_get, 1);
                F.ā(m_dirX, zero_topRight_point_get, zero_topLeft_point_get, 1);
                return true;
            }

            return true;
        }

        public String toString() {
            return "001";
        }
    }

    /**
     * Weighted rule for a window of type 0, type 0, type 1, oldest first, with the same link
     * handling as Rule001.
     */
    class Rule100 extends Rule {
        /**
         * The first entry gets the third entry's length positive here, where Rule001 passes it
         * negated.
         */
        void apply(Candidate c, y.A.b chain){
            c.first.ā(c.third.getLength());
            // The result is clamped at zero: fourth 5 and second 7 give 0, while fourth 7 and
            // second 5 give 2.
            double newFirstTagLength = Math.max(0.0,
                    c.fourth.getLength()
                    -c.second.getLength());

            A_2 newFirst = new A_2(c.fourth.getEnd(),
                    c.second.getStart(), 0,
                    c.second.getDirection(), 2, newFirstTagLength);

            y.A.P first = nextLink(c.node, chain);
            first.setInfo(newFirst);
            y.A.P second = nextLink(first, chain);
            chain.ā(second);
            y.A.P last = nextLink(second, chain);
            chain.ā(last);

            c.second.ā = false;
            c.third.ā = false;
            c.fourth.ā = false;

            F bottomLeft = c.fourth.getEnd();
            F topLeft = c.fourth.getStart();
            F eta = c.third.getStart();
            F eta_zero = c.second.getStart();

            // The constraints pair the fourth entry's start with the second's start, and the
            // third's start with the fourth's end.
            if (c.fourth.getDirection().ā(y.G.G.C.A_2.ā)) {
                F.ā(m_dirY, topLeft, eta_zero, 1);
                F.ā(m_dirX, eta, bottomLeft, 1);
                return;
            }
            if (c.fourth.getDirection().ā(y.G.G.C.A_2.Ă)) {
                F.ā(m_dirY, eta_zero, topLeft, 1);
                F.ā(m_dirX, bottomLeft, eta, 1);
                return;
            }
            if (c.fourth.getDirection().ā(y.G.G.C.A_2.Ą)) {
                F.ā(m_dirX, topLeft, eta_zero, 1);
                F.ā(m_dirY, bottomLeft, eta, 1);
                return;
            }
            if (c.fourth.getDirection().ā(y.G.G.C.A_2.ć)) {
                F.ā(m_dirX, eta_zero, topLeft, 1);
                F.ā(m_dirY, eta, bottomLeft, 1);
                return;
            }
        }

        /**
         * Only the second entry of the window must be type 1.
         */
        boolean matchesEdges(A_2 e1, A_2 e2, A_2 e3){
            return e3.getType() == 0
                            && e2.getType() == 0
                            && e1.getType() == 1;
        }


        public boolean matches(y.A.b chain) {
            if (chain.size() < 4) return false;
            y.A.P first = chain.getLast();
            A_2 prevRingPos = (A_2) first.getInfo();
            y.A.P e = first.getPrev();
            A_2 nextRingPos = (A_2) e.getInfo();
            y.A.P f = e.getPrev();
            A_2 nextNextRingPos = (A_2) f.getInfo();
            A_2 nextNextNextRingPos = (A_2) f.getPrev().getInfo();

            if (!matchesEdges(nextRingPos, nextNextRingPos, nextNextNextRingPos))
                return false;

            chain.Ɗ();
            chain.Ɗ();
            chain.Ɗ();
            chain.Ɗ();

            chain.add(new A_2(nextNextNextRingPos.getEnd(),
                        nextRingPos.getStart(), 0,
                        nextRingPos.getDirection(), 2));
            chain.add(prevRingPos);

            F bottomLeft_get;
            F topLeft_point_get;
            F eta_point_get;
            F eta_zero_point_get;

            bottomLeft_get = nextNextNextRingPos.getEnd();
            topLeft_point_get = nextNextNextRingPos.getStart();
            eta_point_get = nextNextRingPos.getStart();
            eta_zero_point_get = nextRingPos.getStart();

            if (nextNextNextRingPos.getDirection().ā(y.G.G.C.A_2.ā)) {
                F.ā(m_dirY, topLeft_point_get, eta_zero_point_get, 1);
                F.ā(m_dirX, eta_point_get, bottomLeft_get, 1);
                return true;
            }
            if (nextNextNextRingPos.getDirection().ā(y.G.G.C.A_2.Ă)) {
                F.ā(m_dirY, eta_zero_point_get, topLeft_point_get, 1);
                F.ā(m_dirX, bottomLeft_get, eta_point_get, 1);
                return true;
            }
            if (nextNextNextRingPos.getDirection().ā(y.G.G.C.A_2.Ą)) {
                F.ā(m_dirX, topLeft_point_get, eta_zero_point_get, 1);
                F.ā(m_dirY, bottomLeft_get, eta_point_get, 1);
                return true;
            }
            if (nextNextNextRingPos.getDirection().ā(y.G.G.C.A_2.ć)) {
                F.ā(m_dirX, eta_zero_point_get, topLeft_point_get, 1);
                F.ā(m_dirY, eta_point_get, bottomLeft_get, 1);
                return true;
            }

            return true;
        }

        public String toString() {
            return "100";
        }
    }

    /**
     * Weighted rule for a window of type 1, type 0, type 1, oldest first.
     */
    class Rule101 extends Rule{
        /**
         * The first entry gets the third entry's length; the replacement is type 1, not type 0 as
         * in Rule001 and Rule100.
         */
        void apply(Candidate c, y.A.b chain){
            c.first.ā(c.third.getLength());
            // Lengths add as in Rule001: 2 and 3 give 5.
            double newFirstTagLength = c.second.getLength()
                + c.fourth.getLength();

            A_2 newFirst = new A_2(c.fourth.getEnd(),
                    c.second.getStart(), 1,
                    c.second.getDirection(), 2,
                    newFirstTagLength);

            y.A.P first = nextLink(c.node, chain);
            first.setInfo(newFirst);
            y.A.P second = nextLink(first, chain);
            chain.ā(second);
            y.A.P last = nextLink(second, chain);
            chain.ā(last);

            c.second.ā = false;
            c.third.ā = false;
            c.fourth.ā = false;

            F bottomLeft_get = c.fourth.getEnd();
            F topLeft_point_get = c.fourth.getStart();
            F eta_point_get = c.third.getStart();
            F eta_zero_point_get = c.second.getStart();

            // Same constraint pairs and orientations as Rule100, keyed on the fourth entry's
            // direction.
            if (c.fourth.getDirection().ā(y.G.G.C.A_2.ā)) {
                F.ā(m_dirY, topLeft_point_get, eta_zero_point_get, 1);
                F.ā(m_dirX, eta_point_get, bottomLeft_get, 1);
                return;
            }
            if (c.fourth.getDirection().ā(y.G.G.C.A_2.Ă)) {
                F.ā(m_dirY, eta_zero_point_get, topLeft_point_get, 1);
                F.ā(m_dirX, bottomLeft_get, eta_point_get, 1);
                return;
            }
            if (c.fourth.getDirection().ā(y.G.G.C.A_2.Ą)) {
                F.ā(m_dirX, topLeft_point_get, eta_zero_point_get, 1);
                F.ā(m_dirY, bottomLeft_get, eta_point_get, 1);
                return;
            }
            if (c.fourth.getDirection().ā(y.G.G.C.A_2.ć)) {
                F.ā(m_dirX, eta_zero_point_get, topLeft_point_get, 1);
                F.ā(m_dirY, eta_point_get, bottomLeft_get, 1);
            }
        }

        boolean matchesEdges(A_2 e1, A_2 e2, A_2 e3){
            return e3.getType() == 1
                            && e2.getType() == 0
                            && e1.getType() == 1;
        }

        public boolean matches(y.A.b chain) {
            if (chain.size() < 4) return false;
            y.A.P first = chain.getLast();
            A_2 prevRingPos = (A_2) first.getInfo();
            y.A.P e = first.getPrev();
            A_2 nextRingPos = (A_2) e.getInfo();
            y.A.P f = e.getPrev();
            A_2 nextNextRingPos = (A_2) f.getInfo();
            A_2 nextNextNextRingPos = (A_2) f.getPrev().getInfo();

            if (!matchesEdges(nextRingPos, nextNextRingPos, nextNextNextRingPos))
                return false;

            chain.Ɗ();
            chain.Ɗ();
            chain.Ɗ();
            chain.Ɗ();

            // The pop-and-append form also yields a type-1 replacement entry, matching apply.
            chain.add(new A_2(nextNextNextRingPos.getEnd(),
                        nextRingPos.getStart(), 1,
                        nextRingPos.getDirection(), 2));
            chain.add(prevRingPos);

            F bottomLeft_get;
            F topLeft_point_get;
            F eta_point_get;
            F eta_zero_point_get;

            bottomLeft_get = nextNextNextRingPos.getEnd();
            topLeft_point_get = nextNextNextRingPos.getStart();
            eta_point_get = nextNextRingPos.getStart();
            eta_zero_point_get = nextRingPos.getStart();

            if (nextNextNextRingPos.getDirection().ā(y.G.G.C.A_2.ā)) {
                F.ā(m_dirY, topLeft_point_get, eta_zero_point_get, 1);
                F.ā(m_dirX, eta_point_get, bottomLeft_get, 1);
                return true;
            }
            if (nextNextNextRingPos.getDirection().ā(y.G.G.C.A_2.Ă)) {
                F.ā(m_dirY, eta_zero_point_get, topLeft_point_get, 1);
                F.ā(m_dirX, bottomLeft_get, eta_point_get, 1);
                return true;
            }
            if (nextNextNextRingPos.getDirection().ā(y.G.G.C.A_2.Ą)) {
                F.ā(m_dirX, topLeft_point_get, eta_zero_point_get, 1);
                F.ā(m_dirY, bottomLeft_get, eta_point_get, 1);
                return true;
            }
            if (nextNextNextRingPos.getDirection().ā(y.G.G.C.A_2.ć)) {
                F.ā(m_dirX, eta_zero_point_get, topLeft_point_get, 1);
                F.ā(m_dirY, eta_point_get, bottomLeft_get, 1);
            }

            return true;
        }

        public String toString() {
            return "101";
        }
    }

    // the following link, wrapping around to the ring's first link
    private static y.A.P nextLink(y.A.P node, y.A.b ring) {
        // getPrev moves toward the head of the list.
        y.A.P n = node.getPrev();
        // Once the head is passed, the walk resumes at getLast, so repeated calls cycle through
        // the list.
        if (n != null) return n;
        return ring.getLast();
    }    
}
