package com.quatavio.model;

import com.quatavio.util.EmojiCodec;

/**
 * List entry for one comment. Only content and quoteContent are decoded. The other strings are
 * kept exactly as given.
 */
public class ItemEntry
{
	public int id;
	public int index;
	public String nickname;
	public String avatarUrl;
	public String time;
	public String userLoginId;
	public String content;
	public String quoteContent;
	public String quoteNickname;

	/**
	 * Leaves every field at null or 0.
	 */
	public ItemEntry()
	{
	}

	public ItemEntry(int id, int index, String nickname, String avatarUrl, String time, String userLoginId,
	                 String content, String quoteContent, String quoteNickname)
	{
		this.id = id;
		this.index = index;
		this.nickname = nickname;
		this.avatarUrl = avatarUrl;
		this.time = time;
		this.userLoginId = userLoginId;
		this.content = EmojiCodec.decodeEmoji(content);
		this.quoteContent = EmojiCodec.decodeEmoji(quoteContent);
		this.quoteNickname = quoteNickname;
	}
}
