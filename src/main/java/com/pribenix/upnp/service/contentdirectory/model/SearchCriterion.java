/*
 * Holds a tokenized content-directory search expression as a tree and turns it into a
 * query-condition string for one DIDL class. Tokens arrive one at a time through addToken, which
 * returns the criterion that must receive the next token. A "(" opens a nested criterion that
 * becomes an element of the current one, and a ")" closes it and hands control back to its parent.
 * Within one level, plain tokens fill expressions in property, operation, value order, and and/or
 * tokens become logic elements between them. toQueryString asks each element for its own text,
 * drops operands that translate to nothing together with a neighbouring logic operator, and
 * returns null for malformed sequences; containsClass and hasQueryElement walk the same tree.
 */
package com.pribenix.upnp.service.contentdirectory.model;

import java.util.ArrayList;
import java.util.List;

import org.jupnp.support.model.DIDLObject;
import org.jupnp.support.model.container.MusicAlbum;
import org.jupnp.support.model.container.MusicArtist;
import org.jupnp.support.model.item.MusicTrack;

public class SearchCriterion extends SearchCriterionElement {
	/**
	 * Kinds assigned to the pieces of a parsed expression; the setters of the inner classes map
	 * the string constants below to these values and fall back to UNKNOWN for anything else.
	 */
	public enum TokenType {
		UNKNOWN,

		// Property
		PROPERTY_CLASS, PROPERTY_TITLE, PROPERTY_CREATOR, PROPERTY_DATE,
		// LOGIC_OP
		LOGOP_AND, LOGOP_OR,
		// REL_OP
		RELOP_EQ, RELOP_NEQ, RELOP_LT, RELOP_LE, RELOP_GT, RELOP_GE,
		// ST_OP
		STROP_CONTAINS, STROP_DOESNOTCONTAIN, STROP_DERIVEDFROM,
		// Exists operator
		EXISTSOP,
		// Exists Value
		VALUE_TRUE, VALUE_FALSE,
		VALUE_LITERAL,
	};

	public static final String CLASS = "upnp:class";
	public static final String TITLE = "dc:title";
	public static final String CREATOR = "dc:creator";
	public static final String DATE = "dc:date";
	public static final String WCHARS = " \t\n\f\r";
	public static final String LPAREN = "(";
	public static final String RPAREN = ")";
	public static final String AND = "and";
	public static final String OR = "or";
	public static final String NEQ = "!=";
	public static final String EQ = "=";
	public static final String LT = "<";
	public static final String LE = "<=";
	public static final String GT = ">";
	public static final String GE = ">=";
	public static final String CONTAINS = "contains";
	public static final String DOESNOTCONTAIN = "doesNotContain";
	public static final String DERIVEDFROM = "derivedfrom";
	public static final String EXISTS = "exists";
	public static final String TRUE = "true";
	public static final String FALSE = "false";
	public static final String ASTERISK = "*";

	/**
	 * Criterion that receives tokens after this level's closing parenthesis; null for the root
	 * built by the public constructor.
	 */
	private SearchCriterion mParent;

	/**
	 * Ordered elements of this level: expressions, logic operators, parentheses and nested
	 * criteria, in the order their tokens arrived.
	 */
	private List<SearchCriterionElement> mElements = new ArrayList<SearchCriterionElement>();
	/**
	 * Expression still being filled by plain tokens, or null when the next plain token must start
	 * a new one.
	 */
	private SearchCriterionExpression mCurrentExpression = null;
	/**
	 * Which part of the current expression the next plain token fills: 0 property, 1 operation, 2
	 * value.
	 */
	private int mNextTokenType = 0;

	public SearchCriterion() {
		mParent = null;
	}

	private SearchCriterion(SearchCriterion parent) {
		mParent = parent;
	}

