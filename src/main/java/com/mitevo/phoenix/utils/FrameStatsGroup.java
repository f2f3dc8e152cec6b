package com.mitevo.phoenix.utils;

/**
 * Measures taken together: the frame rate of the first, the time of all added up.
 */
public class FrameStatsGroup extends FrameStats {
	private final FrameStats[] members;

	public FrameStatsGroup(FrameStats[] members) {
		this.members = members;
	}

	@Override
	public double getFps() {
		return members[0].getFps();
	}

	@Override
	public double getAverageMillis() {
		double sum = 0;
		for (FrameStats member : members) sum += member.getAverageMillis();
		return sum;
	}
}
