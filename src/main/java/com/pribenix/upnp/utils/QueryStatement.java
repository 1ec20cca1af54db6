/*
 * Holds the parts of a ContentResolver query and runs it. ContentResolver.query accepts only a
 * selection string and a sort-order string, so a group-by clause is folded into the selection and
 * a limit is folded into the sort order. The fold happens when the parts are read back through
 * getSelectionAndGroupBy and getSortOrderAndLimit. The static query methods apply those combined
 * strings, and queryAll omits the limit.
 */
package com.pribenix.upnp.utils;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;

public class QueryStatement {
	
	private Uri mUri = null;
	private String[] mProjection = null;
	private String mSelection = null;
	private String[] mSelectionArgs = null;
	private String mGroupBy = null;
	private String mSortOrder = null;
	private String mLimit = null;
	
	public QueryStatement(final Uri uri,
			final String[] projection,
			final String selection,
			final String[] selectionArgs,
			final String groupBy,
			final String sortOrder) {
		this(uri, projection, selection, selectionArgs, groupBy, sortOrder, null);
	}
	
	public QueryStatement(final Uri uri,
			final String[] projection,
			final String selection,
			final String[] selectionArgs,
			final String groupBy,
			final String sortOrder,
			final String limit) {
		// Runs through the setters so that groupBy is stored in its formatted clause form.
		this.setUri(uri);
		this.setProjection(projection);
		this.setSelection(selection);
		this.setSelectionArgs(selectionArgs);
		this.setGroupBy(groupBy);
		this.setSortOrder(sortOrder);
		this.setLimit(limit);
	}
	
	public Uri getUri() {
		return this.mUri;
	}
	
	public void setUri(final Uri uri) {
		this.mUri = uri;
	}
	
	public String[] getProjection() {
		return this.mProjection;
	}
	
	public void setProjection(final String[] projection) {
		this.mProjection = projection;
	}
	
	public String getSelection() {
		return this.mSelection;
	}
	/**
	 * Appends the stored group-by fragment directly after the selection. Selection "artist=?" with
	 * group-by "album" gives "artist=?) GROUP BY (album", and with no selection the fragment
	 * stands alone. The parentheses only balance when the receiving side wraps the selection in
	 * parentheses.
	 */
	public String getSelectionAndGroupBy() {
		String selectionAndGroupBy = null;
		if(this.mGroupBy != null && !this.mGroupBy.isEmpty()) {
			selectionAndGroupBy = this.mGroupBy;
			if(this.mSelection != null && !this.mSelection.isEmpty()) {
				selectionAndGroupBy = this.mSelection + selectionAndGroupBy;
			}
		} else {
			selectionAndGroupBy = this.mSelection;
		}
		
		return selectionAndGroupBy;
	}

	public void setSelection(final String selection) {
		this.mSelection = selection;
	}
	
	/**
	 * Joins with " AND " and adds no parentheses. It does not touch mSelectionArgs, so the caller
	 * must supply arguments for any "?" it adds. An existing empty selection is replaced without
	 * an AND.
	 */
	public void addSelection(final String selection) {
		if(selection == null || selection.isEmpty()) {
			return;
		}
		
		if(this.mSelection != null) {
			if(!this.mSelection.isEmpty()) {
				this.mSelection += " AND ";
			}
			this.mSelection += selection;
		} else {
			this.mSelection = selection;
		}
	}
	
	public String[] getSelectionArgs() {
		return this.mSelectionArgs;
	}
	
	public void setSelectionArgs(final String[] selectionArgs) {
		this.mSelectionArgs = selectionArgs;
	}
	
	public String getGroupBy() {
		return this.mGroupBy;
	}
	
	/**
	 * Stores the formatted fragment, not the raw column, so getGroupBy returns ") GROUP BY (album"
	 * for "album". A null or empty value clears it.
	 */
	public void setGroupBy(final String groupBy) {
		if(groupBy != null && !groupBy.isEmpty()) {
			this.mGroupBy = String.format(") GROUP BY (%s", groupBy);
		} else {
			this.mGroupBy = null;
		}
	}
	
	public String getSortOrder() {
		return this.mSortOrder;
	}
	