	/**
	 * Feeds one token and returns the criterion that must receive the next one, so callers have to
	 * keep using the returned object. Example: for the tokens ( dc:title contains "x" ), the first
	 * call returns a new child, the next three calls on that child fill one expression, and the
	 * last call appends ")" to the child and returns this criterion again.
	 */
	public SearchCriterion addToken(String token) {
		SearchCriterion mCurrentSearchCriterion = this;

		SearchCriterionExpression currentSearchCriterionExpression = null;
		if (LPAREN.equals(token)) {
			SearchCriterion searchCriterion = new SearchCriterion(
					mCurrentSearchCriterion);
			searchCriterion.addLeftParen();
			// At this point mCurrentSearchCriterion is still this, so the child is appended to
			// this level's list, before any of its own contents exist.
			addElement(searchCriterion);
			// An expression left half-filled before the parenthesis is abandoned, so tokens after
			// the matching ")" start a fresh expression at this level.
			resetCurrentExpression();
			mCurrentSearchCriterion = searchCriterion;
		} else if (RPAREN.equals(token)) {
			mCurrentSearchCriterion.addRightParen();
			resetCurrentExpression();
			// Hands control back to the parent; a ")" fed to the root therefore returns null.
			mCurrentSearchCriterion = mParent;
		} else if (AND.equals(token) || OR.equals(token)) {
			// The inner-class instance is bound to this criterion; an and/or also ends any
			// half-filled expression.
			SearchCriterionLogic logic = mCurrentSearchCriterion.new SearchCriterionLogic(
					token);
			addElement(logic);
			resetCurrentExpression();
		} else {
			// Creates and appends a new expression when none is open, so the expression's position
			// in the list is fixed by its first token.
			currentSearchCriterionExpression = getCurrentExpression();
			switch (mNextTokenType) {
			case 0:
				currentSearchCriterionExpression.setProperty(token);
				mNextTokenType = 1;
				break;
			case 1:
				currentSearchCriterionExpression.setOperation(token);
				mNextTokenType = 2;
				break;
			case 2:
				currentSearchCriterionExpression.setValue(token);
				// A value completes the expression, so the next plain token becomes the property
				// of another one.
				resetCurrentExpression();
				break;
			}
		}

		return mCurrentSearchCriterion;
	}

	/**
	 * Called on a freshly created child so its element list begins with "(" and is balanced by the
	 * ")" added when that level closes.
	 */
	public void addLeftParen() {
		SearchCriterionParen leftParen = new SearchCriterionParen(true);
		addElement(leftParen);
	}

	public void addRightParen() {
		SearchCriterionParen rightParen = new SearchCriterionParen(false);
		addElement(rightParen);
	}

	public void addElement(SearchCriterionElement element) {
		mElements.add(element);
	}

