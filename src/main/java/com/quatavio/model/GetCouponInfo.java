/*
 * Coupon record that sorts by couponAmount in ascending order through its raw Comparable.
 */
package com.quatavio.model;

public class GetCouponInfo implements Comparable
{
	public String couponInfo;
	public String activityId;
	public Integer couponAmount;
	public String link;
	public String extra;

	/**
	 * Integer.compareTo returns negative, zero or positive as this amount is less than, equal to
	 * or greater than the other. Both amounts must be non-null.
	 */
	public int compareByAmount(GetCouponInfo other)
	{
		return this.couponAmount.compareTo(other.couponAmount);
	}

	@Override
	public int compareTo(Object rhs)
	{
		return this.compareByAmount((GetCouponInfo)rhs);
	}

	@Override
	public String toString()
	{
		return "GetCouponInfo{" +
				   "couponInfo='" + couponInfo + '\'' +
				   ", activityId='" + activityId + '\'' +
				   ", couponAmount=" + couponAmount +
				   ", link='" + link + '\'' +
				   ", e='" + extra + '\'' +
				   '}';
	}
}
