package com.pribenix.upnp.service.contentdirectory.model;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.jupnp.support.model.DIDLObject;
import org.jupnp.support.model.container.MusicAlbum;
import org.jupnp.support.model.container.MusicArtist;

/**
 * Parses a search criteria sent in the SEARCH action.
 */
public class SearchCriteriaParser {

	/**
	 * This is the original search criteria sent.
	 */
	private final String mSearchCriteria;
	
	/**
	 * A tokenizer that has been populated with the search criteria given to the constructor.
	 */
	private final StringTokenizer mSearchCriteriaTokenizer;
	
	
	/**
	 * The current token handled.
	 */
	private String mToken = null;
	
	/**
	 * The resulting list of search criterias.
	 */
	private List<SearchCriterion> mSearchCriterions = new ArrayList<SearchCriterion>();
	
	
	/**
	 * Constructor.
	 * @param searchCriteria The search criteria to parse.
	 */
	public SearchCriteriaParser(String searchCriteria) {
		mSearchCriteria = searchCriteria;
		// For null, empty or "*" the criteria list stays empty and nothing is parsed.
		if ((mSearchCriteria != null) &&
			(mSearchCriteria.isEmpty() == false) && 
		    ("*".equals(mSearchCriteria) == false)) {
			// Splits on whitespace only. Quotes and parentheses are split off later by nextToken.
			mSearchCriteriaTokenizer = new StringTokenizer(mSearchCriteria, " \t\n\f\r");
			parse();
		}
		else {
			mSearchCriteriaTokenizer = null;
		}
	}
	
	
	/**
	 * Returns database query String for artists.
	 * @return database query String for artists.
	 */
	public String getArtistQuery() {
		return getQueryForClass(MusicArtist.CLASS);
	}
	
	
	/**
	 * Returns database query String for albums.
	 * @return database query String for albums.
	 */
	public String getAlbumQuery() {
		return getQueryForClass(MusicAlbum.CLASS);
	}
	
	
	/**
	 * Returns database query String for audios.
	 * @return database query String for audios.
	 */
	public String getAudioQuery() {
		return getQueryForClass(org.jupnp.support.model.item.MusicTrack.CLASS);
	}
	
	
	/**
	 * Creates a database query String for the class given as parameter.
	 * @param upnpClass The class to use in this query.
	 * @return Database query String for the class.
	 */
	private String getQueryForClass(DIDLObject.Class upnpClass) {
		String queryString = null;
		
		// "*" asks for everything and is passed through as the query.
		if ("*".equals(mSearchCriteria) == false) {
			StringBuilder stringBuilder = new StringBuilder();
			
			for (SearchCriterion searchCriterion:mSearchCriterions) {
				if (searchCriterion.containsClass(upnpClass)) {
					// A criterion that names this class but adds no condition matches every object
					// of the class.
					if (searchCriterion.hasQueryElement() == false) {
						// Let's return a plain query
						return "*";
					}
					
					String query = searchCriterion.toQueryString(upnpClass);
					if ((query != null) && (query.isEmpty() == false)) {
						if (stringBuilder.length() > 0) {
							stringBuilder.append(" or ");
						}
						stringBuilder.append(query);
					}
				}
			}
			
			// Null when no criterion names this class, or when the criteria were empty.
			if (stringBuilder.length() > 0) {
				queryString = stringBuilder.toString();
			}
		}
		else {
			queryString = mSearchCriteria;
		}
			
		return queryString;
	}
	
	
	/**
	 * Parses the search query given when creating the class.
	 */
	private void parse() {
		if ((mSearchCriteriaTokenizer != null) && (mSearchCriteriaTokenizer.hasMoreTokens())) {
			int parenthesisCount = 0;
			mSearchCriterions.clear();
			
			// First criterion
			SearchCriterion currentSearchCriterion = new SearchCriterion();
			mSearchCriterions.add(currentSearchCriterion);
			
			// Process each token
			String token = nextToken();
			while (token != null) {
				// Only an "or" outside parentheses starts a new alternative. Inside parentheses it
				// stays part of the current criterion.
				if ((parenthesisCount == 0) && ("or".equals(token))) {
					currentSearchCriterion = new SearchCriterion();
					mSearchCriterions.add(currentSearchCriterion);
				}
				else if (currentSearchCriterion != null) {
					// Are we dealing with a parenthesis
					if ("(".equals(token)) {
						// Starting parenthesis
						parenthesisCount++;
					}
					else if (")".equals(token)) {
						// Ending parenthesis
						parenthesisCount--;
					}
					
					// Let's add the token to the criterion
					currentSearchCriterion = currentSearchCriterion.addToken(token);
				}
				
				// Let's get the next token
				token = nextToken();
			}
		}
	}

	
	/**
	 * Returns the next token of the search criteria.
	 * @return The next token of the search criteria, or null if there are no more tokens.
	 */
	private String nextToken() {
		String token = null;
		
		if (mSearchCriteriaTokenizer != null) {
			// mToken keeps the unreturned rest of a whitespace token between calls.
			if ((mToken == null) && (mSearchCriteriaTokenizer.hasMoreTokens())) {
				mToken = mSearchCriteriaTokenizer.nextToken().trim();
			}
			
			if (mToken != null) {
				char[] chars = mToken.toCharArray();
				int length = mToken.length();
				
				for (int i=0;i<length;++i) {
					// Here we handle strategic tokens that need special handling
					if ((chars[i] == '"') ||
						(chars[i] == '(') ||
						(chars[i] == ')')) {
						if (i == 0) {
							if (chars[i] == '"') {
								// Special argument like "Quoted text"
								// Find the ending part
								int endingQuoteIndex = getQuoteIndex(mToken, i+1);
								if (endingQuoteIndex == -1) {
									// Not found on this token, see if we have any more
									StringBuilder stringBuilder = new StringBuilder();
									stringBuilder.append(mToken);
									
									mToken = null;
									while (mSearchCriteriaTokenizer.hasMoreTokens()) {
										mToken = mSearchCriteriaTokenizer.nextToken().trim();
										endingQuoteIndex = getQuoteIndex(mToken, 0);
										if (endingQuoteIndex == -1) {
											stringBuilder.append(" " + mToken);
											mToken = null;
										}
										else {
											stringBuilder.append(" " + mToken.substring(0, endingQuoteIndex+1));
											if ((endingQuoteIndex+1) < mToken.length()) {
												mToken = mToken.substring(endingQuoteIndex+1);
											}
											else {
												mToken = null;
											}
											break;
										}
									}
									
									// We got the full token, let's set it
									token = stringBuilder.toString();
								}
								else {
									// It's in this token, let's split it at the ending quote
									// First part is the quoted text
									token = mToken.substring(i, endingQuoteIndex+1);
									
									// Second part is the rest of the token or null if we don't have anything anymore.
									if ((endingQuoteIndex+1) < length) {
										mToken = mToken.substring(endingQuoteIndex+1);
									}
									else {
										mToken = null;
									}
								}
							}
							else {
								// Here we have a parenthesis, so we return that.
								// Let's first save the token
								token = String.valueOf(chars[i]);
								
								// Let's set the full token or null if none left
								if ((i+1) < length) {
									mToken = mToken.substring(i+1);
								}
								else {
									mToken = null;
								}
							}
						}
						else {
							// But let's first get the beginning of the token if there were any. The quote or parenthesis starts the next token
							// Let's set the new value 
							token = mToken.substring(0, i);
							
							// But if there is more let's save that for the next time
							if (i < length) {
								mToken = mToken.substring(i);
							}
							else {
								mToken = null;
							}
						}
						
						// We don't want to continue the processing as we have already set the new token and the remaining part.
						break;
					}
				}
				
				if (token == null) {
					// No quote or parenthesis: the whole rest is the token.
					token = mToken;
					mToken = null;
				}
			}
		}
		
		return token;
	}
	
	
	/**
	 * Find the index of the ending quote mark in the given text.
	 * @param text The text to search the quote mark.
	 * @param startIndex The index to start searching the quote mark.
	 * @return The ending quote mark index or -1 if not found.
	 */
	private int getQuoteIndex(String text, int startIndex) {
		int quoteIndex = -1;
		
		// A quote preceded by a backslash is skipped as escaped.
		while (startIndex < text.length()) {
			int index = text.indexOf('"', startIndex);
			if (index == -1) {
				// No more quotes
				break;
			}
			else if (index == 0) {
				// Found the ending quote mark
				quoteIndex = index;
				break;
			}
			else {
				// Is this quote escaped
				if (text.charAt(index-1) == '\\') {
					// Escaped
					startIndex = index + 1;
				}
				else {
					// Ending quote
					quoteIndex = index;
					break;
				}
			}
		}
		
		return quoteIndex;
	}
	
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public String toString() {
		StringBuilder stringBuilder = new StringBuilder();
		for (SearchCriterion searchCriterion:mSearchCriterions) {
			if (stringBuilder.length() > 0) {
				stringBuilder.append(" or ");
			}
			
			stringBuilder.append(searchCriterion.toString());
		}
		return stringBuilder.toString();
	}
}