	/**
	 * Works in three passes: filter and validate the elements into queryElements, check that
	 * parentheses balance, then check that the list ends with an operand, and only then join the
	 * elements' texts with single spaces. Returns null on any structural error or when nothing is
	 * left, which a parent criterion treats like an operand that translates to nothing.
	 */
	@Override
	public String toQueryString(DIDLObject.Class didlClass) {
		int totalCount = mElements.size();

		List<SearchCriterionElement> queryElements = new ArrayList<SearchCriterionElement>();
		SearchCriterionElement element;
		// prevElement comes from the filtered output, so it reflects removals already made, while
		// nextElement is read from the raw input list.
		SearchCriterionElement prevElement = null;
		SearchCriterionElement nextElement = null;

		for (int index = 0; index < totalCount; ++index) {
			element = mElements.get(index);

			if (queryElements.size() > 0) {
				prevElement = queryElements.get(queryElements.size() - 1);
			}
			if ((index + 1) < totalCount) {
				nextElement = mElements.get(index + 1);
			}

			if (element instanceof SearchCriterionParen) {
				SearchCriterionParen paren = (SearchCriterionParen) element;
				if (!paren.isLeftParen()) {
					// A ")" with nothing kept before it cannot close anything.
					if (prevElement == null) {
						return null;
					}

					// A ")" right after a kept "(" means everything between them was dropped, so
					// the "(" is removed and the ")" skipped; for a track, a level holding only (
					// class-test ) ends up empty and returns null.
					if ((prevElement instanceof SearchCriterionParen)
							&& ((SearchCriterionParen) prevElement)
									.isLeftParen()) {
						queryElements.remove(prevElement);
						continue;
					} else {
						// Otherwise a ")" must follow an operand; after a logic operator or
						// another ")" the sequence is rejected.
						if ((prevElement instanceof SearchCriterionExpression)
								|| (prevElement instanceof SearchCriterion)) {
						} else {
							return null;
						}
					}
				}

				queryElements.add(element);
			} else if (element instanceof SearchCriterionLogic) {
				// A logic operator needs an operand before it; a leading one, or one after "(" or
				// after another operator, gives null.
				if (prevElement == null) {
					return null;
				} else if ((prevElement instanceof SearchCriterionExpression)
						|| (prevElement instanceof SearchCriterion)) {
				} else {
					return null;
				}
				queryElements.add(element);
			} else if ((element instanceof SearchCriterionExpression)
					|| (element instanceof SearchCriterion)) {

				String expression = element.toQueryString(didlClass);
				// Drops the operand. A preceding "and" is removed; otherwise a following logic
				// operator is skipped through index++; otherwise a preceding "or" is removed;
				// otherwise only the operand goes.
				if ((expression == null) || expression.isEmpty()) {
					// Example for a track with elements [class-test, and, title-test]: the class
					// test gives null with nothing kept before it, the next raw element is "and",
					// so index++ skips it and only the title condition remains; with [title-test,
					// and, class-test] the preceding "and" is removed instead.
					if ((prevElement != null)
							&& (prevElement instanceof SearchCriterionLogic)
							&& (((SearchCriterionLogic) prevElement)
									.getLogicType() == TokenType.LOGOP_AND)) {
						queryElements.remove(prevElement);
					} else if ((nextElement != null)
							&& (nextElement instanceof SearchCriterionLogic)) {
						index++;
					} else if (prevElement instanceof SearchCriterionLogic) {
						queryElements.remove(prevElement);
					} else {
						continue;
					}
				} else {
					// Two operands in a row without a logic operator between them make the whole
					// level invalid.
					if (prevElement != null) {
						if ((prevElement instanceof SearchCriterionExpression)
								|| (prevElement instanceof SearchCriterion)) {
							return null;
						}
					}
					queryElements.add(element);
				}
			}
		}

		if (queryElements.size() == 0) {
			return null;
		}

		// Counts "(" up and ")" down over the kept elements; any nonzero result means an unmatched
		// parenthesis.
		int parens = 0;
		for (SearchCriterionElement queryElement : queryElements) {
			if (queryElement instanceof SearchCriterionParen) {
				SearchCriterionParen paren = (SearchCriterionParen) queryElement;
				if (paren.isLeftParen()) {
					parens++;
				} else {
					parens--;
				}
			}
		}
		if (parens != 0) {
			return null;
		}

		// Walks back over trailing ")" elements; the last other element must be an operand, so a
		// dangling operator or "(" gives null.
		for (int index = queryElements.size() - 1; index >= 0; --index) {
			SearchCriterionElement queryElement = queryElements.get(index);
			if (queryElement instanceof SearchCriterionParen) {
				SearchCriterionParen paren = (SearchCriterionParen) queryElement;
				if (!paren.isLeftParen()) {
					continue;
				}

				return null;
			} else if ((queryElement instanceof SearchCriterionExpression)
					|| (queryElement instanceof SearchCriterion)) {
				break;
			} else {
				return null;
			}
		}

		StringBuilder queryStringBuilder = new StringBuilder();
		for (SearchCriterionElement queryElement : queryElements) {
			if (queryStringBuilder.length() > 0) {
				queryStringBuilder.append(" ");
			}
			// Each element is rendered again here; for operands this repeats the call made in the
			// first pass.
			queryStringBuilder.append(queryElement.toQueryString(didlClass));
		}
		return queryStringBuilder.toString();
	}

