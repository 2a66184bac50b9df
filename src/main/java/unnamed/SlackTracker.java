/*
 * Computes bounds over a graph of RunNode objects, each owned by a LayoutRun. minSlack and
 * maxSlack recurse through dependents, adding each child's margin, and cross a run between its end
 * and start using wrapDimension. Both are static and share no state; the constructor only stores
 * root.
 */
package unnamed;

import java.util.ArrayList;

public final class SlackTracker {
	public LayoutRun root = null;
	public ArrayList<LayoutRun> children = new ArrayList<LayoutRun>();

	/**
	 * A HelperRun node returns the incoming value unchanged, and same-run or non-RunNode
	 * dependents are skipped. Example: at an end node with previousSlack 100, wrapDimension 30 and
	 * start margin 5, the run adds 70, passed into the start node, and 65 as bounds.
	 */
	public static long minSlack(RunNode node, long previousSlack) {
		LayoutRun ownTask = node.run;
		if (ownTask instanceof HelperRun) {
			return previousSlack;
		}
		long ownSlack = previousSlack;
		int initialTrack = node.dependents.size();
		for (int track = 0; track < initialTrack; ++track) {
			RunNode child;
			if (!(node.dependents.get(track) instanceof RunNode) || (child = (RunNode) node.dependents.get(track)).run == ownTask) continue;
			ownSlack = Math.min(ownSlack, SlackTracker.minSlack(child, previousSlack + child.margin));
		}
		if (node == ownTask.end) {
			long wrapDimension = ownTask.wrapDimension();
			ownSlack = Math.min(ownSlack, SlackTracker.minSlack(ownTask.start, previousSlack - wrapDimension));
			ownSlack = Math.min(ownSlack, previousSlack - wrapDimension - ownTask.start.margin);
		}
		return ownSlack;
	}

	/**
	 * Mirror of minSlack taking the maximum from the start node: with the same numbers and end
	 * margin 5, it recurses into the end node with 130 and adds 100 + 30 - 5 = 125.
	 */
	public static long maxSlack(RunNode node, long previousSlack) {
		LayoutRun ownTask = node.run;
		if (ownTask instanceof HelperRun) {
			return previousSlack;
		}
		long ownSlack = previousSlack;
		int initialTrack = node.dependents.size();
		for (int track = 0; track < initialTrack; ++track) {
			RunNode child;
			if (!(node.dependents.get(track) instanceof RunNode) || (child = (RunNode) node.dependents.get(track)).run == ownTask) continue;
			ownSlack = Math.max(ownSlack, SlackTracker.maxSlack(child, previousSlack + child.margin));
		}
		if (node == ownTask.start) {
			long wrapDimension = ownTask.wrapDimension();
			ownSlack = Math.max(ownSlack, SlackTracker.maxSlack(ownTask.end, previousSlack + wrapDimension));
			ownSlack = Math.max(ownSlack, previousSlack + wrapDimension - ownTask.end.margin);
		}
		return ownSlack;
	}

	public SlackTracker(LayoutRun root) {
		this.root = root;
	}

}