	public void setSortOrder(final String sortOrder) {
		this.mSortOrder = sortOrder;
	}
	
	public String getLimit() {
		return this.mLimit;
	}
	
	public void setLimit(final String limit) {
		this.mLimit = limit;
	}
	
	/**
	 * For example, (20, 40) gives "LIMIT 20 OFFSET 40". A non-positive count or a negative offset
	 * clears the limit.
	 */
	public void setLimit(final long totalMatches, final long offset) {
		if(totalMatches > 0 && offset >= 0) {
			this.mLimit = String.format("LIMIT %d OFFSET %d", totalMatches, offset);
		} else {
			this.mLimit = null;
		}
	}
	
	/**
	 * Sort "title ASC" with limit "LIMIT 20 OFFSET 40" gives "title ASC LIMIT 20 OFFSET 40". With
	 * no sort order the limit is returned alone, and with no limit the sort order is returned
	 * alone.
	 */
	public String getSortOrderAndLimit() {
		String sortOrderAndLimit = null;
		if(this.mLimit != null && !this.mLimit.isEmpty()) {
			sortOrderAndLimit = this.mLimit;
			
			if(this.mSortOrder != null && !this.mSortOrder.isEmpty()) {
				sortOrderAndLimit = this.mSortOrder + " " + sortOrderAndLimit;
			}
		} else {
			sortOrderAndLimit = this.mSortOrder;
		}
		
		return sortOrderAndLimit;
	}
	
	@Override
	public String toString() {
		final StringBuilder stringBuilder = new StringBuilder();
		
		// getUri() must not be null here, or toString throws NullPointerException.
		stringBuilder.append("[Uri] ").append(this.getUri().toString());
		stringBuilder.append(", [selection] ").append(this.getSelectionAndGroupBy());
		stringBuilder.append(", [sortOrder] ").append(this.getSortOrderAndLimit());
		
		return stringBuilder.toString();
	}

	public static Cursor query(final Context context, final QueryStatement queryStatement) throws SQLException {
		return QueryStatement.query(context, queryStatement, null);
	}
	
	/**
	 * A non-null projection argument overrides the stored one. Returns null without querying when
	 * the context, the statement or its Uri is null, and lets SQLException from the resolver
	 * propagate.
	 */
	public static Cursor query(final Context context, final QueryStatement queryStatement, final String[] projection)
			throws SQLException {
		Cursor cursor = null;
		
		if(context == null || queryStatement == null || queryStatement.getUri() == null) {
			return cursor;
		}
		
		final Uri uri = queryStatement.getUri();
		
		String[] columns = null;
		if(projection != null) {
			columns = projection;
		} else {
			columns = queryStatement.getProjection();
		}
		
		final String selection = queryStatement.getSelectionAndGroupBy();
		final String[] selectionArgs = queryStatement.getSelectionArgs();
		final String sortOrder = queryStatement.getSortOrderAndLimit();
		
		cursor = context.getContentResolver().query(uri, columns, selection, selectionArgs, sortOrder);
		
		return cursor;
	}
	
	public static Cursor queryAll(final Context context, final QueryStatement queryStatement) throws SQLException {
		return QueryStatement.queryAll(context, queryStatement, null);
	}
	
	/**
	 * Same as query except that the plain sort order is used, so any stored limit is ignored and
	 * every matching row is returned.
	 */
	public static Cursor queryAll(final Context context, final QueryStatement queryStatement, final String[] projection)
			throws SQLException {
		Cursor cursor = null;
		
		if(context == null || queryStatement == null || queryStatement.getUri() == null) {
			return cursor;
		}
		
		final Uri uri = queryStatement.getUri();
		
		String[] columns = null;
		if(projection != null) {
			columns = projection;
		} else {
			columns = queryStatement.getProjection();
		}
		
		final String selection = queryStatement.getSelectionAndGroupBy();
		final String[] selectionArgs = queryStatement.getSelectionArgs();
		final String sortOrder = queryStatement.getSortOrder();
		
		cursor = context.getContentResolver().query(uri, columns, selection, selectionArgs, sortOrder);
		
		return cursor;
	}
}