	/**
	 * Returns false as soon as one upnp:class test at any depth, using = or derivedfrom with a
	 * quoted literal, fails to match didlClass; every other element, including logic operators,
	 * passes, so tests joined by "or" must all match too. Quotes are stripped before comparing: =
	 * needs the exact class value, while derivedfrom only needs the literal to occur somewhere
	 * inside it.
	 */
	public boolean containsClass(DIDLObject.Class didlClass) {
		for (SearchCriterionElement element : mElements) {

			if (element instanceof SearchCriterionExpression) {
				SearchCriterionExpression expression = (SearchCriterionExpression) element;
				TokenType propertyType = expression.getPropertyType();
				TokenType operationType = expression.getOperationType();
				TokenType valueType = expression.getValueType();

				if (propertyType == TokenType.PROPERTY_CLASS
						&& valueType == TokenType.VALUE_LITERAL) {
					if (operationType == TokenType.RELOP_EQ) {
						String value = expression.getValue();
						if (value.length() <= 2) {
							continue;
						}
						value = value.substring(1, value.length() - 1);
						if (value.equals(didlClass.getValue())) {
							continue;
						}
					} else if (operationType == TokenType.STROP_DERIVEDFROM) {
						String value = expression.getValue();
						value = value.substring(1, value.length() - 1);
						if (didlClass.getValue().indexOf(value) != -1) {
							continue;
						}
					} else {
						continue;
					}
				} else {
					continue;
				}
			} else if (element instanceof SearchCriterion) {
				SearchCriterion searchCriterion = (SearchCriterion) element;
				if (searchCriterion.containsClass(didlClass)) {
					continue;
				}
			} else {
				continue;
			}
			// Reached only by a class test or nested criterion that failed to match.
			return false;
		}

		return true;
	}

	/**
	 * True when any expression at any depth names a recognised property other than upnp:class;
	 * class tests and unrecognised properties alone give false.
	 */
	public boolean hasQueryElement() {
		for (SearchCriterionElement element : mElements) {
			if (element instanceof SearchCriterionExpression) {
				SearchCriterionExpression expression = (SearchCriterionExpression) element;
				TokenType propertyType = expression.getPropertyType();
				if ((propertyType == TokenType.UNKNOWN)
						|| (propertyType == TokenType.PROPERTY_CLASS)) {
				} else {
					return true;
				}
			} else if (element instanceof SearchCriterion) {
				SearchCriterion searchCriterion = (SearchCriterion) element;
				if (searchCriterion.hasQueryElement()) {
					return true;
				}
			}
		}

		return false;
	}

	@Override
	public String toString() {
		StringBuilder elementsBuilder = new StringBuilder();
		for (SearchCriterionElement element : mElements) {
			if (elementsBuilder.length() > 0) {
				elementsBuilder.append(" ");
			}
			elementsBuilder.append(element.toString());
		}

		return elementsBuilder.toString();
	}

	private SearchCriterionExpression getCurrentExpression() {
		if (mCurrentExpression == null) {
			mCurrentExpression = new SearchCriterionExpression();
			addElement(mCurrentExpression);
			mNextTokenType = 0;
		}
		return mCurrentExpression;
	}

	private void resetCurrentExpression() {
		mCurrentExpression = null;
		mNextTokenType = 0;
	}

	/**
	 * One property-operation-value triple; each setter stores the raw text and classifies it into
	 * a TokenType.
	 */
	class SearchCriterionExpression extends SearchCriterionElement {
		private String mProperty = null;
		private String mOperation = null;
		private String mValue = null;

		private TokenType mPropertyType = TokenType.UNKNOWN;
		private TokenType mOperationType = TokenType.UNKNOWN;
		private TokenType mValueType = TokenType.UNKNOWN;

		public SearchCriterionExpression() {
			// do not assign null..
			setProperty("");
			setOperation("");
			setValue("");
		}

