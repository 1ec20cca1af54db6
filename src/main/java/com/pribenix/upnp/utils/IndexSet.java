package com.pribenix.upnp.utils;

public class IndexSet {
	public enum ComparisonResult {
		ASCENDING,//the given set ends before this set starts
		CONTAINED,//the given set lies fully inside this set
		PARTIAL,//the given set overlaps this set, but is not fully inside it
		DESCENDING,//the given set starts after this set ends
	}
	
	private int mStartIndex = 0;
	private int mEndIndex = 0;
	
	/**
	 * The range is inclusive at both ends: start 10 with count 5 gives 10..14. A count of 0 or
	 * less gives a one-element range at the start index.
	 */
	public IndexSet(final int startingIndex, final int requestedCount) {
		this.mStartIndex = startingIndex;
		this.mEndIndex = ((requestedCount > 0)? startingIndex + requestedCount - 1 : startingIndex);
	}
	
	public int getStartIndex() {
		return this.mStartIndex;
	}
	
	public int getEndIndex() {
		return this.mEndIndex;
	}
	
	public int getCount() {
		return this.mEndIndex - this.mStartIndex + 1;
	}
	
	/**
	 * Negative starts are clamped to 0. setEndIndex has no such check, so end can fall below start
	 * and getCount can then be 0 or less.
	 */
	public void setStartIndex(final int startIndex) {
		this.mStartIndex = Math.max(startIndex, 0);
	}
	
	public void setEndIndex(final int endIndex) {
		this.mEndIndex = endIndex;
	}
	
	/**
	 * The disjoint cases are tested first, so CONTAINED and PARTIAL are only decided for ranges
	 * that overlap.
	 */
	public ComparisonResult compare(final IndexSet resultIndex) {
		if(resultIndex.getEndIndex() < this.mStartIndex) {
			return ComparisonResult.ASCENDING;
		} else if(resultIndex.getStartIndex() > this.mEndIndex) {
			return ComparisonResult.DESCENDING;
		}
		
		if(resultIndex.getStartIndex() >= this.mStartIndex && resultIndex.getEndIndex() <= this.mEndIndex) {
			return ComparisonResult.CONTAINED;
		}
		
		return ComparisonResult.PARTIAL;
	}
}
