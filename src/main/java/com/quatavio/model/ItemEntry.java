package com.quatavio.model;

import com.quatavio.util.EmojiCodec;

/**
 * List entry for one goods item. Only price and reservePrice are decoded. The other strings are
 * kept exactly as given.
 */
public class ItemEntry
{
	public int type;
	public int index;
	public String goodsId;
	public String title;
	public String sellerName;
	public String shopName;
	public String price;
	public String reservePrice;
	public String extra;

	/**
	 * Leaves every field at null or 0.
	 */
	public ItemEntry()
	{
	}

	public ItemEntry(int type, int index, String goodsId, String title, String sellerName, String shopName,
	                 String price, String reservePrice, String extra)
	{
		this.type = type;
		this.index = index;
		this.goodsId = goodsId;
		this.title = title;
		this.sellerName = sellerName;
		this.shopName = shopName;
		this.price = EmojiCodec.decodeEmoji(price);
		this.reservePrice = EmojiCodec.decodeEmoji(reservePrice);
		this.extra = extra;
	}
}