		public void setProperty(String property) {
			mProperty = property;
			mPropertyType = TokenType.UNKNOWN;
			if (CLASS.equals(mProperty)) {
				mPropertyType = TokenType.PROPERTY_CLASS;
			} else if (TITLE.equals(mProperty)) {
				mPropertyType = TokenType.PROPERTY_TITLE;
			} else if (CREATOR.equals(mProperty)) {
				mPropertyType = TokenType.PROPERTY_CREATOR;
			} else if (DATE.equals(mProperty)) {
				mPropertyType = TokenType.PROPERTY_DATE;
			}
		}

		public String getProperty() {
			return mProperty;
		}

		public TokenType getPropertyType() {
			return mPropertyType;
		}

		public void setOperation(String operation) {
			mOperation = operation;
			mOperationType = TokenType.UNKNOWN;
			if (EQ.equals(mOperation)) {
				mOperationType = TokenType.RELOP_EQ;
			} else if (NEQ.equals(mOperation)) {
				mOperationType = TokenType.RELOP_NEQ;
			} else if (LT.equals(mOperation)) {
				mOperationType = TokenType.RELOP_LT;
			} else if (LE.equals(mOperation)) {
				mOperationType = TokenType.RELOP_LE;
			} else if (GT.equals(mOperation)) {
				mOperationType = TokenType.RELOP_GT;
			} else if (GE.equals(mOperation)) {
				mOperationType = TokenType.RELOP_GE;
			} else if (CONTAINS.equals(mOperation)) {
				mOperationType = TokenType.STROP_CONTAINS;
			} else if (DOESNOTCONTAIN.equals(mOperation)) {
				mOperationType = TokenType.STROP_DOESNOTCONTAIN;
			} else if (DERIVEDFROM.equals(mOperation)) {
				mOperationType = TokenType.STROP_DERIVEDFROM;
			} else if (EXISTS.equals(mOperation)) {
				mOperationType = TokenType.EXISTSOP;
			}
		}

		public String getOperation() {
			return mOperation;
		}

		public TokenType getOperationType() {
			return mOperationType;
		}

		public void setValue(String value) {
			mValue = value;
			mValueType = TokenType.UNKNOWN;
			if (TRUE.equals(mValue)) {
				mValueType = TokenType.VALUE_TRUE;
			} else if (FALSE.equals(mValue)) {
				mValueType = TokenType.VALUE_FALSE;
			} else { // quoted literal; embedded quotes become doubled quotes
				// Only a quoted value longer than two characters counts as a literal; an empty
				// pair of quotes and unquoted values stay UNKNOWN. Example: "a\"b" becomes a"b
				// between the quotes and is stored as "a""b".
				if (mValue != null && mValue.length() > 2
						&& mValue.startsWith("\"") && mValue.endsWith("\"")) {
					mValueType = TokenType.VALUE_LITERAL;
					String literal = mValue.substring(1, mValue.length() - 1);
					literal = literal.replace("\\\"", "\"");
					literal = literal.replace("\"", "\"\"");
					mValue = "\"" + literal + "\"";
				}
			}
		}

		public String getValue() {
			return mValue;
		}

		public TokenType getValueType() {
			return mValueType;
		}

