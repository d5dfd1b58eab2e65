/*
 * Describes a reserved token as a begin string, an optional end string, display defaults and a
 * description. It also finds such tokens in text and strips them out. parseText records each token
 * as an array of list index, start and end, and removeTokensFromText cuts those spans from the
 * text.
 */
package com.galdevia.server.common.reservedToken;

import java.util.ArrayList;
import java.util.List;

public class ReservedToken
{
	/**
	 * Slot positions in the int arrays that parseText returns; slot 0 holds the token's index in
	 * tokenList, not its text.
	 */
	public static final int INDEX_TOKEN_STRING = 0;
	public static final int INDEX_TOKEN_START = 1;
	public static final int INDEX_TOKEN_END = 2;

	private String beginToken;
	private String endToken;
	private int defaultLength = 0;
	private int defaultPixelWidth = 0;
	private String description;

	public ReservedToken(String beginToken, String endToken, int defaultLength,
			int defaultPixelWidth, String description)
	{
		super();
		this.beginToken = beginToken;
		this.endToken = endToken;
		this.defaultLength = defaultLength;
		this.defaultPixelWidth = defaultPixelWidth;
		this.description = description;
	}

	/**
	 * @return Returns the beginToken.
	 */
	public String getBeginToken()
	{
		return beginToken;
	}

	/**
	 * @return Returns the endToken.
	 */
	public String getEndToken()
	{
		return endToken;
	}

	/**
	 * @return Returns the defaultLength.
	 */
	public int getDefaultLength()
	{
		return defaultLength;
	}

	/**
	 * @return Returns the defaultPixelWidth.
	 */
	public int getDefaultPixelWidth()
	{
		return defaultPixelWidth;
	}

	/**
	 * @return Returns the description.
	 */
	public String getDescription()
	{
		return description;
	}

	public static String removeTokensFromText(String tokenText,
			List<ReservedToken> tokenList)
	{
		String text = new String(tokenText);
		List<int[]> tokensInText = parseText(text, tokenList);
		// Cuts from the last span backwards so that earlier start and end offsets still point at
		// the right characters. With a one-token list of "[" and "]", "a[b]c" gives the span
		// {0,1,4} and becomes "ac".
		for (int i = tokensInText.size() - 1; i >= 0; i--)
		{
			int[] indexes = tokensInText.get(i);
			// an unterminated token makes the whole text invalid
			if (indexes[INDEX_TOKEN_END] == -1)
				return null;
			text = text.substring(0, indexes[INDEX_TOKEN_START]) + text.substring(indexes[INDEX_TOKEN_END]);
		}
		return text;
	}

	public static List<int[]> parseText(String text, List<ReservedToken> tokenList)
	{
		int index = 0;
		List<int[]> tokens = new ArrayList<int[]>();
		while (index < text.length())
		{
			int tokenType = foundToken(text, index, tokenList);
			if (tokenType < 0)
			{
				index++;
				continue;
			}
			// After a match the scan resumes at the token's end, so tokens never overlap. A -1 end
			// is stored and stops the scan, leaving later text unparsed.
			int endIndex = findEndToken(text, index, tokenType, tokenList);
			int[] tkn =
			{ tokenType, index, endIndex };
			tokens.add(tkn);
			if (endIndex == -1)
				break;
			index = endIndex;
		}
		return tokens;
	}

	private static int findEndToken(String text, int index, int tokenType,
			List<ReservedToken> tokenList)
	{
		ReservedToken token = tokenList.get(tokenType);
		String endToken = token.getEndToken();
		// An empty end string makes the token just its begin string; otherwise the end offset is
		// one past the end string, which suits substring.
		if (endToken.equals(""))
			return index + token.getBeginToken().length();
		int endIndex = text.indexOf(endToken, index
				+ token.getBeginToken().length());
		return endIndex == -1 ? endIndex : endIndex + endToken.length();
	}

	private static int foundToken(String text, int beginIndex,
			List<ReservedToken> tokenList)
	{
		// Tokens are tried in list order and the first begin string that matches at beginIndex
		// wins. A token whose begin string is a prefix of another's must therefore come later in
		// the list.
		for (int i = 0; i < tokenList.size(); i++)
		{
			ReservedToken token = tokenList.get(i);
			String beginToken = token.getBeginToken();
			int endIndex = beginIndex + beginToken.length();
			if (endIndex <= text.length()
					&& text.substring(beginIndex,
							beginIndex + beginToken.length()).equals(
							beginToken))
				return i;
		}
		return -1;
	}

}
