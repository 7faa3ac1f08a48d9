/*
 * Response payload with deliver box counts for eight sizes, from xxsmall to xlarge: first the
 * totals, then the empty counts.
 */
package com.daldavo.oneserver.data;

public class BoxCount extends ResponseData {
	public int total_count_deliver_xxsmall = 0;
	public int total_count_deliver_xsmall = 0;
	public int total_count_deliver_small = 0;
	public int total_count_deliver_msmall = 0;
	public int total_count_deliver_middle = 0;
	public int total_count_deliver_lmiddle = 0;
	public int total_count_deliver_large = 0;
	public int total_count_deliver_xlarge = 0;

	/**
	 * Empty counts use the same eight size suffixes as the totals above; every field starts at 0,
	 * so a size that is never assigned reads as zero.
	 */
	public int empty_count_deliver_xxsmall = 0;
	public int empty_count_deliver_xsmall = 0;
	public int empty_count_deliver_small = 0;
	public int empty_count_deliver_msmall = 0;
	public int empty_count_deliver_middle = 0;
	public int empty_count_deliver_lmiddle = 0;
	public int empty_count_deliver_large = 0;
	public int empty_count_deliver_xlarge = 0;
}