		/**
		 * Only dc:title is translated, and its column depends on didlClass: artist, album or title
		 * for the three music classes; every other property or class yields null. Example:
		 * dc:title contains "abc" for an album gives album like "%abc%".
		 */
		@Override
		public String toQueryString(DIDLObject.Class didlClass) {
			StringBuilder queryStringBuilder = new StringBuilder();
			String columnName = null;
			if (mPropertyType == TokenType.PROPERTY_TITLE) {
				if (MusicArtist.CLASS.getValue().equals(didlClass.getValue())) {
					columnName = "artist";
				} else if (MusicAlbum.CLASS.getValue().equals(
						didlClass.getValue())) {
					columnName = "album";
				} else if (MusicTrack.CLASS.getValue().equals(
						didlClass.getValue())) {
					columnName = "title";
				}
			} else {
				return null;
			}

			if (columnName == null) {
				return null;
			}
			queryStringBuilder.append(columnName + " ");

			switch (mOperationType) {
			case RELOP_EQ:
			case RELOP_NEQ:
			case RELOP_LT:
			case RELOP_LE:
			case RELOP_GT:
			case RELOP_GE:
				// Relational operators copy the operator and the already-escaped quoted value
				// verbatim, so dc:title = "x" for a track gives title = "x".
				if (mValueType == TokenType.VALUE_LITERAL) {
					queryStringBuilder.append(mOperation + " " + mValue);
				} else {
					return null;
				}
				break;
			case STROP_CONTAINS:
				if (mValueType == TokenType.VALUE_LITERAL) {
					queryStringBuilder.append("like \"%");
					queryStringBuilder.append(mValue.substring(1,
							mValue.length() - 1));
					queryStringBuilder.append("%\"");
				} else {
					return null;
				}
				break;
			case STROP_DOESNOTCONTAIN:
				if (mValueType == TokenType.VALUE_LITERAL) {
					queryStringBuilder.append("not like \"%");
					queryStringBuilder.append(mValue.substring(1,
							mValue.length() - 1));
					queryStringBuilder.append("%\"");
				} else {
					return null;
				}
				break;
			// exists maps to a null test and accepts only the bare true or false values.
			case EXISTSOP:
				if (mValueType == TokenType.VALUE_TRUE) {
					queryStringBuilder.append("is not NULL");
				} else if (mValueType == TokenType.VALUE_FALSE) {
					queryStringBuilder.append("is NULL");
				} else {
					return null;
				}
				break;
			// Operators without a translation here, derivedfrom among them, make the expression
			// yield null.
			default:
				return null;
			}

			return queryStringBuilder.toString();
		}

		@Override
		public String toString() {
			StringBuilder expresionBuilder = new StringBuilder();

			if (mProperty != null && !mProperty.isEmpty()) {
				expresionBuilder.append(mProperty);
			}
			if (mOperation != null && !mOperation.isEmpty()) {
				if (expresionBuilder.length() > 0) {
					expresionBuilder.append(" ");
				}
				expresionBuilder.append(mOperation);
			}
			if (mValue != null && !mValue.isEmpty()) {
				if (expresionBuilder.length() > 0) {
					expresionBuilder.append(" ");
				}
				expresionBuilder.append(mValue);
			}
			return expresionBuilder.toString();
		}
	}

	/**
	 * An and/or between operands; the outer toQueryString reads its type to decide which neighbour
	 * to drop when an operand yields nothing.
	 */
	class SearchCriterionLogic extends SearchCriterionElement {
		private String mLogic = null;
		private TokenType mLogicType = TokenType.UNKNOWN;

		public SearchCriterionLogic(String logic) {
			setLogic(logic);
		}

		public void setLogic(String logic) {
			mLogic = logic;
			if (AND.equals(logic)) {
				mLogicType = TokenType.LOGOP_AND;
			} else if (OR.equals(logic)) {
				mLogicType = TokenType.LOGOP_OR;
			}
		}

		public String getLogic() {
			return mLogic;
		}

		public TokenType getLogicType() {
			return mLogicType;
		}

		@Override
		public String toQueryString(DIDLObject.Class didlClass) {
			return this.toString();
		}

		/**
		 * A word that is neither and nor or renders as empty text.
		 */
		@Override
		public String toString() {
			return (mLogicType != TokenType.UNKNOWN) ? mLogic : "";
		}
	}

	/**
	 * A parenthesis marker; each nested criterion starts with "(" and gets ")" when that level is
	 * closed.
	 */
	class SearchCriterionParen extends SearchCriterionElement {
		private boolean mLeftParen;

		public SearchCriterionParen(boolean leftParen) {
			mLeftParen = leftParen;
		}

		public boolean isLeftParen() {
			return mLeftParen;
		}

		@Override
		public String toQueryString(DIDLObject.Class didlClass) {
			return this.toString();
		}

		@Override
		public String toString() {
			return mLeftParen ? LPAREN : RPAREN;
		}
	}
}
